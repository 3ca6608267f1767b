package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.forms.UploadLogsActivity;
import com.evdenor.xnapppresales.forms.XnappSync;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The log upload from the sync screen's menu (Upload log): the app's log files zipped and sent to the sync service. */
@RunWith(RobolectricTestRunner.class)
public class LogUploaderTest {

	@After
	public void tearDown() {
		TestBackend.stop();
	}

	/** Sync, then its menu's Upload log: the screen, once it shows the service's answer. */
	static UploadLogsActivity uploadLogs(Journey journey) throws InterruptedException {
		XnappSync sync = (XnappSync) journey.tapMainMenu(R.string.MenuBtnText_Sync);
		sync.onMenuItemSelected(sync.footerToolbar.getMenu().findItem(R.id.item_one_click).getSubMenu().findItem(2));
		UploadLogsActivity screen = Journey.build(sync, UploadLogsActivity.class);
		for (int i = 0; i < 100 && screen.result == null; i++) {
			Thread.sleep(100);
			Journey.idle();
		}
		return screen;
	}

	@Test
	public void logFilesAreZippedAndSent() throws Exception {
		UploadLogsActivity screen = uploadLogs(Journey.start());

		assertEquals(1, TestBackend.server.getUploads().size());
		File upload = TestBackend.server.getUploads().get(0);
		assertEquals(screen.getString(R.string.Msg_LogUploaded) + "\n" + upload.getAbsolutePath(), screen.messageText.getText().toString());
		assertTrue(upload.getName(), upload.getName().contains("UploadLogs") && upload.getName().endsWith(".zip"));
		// the day's log that the app wrote on the way is in it
		List<String> entries = new ArrayList<>();
		try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(upload.toPath()))) {
			for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
				entries.add(e.getName());
			}
		}
		assertTrue(entries.toString(), entries.stream().anyMatch(name -> name.matches(".*XnappLogs_\\d{8}\\.txt")));
	}

	@Test
	public void uploadWithTheBackEndStoppedShowsTheFailure() throws Exception {
		Journey journey = Journey.start();
		TestBackend.server.stop();
		UploadLogsActivity screen = uploadLogs(journey);

		assertEquals("-1", screen.result);
		assertEquals(screen.getString(R.string.Msg_LogUploadFailed), screen.messageText.getText().toString());
	}
}
