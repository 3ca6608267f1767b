package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.SurveyData;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.util.SurveyDataLoader;

/** Field tasks saved a second time in the same visit of C1001 (pre-sales route): the row is updated or replaced. */
@RunWith(RobolectricTestRunner.class)
public class FieldTasksDataTest {
    XnappPreSalesMain app;

    @Before
    public void setUp() throws Exception {
        app = TestBackend.start();
        new CustomerInfo(app).load(1001);
        VisitSession visit = new VisitSession(app);
        visit.setCustomerId(1001);
        visit.insertVisit();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    int count(String sql) {
        return (int) app.dbHelper.getScalar(sql);
    }

    @Test
    public void assetVerifiedAgainUpdatesItsRow() {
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
        dao.saveAssetVerification(values, 3);          // the asset details' route remark
        assertEquals(1, count("SELECT COUNT(*) FROM RtAssetVerification WHERE AssetID = '1' AND IsVerified = 1 AND RouteRemark = 'R1'"));
        assertEquals(1, count("SELECT COUNT(*) FROM RtAssetVerification WHERE AssetID = '1'"));
    }

    @Test
    public void surveyAnsweredAgainReplacesTheAnswers() {
        ArrayList<SurveyData> questions = new SurveyDataLoader(app).loadSurveyQuestions(false, 1);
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
    }
}
