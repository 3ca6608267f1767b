package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.adapters.TabPagerAdapter;
import app.reports.AuditTaskFragment;
import app.reports.ImageTaskFragment;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.adapter.ContinuousCaptureActivity;
import com.evdenor.xnapppresales.common.XnappCamera;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

// Field tasks run from the start, in the visit of customer C1001 (id 1001): the pre-sales route's Survey, Asset
// Tracking and Task Item, and the Merchandize menu (assets, check list, field reminders, feedback) of the pre-sales
// route whose visit offers it (PreSales.Merch).
@RunWith(RobolectricTestRunner.class)
public class FieldTasksScreensTest {

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    static String rows(XnappPreSalesMain app, String sql) {
        StringBuilder text = new StringBuilder();
        Cursor c = app.dbHelper.rawQuery(sql, null);
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++)
                text.append(i == 0 ? "" : "|").append(c.getString(i));
            text.append(';');
        }
        c.close();
        return text.toString();
    }

    /** Hands the screen's result to the screen that started it. */
    static void returnTo(Activity caller, Intent started, Activity screen) {
        ShadowActivity shadow = shadowOf(screen);
        shadowOf(caller).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
        Journey.idle();
    }

    /** The position of the asset list's row that shows the description. */
    static int rowOf(ListView list, String description) {
        for (int i = 0; i < list.getCount(); i++) {
            TextView row = list.getAdapter().getView(i, null, list).findViewById(R.id.tvAssetDescription);
            if (description.contentEquals(row.getText()))
                return i;
        }
        throw new AssertionError(description + " not listed");
    }

    static void longTap(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        Journey.idle();
    }

    /** The camera stand-in takes a picture and saves it where its caller reads it. */
    static void takePicture(XnappCamera camera) throws Exception {
        camera.surfaceCreated(camera.surfaceHolder);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        camera.jpegPictureCallback.onPictureTaken(jpeg.toByteArray(), camera.camera);
        for (int i = 0; i < 100 && !camera.isFinishing(); i++) {
            Thread.sleep(20);
            Journey.idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
    }

    /** The visit of C1001; the app's log is read from here on (the profile before it logs its map, drawn before it is ready). */
    static OperationMenu visit(Journey journey) throws Exception {
        OperationMenu visit = journey.visit("C1001");
        OrderTakingTest.logMark = ErrorLogger.getLogFile().length();
        return visit;
    }

    @Test
    public void assetsVerifiedByBarcodeAndByFailureReason() throws Exception {
        Journey journey = Journey.start();
        OperationMenu visit = visit(journey);
        AssetTracking assets = (AssetTracking) Journey.tap(visit, visit.getString(R.string.TitleText_AssetTracking));
        ListView list = assets.findViewById(android.R.id.list);
        assertEquals(3, list.getCount());
        // the header's labels read before their values
        assertEquals("[Customer Code: C1001][Total: 3][Scanned: 0]", DashBoardTest.texts(assets.findViewById(R.id.tvCustomerCode))
                + DashBoardTest.texts(assets.findViewById(R.id.tvTotal)) + DashBoardTest.texts(assets.findViewById(R.id.tvScanned)));

        // asset AST001 by its typed barcode; an empty scan is refused
        assets.onToolbarItemSelected(new RoboMenuItem(110));
        Intent scan = Journey.next(assets, ContinuousCaptureActivity.class);
        ContinuousCaptureActivity empty = (ContinuousCaptureActivity) Journey.build(scan);
        empty.returnResult(" ");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
        ContinuousCaptureActivity capture = (ContinuousCaptureActivity) Journey.build(scan);
        capture.barcodeInput.setText("8901234500011");
        capture.returnResult(capture.barcodeInput.getText().toString());
        returnTo(assets, scan, capture);
        // a barcode of no asset is stored without one
        capture = (ContinuousCaptureActivity) Journey.build(scan);
        capture.returnResult("8909999999999");
        returnTo(assets, scan, capture);
        // a code longer than 50 characters (a QR's link) is refused, and not told saved
        capture = (ContinuousCaptureActivity) Journey.build(scan);
        capture.returnResult("https://assets.example.com/verify?asset=AST001&route=R001");
        returnTo(assets, scan, capture);
        assertEquals(assets.getString(R.string.Msg_Invalid_BarCode) + "57 chars)", ShadowToast.getTextOfLatestToast());

        // asset AST002 with a failure reason (long press, Reason Code), the reason's text listed and saved
        list = assets.findViewById(android.R.id.list);
        longTap(list, rowOf(list, "Display rack"));
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent reasonIntent = Journey.next(assets, AssetFailureReason.class);
        AssetFailureReason reasons = (AssetFailureReason) Journey.build(reasonIntent);
        assertEquals("Barcode damaged", reasons.reasonRows.get(1).get("Desc"));
        Journey.tapRow(reasons.reasonListView, 1);
        returnTo(assets, reasonIntent, reasons);

        assertEquals("null|8909999999999|0|;1|8901234500011|1|;2||0|Barcode damaged;", rows(journey.app, "SELECT AssetID, Barcode, IsVerified,"
                + " RouteRemark FROM RtAssetVerification WHERE CustomerID = '1001' AND ProcessIdentifier = 1 ORDER BY AssetID"));

        // the cooler surveyed from its row: its row opens the survey again with the answer
        Journey.tapRow(list, rowOf(list, "Cooler 2 doors"));
        AssetSurveys survey = Journey.build(assets, AssetSurveys.class);
        survey.answers.get(0).setText("4");
        survey.findViewById(R.id.btnSave).performClick();
        Journey.tapRow(list, rowOf(list, "Cooler 2 doors"));
        assertEquals("4", Journey.build(assets, AssetSurveys.class).answers.get(0).getText().toString());

        // the rack's photo (long press, Captured Photo, none yet: Yes): the camera app writes it to the app's content URI
        longTap(list, rowOf(list, "Display rack"));
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("This asset has no photo yet. Do you want to take one?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        shadowOf(journey.app).grantPermissions(android.Manifest.permission.CAMERA);
        Journey.confirm((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        Intent camera = shadowOf(assets).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE + " content", camera.getAction() + " " + output.getScheme());
        try (OutputStream photo = new FileOutputStream(new File(journey.app.getExternalFilesDir("/ASSET/"), output.getLastPathSegment()))) {
            photo.write(new byte[]{1});
        }
        shadowOf(assets).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(rows(journey.app, "SELECT AssetPhotoPath FROM RtAssetVerification WHERE AssetID = 2").endsWith(output.getLastPathSegment() + ";"));
        // scanned: AST001 by its barcode and AST002 by its photo, not the unknown barcode or a reason alone
        assertEquals("[Scanned: 2]", DashBoardTest.texts(assets.findViewById(R.id.tvScanned)));

        // the rack's details (long press, Asset Details): each value on its label's row, the empty Capacity and Size too
        longTap(list, rowOf(list, "Display rack"));
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AssetDetailsDescription details = Journey.build(assets, AssetDetailsDescription.class);
        ViewGroup rows = (ViewGroup) details.findViewById(R.id.txtAssestcode).getParent().getParent();
        StringBuilder read = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            read.append(DashBoardTest.texts(rows.getChildAt(i))).append('\n');
        }
        assertEquals("[Code][AST002]\n[Bar Code][8901234500028]\n[Serial No][SN-1002]\n[Brand][Snacks]\n[Capacity][]\n[Size][]\n"
                + "[Deployment Date][05/03/2027]\n", read.toString());
        assertEquals("", OrderTakingTest.errorsLogged());
    }

    @Test
    public void assetWithOnlyAPhotoIsAskedItsReasonBeforeTheListIsDone() throws Exception {
        Journey journey = Journey.start("PreSales.AssetReasons");
        OperationMenu visit = visit(journey);
        AssetTracking assets = (AssetTracking) Journey.tap(visit, visit.getString(R.string.TitleText_AssetTracking));
        // the two coolers verified by their barcodes, the rack only photographed (its row's remark stays empty)
        assets.onToolbarItemSelected(new RoboMenuItem(110));
        Intent scan = Journey.next(assets, ContinuousCaptureActivity.class);
        for (String barcode : new String[]{"8901234500011", "8901234500004"}) {
            ContinuousCaptureActivity capture = (ContinuousCaptureActivity) Journey.build(scan);
            capture.returnResult(barcode);
            returnTo(assets, scan, capture);
        }
        ListView list = assets.findViewById(android.R.id.list);
        longTap(list, rowOf(list, "Display rack"));
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(journey.app).grantPermissions(android.Manifest.permission.CAMERA);
        Journey.confirm((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        Intent camera = shadowOf(assets).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream photo = new FileOutputStream(new File(journey.app.getExternalFilesDir("/ASSET/"), output.getLastPathSegment()))) {
            photo.write(new byte[]{1});
        }
        shadowOf(assets).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("[Scanned: 3]", DashBoardTest.texts(assets.findViewById(R.id.tvScanned)));

        assets.onToolbarItemSelected(new RoboMenuItem(R.id.item_next));
        assertEquals(assets.getString(R.string.Msg_All_Asset_Scanned_With_ReasonCode),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(assets.isFinishing());
        assertEquals("", OrderTakingTest.errorsLogged());
    }

    @Test
    public void surveyAnsweredWithTextCheckBoxRadioAndPhotoAfterItsMandatoryAnswerIsRefused() throws Exception {
        Journey journey = Journey.start();
        OperationMenu visit = visit(journey);
        SurveyMenu surveys = (SurveyMenu) Journey.tap(visit, visit.getString(R.string.MenuBtnText_Survey));
        Journey.tapRow((ListView) surveys.findViewById(R.id.lv_MenuList), surveys.titles.indexOf("Outlet survey"));
        SurveyV2 survey = Journey.build(surveys, SurveyV2.class);
        assertEquals(4, survey.listView.getCount());

        // question 1 (the owner's name) is mandatory: saving without it is refused
        survey.onToolbarItemSelected(new RoboMenuItem(R.id.item_done));
        assertFalse(survey.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Shop owner name is required."));

        int[][] picks = {{}, {0, 2}, {1}};
        for (int q = 0; q < 3; q++) {
            Journey.tapRow(survey.listView, q);
            Intent open = Journey.next(survey, SurveyAnswerActivity.class);
            SurveyAnswerActivity answer = (SurveyAnswerActivity) Journey.build(open);
            if (q == 0)
                answer.numericEdit.setText("Mr Sample");
            for (int pick : picks[q])
                answer.listView.performItemClick(answer.listView.getAdapter().getView(pick, null, answer.listView), pick, pick);
            answer.onActionItemSelected(new RoboMenuItem(R.id.item_next));
            returnTo(survey, open, answer);
        }
        // the shelf photo: the camera takes it
        Journey.tapRow(survey.listView, 3);
        Intent shot = Journey.next(survey, XnappCamera.class);
        XnappCamera camera = (XnappCamera) Journey.build(shot);
        takePicture(camera);
        returnTo(survey, shot, camera);
        longTap(survey.listView, 3);
        Journey.build(survey, SurveyImageDisplay.class);

        survey.onToolbarItemSelected(new RoboMenuItem(R.id.item_done));
        assertTrue(survey.isFinishing());

        // reopened, it shows both answers of question 2, and Done saves them again with their answer ids
        Journey.tapRow((ListView) surveys.findViewById(R.id.lv_MenuList), surveys.titles.indexOf("Outlet survey"));
        survey = Journey.build(surveys, SurveyV2.class);
        assertTrue(survey.listView.getAdapter().getItem(1).toString().endsWith("\nCola, Water"));
        survey.onToolbarItemSelected(new RoboMenuItem(R.id.item_done));
        assertTrue(survey.isFinishing());
        Cursor c = journey.app.dbHelper.rawQuery("SELECT QuestionID, AnswerID, SurveyResponse FROM RtSurveyResponse WHERE SurveyID = '1'"
                + " AND CustomerID = 1001 ORDER BY QuestionID, AnswerID", null);
        StringBuilder saved = new StringBuilder();
        while (c.moveToNext())
            saved.append(c.getString(0)).append(c.getInt(1) > 0 ? "#" + c.getInt(1) : "").append('=').append(new File(c.getString(2)).getName()).append(';');
        c.close();
        assertEquals("1=Mr Sample;2#1=Cola;2#3=Water;3#5=Poor;4=Survey_1_4.png;", saved.toString());
        assertEquals("", OrderTakingTest.errorsLogged());
    }

    /** Opens the task of the list's first row: its TaskMain. */
    static TaskMain openTask(TaskList list) {
        Journey.tapRow(list.listView, 0);
        AlertDialog update = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (update != null && update.isShowing())
            Journey.confirm(update);   // a task with saved details: update it
        return (TaskMain) Journey.build(Journey.next(list, TaskMain.class));
    }

    /** Completes the audit step at position on the task's Audit tab. */
    static void completeStep(TaskMain task, int position) {
        ((ViewPager) task.findViewById(R.id.pager_taskmain)).setCurrentItem(2);
        Journey.idle();
        ListView steps = null;
        for (Fragment page : task.getSupportFragmentManager().getFragments())
            if (page instanceof AuditTaskFragment)
                steps = ((AuditTaskFragment) page).listView;
        assertEquals(2, steps.getCount());
        Journey.tapRow(steps, position);
        Intent open = Journey.next(task, SubTask.class);
        SubTask step = (SubTask) Journey.build(open);
        step.completedBox.setChecked(true);
        step.findViewById(R.id.btnSubTaskSave).performClick();
        returnTo(task, open, step);
    }

    /** True when the task list draws its first task as done (layout mode 0: a green row, its title white). */
    static boolean drawnDone(TaskList list) {
        View row = list.listView.getAdapter().getView(0, null, list.listView);
        return ((TextView) row.findViewById(R.id.tvTaskList)).getCurrentTextColor() == list.getResources().getColor(R.color.white);
    }

    @Test
    public void taskCompletedWithItsInstructionImageAndAuditTabs() throws Exception {
        Journey journey = Journey.start();
        OperationMenu visit = visit(journey);
        TaskList list = (TaskList) Journey.tap(visit, visit.getString(R.string.MenuBtnText_TaskItem));
        assertEquals(1, list.listView.getCount());
        // the task is important: the list can't be left while it is not done
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(list.isFinishing());
        assertEquals(list.getString(R.string.msg_mandatory_maintask), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.getLatestToast().getView().findViewById(android.R.id.message) instanceof TextView);

        TaskMain task = openTask(list);
        ViewPager pager = task.findViewById(R.id.pager_taskmain);
        assertEquals(3, pager.getAdapter().getCount());
        // the instruction lines and the task image that the media download fetched after the start of day
        assertEquals(3, ((ListView) task.findViewById(R.id.lv_instructionFrag)).getCount());
        ImageView image = null;
        for (Fragment page : task.getSupportFragmentManager().getFragments())
            if (page instanceof ImageTaskFragment)
                image = page.getView().findViewById(R.id.ivTaskDescription);
        assertNotNull(image.getDrawable());

        // step 1 done, a photo taken, Next: saved with a step still open (Status 0)
        completeStep(task, 0);
        // the done step's row, scrolled off and bound again to the open step: drawn open (no green)
        for (Fragment page : task.getSupportFragmentManager().getFragments())
            if (page instanceof AuditTaskFragment) {
                ListView steps = ((AuditTaskFragment) page).listView;
                View row = steps.getAdapter().getView(1, steps.getAdapter().getView(0, null, steps), steps);
                assertNull(row.findViewById(R.id.lstRow).getBackground());
            }
        Toolbar footer = task.findViewById(R.id.toolbar_footer);
        task.onCustomMenuItemSelected(footer.getMenu().findItem(112));
        ShadowActivity.IntentForResult capture = shadowOf(task).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // the camera app writes the photo to the file that the intent's content Uri names (provider root external_files)
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("1_1001_1.jpg", output.getLastPathSegment());   // route session 1, customer 1001, task 1
        try (OutputStream photo = new FileOutputStream(new File(task.getExternalFilesDir(null), output.getPath().replace("/external_files/", "")))) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        shadowOf(task).receiveResult(capture.intent, Activity.RESULT_OK, null);
        task.onCustomMenuItemSelected(footer.getMenu().findItem(R.id.item_next));
        assertTrue(task.isFinishing());
        String details = "SELECT Status, TaskURL LIKE '%/1_1001_1.jpg' FROM RtTaskDetails WHERE TaskID = 1 AND CustomerID = 1001";
        assertEquals("0|1;", rows(journey.app, details));
        // a step still open: the list draws the task open and can't be left
        assertFalse(drawnDone(list));
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(list.isFinishing());

        // opened again (its details saved: the update is confirmed), step 2 done: the task is done (Status 1)
        task = openTask(list);
        completeStep(task, 1);
        task.onCustomMenuItemSelected(((Toolbar) task.findViewById(R.id.toolbar_footer)).getMenu().findItem(R.id.item_next));
        assertEquals("1|1;", rows(journey.app, details));
        assertEquals("1|1;2|1;", rows(journey.app, "SELECT SubTaskID, Completed FROM RtTaskSubDetails WHERE TaskID = 1 ORDER BY SubTaskID"));
        // the important task done: the list draws it done, asks before it is updated, and may be left
        assertTrue(drawnDone(list));
        Journey.tapRow(list.listView, 0);
        assertEquals(list.getString(R.string.msg_task_update), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(ShadowLog.getLogsForTag("TaskAdapter").isEmpty());
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(list.isFinishing());
        assertEquals("", OrderTakingTest.errorsLogged());
    }

    /** The pre-sales route whose visit offers the Merchandize menu (menu variant 7): that menu, in the visit of C1001. */
    public static MerchandizeMenu merchandize(Journey journey) throws Exception {
        OperationMenu visit = visit(journey);
        return (MerchandizeMenu) Journey.tap(visit, visit.getString(R.string.MenuBtnText_Merchandize));
    }

    /** Enters remarks on the details screen that the screen started for one entry, and saves them; the details' title. */
    static String answer(Activity screen, String remarks) {
        CheckListDetails details = Journey.build(screen, CheckListDetails.class);
        String title = ((Toolbar) details.findViewById(R.id.toolbar_header)).getTitle().toString();
        assertEquals(View.VISIBLE, details.findViewById(R.id.btnReminderSave).getVisibility());
        details.remarksInput.setText(remarks);
        details.findViewById(R.id.btnReminderSave).performClick();
        assertTrue(details.isFinishing());
        return title;
    }

    @Test
    public void checkListAndFieldReminderAnsweredAndListed() throws Exception {
        Journey journey = Journey.start("PreSales.Merch");
        MerchandizeMenu menu = merchandize(journey);
        ListView entries = menu.findViewById(R.id.lv_MainMenu);
        Journey.tapRow(entries, 3);
        // CheckList (an ActivityGroup, which the host can't start: README) runs CheckListMainV1 as its child
        Journey.next(menu, CheckList.class);
        OrderTakingTest.logMark = ErrorLogger.getLogFile().length();
        CheckListMainV1 checkList = (CheckListMainV1) Journey.build(new Intent(journey.app, CheckListMainV1.class));
        ViewPager tabs = checkList.findViewById(R.id.pager_checklist);
        assertEquals(checkList.getString(R.string.TabPage_CheckList), tabs.getAdapter().getPageTitle(0));
        ListView checks = null;
        for (Fragment page : checkList.getSupportFragmentManager().getFragments())
            if (page.getArguments().getInt("Type") == 2)   // the check list tab (1: the field reminders tab)
                checks = ((TabPagerAdapter.CheckListPage) page).getListView();
        assertEquals(1, checks.getCount());
        checks.performItemClick(null, 0, 0);
        assertEquals("Check List", answer(checkList, "All dates fine"));
        // the type shown (Stock Location first) steps forward and back
        TextView type = checkList.findViewById(R.id.tvType);
        checkList.findViewById(R.id.btnNextType).performClick();
        assertEquals(checkList.getString(R.string.MenuBtnText_Assets), type.getText().toString());
        checkList.findViewById(R.id.btnPrevType).performClick();
        checkList.findViewById(R.id.btnPrevType).performClick();
        assertEquals(checkList.getString(R.string.LblText_POS), type.getText().toString());
        checkList.findViewById(R.id.btnDone).performClick();
        assertTrue(checkList.isFinishing());

        FieldReminder reminders = (FieldReminder) Journey.tap(menu, menu.getString(R.string.LblText_FieldReminder));
        assertEquals(1, reminders.listView.getCount());
        Journey.tapRow(reminders.listView, 0);
        assertEquals("Field Reminder", answer(reminders, "Contract signed"));
        reminders = (FieldReminder) Journey.tap(menu, menu.getString(R.string.LblText_FieldReminder));
        assertEquals("Contract signed", reminders.reminders.get(0).remarks);
        assertEquals("2|All dates fine;1|Contract signed;", rows(journey.app, "SELECT ReminderType, Remarks FROM RtFieldReminder"
                + " WHERE CustomerID = 1001 AND Remarks <> '' ORDER BY ReminderType DESC"));
        assertEquals("", OrderTakingTest.errorsLogged());
    }

    @Test
    public void feedbackSavedWithItsPhotoAndListedAfterAnEmptyTitleIsRefused() throws Exception {
        Journey journey = Journey.start("PreSales.Merch");
        Feedback feedback = (Feedback) Journey.tap(merchandize(journey), journey.app.getString(R.string.MenuBtnText_Feedback));
        feedback.onHeaderMenuItemClick(new RoboMenuItem(R.id.item_done));
        assertEquals(feedback.getString(R.string.Msg_FeedbackFieldEmpty), ShadowToast.getTextOfLatestToast());

        assertEquals("Title|Remarks", feedback.titleInput.getHint() + "|" + feedback.remarksInput.getHint());
        feedback.titleInput.setText("Late delivery");
        feedback.remarksInput.setText("Two days late");
        shadowOf(journey.app).grantPermissions(android.Manifest.permission.CAMERA);
        feedback.onHeaderMenuItemClick(new RoboMenuItem(1));
        Intent shot = Journey.next(feedback, XnappCamera.class);
        XnappCamera camera = (XnappCamera) Journey.build(shot);
        takePicture(camera);
        returnTo(feedback, shot, camera);
        feedback.onHeaderMenuItemClick(new RoboMenuItem(R.id.item_done));
        feedback.onHeaderMenuItemClick(new RoboMenuItem(101));
        feedback.titleInput.setText("Price list");
        feedback.onHeaderMenuItemClick(new RoboMenuItem(R.id.item_done));

        assertEquals(2, Feedback.totalCount);
        assertEquals("Late delivery|Two days late|1;Price list||0;", rows(journey.app, "SELECT FeedBackTitle, Remarks,"
                + " FeedBackImage IS NOT NULL FROM RtFeedback WHERE CustomerID = 1001 ORDER BY FeedBackID"));
        assertEquals("", OrderTakingTest.errorsLogged());
    }

    @Test
    public void feedbackPhotoStaysWithItsFeedbackAndAFeedbackIsWrittenAgainAfterTheOnlyOneIsDeleted() throws Exception {
        Journey journey = Journey.start("PreSales.Merch");
        Feedback feedback = (Feedback) Journey.tap(merchandize(journey), journey.app.getString(R.string.MenuBtnText_Feedback));
        feedback.titleInput.setText("Late delivery");
        feedback.onHeaderMenuItemClick(new RoboMenuItem(R.id.item_done));
        // a second feedback saved with its photo
        feedback.onHeaderMenuItemClick(new RoboMenuItem(101));
        feedback.titleInput.setText("Broken crate");
        shadowOf(journey.app).grantPermissions(android.Manifest.permission.CAMERA);
        feedback.onHeaderMenuItemClick(new RoboMenuItem(1));
        Intent shot = Journey.next(feedback, XnappCamera.class);
        XnappCamera camera = (XnappCamera) Journey.build(shot);
        takePicture(camera);
        returnTo(feedback, shot, camera);
        feedback.onHeaderMenuItemClick(new RoboMenuItem(R.id.item_done));
        // back to the first, its remarks changed and saved: the photo stays with the second
        feedback.onHeaderMenuItemClick(new RoboMenuItem(124));
        assertEquals("Late delivery", feedback.titleInput.getText().toString());
        feedback.remarksInput.setText("Three days late");
        feedback.onHeaderMenuItemClick(new RoboMenuItem(R.id.item_done));
        String stored = "SELECT FeedBackTitle, Remarks, FeedBackImage IS NOT NULL FROM RtFeedback WHERE CustomerID = 1001 ORDER BY FeedBackID";
        assertEquals("Late delivery|Three days late|0;Broken crate||1;", rows(journey.app, stored));

        // both deleted, a feedback written on the emptied screen is saved as a new one
        feedback.onHeaderMenuItemClick(new RoboMenuItem(2));
        feedback.onHeaderMenuItemClick(new RoboMenuItem(2));
        assertEquals("", rows(journey.app, stored));
        feedback.titleInput.setText("Price list");
        feedback.onHeaderMenuItemClick(new RoboMenuItem(R.id.item_done));
        assertEquals("Price list||0;", rows(journey.app, stored));
        assertEquals("", OrderTakingTest.errorsLogged());
    }

    /** Opens the asset AST001 from the Merchandize menu's asset list. */
    static AssetDetails openAsset(MerchandizeMenu menu) {
        AssetMain assets = (AssetMain) Journey.tap(menu, menu.getString(R.string.MenuBtnText_Assets));
        assertEquals(3, assets.listView.getCount());
        int row = 0;
        while (!assets.assets.get(row).assetCode.equals("AST001"))
            row++;
        Journey.tapRow(assets.listView, row);
        return Journey.build(assets, AssetDetails.class);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void assetListedWithItsDetailsAndItsRemarkShownAgain() throws Exception {
        Journey journey = Journey.start("PreSales.Merch");
        MerchandizeMenu menu = merchandize(journey);
        AssetDetails details = openAsset(menu);
        assertEquals("AST001", details.tvCode.getText().toString());
        assertEquals("Model 2D-800", details.tvModel.getText().toString());
        String shown = Journey.shown(details.getWindow().getDecorView()).toString();      // each value beside its label
        assertTrue(shown, shown.contains("=Serial No, tVSerialNo=SN-1001") && shown.contains("=Issue Date, tVIssueDt=10/01/2025"));
        details.routeRemarkEdit.setText("Door seal loose");
        details.onToolbarItem(new RoboMenuItem(R.id.item_done));
        assertTrue(details.isFinishing());

        // reopened: the remark is shown again, and a changed remark is saved on the same row
        details = openAsset(menu);
        assertEquals("Door seal loose", details.routeRemarkEdit.getText().toString());
        details.routeRemarkEdit.setText("Door seal replaced");
        details.onToolbarItem(new RoboMenuItem(R.id.item_done));
        assertEquals("1|Door seal replaced;", rows(journey.app, "SELECT AssetID, RouteRemark FROM RtAssetVerification WHERE CustomerID = '1001'"));

        // its open fault, tapped, is repaired
        details.onToolbarItem(new RoboMenuItem(111));
        AssetFaultMain faults = Journey.build(details, AssetFaultMain.class);
        Journey.tapRow(faults.listView, 0);
        assertEquals("Door seal broken - Repaired", faults.listView.getAdapter().getItem(0));
        assertEquals("", OrderTakingTest.errorsLogged());
    }
}
