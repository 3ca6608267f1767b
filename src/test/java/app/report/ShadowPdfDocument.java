package app.report;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import android.graphics.Rect;
import android.graphics.RectF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stands in for the platform's native PDF writer behind android.graphics.pdf.PdfDocument, which
 * Robolectric does not have: each page is a Canvas that records what is drawn (in any graphics mode), and
 * writeTo writes a real PDF file with the page's text (Helvetica), lines and rectangles at the positions drawn.
 * Registered for every run in robolectric.properties.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    private final List<PdfDocument.PageInfo> pages = new ArrayList<>();
    private final List<PageCanvas> canvases = new ArrayList<>();
    private PdfDocument.Page current;
    private boolean closed;

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) throws Exception {
        if (closed) throw new IllegalStateException("document is closed!");
        PageCanvas canvas = new PageCanvas();
        canvas.height = info.getPageHeight();
        Constructor<PdfDocument.Page> c = PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
        c.setAccessible(true);
        current = c.newInstance(canvas, info);
        return current;
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        pages.add(page.getInfo());
        canvases.add((PageCanvas) page.getCanvas());
        current = null;
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        return pages;
    }

    @Implementation
    protected void close() {
        closed = true;
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        if (closed) throw new IllegalStateException("document is closed!");
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        int n = pages.size();
        // objects: 1 catalog, 2 pages, 3 font, then a page and its content per page
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < n; i++) kids.append(4 + 2 * i).append(" 0 R ");
        write(pdf, "%PDF-1.4\n");
        object(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>");
        object(pdf, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + n + " >>");
        object(pdf, offsets, "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        for (int i = 0; i < n; i++) {
            PdfDocument.PageInfo info = pages.get(i);
            String content = content(canvases.get(i), info.getPageHeight());
            object(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + info.getPageWidth() + " " + info.getPageHeight()
                    + "] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * i) + " 0 R >>");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            offsets.add(pdf.size());
            write(pdf, (offsets.size()) + " 0 obj\n<< /Length " + bytes.length + " >>\nstream\n");
            pdf.write(bytes);
            write(pdf, "\nendstream\nendobj\n");
        }
        int xref = pdf.size();
        StringBuilder sb = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int off : offsets) sb.append(String.format(Locale.US, "%010d 00000 n \n", off));
        sb.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        write(pdf, sb.toString());
        out.write(pdf.toByteArray());
        out.flush();
    }

    /** A page's canvas: keeps the lines, rectangles and texts drawn on it, in PDF operators. */
    static class PageCanvas extends Canvas {
        final StringBuilder lines = new StringBuilder();
        final StringBuilder rects = new StringBuilder();
        final StringBuilder texts = new StringBuilder();
        int height;

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            lines.append(String.format(Locale.US, "%.2f %.2f m %.2f %.2f l S\n", startX, height - startY, stopX, height - stopY));
        }

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            rects.append(String.format(Locale.US, "%.2f %.2f %.2f %.2f re S\n", left, height - bottom, right - left, bottom - top));
        }

        @Override
        public void drawRect(RectF r, Paint paint) {
            drawRect(r.left, r.top, r.right, r.bottom, paint);
        }

        @Override
        public void drawRect(Rect r, Paint paint) {
            drawRect(r.left, r.top, r.right, r.bottom, paint);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            float size = paint == null ? 12 : paint.getTextSize();
            float width = 0.5f * size * text.length();
            if (paint != null && paint.getTextAlign() == Paint.Align.RIGHT) x -= width;
            else if (paint != null && paint.getTextAlign() == Paint.Align.CENTER) x -= width / 2;
            texts.append(String.format(Locale.US, "BT /F1 %.1f Tf %.2f %.2f Td (%s) Tj ET\n", size, x, height - y, escape(text)));
        }
    }

    private static String content(PageCanvas canvas, int height) {
        return canvas.lines.toString() + canvas.rects + canvas.texts;
    }

    private static String escape(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') sb.append('\\').append(c);
            else if (c < 32 || c > 255) sb.append('?');
            else sb.append(c);
        }
        return sb.toString();
    }

    private static void object(ByteArrayOutputStream pdf, List<Integer> offsets, String body) throws IOException {
        offsets.add(pdf.size());
        write(pdf, offsets.size() + " 0 obj\n" + body + "\nendobj\n");
    }

    private static void write(ByteArrayOutputStream pdf, String s) throws IOException {
        pdf.write(s.getBytes(StandardCharsets.ISO_8859_1));
    }
}
