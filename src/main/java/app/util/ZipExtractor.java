package app.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks one entry (entryName; a leading '/' is ignored) of the zip file zipPath into the folder destDir,
 * under the entry's file name.
 */
public class ZipExtractor {

	public String zipPath;
	public String entryName;
	public String destDir;

	public ZipExtractor(String zipPath, String entryName, String destDir) {
		this.zipPath = zipPath;
		this.entryName = entryName;
		this.destDir = destDir;
	}

	/** Throws when the zip cannot be read, holds no such entry, or the file cannot be written. */
	public void extract() throws IOException {
		String name = entryName.startsWith("/") ? entryName.substring(1) : entryName;
		try (ZipFile zip = new ZipFile(zipPath)) {
			ZipEntry entry = zip.getEntry(name);
			if (entry == null) {
				entry = zip.getEntry("/" + name);
			}
			if (entry == null) {
				throw new IOException("No entry " + name + " in " + zipPath);
			}
			File dest = new File(destDir, new File(name).getName());
			dest.getParentFile().mkdirs();
			try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(dest)) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
			}
		}
	}
}
