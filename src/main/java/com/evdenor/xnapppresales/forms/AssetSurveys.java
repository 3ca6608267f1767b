package com.evdenor.xnapppresales.forms;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdenor.xnapppresales.common.SurveyData;
import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;

import app.data.SurveyDao;
import app.util.ErrorLogger;
import app.util.SurveyDataLoader;
import data.AssetSurveyDao;

/**
 * Survey of one asset (extras ASSETID, ASSETCODE, BARCODE, SURVEYEDIT): the questions of the asset
 * survey (survey type ASSET_SURVEY_TYPE) with a text answer each; Save stores them for the asset
 * and ends with RESULT_OK.
 */
public class AssetSurveys extends XnappBaseActivity {
    public static final int ASSET_SURVEY_TYPE = 7;

    public int assetId;
    public String barcode;
    public ArrayList<SurveyData> questions = new ArrayList<>();
    public ArrayList<EditText> answers = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.survey_screen);
        assetId = getIntent().getIntExtra("ASSETID", 0);
        barcode = getIntent().getStringExtra("BARCODE");
        setupToolbars(false, false, true, false, false, null, null, getIntent().getStringExtra("ASSETCODE"));
        try {
            int surveyId = new SurveyDao(this).getSurveyIdByType(ASSET_SURVEY_TYPE);
            questions = new SurveyDataLoader(this).loadSurveyQuestions(false, surveyId);
        } catch (Exception ex) {
            ErrorLogger.logError("onCreate", ex, getClass().getSimpleName());
        }
        LinearLayout container = (LinearLayout) findViewById(R.id.linQuestions);
        for (SurveyData question : questions) {
            TextView title = new TextView(this);
            title.setText(question.getQuestionLabel());
            container.addView(title);
            EditText answer = new EditText(this);
            // an asset surveyed in this visit (SURVEYEDIT) shows its saved answers
            if (getIntent().getBooleanExtra("SURVEYEDIT", false))
                answer.setText(new AssetSurveyDao(this).getResponse(assetId, question.getQuestionId()));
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
            AssetSurveyDao dao = new AssetSurveyDao(this);
            for (int i = 0; i < questions.size(); i++) {
                String text = answers.get(i).getText().toString().trim();
                if (text.length() > 0)
                    dao.saveResponse(assetId, barcode == null ? "" : barcode, questions.get(i).getQuestionId(), text);
            }
            Toast.makeText(this, getString(R.string.Msg_SurveySaved), Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        } catch (Exception ex) {
            ErrorLogger.logError("save", ex, getClass().getSimpleName());
        }
    }
}
