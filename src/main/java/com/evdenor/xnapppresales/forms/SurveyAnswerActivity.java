/*
 * Shows one survey question from a list passed in the launching intent, lets the user answer it,
 * and hands the updated list back to the caller. onCreate reads the question's type and builds one
 * input for it: a text field for types 2 and 5, a checkbox list or a radio list for type 1 (chosen
 * by the finalAnswerType extra), and a radio list for type 6, while types 3 and 4 only switch
 * layout sections on. The text watcher and the radio-list click handler write answers straight
 * into the question's SurveyData. Checkbox picks collect in selectedAnswers and are written only
 * by saveResponses. Pressing the next item calls saveResponses, which sets the result with the
 * question number and the list, then finishes.
 */
package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evdenor.xnapppresales.common.SurveyData;
import com.evdenor.xnappsales.ulth.R;

import app.adapters.CheckBoxAnswerAdapter;
import app.adapters.RadioAnswerAdapter;
import app.data.SurveyDao;
import app.util.ErrorLogger;

import java.util.ArrayList;

public class SurveyAnswerActivity extends XnappBaseActivity {

    public int questionType = -1;//1-single/multiple select,2-numeric,3-numeric range,4-range drop-down,5-text,6-pick list
    public int inputMode = 0; // 1 - decimal numeric input
    /**
     * Zero-based position of the question in surveyDatas, one less than the 1-based
     * questionNumber.
     */
    public int questionIndex;
    public int questionNumber;
    public String responseItem;
    public EditText numericEdit;

    /**
     * Response list rebuilt by the text watcher on each edit; saveResponses copies it into the
     * question's entry when it is non-empty.
     */
    public ArrayList<String> responses;
    /**
     * The whole survey, received in the intent and sent back in the result; answers are written
     * into its entries in place.
     */
    public ArrayList<SurveyData> surveyDatas;
    /**
     * A value of 1 selects the checkbox list for a type 1 question; any other value gives the
     * radio list.
     */
    public int answerType;

    //for pick list
    public ListView listView;
    public ArrayList<String> titles;
    public ArrayList<Integer> answerIds;
    public ArrayList<Float> scores;
    public String[] answerTitles;
    public RadioAnswerAdapter pickListAdapter;

    //for multi sel
    public CheckBoxAnswerAdapter multiChoiceAdapter;
    /**
     * Options currently ticked in the checkbox list, seeded from stored responses and then kept in
     * step by the list's click handler.
     */
    public ArrayList<SurveyV2.SurveyAnswerOption> selectedAnswers;
    /**
     * One flag per option of the checkbox list, true where a stored response matched that option's
     * title when the list was built.
     */
    public boolean[] checkedStates;

    /**
     * Passed to the DAO by loadSurveyAnswers, so it must be set before that runs; onCreate assigns
     * it ahead of each setup call.
     */
    public int surveyId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            setContentView(R.layout.activity_survey_answer);

            setupActionBar(true, true,
                    true, false, false, new int[]{R.id.item_next}, new int[]{}, getString(R.string.AdvList_Survey));

            questionNumber = getIntent().getIntExtra("QuestionNumer", 0);
            // Question numbers are 1-based. A missing QuestionNumer extra gives 0, so the index is
            // -1 and the lookup below throws; the catch logs it and the screen stays as far as it
            // got.
            questionIndex = questionNumber - 1;
            surveyDatas = (ArrayList<SurveyData>) getIntent().getSerializableExtra("SurveyDatas");
            questionType = surveyDatas.get(questionIndex).getQuestionType();


