package com.evdenor.xnapppresales.forms;

import static com.evdenor.xnapppresales.forms.MainMenuTest.confirm;
import static com.evdenor.xnapppresales.forms.MainMenuTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.data.DataSync;

import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The sync screen's actions on a started day (issue 16, job 3), against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class XnappSyncTest {

	XnappPreSalesMain app;
	XnappSync sync;

	@Before
	public void setUp() throws Exception {
		app = TestBackend.start();
		// The day was started: session state 5 (RtSessionControl), as a start-of-day download leaves it.
		DataSync session = new DataSync(app);
		DataSync.setSyncState((byte) 5);
		session.save();
		sync = Robolectric.buildActivity(XnappSync.class, new Intent().putExtra("CallingClass", "MainMenu")).setup().get();
	}

	@After
	public void tearDown() {
		TestBackend.stop();
	}

	@Test
	public void midDayUploadSendsTheDatabaseAndKeepsTheDayOpen() throws Exception {
		sync.startSyncWithConfirm(2);
		confirm(waitForDialog(sync.getString(R.string.Msg_DoUWantToContinue)));
		waitForDialog(sync.getString(R.string.Msg_MiddayUploadSuccess));

		assertTrue(TestBackend.server.calls.toString(), TestBackend.server.calls.toString().contains("MidDayUpload"));
		assertEquals(5, DataSync.getSyncState());
	}

	@Test
	public void endOfDayUploadSendsTheDatabaseAndMarksItUploaded() throws Exception {
		sync.onSodClick();
		confirm(waitForDialog(sync.getString(R.string.Msg_DoUWantToContinue)));
		waitForDialog(sync.getString(R.string.Msg_UploadCompleteSuccess));

		assertTrue(TestBackend.server.calls.toString(), TestBackend.server.calls.toString().contains("EodUpload"));
		assertEquals(3, DataSync.getSyncState());
	}
}
