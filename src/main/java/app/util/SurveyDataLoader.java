/*
 * Reads survey data through SurveyDao and turns it into lists for the survey screens: the surveys
 * of one type, the questions of one survey with their numbering, and one menu entry per survey
 * type. Each method builds a new list, stores it in a public field and returns it, so the field
 * holds the last call's result. The first two methods log errors and return whatever they
 * collected before the failure, while loadMenuItemsByType lets errors reach the caller.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnapppresales.common.SurveyData;
import com.evdenor.xnappsales.ulth.R;

import app.data.AppSettings;
import app.data.SurveyDao;
import app.model.SurveyMenuItem;

import java.util.ArrayList;

public class SurveyDataLoader {
	public Context context;
	
	// Survey Objects
	public ArrayList<SurveyMenuItem> surveyMenuItems;
	public ArrayList<SurveyData> surveyQuestions;
	
	public SurveyDataLoader(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns an empty list when the cursor is null or empty; a non-numeric SurveyID throws at
	 * that row, and the items read before it are kept.
	 */
	public ArrayList<SurveyMenuItem> loadSurveyMenu(byte surveyType) {
		surveyMenuItems = new ArrayList<SurveyMenuItem>();
		Cursor cursor = null;
		
		try {
			SurveyDao surveyDao = new SurveyDao(context);
			// Loading Menu List Items
			cursor = surveyDao.getSurveyDetails(surveyType);
			
			if(cursor != null) {
				if(cursor.moveToFirst()) {
					do {
						SurveyMenuItem item = new SurveyMenuItem();
						item.title = cursor.getString(cursor.getColumnIndex("SurveyTitle"));
						item.endDate = cursor.getString(cursor.getColumnIndex("EndDate"));
						item.surveyId = Integer.parseInt(cursor.getString(cursor.getColumnIndex("SurveyID")));
						
						surveyMenuItems.add(item);
					} while(cursor.moveToNext());
				}
				
				// Closed here on the normal path, while the finally block covers the exception
				// path.
				cursor.close();
			}
		} catch(Exception e) {
			ErrorLogger.e("getSurveyMenuListItems", e, SurveyDataLoader.class.getSimpleName());
		} finally {
			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}
		
		return surveyMenuItems;
	}
	
	/**
	 * When checkResponse is true, each question gets its stored response as a one-element list;
	 * numbering mode 1 assigns question numbers.
	 */
	public ArrayList<SurveyData> loadSurveyQuestions(boolean checkResponse, int surveyId) {
		surveyQuestions = new ArrayList<SurveyData>();
		Cursor cursor = null;
		// count numbers the top-level questions from 1, and subCount numbers the sub-questions
		// that follow, restarting at 1 after each top-level row.
		int count, subCount;
		count = 0;
		subCount = 1;
		
		try {
			SurveyDao surveyDao = new SurveyDao(context);
			surveyDao.setSurveyId(surveyId);
			cursor = surveyDao.getSurveyQuestions();

			if(cursor != null) {
				if(cursor.moveToFirst()) {
					do {
						SurveyData surveyData = new SurveyData();
						surveyData.surveyId = cursor.getInt(cursor.getColumnIndex("SurveyID"));
						surveyData.questionId = cursor.getInt(cursor.getColumnIndex("QuestionID"));
						surveyData.questionTitle = cursor.getString(cursor.getColumnIndex("QuestionTitle"));
						surveyData.questionType = cursor.getInt(cursor.getColumnIndex("QuestionType"));
						surveyData.displayType = cursor.getInt(cursor.getColumnIndex("DisplayType"));
						surveyData.minValue = cursor.getInt(cursor.getColumnIndex("MinVal"));
						surveyData.maxValue = cursor.getInt(cursor.getColumnIndex("MaxVal"));
						surveyData.responseLength = cursor.getInt(cursor.getColumnIndex("ResponseLength"));
						surveyData.allowDecimal = cursor.getInt(cursor.getColumnIndex("AllowDecimal"));
						surveyData.questionSequence = cursor.getInt(cursor.getColumnIndex("QuestionSequence"));
						surveyData.pageNo = cursor.getInt(cursor.getColumnIndex("PageNo"));
						surveyData.parentQuestionId = cursor.getInt(cursor.getColumnIndex("ParentQuestionID"));
						surveyData.thresholdWeightage = cursor.getInt(cursor.getColumnIndex("ThresholdWeightage"));
						surveyData.answerMandatory = cursor.getInt(cursor.getColumnIndex("AnswerMandatory"));
						surveyData.questionRules = cursor.getString(cursor.getColumnIndex("QuestionRules"));
						surveyData.answersRules = cursor.getString(cursor.getColumnIndex("AnswersRules"));
						surveyData.questionCode = cursor.getString(cursor.getColumnIndex("QuestionCode"));
						surveyData.enableRemarks = cursor.getInt(cursor.getColumnIndex("EnableRemarks"));
						
						// Check if answered
						if(checkResponse) {
							ArrayList<String> list = new ArrayList<String>();
							// This runs one extra query per question, and only when checkResponse
							// is set.
							String response = surveyDao.getSurveyResponse(surveyData.questionId, surveyData.surveyId);
							list.add(response);
							surveyData.setResponses(list);
						}
						
						// For example, rows read in the order top-level, child, child, top-level
						// get 1, 1.1, 1.2 and 2. A child finds its parent only among rows already
						// added, so a child read before its parent gets no sub-number, and
						// subCount resets at every top-level row, whichever parent the later
						// children have.
						if (AppSettings.getNumberingMode() == 1) {
							if (surveyData.parentQuestionId == 0) {
								count++;
								surveyData.questionNumber = count;
								subCount = 1;
							} else {
								for (int j = 0; j < surveyQuestions.size(); j++) {
									SurveyData number = surveyQuestions.get(j);
										if (number.questionId == surveyData.parentQuestionId) {
											surveyData.subQuestionNumber = number.questionNumber + "." + subCount;
											subCount++;
											break;
										}
								}
							}
						} else {
							// Any other mode leaves questions unnumbered, with 0 and an empty
							// sub-number.
							surveyData.questionNumber = 0;
							surveyData.subQuestionNumber = "";
						}
						
						// A non-empty QuestionRules string marks the question as having rules;
						// otherwise the flag keeps whatever SurveyData sets by default.
						if (surveyData.questionRules != null && surveyData.questionRules.length() > 0){
							surveyData.setHasRules(true);
						}
						
						
						surveyQuestions.add(surveyData);
					} while(cursor.moveToNext());
				}
			}
		} catch(Exception e) {
			ErrorLogger.e("getSurveyQuestions", e, SurveyDataLoader.class.getSimpleName());
		} finally {
			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}
		
		return surveyQuestions;
	}
	
	/**
	 * There is no try block here, so a DAO or cursor error reaches the caller.
	 */
	public ArrayList<SurveyMenuItem> loadMenuItemsByType() {
		ArrayList<Integer> surveyTypes = new ArrayList<Integer>();
		Cursor cursor = null;
		
		SurveyDao surveyDao = new SurveyDao(context);
		
		cursor = surveyDao.getSurveyTypes();
		
		if(cursor != null) {
			if(cursor.moveToFirst()) {
				do {
					surveyTypes.add(cursor.getInt(cursor.getColumnIndex("SurveyType")));
				} while(cursor.moveToNext());
			}
			cursor.close();
		}
		
		surveyMenuItems = new ArrayList<SurveyMenuItem>();
		
		for (int i = 0; i < surveyTypes.size(); i++) {
			SurveyMenuItem menuItem;
			int id = surveyTypes.get(i);
			// Each SurveyType row adds one entry with its own title, icon and type. Types outside
			// 1 to 6 are skipped, and a repeated type gives a repeated entry.
			switch (id) {
			case 1:
				menuItem = new SurveyMenuItem();
				menuItem.title = context.getString(R.string.MenuBtnText_Customer);
				menuItem.iconResId = R.drawable.menu_icon_customer;
				menuItem.surveyType = id;
				surveyMenuItems.add(menuItem);
				break;
			case 2:
				menuItem = new SurveyMenuItem();
				menuItem.title = context.getString(R.string.MenuBtnText_Competitor);
				menuItem.iconResId = R.drawable.menu_icon_competitor;
				menuItem.surveyType = id;
				surveyMenuItems.add(menuItem);
				break;
			case 3:
				menuItem = new SurveyMenuItem();
				menuItem.title = context.getString(R.string.MenuBtnText_Execution);
				menuItem.iconResId = R.drawable.menu_icon_survey_execute;
				menuItem.surveyType = id;
				surveyMenuItems.add(menuItem);
				break;
			case 4:
				menuItem = new SurveyMenuItem();
				menuItem.title = context.getString(R.string.Msg_PerfectStore);
				menuItem.iconResId = R.drawable.menu_icon_perfect_store;
				menuItem.surveyType = id;
				surveyMenuItems.add(menuItem);
				break;
			case 5:
				menuItem = new SurveyMenuItem();
				menuItem.title = context.getString(R.string.LblText_Prospect_Survey);
				menuItem.iconResId = R.drawable.menu_icon_prospect_survey;
				menuItem.surveyType = id;
				surveyMenuItems.add(menuItem);
				break;
			case 6:
				menuItem = new SurveyMenuItem();
				menuItem.title = context.getString(R.string.MenuBtnText_Display_Set);
				menuItem.iconResId = R.drawable.menu_icon_display;
				menuItem.surveyType = id;
				surveyMenuItems.add(menuItem);
				break;
			}
		}
		
		return surveyMenuItems;
	}
}
