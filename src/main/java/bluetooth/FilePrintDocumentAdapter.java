package bluetooth;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Hands a document file (a PDF) to the Android print service as it is.
 */
public class FilePrintDocumentAdapter extends PrintDocumentAdapter {

	public File file;

	public FilePrintDocumentAdapter(File file) {
		this.file = file;
	}

	@Override
	public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
			CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
		if (cancellationSignal.isCanceled()) {
			callback.onLayoutCancelled();
			return;
		}
		PrintDocumentInfo info = new PrintDocumentInfo.Builder(file.getName())
				.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
				.build();
		callback.onLayoutFinished(info, true);
	}

	@Override
	public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
			CancellationSignal cancellationSignal, WriteResultCallback callback) {
		try (InputStream in = new FileInputStream(file);
				OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
			callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
		} catch (Exception e) {
			callback.onWriteFailed(e.getMessage());
		}
	}
}
