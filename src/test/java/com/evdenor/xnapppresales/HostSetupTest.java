package com.evdenor.xnapppresales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.evdenor.xnapppresales.forms.OperationMenu;
import com.evdenor.xnapppresales.forms.TaskList;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The host set-up that every run has (robolectric.properties): a toast with its text view, as the app's target gives it. */
@RunWith(RobolectricTestRunner.class)
public class HostSetupTest {

	@After
	public void tearDown() {
		TestBackend.stop();
	}

	@Test
	public void backBeforeTheMandatoryTaskShowsItsMessage() throws Exception {
		OperationMenu visit = Journey.start().visit("C1001");
		TaskList tasks = (TaskList) Journey.tap(visit, visit.getString(R.string.MenuBtnText_TaskItem));

		assertTrue(tasks.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Toast toast = ShadowToast.getLatestToast();
		assertEquals(tasks.getString(R.string.msg_mandatory_maintask), ShadowToast.getTextOfLatestToast());
		assertTrue(toast.getView().findViewById(android.R.id.message) instanceof TextView);
		assertFalse(tasks.isFinishing());
	}
}
