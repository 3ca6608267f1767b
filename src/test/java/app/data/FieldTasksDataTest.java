package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.SurveyData;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.util.SurveyDataLoader;

/** Field tasks on the sample data of customer 1001: the rows each job saves. */
@RunWith(RobolectricTestRunner.class)
public class FieldTasksDataTest {
    XnappPreSalesMain app;

    @Before
    public void setUp() throws Exception {
        app = TestBackend.openDatabase();
        new CustomerInfo(app).load(1001);
        VisitSession.store.put("VisitKey", "1");
    }

    int count(String sql) {
        return (int) app.dbHelper.getScalar(sql);
    }

    @Test
    public void assetVerificationByBarcodeIsSavedOnceThenUpdated() {
        Map<String, String> row = new HashMap<>();
        row.put("AssetID", "1");
        row.put("CustomerID", "1001");
        row.put("IsVerified", "1");
        row.put("ProcessIdentifier", "0");
        row.put("Barcode", "8901234500011");
        row.put("AssetPhotoPath", "");
        row.put("RouteRemark", "");
        Map<String, Map<String, String>> values = new HashMap<>();
        values.put("Asset", row);
        AssetVerificationDao dao = new AssetVerificationDao(app);
        dao.saveAssetVerification(values, 0);
        row.put("RouteRemark", "R1");
        dao.saveAssetVerification(values, 3);
        assertEquals(1, count("SELECT COUNT(*) FROM RtAssetVerification WHERE AssetID = '1' AND IsVerified = 1"));
        Cursor assets = dao.getAssetByCustId(1001, 0);
        assertEquals(3, assets.getCount());
        assets.close();
    }

    @Test
    public void surveyAnswersAreSavedAndReplaced() {
        ArrayList<SurveyData> questions = new SurveyDataLoader(app).loadSurveyQuestions(false, 1);
        assertEquals(4, questions.size());
        questions.get(0).setResponses(new ArrayList<>(Arrays.asList("Mr Sample")));
        questions.get(1).setResponses(new ArrayList<>(Arrays.asList("Cola", "Water")));
        questions.get(1).setAnswerIds(new ArrayList<>(Arrays.asList(1, 3)));
        questions.get(1).setScores(new ArrayList<>(Arrays.asList(1f, 1f)));
        SurveyDao dao = new SurveyDao(app);
        dao.setSurveyId(1);
        dao.saveSurveyResponses(questions, "");
        dao.saveSurveyResponses(questions, "");
        assertEquals(3, count("SELECT COUNT(*) FROM RtSurveyResponse WHERE SurveyID = '1' AND CustomerID = 1001"));
        assertTrue(dao.hasSurveyResponse(1));
        assertEquals(3, dao.getSurveyAnswers(2).getCount());
    }

    @Test
    public void feedbackIsListedWithItsTypeAndImage() {
        FeedbackWriter writer = new FeedbackWriter(app);
        writer.setTypeId(2);
        writer.setTitle("Late delivery");
        writer.setRemarks("Two days late");
        writer.setImage(new byte[]{1, 2, 3});
        writer.insert();
        Cursor feedbacks = new FeedbackDatabase(app).getFeedbacks(1001);
        assertTrue(feedbacks.moveToFirst());
        assertEquals("Delivery", feedbacks.getString(feedbacks.getColumnIndex("Type")));
        int id = feedbacks.getInt(feedbacks.getColumnIndex("FeedBackID"));
        feedbacks.close();
        assertEquals(3, new FeedbackDatabase(app).getImage(id).length);
    }
}
