package com.evdenor.xnapppresales.forms;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.data.SurveyDao;
import app.util.ErrorLogger;
import app.util.SurveyDataLoader;

import com.evdenor.xnapppresales.common.SurveyData;
import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;

/**
 * Answers one survey (extra survey id) for the visit: each question with a text answer,
 * pre-filled with the stored response when the survey has one; Save stores the answers through
 * SurveyDao.
 */
public class Survey extends XnappBaseFragmentActivity {

    public static final String EXTRA_SURVEY_ID = "com.evdenor.xnapppresales.EXTRA_SURVEY_ID";
    public static final String EXTRA_SURVEY_TYPE = "com.evdenor.xnapppresales.EXTRA_SURVEY_TYPE";
    public static final String EXTRA_HAS_RESPONSE = "com.evdenor.xnapppresales.EXTRA_HAS_RESPONSE";
    // Names OperationMenu uses for the same extras.
    public static final String surveyIdKey = EXTRA_SURVEY_ID;
    public static final String sourceKey = EXTRA_SURVEY_TYPE;
    public static final String hasResponseKey = EXTRA_HAS_RESPONSE;

    public int surveyId;
    public ArrayList<SurveyData> questions = new ArrayList<>();
    public ArrayList<EditText> answers = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        surveyId = getIntent().getIntExtra(EXTRA_SURVEY_ID, 0);
        setContentView(R.layout.survey_screen);
        setupToolbars(false, false, true, false, false, null, null, getString(R.string.TitleText_Survey));
        try {
            questions = new SurveyDataLoader(this).loadSurveyQuestions(getIntent().getBooleanExtra(EXTRA_HAS_RESPONSE, false), surveyId);
        } catch (Exception ex) {
            ErrorLogger.logError("loadSurveyQuestions", ex, getClass().getSimpleName());
        }
        LinearLayout container = (LinearLayout) findViewById(R.id.linQuestions);
        for (SurveyData question : questions) {
            TextView title = new TextView(this);
            title.setText(question.questionTitle);
            title.setTextColor(0xFF222222);
            container.addView(title);
            EditText answer = new EditText(this);
            if (question.getResponses() != null && question.getResponses().size() > 0 && question.getResponses().get(0) != null) {
                answer.setText(question.getResponses().get(0));
            }
            container.addView(answer);
            answers.add(answer);
        }
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    public void save() {
        try {
            for (int i = 0; i < questions.size(); i++) {
                ArrayList<String> response = new ArrayList<>();
                response.add(answers.get(i).getText().toString());
                questions.get(i).setResponses(response);
            }
            SurveyDao surveyDao = new SurveyDao(this);
            surveyDao.setSurveyId(surveyId);
            surveyDao.saveSurveyResponses(questions, "");
            Toast.makeText(this, getString(R.string.Msg_SurveySaved), Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        } catch (Exception ex) {
            ErrorLogger.logError("saveSurvey", ex, getClass().getSimpleName());
        }
    }
}
