package com.evdenor.xnapppresales.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.util.AppConstants;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.chat.filemanager.ChatAttachment;
import com.evdenor.xnapppresales.forms.MainMenu;
import com.evdenor.xnapppresales.forms.OrderTakingTest;
import com.evdenor.xnapppresales.forms.ReportsMainV1;
import com.evdenor.xnappsales.ulth.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ChatAttachmentTest {

	@After
	public void tearDown() {
		TestBackend.stop();
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void fileSentInAChatIsPutToTheBucketAndItsUrlPosted() throws Exception {
		Journey journey = Journey.start(TestBackend.PRE_SALES + ".Chat");
		File note = new File(AppConstants.STORAGE_PATH, "shelf-note.txt");
		Files.write(note.toPath(), "Shelf 3 empty".getBytes(StandardCharsets.UTF_8));

		// the header's chat item, the contacts tab, Salesman Two
		MainMenu menu = journey.mainMenu();
		menu.onToolbarItem(menu.headerToolbar.getMenu().findItem(135));
		ChatTabList tabs = Journey.build(menu, ChatTabList.class);
		((ViewPager) tabs.findViewById(R.id.pager_chat)).setCurrentItem(1);
		Journey.idle();
		ListView contacts = null;
		for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
			if (f instanceof SupervisorListFragment) {
				contacts = ((SupervisorListFragment) f).listView;
			}
		}
		Journey.tapRow(contacts, 0);
		ChatActivity chat = Journey.build(tabs, ChatActivity.class);

		// Files: the file picker, the file, then Post
		chat.findViewById(R.id.files).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		ChatAttachment files = Robolectric.buildActivity(ChatAttachment.class, pick).setup().get();
		Journey.tapRow(files.fileListView, files.entries.indexOf(note));
		shadowOf(chat).receiveResult(pick, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
		AlertDialog post = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		post.findViewById(R.id.btnPost).performClick();
		for (int i = 0; i < 300 && TestBackend.server.chatPosts.isEmpty(); i++) {
			Thread.sleep(100);
			Journey.idle();
		}

		JSONObject sent = TestBackend.server.chatPosts.get(0);
		assertEquals("S002", sent.getString("to"));
		assertEquals(TestBackend.server.getBaseUrl() + "/files/s3/xnapp-images/shelf-note.txt", sent.getString("message"));
		assertEquals("Shelf 3 empty", new String(Files.readAllBytes(new File(TestBackend.server.s3Dir, "xnapp-images/shelf-note.txt").toPath()),
				StandardCharsets.UTF_8));

		// Reports: the orders to pick, each with its check box; the Qty and Amount titles over the first order's figures
		OrderTakingTest.logMark = ErrorLogger.getLogFile().length();
		chat.findViewById(R.id.tr_reoprts).performClick();
		ReportsMainV1 reports = (ReportsMainV1) Journey.build(shadowOf(chat).getNextStartedActivityForResult().intent);
		Journey.rowsShown(reports, R.id.expandableListView_ReportsOrder);
		View orders = reports.getSupportFragmentManager().getFragments().get(0).getView();
		ViewGroup titles = (ViewGroup) ((ViewGroup) orders).getChildAt(0);
		View row = ((ViewGroup) orders.findViewById(R.id.expandableListView_ReportsOrder)).getChildAt(0);
		assertTrue(row.findViewById(R.id.cbSelection).isShown());
		assertEquals(columns(row.findViewById(R.id.tv2)) + columns(row.findViewById(R.id.tv3)),
				columns(titles.findViewById(R.id.lstTitleTextQty)) + columns(titles.getChildAt(2)));
		assertEquals("", OrderTakingTest.errorsLogged());
	}

	/** Where a view stands on screen, left to right. */
	static String columns(View view) {
		Rect rect = new Rect();
		view.getGlobalVisibleRect(rect);
		return rect.left + "-" + rect.right + " ";
	}
}
