package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.evdenor.xnapppresales.common.SurveyData;
import com.evdenor.xnapppresales.common.XnappCamera;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import app.data.AppSettings;
import app.data.CustomerInfo;
import app.data.RouteSession;
import app.data.SurveyDao;
import app.data.VisitSession;
import app.util.ErrorLogger;
import app.util.SurveyDataLoader;

/**
 * Answers one survey (extra "SurveyID"): lists its questions with their answers; a tap opens
 * SurveyAnswerActivity for text/numeric, check box and radio questions, or the camera for an image
 * question (type 7, the response is the image file path); a long tap on an answered image question
 * shows the image (SurveyImageDisplay). item_done saves the answers through SurveyDao once every
 * mandatory question (AnswerMandatory 1) has an answer.
 */
public class SurveyV2 extends XnappBaseActivity {
    public static final String SURVEY_ID_KEY = "SurveyID";
    /** Question type whose answer is a photo. */
    public static final int IMAGE_QUESTION = 7;

    public int surveyId;
    public ArrayList<SurveyData> surveyDatas = new ArrayList<>();
    public ListView listView;
    public int imageQuestionIndex = -1;

    /**
     * One answer option of a question (a RtSurveyAnswerDetail row).
     */
    public static class SurveyAnswerOption implements Serializable {
        public int answerId;
        public String title;
        public int answerType;
        public float score;
        public int weightage;

        public int getAnswerId() {
            return answerId;
        }

        public void setAnswerId(int answerId) {
            this.answerId = answerId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setAnswerType(int answerType) {
            this.answerType = answerType;
        }

        public float getScore() {
            return score;
        }

        public void setScore(float score) {
            this.score = score;
        }

        public void setWeightage(int weightage) {
            this.weightage = weightage;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.survey_v2);
        setupToolbars(true, false, true, false, false, new int[]{R.id.item_done}, null, getString(R.string.AdvList_Survey));
        surveyId = getIntent().getIntExtra(SURVEY_ID_KEY, 0);
        try {
            surveyDatas = new SurveyDataLoader(this).loadSurveyQuestions(false, surveyId);
            for (SurveyData data : surveyDatas) {
                data.questionText = data.questionTitle;
                data.answerSetId = data.questionId;
                loadResponses(data);
            }
        } catch (Exception ex) {
            ErrorLogger.logError("onCreate", ex, getClass().getSimpleName());
        }
        listView = (ListView) findViewById(R.id.lvSurveyQuestions);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openQuestion(position);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showImage(position);
                return true;
            }
        });
        refreshList();
    }

    /**
     * Gives the question every response that this visit saved for it, with its answer id and score
     * (a null entry when unanswered).
     */
    public void loadResponses(SurveyData data) {
        ArrayList<String> responses = new ArrayList<>();
        ArrayList<Integer> answerIds = new ArrayList<>();
        ArrayList<Float> scores = new ArrayList<>();
        Cursor cursor = ((XnappPreSalesMain) getApplication()).dbHelper.rawQuery("SELECT SurveyResponse, AnswerID, AnswerScore FROM "
                + (AppSettings.getAppMode() == 1 ? "xdSurveyResponse" : "RtSurveyResponse") + " WHERE SurveyID = ? AND QuestionID = ?"
                + " AND VisitKey = ? AND RouteKey = ? AND CustomerID = ?", new String[]{String.valueOf(data.surveyId),
                String.valueOf(data.questionId), String.valueOf(VisitSession.getVisitKey()), String.valueOf(RouteSession.getRouteKey()),
                String.valueOf(CustomerInfo.getCustomerId())});
        while (cursor.moveToNext()) {
            responses.add(cursor.getString(0));
            answerIds.add(cursor.getInt(1));
            scores.add(cursor.getFloat(2));
        }
        cursor.close();
        if (responses.isEmpty()) {
            responses.add(null);
        } else {
            data.setAnswerIds(answerIds);
            data.setScores(scores);
        }
        data.setResponses(responses);
    }

    public void refreshList() {
        ArrayList<String> rows = new ArrayList<>();
        for (SurveyData data : surveyDatas) {
            String answer = "";
            if (data.getResponses() != null) {
                for (String response : data.getResponses()) {
                    if (response != null)
                        answer += (answer.length() > 0 ? ", " : "") + response;
                }
            }
            rows.add(data.getQuestionLabel() + (answer.length() > 0 ? "\n" + answer : ""));
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    /** Opens the answer screen for the question at position (the camera for an image question). */
    public void openQuestion(int position) {
        SurveyData data = surveyDatas.get(position);
        if (data.getQuestionType() == IMAGE_QUESTION) {
            imageQuestionIndex = position;
            Intent camera = new Intent(this, XnappCamera.class);
            camera.putExtra(XnappCamera.imagePathKey, getImageName(data));
            startActivityForResult(camera, 100);
            return;
        }
        Intent intent = new Intent(this, SurveyAnswerActivity.class);
        intent.putExtra("QuestionNumer", position + 1);
        intent.putExtra("SurveyDatas", surveyDatas);
        intent.putExtra("SurveyID", surveyId);
        // DisplayType 1 is a multiple-choice question (check boxes), otherwise single choice.
        intent.putExtra("finalAnswerType", data.displayType == 1 ? 1 : 0);
        if (data.getResponses() != null && data.getResponses().size() > 0)
            intent.putExtra("arrResponseItem", data.getResponses().get(0));
        startActivityForResult(intent, 1);
    }

    /** True when the question holds a response that is not blank. */
    public boolean isAnswered(SurveyData data) {
        if (data.getResponses() != null) {
            for (String response : data.getResponses()) {
                if (response != null && response.trim().length() > 0)
                    return true;
            }
        }
        return false;
    }

    public String getImageName(SurveyData data) {
        return "Survey_" + data.surveyId + "_" + data.questionId + ".png";
    }

    public void showImage(int position) {
        SurveyData data = surveyDatas.get(position);
        if (data.getResponses() == null || data.getResponses().size() == 0 || data.getResponses().get(0) == null
                || !new File(data.getResponses().get(0)).exists())
            return;
        Intent intent = new Intent(this, SurveyImageDisplay.class);
        intent.putExtra(SurveyImageDisplay.IMAGE_PATH_KEY, data.getResponses().get(0));
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == 1 && data != null) {
            ArrayList<SurveyData> answered = (ArrayList<SurveyData>) data.getSerializableExtra("SurveyDatas");
            if (answered != null)
                surveyDatas = answered;
        } else if (requestCode == 100 && imageQuestionIndex >= 0) {
            SurveyData question = surveyDatas.get(imageQuestionIndex);
            File image = new File(getFilesDir(), getImageName(question));
            if (image.exists()) {
                ArrayList<String> responses = new ArrayList<>();
                responses.add(image.getAbsolutePath());
                question.setResponses(responses);
            }
        }
        refreshList();
    }

    @Override
    public boolean onToolbarItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_done) {
            saveSurvey();
            return true;
        }
        return false;
    }

    public void saveSurvey() {
        try {
            for (SurveyData data : surveyDatas) {
                if (data.answerMandatory == 1 && !isAnswered(data)) {
                    Toast.makeText(this, getString(R.string.Msg_Mandatory_Field, data.getQuestionLabel()), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            SurveyDao surveyDao = new SurveyDao(this);
            surveyDao.setSurveyId(surveyId);
            surveyDao.saveSurveyResponses(surveyDatas, "");
            Toast.makeText(this, getString(R.string.Msg_SurveySaved), Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        } catch (Exception ex) {
            ErrorLogger.logError("saveSurvey", ex, getClass().getSimpleName());
        }
    }
}
