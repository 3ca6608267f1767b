package app.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zips files into one archive (each under its own name, in the given order; missing files are skipped),
 * and unpacks compressed text received from the service.
 */
public class ZipArchiver {

	public String[] files;
	public String zipFile;

	public ZipArchiver() {
	}

	public ZipArchiver(String[] files, String zipFile) {
		this.files = files;
		this.zipFile = zipFile;
	}

	public void zip() throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
			byte[] buf = new byte[8192];
			for (String path : files) {
				File file = new File(path);
				if (!file.isFile()) {
					continue;
				}
				out.putNextEntry(new ZipEntry(file.getName()));
				try (InputStream in = new FileInputStream(file)) {
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
				}
				out.closeEntry();
			}
		}
	}

	/**
	 * The UTF-8 text packed in data: gzip data, or the first entry of a zip archive. Returns "" when the
	 * data cannot be unpacked.
	 */
	public String decompress(byte[] data) {
		try {
			InputStream in;
			if (data.length > 1 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b) {
				in = new GZIPInputStream(new ByteArrayInputStream(data));
			} else {
				ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(data));
				if (zin.getNextEntry() == null) {
					return "";
				}
				in = zin;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			ErrorLogger.logError("decompress", e, ZipArchiver.class.getSimpleName());
			return "";
		}
	}
}