            if (questionType == 2 || questionType == 5) {
                findViewById(R.id.llSNumericText).setVisibility(View.VISIBLE);
                inputMode = surveyDatas.get(questionIndex).getAllowDecimal();
                questionNumber = getIntent().getIntExtra("QuestionNumer", 0);

                responseItem = getIntent().getStringExtra("arrResponseItem");

                ((TextView) findViewById(R.id.tvQTitle)).setText(surveyDatas.get(questionIndex).getQuestionLabel());
                ((TextView) findViewById(R.id.tvQNumber)).setText(questionNumber + ".");

                numericEdit = (EditText) findViewById(R.id.edtNumericText);
                numericEdit.setText(responseItem);
                // Decimal mode takes precedence over the question type, so a type 5 text question
                // whose allowDecimal is 1 still gets a decimal number keyboard.
                if (inputMode == 1) {
                    numericEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                } else if (questionType == 2) {
                    numericEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

                } else if (questionType == 5) {
                    numericEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                }

                numericEdit.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before,
                                              int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        SurveyData surveyData = surveyDatas.get(questionIndex);
                        // A new list on every edit, so a list handed to the SurveyData earlier is
                        // not changed by later typing.
                        responses = new ArrayList<>();
                        // Whitespace-only text counts as blank, but non-blank text is stored
                        // untrimmed, so an entry of two spaces then 12 is saved with its spaces.
                        if (numericEdit.getText().toString().trim().length() > 0) {
                            responses.add(numericEdit.getText().toString());
                            surveyData.setResponses(responses);
                        } else {
                            // A blank answer clears the stored response
                            surveyData.setResponses(null);
                        }
                    }
                });

            } else if (questionType == 1) {
                //single or multiple select
                findViewById(R.id.llSNumericText).setVisibility(View.GONE);
                findViewById(R.id.llSPickList).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tvQTitle)).setText(surveyDatas.get(questionIndex).questionText);
                ((TextView) findViewById(R.id.tvQNumber)).setText(questionNumber + ".");

                listView = (ListView) findViewById(R.id.lvPickList);
                surveyId = getIntent().getIntExtra("SurveyID", 0);

                // Only read for type 1 questions; type 6 always uses the radio list.
                answerType = getIntent().getIntExtra("finalAnswerType", 0);
                if (answerType == 1) {
                    setupMultipleChoice(questionIndex, surveyDatas);
                } else {
                    setupPickList(questionIndex, surveyDatas);
                }

            } else {
                if (questionType == 6) {
                    findViewById(R.id.llSNumericText).setVisibility(View.GONE);
                    findViewById(R.id.llSPickList).setVisibility(View.VISIBLE);
                    listView = (ListView) findViewById(R.id.lvPickList);
                    ((TextView) findViewById(R.id.tvQTitle)).setText(surveyDatas.get(questionIndex).questionText);
                    ((TextView) findViewById(R.id.tvQNumber)).setText(questionNumber + ".");
                    surveyId = getIntent().getIntExtra("SurveyID", 0);
                    setupPickList(questionIndex, surveyDatas);
                } else if (questionType == 3) {
                    findViewById(R.id.llSNumericText).setVisibility(View.GONE);
                    findViewById(R.id.llSPickList).setVisibility(View.GONE);
                    findViewById(R.id.llRangeNumericText).setVisibility(View.VISIBLE);
                } else if (questionType == 4) {
                    findViewById(R.id.llSNumericText).setVisibility(View.GONE);
                    findViewById(R.id.llSPickList).setVisibility(View.GONE);
                    findViewById(R.id.llRangeNumericText).setVisibility(View.GONE);
                    findViewById(R.id.llRangeDropDown).setVisibility(View.VISIBLE);
                }

            }


        } catch (Exception e) {
            ErrorLogger.logError("onCreate", e, this.getClass().getSimpleName());
        }
    }

    @Override
    public boolean onActionItemSelected(MenuItem item) {

        // Only the next item is handled here; any other item returns false.
        switch (item.getItemId()) {
            case R.id.item_next:

                saveResponses();
                return true;

            default:
                return false;
        }

    }

    /**
     * Writes answers not yet stored into the current question's SurveyData, then returns the whole
     * list as an OK result. NEXT_POSITION carries the 1-based questionNumber, which equals the
     * 0-based index of the following question: answering question 3 (index 2) sends 3. Any
     * exception is logged and the activity stays open.
     */
    public void saveResponses() {
        try {

            if (questionType == 1) {
                if (answerType != 1) {
                    //single select
                    if (responses != null && responses.size() > 0) {
                        SurveyData surveyData = surveyDatas.get(questionIndex);
                        surveyData.setResponses(responses);
                    }

                } else {
                    //multi select
                    ArrayList<String> responseitem = new ArrayList<>();
                    // Three parallel lists in selection order, so item i of each describes the
                    // same option.
                    ArrayList<Integer> answerids = new ArrayList<>();
                    ArrayList<Float> score = new ArrayList<>();

                    for (int i = 0; i < selectedAnswers.size(); i++) {
                        responseitem.add(selectedAnswers.get(i).getTitle());
                        answerids.add(selectedAnswers.get(i).getAnswerId());
                        score.add(selectedAnswers.get(i).getScore());
                    }

                    // checkedStates has one slot per option, so this holds whenever the answer set
                    // has any option: unticking all of three options stores three empty lists and
                    // clears the earlier answer.
                    if (responseitem.size() > 0 || checkedStates.length > 0) {
                        SurveyData surveyData = surveyDatas.get(questionIndex);
                        surveyData.setResponses(responseitem);
                        surveyData.setAnswerIds(answerids);
                        surveyData.setScores(score);

                    }
                }

            } else if (questionType == 2 || questionType == 5) {
                // The text watcher already stores or clears the answer on each edit; repeating the
                // store only for a non-empty list means a cleared field keeps the null the watcher
                // set.
                if (responses != null && responses.size() > 0) {
                    SurveyData surveyData = surveyDatas.get(questionIndex);
                    surveyData.setResponses(responses);
                }
            }

            Intent nextIntent = new Intent();
            nextIntent.putExtra("NEXT_POSITION", questionNumber);
            nextIntent.putExtra("SurveyDatas", surveyDatas);
            setResult(Activity.RESULT_OK, nextIntent);
            finish();

        } catch (Exception e) {
            ErrorLogger.logError("btnSaveResponse", e, this.getClass().getSimpleName());
        }

    }

    /**
     * Builds the checkbox list for the question at index from its answer set, preselecting each
     * option whose title exactly equals one of the stored responses. selectedAnswers starts with
     * those options in option order, and the click handler adds or removes entries as rows are
     * tapped. Errors are logged rather than thrown.
     */
    public final void setupMultipleChoice(final int index, final ArrayList<SurveyData> surveyDatas) {
        try {

            final ArrayList<SurveyV2.SurveyAnswerOption> answers = loadSurveyAnswers(surveyDatas.get(index).answerSetId);

            String[] answerTitles = new String[answers.size()];

            for (int i = 0; i < answers.size(); i++) {
                answerTitles[i] = answers.get(i).getTitle();
            }


            checkedStates = new boolean[answerTitles.length];
            selectedAnswers = new ArrayList<>();
            // Preselect the options already stored as responses
            for (int i = 0; i < answerTitles.length; i++) {

                // The inner loop stops at the first match, so each option is added at most once
                // even when the same title is stored twice.
                if (surveyDatas.get(index).getResponses() != null) {
                    for (int j = 0; j < surveyDatas.get(index).getResponses().size(); j++) {

                        if (surveyDatas.get(index).getResponses().get(j) != null && surveyDatas.get(index).getResponses().get(j).equals(answerTitles[i])) {
                            checkedStates[i] = true;
                            selectedAnswers.add(answers.get(i));
                            break;
                        }
                    }
                }
            }

            // The adapter receives the same selectedAnswers list that the click handler edits.
            multiChoiceAdapter = new CheckBoxAnswerAdapter(this, selectedAnswers, answers);

            listView.setAdapter(multiChoiceAdapter);
            listView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    if (view != null) {
                        // The row's checkbox is flipped by hand here, and its new state then
                        // decides whether the option is added or removed.
                        CheckBox rb = (CheckBox) view.findViewById(R.id.cbSelection);
                        rb.setChecked(!rb.isChecked());
                        // Removing an entry equal to the clicked option first keeps a ticked
                        // option from being listed twice; the untick branch then removes one
                        // further equal entry if there is one.
                        for (int i = 0; i < selectedAnswers.size(); i++) {
                            if (selectedAnswers.get(i).equals(answers.get(position))) {
                                selectedAnswers.remove(i);
                                break;
                            }
                        }

                        if (rb.isChecked()) {
                            selectedAnswers.add(answers.get(position));
                        } else {
                            selectedAnswers.remove(answers.get(position));
                        }
                    }
                }
            });


        } catch (Exception e) {
            ErrorLogger.logError("getMultipleChoiceDialog", e, this.getClass().getSimpleName());
        }
    }


    /**
     * Builds the radio list for the question at index. titles, answerIds and scores are filled as
     * parallel lists in option order, so a tapped row position selects the matching entry of each.
     * Every tap stores that single choice directly into the question's SurveyData, without waiting
     * for saveResponses.
     */
    public final void setupPickList(final int index, final ArrayList<SurveyData> surveyDatas) {

        try {

            ArrayList<SurveyV2.SurveyAnswerOption> pickListAnswers = loadSurveyAnswers(surveyDatas.get(index).answerSetId);

            titles = new ArrayList<>();
            answerIds = new ArrayList<>();
            scores = new ArrayList<>();

            for (SurveyV2.SurveyAnswerOption pickListAnswer : pickListAnswers) {
                answerIds.add(pickListAnswer.getAnswerId());
                titles.add(pickListAnswer.getTitle());
                scores.add(pickListAnswer.getScore());
            }
            answerTitles = new String[titles.size()];
            answerTitles = titles.toArray(answerTitles);
            // The first stored response marks the current selection. With no stored response,
            // nothing is preselected.
            ArrayList<String> stored = surveyDatas.get(index).getResponses();
            pickListAdapter = new RadioAnswerAdapter(this, answerTitles, stored == null || stored.isEmpty() ? null : stored.get(0));
            listView.setAdapter(pickListAdapter);

            listView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    if (view != null) {
                        RadioButton rb = (RadioButton) view.findViewById(R.id.radioBtn);
                        // Flips the radio button in the tapped row; updateSelection below then
                        // gives the adapter the chosen row and title.
                        rb.setChecked(!rb.isChecked());
                    }


                    // Each tap replaces the stored answer with one-item lists: tapping row 2
                    // stores titles.get(2), answerIds.get(2) and scores.get(2).
                    ArrayList<String> responseitem = new ArrayList<>();
                    responseitem.add(titles.get(position));
                    surveyDatas.get(index).setResponses(responseitem);

                    ArrayList<Integer> answerids = new ArrayList<>();
                    answerids.add(answerIds.get(position));
                    surveyDatas.get(index).setAnswerIds(answerids);

                    ArrayList<Float> score = new ArrayList<>();
                    score.add(scores.get(position));
                    surveyDatas.get(index).setScores(score);

                    pickListAdapter.updateSelection(position, surveyDatas.get(index).getResponses().get(0));
                    // Makes the list rebind its rows so they reflect the new selection.
                    pickListAdapter.notifyDataSetChanged();

                }
            });

        } catch (Exception e) {
            ErrorLogger.logError("getPickList", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Reads the options of one answer set for the current surveyId, in cursor order, and returns
     * an empty list when the cursor is null or has no rows. AnswerID and AnswerType are read as
     * strings and parsed with Integer.valueOf, so a non-numeric value throws; the catch logs it
     * and the options read so far are returned.
     */
    public final ArrayList<SurveyV2.SurveyAnswerOption> loadSurveyAnswers(int answerSetId) {
        SurveyDao surveyDao;
        Cursor cursor;
        ArrayList<SurveyV2.SurveyAnswerOption> answers = new ArrayList<>();

        try {

            surveyDao = new SurveyDao(this);
            surveyDao.setSurveyId(surveyId);
            cursor = surveyDao.getSurveyAnswers(answerSetId);

            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    do {
                        SurveyV2.SurveyAnswerOption answer = new SurveyV2.SurveyAnswerOption();
                        answer.setAnswerId(Integer.valueOf(cursor.getString(cursor.getColumnIndex("AnswerID"))));
                        answer.setTitle(cursor.getString(cursor.getColumnIndex("AnswerTitle")));
                        answer.setAnswerType(Integer.valueOf(cursor.getString(cursor.getColumnIndex("AnswerType"))));
                        answer.setScore(cursor.getFloat(cursor.getColumnIndex("AnswerScore")));
                        answer.setWeightage(cursor.getInt(cursor.getColumnIndex("AnswerWeightage")));

                        answers.add(answer);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }


        } catch (Exception e) {
            ErrorLogger.logError("loadSurveyAnswer", e, this.getClass().getSimpleName());
        }

        return answers;
    }
}
