package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Log upload (issue 16, job 7): the log files are zipped and sent to the sync service. */
@RunWith(RobolectricTestRunner.class)
public class LogUploaderTest {

	@After
	public void tearDown() {
		TestBackend.stop();
	}

	@Test
	public void logFilesAreZippedAndSent() throws Exception {
		XnappPreSalesMain app = TestBackend.start();
		File logs = new File(AppConstants.baseDir + "/Logs");
		logs.mkdirs();
		Files.write(new File(logs, "XnappLogs_01122026.txt").toPath(), "sync started".getBytes(StandardCharsets.UTF_8));

		String reply = new LogUploader(app).uploadLogs(0, new boolean[]{false, true, false}, new int[]{2, 2, 2});

		assertEquals(1, TestBackend.server.getUploads().size());
		File upload = TestBackend.server.getUploads().get(0);
		assertEquals(upload.getAbsolutePath(), reply);
		assertTrue(upload.getName(), upload.getName().contains("UploadLogs") && upload.getName().endsWith(".zip"));
		List<String> entries = new ArrayList<>();
		String content = "";
		try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(upload.toPath()))) {
			for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
				entries.add(e.getName());
				if (e.getName().endsWith("XnappLogs_01122026.txt")) {
					content = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
				}
			}
		}
		assertTrue(entries.toString(), content.equals("sync started"));
	}
}
