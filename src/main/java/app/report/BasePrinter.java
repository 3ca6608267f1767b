package app.report;

/**
 * Base of the label-printer documents: each text is a ZPL field placed at a dot column on the
 * current row. A row advances after a text that ends its line and on lineFeed; the rows used give
 * the label length (getPrintCount) that ZebraReceiptPrinter takes.
 */
public class BasePrinter {

    // Height of one printed row in dots
    public int lineHeight = 30;
    // Top of the current row in dots
    public int currentY = 0;

    /**
     * One field for text at column x on the current row. A width above 0 cuts the text to that
     * many characters; bold prints it in a larger font; endLine moves to the next row afterwards.
     */
    public String formatText(String text, int x, int width, boolean bold, boolean endLine) {
        String value = text == null ? "" : text;
        if (width > 0 && value.length() > width) {
            value = value.substring(0, width);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("^FO").append(x).append(",").append(currentY);
        if (bold) {
            sb.append("^A0N,28,28");
        }
        sb.append("^FD").append(value).append("^FS");
        if (endLine) {
            lineFeed();
        }
        return sb.toString();
    }

    public String textAt(String text, int x, int width, boolean bold, boolean endLine) {
        return formatText(text, x, width, bold, endLine);
    }

    public void lineFeed() {
        currentY += lineHeight;
    }

    // Height in dots of what has been laid out so far
    public int getPrintCount() {
        return currentY;
    }
}
