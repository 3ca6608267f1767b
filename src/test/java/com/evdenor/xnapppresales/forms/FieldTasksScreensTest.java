package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import app.data.CustomerInfo;
import app.data.VisitSession;
import app.util.AppConfig;

import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.adapter.ContinuousCaptureActivity;
import com.evdenor.xnapppresales.common.SubTaskDefinition;
import com.evdenor.xnapppresales.common.XnappCamera;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

// Field tasks run from their screens on the sample data (customer 1001, route key 1, visit 1).
@RunWith(RobolectricTestRunner.class)
public class FieldTasksScreensTest {
    XnappPreSalesMain app;

    @Before
    public void setUp() throws Exception {
        app = TestBackend.openDatabase();
        new CustomerInfo(app).load(1001);
        VisitSession.store.put("VisitKey", "1");
        AppConfig.assetMode = 0;
    }

    int count(String sql) {
        return (int) app.dbHelper.getScalar(sql);
    }

    Intent resultOf(Activity screen) {
        ShadowActivity shadow = Shadows.shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent();
    }

    @Test
    public void assetVerifiedByTypedBarcode() {
        AssetTracking assets = Robolectric.buildActivity(AssetTracking.class,
                new Intent().putExtra("SCREEN", "FROMASSET")).setup().get();
        assertEquals(3, ((ListView) assets.findViewById(android.R.id.list)).getCount());
        assets.onToolbarItemSelected(new org.robolectric.fakes.RoboMenuItem(110));
        Intent scan = Shadows.shadowOf(assets).getNextStartedActivity();
        assertEquals(ContinuousCaptureActivity.class.getName(), scan.getComponent().getClassName());

        ContinuousCaptureActivity capture = Robolectric.buildActivity(ContinuousCaptureActivity.class, scan).setup().get();
        capture.barcodeInput.setText("8901234500011");
        capture.returnResult(capture.barcodeInput.getText().toString());
        assets.onActivityResult(1, Activity.RESULT_OK, resultOf(capture));

        assertEquals(1, count("SELECT COUNT(*) FROM RtAssetVerification WHERE AssetID = '1' AND IsVerified = 1 AND Barcode = '8901234500011' AND CustomerID = '1001'"));
        // an unknown code is kept without an asset; an empty one cancels the capture
        assets.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "12345678"));
        assertEquals(1, count("SELECT COUNT(*) FROM RtAssetVerification WHERE Barcode = '12345678' AND IsVerified = 0"));
        ContinuousCaptureActivity empty = Robolectric.buildActivity(ContinuousCaptureActivity.class, scan).setup().get();
        empty.returnResult(" ");
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(empty).getResultCode());
    }

    @Test
    public void cameraPictureSavedAsTheCallersPng() throws Exception {
        XnappCamera camera = Robolectric.buildActivity(XnappCamera.class,
                new Intent().putExtra(XnappCamera.imagePathKey, "cameraScren.png")).setup().get();
        camera.surfaceCreated(camera.surfaceHolder);
        assertNotNull(camera.camera);
        Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        camera.jpegPictureCallback.onPictureTaken(jpeg.toByteArray(), camera.camera);
        for (int i = 0; i < 50 && !camera.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(camera).getResultCode());
        File png = new File(app.getFilesDir(), "cameraScren.png");
        assertTrue(png.length() > 0);
    }

    @Test
    public void feedbackSavedAndListed() throws Exception {
        Feedback feedback = Robolectric.buildActivity(Feedback.class).setup().get();
        ((EditText) feedback.findViewById(R.id.EditTextTitle)).setText("Late delivery");
        ((EditText) feedback.findViewById(R.id.editTextRemarks)).setText("Two days late");
        Bitmap shot = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "cameraScren.png"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        feedback.onActivityResult(100, Activity.RESULT_OK, null);
        feedback.saveFeedback();
        assertEquals(1, count("SELECT COUNT(*) FROM RtFeedback WHERE CustomerID = 1001 AND FeedBackTitle = 'Late delivery' AND FeedBackImage IS NOT NULL"));
        assertEquals(1, Feedback.totalCount);
        // an empty title is refused
        feedback.newFeedback();
        feedback.saveFeedback();
        assertEquals(1, count("SELECT COUNT(*) FROM RtFeedback"));
    }

    @Test
    public void fieldReminderSavedAndListed() {
        FieldReminder.ReminderDetails details = new FieldReminder.ReminderDetails();
        details.setDescription("Ask for the order");
        CheckListDetails entry = Robolectric.buildActivity(CheckListDetails.class, new Intent()
                .putExtra(CheckListDetails.KEY_DETAILS, details).putExtra(CheckListDetails.KEY_FLAG, true)).setup().get();
        entry.remarksInput.setText("agreed");
        entry.findViewById(R.id.btnReminderSave).performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(entry).getResultCode());

        FieldReminder reminders = Robolectric.buildActivity(FieldReminder.class).setup().get();
        assertEquals(2, ((ListView) reminders.findViewById(R.id.lv_CheckList)).getCount());
    }

    @Test
    public void taskCompletedWithItsAuditStep() {
        TaskList list = Robolectric.buildActivity(TaskList.class).setup().get();
        assertEquals(1, list.listView.getCount());
        list.openTaskDetail(0);
        Intent open = Shadows.shadowOf(list).getNextStartedActivity();

        TaskMain task = Robolectric.buildActivity(TaskMain.class, open).setup().get();
        assertEquals(3, ((ViewPager) task.findViewById(R.id.pager_taskmain)).getAdapter().getCount());
        SubTaskDefinition step = task.subTasks.get(0);
        SubTask audit = Robolectric.buildActivity(SubTask.class, new Intent().putExtra("SubTaskDetails", step)).setup().get();
        audit.completedBox.setChecked(true);
        audit.findViewById(R.id.btnSubTaskSave).performClick();
        task.onActivityResult(1, Activity.RESULT_OK, resultOf(audit));
        assertTrue(task.subTasks.get(0).isCompleted());
        task.onNextClicked();

        assertTrue(task.isFinishing());
        assertEquals(1, count("SELECT COUNT(*) FROM RtTaskDetails WHERE TaskID = 1 AND CustomerID = 1001 AND Status = 1"));
        assertEquals(1, count("SELECT COUNT(*) FROM RtTaskSubDetails WHERE TaskID = 1 AND SubTaskID = 1 AND Completed = 1"));
        assertEquals(1, list.loadDetailCount(list.taskItems.get(0)));
    }

    @Test
    public void surveyAnsweredWithTextCheckBoxRadioAndImage() throws Exception {
        SurveyV2 survey = Robolectric.buildActivity(SurveyV2.class, new Intent().putExtra("SurveyID", 1)).setup().get();
        assertEquals(4, survey.listView.getCount());
        int[][] picks = {{}, {0, 2}, {1}};
        for (int q = 0; q < 3; q++) {
            survey.openQuestion(q);
            SurveyAnswerActivity answer = Robolectric.buildActivity(SurveyAnswerActivity.class,
                    Shadows.shadowOf(survey).getNextStartedActivity()).setup().get();
            if (q == 0)
                answer.numericEdit.setText("Mr Sample");
            for (int pick : picks[q])
                answer.listView.performItemClick(answer.listView.getAdapter().getView(pick, null, answer.listView), pick, pick);
            answer.saveResponses();
            survey.onActivityResult(1, Activity.RESULT_OK, resultOf(answer));
        }
        survey.openQuestion(3);
        assertEquals(XnappCamera.class.getName(), Shadows.shadowOf(survey).getNextStartedActivity().getComponent().getClassName());
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "Survey_1_4.png"))) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        survey.onActivityResult(100, Activity.RESULT_OK, null);
        survey.showImage(3);
        Intent image = Shadows.shadowOf(survey).getNextStartedActivity();
        assertEquals(SurveyImageDisplay.class.getName(), image.getComponent().getClassName());
        Robolectric.buildActivity(SurveyImageDisplay.class, image).setup();
        survey.saveSurvey();

        Cursor c = app.dbHelper.rawQuery("SELECT QuestionID, SurveyResponse FROM RtSurveyResponse WHERE SurveyID = '1' AND CustomerID = 1001 ORDER BY QuestionID, AnswerID", null);
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext())
            rows.append(c.getString(0)).append('=').append(new File(c.getString(1)).getName()).append(';');
        c.close();
        assertEquals("1=Mr Sample;2=Cola;2=Water;3=Poor;4=Survey_1_4.png;", rows.toString());
    }

    @Test
    public void assetScreenDoneOnlyWhenEveryAssetIsScanned() {
        // AssetScanMode 1 (sample settings): every asset of the customer must be verified
        AssetTracking assets = Robolectric.buildActivity(AssetTracking.class,
                new Intent().putExtra("SCREEN", "FROMASSET")).setup().get();
        assets.onDoneClicked();
        assertTrue(!assets.isFinishing());
        for (String code : new String[]{"8901234500004", "8901234500011", "8901234500028"})
            assets.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        assertTrue(((android.widget.TextView) assets.findViewById(R.id.tvScanned)).getText().toString().endsWith("3"));
        assets.onDoneClicked();
        assertTrue(assets.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(assets).getResultCode());
    }
}
