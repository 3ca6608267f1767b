/*
 * Reads survey definitions, plans and stored answers from the local database, and writes a visit's
 * answers back. Mode 1 uses the Xn definition tables with the xd response table, and any other
 * mode uses the Rt tables; some non-mode-1 paths take named queries from the database helper
 * instead. Every method builds its SQL by joining values from CustomerInfo, VisitSession and
 * RouteSession, runs it through the application's dbHelper, and on any exception logs it and
 * returns the value it set before the try. The instance holds a current survey id, which must be
 * set with setSurveyId before questions or answers are loaded or responses are saved. Cursors
 * handed back by the query methods are not closed here.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.SurveyData;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SurveyDao {
    /**
     * The application object taken from the context; its dbHelper runs every query here and holds
     * the transaction in saveSurveyResponses.
     */
    public XnappPreSalesMain app;
    /**
     * Holds the last cursor opened by getSurveyQuestions; if a later call throws, that call
     * returns this earlier cursor, or null if none was ever opened.
     */
    public Cursor questionCursor;
    /**
     * Plays the same role for getSurveyAnswers: it keeps the last answer cursor and is returned
     * again when a later load throws.
     */
    public Cursor answerCursor;
    /**
     * The current survey, read by getSurveyQuestions, getSurveyAnswers and the delete step of
     * saveSurveyResponses; it stays 0 until setSurveyId is called.
     */
    public int surveyId;

    /**
     * The cast requires the application class to be XnappPreSalesMain; any other application class
     * makes the constructor throw ClassCastException.
     */
    public SurveyDao(Context context) {
        app = (XnappPreSalesMain) context.getApplicationContext();
    }

    /**
     * Counts type-6 surveys planned under the customer's single survey key, using the join of
     * control and plan rows; the result stays 0 if the query throws.
     */
    public long getDisplaySetSurveyCount() {
        long lnSurveyCount = 0;
        try {
            String query = "";
            // Mode 1 reads the Xn tables, any other mode the Rt tables
            if (AppSettings.getAppMode() == 1) {
                query = "SELECT count(A.SurveyType) FROM XnSurveyControl AS A INNER JOIN XnSurveyPlan AS B ON A.SurveyID = B.SurveyID WHERE B.SurveyKey = " + CustomerInfo.getSurveyKey() + " AND A.SurveyType = 6";
            }else {
                query = "SELECT count(A.SurveyType) FROM RtSurveyControl AS A INNER JOIN RtSurveyPlan AS B ON A.SurveyID = B.SurveyID WHERE B.SurveyKey = " + CustomerInfo.getSurveyKey() + " AND A.SurveyType = 6";
            }
            lnSurveyCount = app.dbHelper.getScalar(query);
        } catch (Exception ex) {
            ErrorLogger.e("getDisplaySetSurveyCount", ex, SurveyDao.class.getSimpleName());
        }
        return lnSurveyCount;
    }

    /**
     * Returns a cursor of stored answers for the given survey in the current visit, route and
     * customer, grouped so that each question yields one row. The survey id comes from the
     * argument, not the field, and the result is null if the query throws.
     */
    public Cursor getSurveyResponses(int surveyId) {
        Cursor cursor = null;
        try {
            String query = "";
            if (AppSettings.getAppMode() == 1) {
                query = "SELECT SurveyResponse FROM xdSurveyResponse Where SurveyID=" + surveyId + " AND VisitKey=" + VisitSession.getVisitKey() + " AND RouteKey=" + RouteSession.getRouteKey() + " And CustomerID=" + CustomerInfo.getCustomerId() + " GROUP BY QuestionID";
            } else {
                query = "SELECT SurveyResponse FROM RtSurveyResponse Where SurveyID=" + surveyId + " AND VisitKey=" + VisitSession.getVisitKey() + " AND RouteKey=" + RouteSession.getRouteKey() + " And CustomerID=" + CustomerInfo.getCustomerId() + " GROUP BY QuestionID";
            }
            cursor = app.dbHelper.rawQuery(query, null);
        } catch (Exception ex) {
            ErrorLogger.e("getSurveyDefinitionQuestions", ex, SurveyDao.class.getSimpleName());
        }
        return cursor;
    }

    /**
     * Loads the answer options for one question of the current survey (the surveyId field),
     * ordered by AnswerSequence. The cursor is stored in answerCursor as well as returned.
     */
    public Cursor getSurveyAnswers(int QuestionID) {
        LinkedHashMap params = new LinkedHashMap();
        try {
            params.put("\\?SurveyID", Integer.toString(getSurveyId()));
            params.put("\\?QuestionID", Integer.toString(QuestionID));
            String query = "";
            if (AppSettings.getAppMode() == 1) {
                query = "SELECT SurveyID, QuestionID, AnswerID, AnswerTitle, AnswerType, AnswerSequence,AnswerScore, AnswerWeightage FROM XnSurveyAnswerDetail WHERE SurveyID =" + getSurveyId() + " AND QuestionID = " + QuestionID + " ORDER BY AnswerSequence";
            } else {
                query = "SELECT SurveyID, QuestionID, AnswerID, AnswerTitle, AnswerType, AnswerSequence,AnswerScore, AnswerWeightage FROM RtSurveyAnswerDetail WHERE SurveyID =" + getSurveyId() + " AND QuestionID = " + QuestionID + " ORDER BY AnswerSequence";
            }
            answerCursor = app.dbHelper.rawQuery(query, null);
        } catch (Exception ex) {
            ErrorLogger.e("getSurveyDefinitionAnswers", ex, SurveyDao.class.getSimpleName());
        }
        return answerCursor;
    }

    /**
     * Loads every question of the current survey, ordered by QuestionSequence. COALESCE turns a
     * missing MinVal, MaxVal, ResponseLength or AllowDecimal into 0, so readers of the cursor get
     * numbers rather than nulls for those columns.
     */
    public Cursor getSurveyQuestions() {
        LinkedHashMap params = new LinkedHashMap();
        try {
            params.put("\\?SurveyID", Integer.toString(getSurveyId()));
            String query = "";
            if (AppSettings.getAppMode() == 1) {
                query = "SELECT SurveyID, QuestionID, QuestionTitle, QuestionType, DisplayType, COALESCE(MinVal,0) AS MinVal, COALESCE(MaxVal,0) AS MaxVal, COALESCE(ResponseLength,0) AS ResponseLength, COALESCE(AllowDecimal,0) AS AllowDecimal, QuestionSequence, PageNo, ParentQuestionID,ThresholdWeightage, AnswerMandatory,AnswersRules ,QuestionRules, QuestionCode,EnableRemarks FROM XnSurveyDefinition WHERE SurveyID = " + getSurveyId() + " ORDER BY QuestionSequence";
            }else {
                query = "SELECT SurveyID, QuestionID, QuestionTitle, QuestionType, DisplayType, COALESCE(MinVal,0) AS MinVal, COALESCE(MaxVal,0) AS MaxVal, COALESCE(ResponseLength,0) AS ResponseLength, COALESCE(AllowDecimal,0) AS AllowDecimal, QuestionSequence, PageNo, ParentQuestionID,ThresholdWeightage, AnswerMandatory,AnswersRules ,QuestionRules, QuestionCode,EnableRemarks FROM RtSurveyDefinition WHERE SurveyID = " + getSurveyId() + " ORDER BY QuestionSequence";
            }
            questionCursor = app.dbHelper.rawQuery(query, null);
        } catch (Exception ex) {
            ErrorLogger.e("getSurveyDefinitionQuestions", ex, SurveyDao.class.getSimpleName());
        }
        return questionCursor;
    }

    /**
     * Returns the stored answer text for one question, filtered by survey, visit, route and
     * customer as well as question; the value comes from getScalarString and stays null if the
     * query throws.
     */
    public String getSurveyResponse(int QuestionID, int surveyId) {
        String value = null;
        try {
            String query = "";
            if (AppSettings.getAppMode() == 1) {
                query = "SELECT SurveyResponse FROM xdSurveyResponse Where SurveyID=" + surveyId + " AND VisitKey=" + VisitSession.getVisitKey() + " AND RouteKey=" + RouteSession.getRouteKey() + " And CustomerID=" + CustomerInfo.getCustomerId() + " And QuestionID=" + QuestionID;
            } else {
                query = "SELECT SurveyResponse FROM RtSurveyResponse Where SurveyID=" + surveyId + " AND VisitKey=" + VisitSession.getVisitKey() + " AND RouteKey=" + RouteSession.getRouteKey() + " And CustomerID=" + CustomerInfo.getCustomerId() + " And QuestionID=" + QuestionID;
            }
            value = app.dbHelper.getScalarString(query);
        } catch (Exception ex) {
            ErrorLogger.e("getSurveyDefinitionQuestions", ex, SurveyDao.class.getSimpleName());
        }
        return value;
    }

    /**
     * Lists surveys of the given type with title, start and end dates, page count and mandatory
     * flag. Mode 1 matches any key in CustomerInfo.getSurveyKeys() through an IN list. Other modes
     * use the named query clsMerchandizeSurvey_GetSurveyDetails, filled from params holding the
     * type and the single survey key. The byte type widens to int in both the params and the SQL
     * text.
     */
    public Cursor getSurveyDetails(byte surveyType) {
        Cursor cursor = null;
        LinkedHashMap params = new LinkedHashMap<>();
        try {
            params.put("\\?SurveyType", Integer.toString(surveyType));
            params.put("\\?SurveyKey", Integer.toString(CustomerInfo.getSurveyKey()));
            String query = "";
            if (AppSettings.getAppMode() == 1) {
                query = "SELECT A.SurveyID, A.SurveyTitle, A.SurveyType, A.StartDate, A.EndDate, A.Noofpages, A.Mandatory FROM XnSurveyControl AS A INNER JOIN XnSurveyPlan AS B ON A.SurveyID = B.SurveyID WHERE A.SurveyType = " + surveyType + "  AND B.SurveyKey IN( " + CustomerInfo.getSurveyKeys() + ")";
            } else {
                query = app.dbHelper.getQuery("clsMerchandizeSurvey_GetSurveyDetails", params);
            }
            // An empty query string can come only from getQuery here; it skips the lookup, and
            // null is returned.
            if (!query.equals("")) {
                cursor = app.dbHelper.rawQuery(query, null);
            }
        } catch (Exception ex) {
            ErrorLogger.e("getSurveyDetails", ex, SurveyDao.class.getSimpleName());
        }
        return cursor;
    }

    public int getSurveyId() {
        return surveyId;
    }

    /**
     * Finds a survey id for a type. With a positive survey key, only surveys planned for that key
     * count; with a key of 0 or less, any control row of that type does. The long from getScalar
     * is cast to int, and 0 is returned if the query throws.
     */
    public int getSurveyIdByType(int nSurveyType) {
        int nSurveyID = 0;
        try {
            String query = "";
            if (CustomerInfo.getSurveyKey() > 0) {
                if (AppSettings.getAppMode() == 1) {
                    query = "SELECT A.SurveyID FROM XnSurveyControl AS A INNER JOIN XnSurveyPlan AS B ON A.SurveyID = B.SurveyID WHERE A.SurveyType = " + nSurveyType + " AND B.SurveyKey = " + CustomerInfo.getSurveyKey();
                } else {
                    query = "SELECT A.SurveyID FROM RtSurveyControl AS A INNER JOIN RtSurveyPlan AS B ON A.SurveyID = B.SurveyID WHERE A.SurveyType = " + nSurveyType + " AND B.SurveyKey = " + CustomerInfo.getSurveyKey();
                }
            } else {
                if (AppSettings.getAppMode() == 1) {
                    query = "SELECT SurveyID FROM XnSurveyControl WHERE SurveyType = " + nSurveyType;
                } else {
                    query = "SELECT SurveyID FROM RtSurveyControl WHERE SurveyType = " + nSurveyType;
                }
            }
            if (!query.equals("")) {
                nSurveyID = (int) app.dbHelper.getScalar(query);
            }
        } catch (Exception ex) {
            ErrorLogger.e("getSurveyId", ex, SurveyDao.class.getSimpleName());
        }
        return nSurveyID;
    }

    /**
     * Reads RecommendScore for the given survey only when that survey is type 5. With no matching
     * row the score stays 0, and the cursor is closed after the first row is read.
     */
    public float getCompetitorScore(int nSurveyID) {
        float recommendScore = 0;
        try {
            String query = (AppSettings.getAppMode() == 1 ? "SELECT RecommendScore FROM XnSurveyControl" : "SELECT RecommendScore FROM RtSurveyControl") + " WHERE SurveyType  = 5 AND SurveyID = " + nSurveyID;
            if (query != null && !query.equals("")) {
                Cursor cursor = app.dbHelper.rawQuery(query, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        recommendScore = cursor.getFloat(cursor.getColumnIndex("RecommendScore"));
                    }
                    cursor.close();
                }
            }
        } catch (Exception ex) {
            ErrorLogger.e("isCompetitorSurveyPresent", ex, SurveyDao.class.getSimpleName());
        }
        return recommendScore;
    }

    /**
     * True when at least one response row exists for the survey. In mode 1 the count filters by
     * route, visit and survey but not by customer or prospect, so rows saved at that visit under
     * either key count. Other modes use the named query clsMerchandizeSurvey_GetSurveyStatus with
     * the same three values. Any failure yields false.
     */
    public boolean hasSurveyResponse(int surveyID) {
        boolean blnSurveyStatus = false;
        LinkedHashMap params = new LinkedHashMap();
        try {
            params.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
            params.put("\\?VisitKey", Integer.toString(VisitSession.getVisitKey()));
            params.put("\\?SurveyID", Integer.toString(surveyID));
            String query = "";
            if (AppSettings.getAppMode() == 1) {
                query = "SELECT COUNT(*) FROM xdSurveyResponse WHERE RouteKey = " + RouteSession.getRouteKey() + " AND VisitKey=" + VisitSession.getVisitKey() + " AND SurveyID=" + surveyID;
            } else {
                query = app.dbHelper.getQuery("clsMerchandizeSurvey_GetSurveyStatus", params);
            }
            if (!query.equals("")) {
                int lnCount = (int) app.dbHelper.getScalar(query);
                if (lnCount > 0) {
                    blnSurveyStatus = true;
                }
            }
        } catch (Exception ex) {
            ErrorLogger.e("getSurveyStatus", ex, SurveyDao.class.getSimpleName());
        }
        return blnSurveyStatus;
    }

    /**
     * Returns the distinct survey types planned for the customer, leaving out type 5. Mode 1
     * matches the list of survey keys, and other modes match only the single key.
     */
    public Cursor getSurveyTypes() {
        Cursor cursor = null;
        try {
            String query = "";
            if (AppSettings.getAppMode() == 1) {
                query = "SELECT DISTINCT A.SurveyType AS SurveyType FROM XnSurveyControl AS A INNER JOIN XnSurveyPlan AS B ON A.SurveyID = B.SurveyID WHERE B.SurveyKey IN( " + CustomerInfo.getSurveyKeys() + ") AND A.SurveyType <> 5";
            }else {
                query = "SELECT DISTINCT A.SurveyType AS SurveyType FROM RtSurveyControl AS A INNER JOIN RtSurveyPlan AS B ON A.SurveyID = B.SurveyID WHERE B.SurveyKey = " + CustomerInfo.getSurveyKey() + " AND A.SurveyType <> 5";
            }
            cursor = app.dbHelper.rawQuery(query, null);
        } catch (Exception ex) {
            ErrorLogger.e("getSurveyTypes", ex, SurveyDao.class.getSimpleName());
        }
        return cursor;
    }

    /**
     * True when any type-2 control row exists, with no regard to survey key or plan. The cursor is
     * used only for its row count and is then closed.
     */
    public boolean isCompetitorSurveyPresent() {
        boolean hasCompetitorSurvey = false;
        try {
            String query = "";
            if (AppSettings.getAppMode() == 1) {
                query = "SELECT SurveyID FROM XnSurveyControl WHERE SurveyType = 2";
            } else {
                query = "SELECT SurveyID FROM RtSurveyControl WHERE SurveyType = 2";
            }
            if (!query.equals("")) {
                Cursor cursor = app.dbHelper.rawQuery(query, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        hasCompetitorSurvey = true;
                    }
                    cursor.close();
                }
            }
        } catch (Exception ex) {
            ErrorLogger.e("isCompetitorSurveyPresent", ex, SurveyDao.class.getSimpleName());
        }
        return hasCompetitorSurvey;
    }

    /**
     * Must run before getSurveyQuestions, getSurveyAnswers and saveSurveyResponses, because all
     * three read this id.
     */
    public void setSurveyId(int surveyId) {
        this.surveyId = surveyId;
    }

    /**
     * Saves the visit's answers in one transaction: rows already present are deleted, and then one
     * row is inserted for each non-empty response string of each SurveyData. A non-empty
     * ProspectCode keys both the delete and the inserts by prospect code; otherwise they are keyed
     * by CustomerID.
     */
    public void saveSurveyResponses(ArrayList<SurveyData> SurveyResponses, String ProspectCode) {
        LinkedHashMap params = new LinkedHashMap();
        try {
            // All deletes and inserts share this transaction. An exception anywhere skips
            // setTransactionSuccessful, while endTransaction in finally still runs.
            app.dbHelper.beginTransaction();

            // Earlier answers for this survey and visit are replaced
            if (hasSurveyResponse(surveyId) == true) {
                // The existence check and the delete use the surveyId field, whereas the inserts
                // below take each item's own survey id.
                String deleteQuery = "";
                // The prospect branch deletes rows matching the quoted ProspectCode; the other
                // branch deletes rows matching the customer id.
                if (ProspectCode != null && ProspectCode.length() > 0) {
                    if (AppSettings.getAppMode() == 1) {
                        deleteQuery = "DELETE FROM xdSurveyResponse WHERE SurveyID=" + getSurveyId() + "  AND VisitKey=" + VisitSession.getVisitKey() + " AND RouteKey=" + RouteSession.getRouteKey() + " And ProspectCode=" + AppUtils.quote(ProspectCode);

                    } else {
                        deleteQuery = "DELETE FROM RtSurveyResponse WHERE SurveyID=" + getSurveyId() + "  AND VisitKey=" + VisitSession.getVisitKey() + " AND RouteKey=" + RouteSession.getRouteKey() + " And ProspectCode=" + AppUtils.quote(ProspectCode);

                    }
                    app.dbHelper.execute(deleteQuery);
                } else {
                    if (AppSettings.getAppMode() == 1) {
                        deleteQuery = "DELETE  FROM xdSurveyResponse  WHERE SurveyID=" + getSurveyId() + "  AND VisitKey=" + VisitSession.getVisitKey() + " AND RouteKey=" + RouteSession.getRouteKey() + " And CustomerID=" + CustomerInfo.getCustomerId();

                    } else {
                        deleteQuery = "DELETE  FROM RtSurveyResponse  WHERE SurveyID=" + getSurveyId() + "  AND VisitKey=" + VisitSession.getVisitKey() + " AND RouteKey=" + RouteSession.getRouteKey() + " And CustomerID=" + CustomerInfo.getCustomerId();

                    }
                    app.dbHelper.execute(deleteQuery);
                }

            }


            for (SurveyData data : SurveyResponses) {
                params.clear();
                // Score is reset for each item; if getScores is null, every response of that item
                // is saved with score 0.
                float Score = 0;
                if (data.getResponses() != null && data.getResponses().size() != 0) {
                    // Index i also selects the score and the answer id, so those lists are read in
                    // step with the responses. A shorter list throws, which ends the save before
                    // setTransactionSuccessful.
                    for (int i = 0; i < data.getResponses().size(); i++) {
                        String strSurveyResponse = data.getResponses().get(i);
                        // Null or empty responses are skipped, and no row is written for them.
                        if (strSurveyResponse != null && strSurveyResponse.length() > 0) {
                            // Long responses are cut to 200 characters; a 250-character answer,
                            // for example, keeps only characters 0 to 199.
                            if (strSurveyResponse.length() > 200) {
                                strSurveyResponse = strSurveyResponse.substring(0, 200);
                            }

                            String remarks = "";
                            if (data.getRemarks() != null && !data.getRemarks().equals("")) {
                                remarks = data.getRemarks();
                            }
                            if (data.getScores() != null) {
                                Score = data.getScores().get(i);
                            }
                            // When an item has no answer ids, its rows store AnswerID 0.
                            String AnswerID = "0";
                            if (data.getAnswerIds() != null) {
                                AnswerID = String.valueOf(data.getAnswerIds().get(i));
                            }
                            params.put("\\?RouteKey", String.valueOf(RouteSession.getRouteKey()));
                            params.put("\\?VisitKey", String.valueOf(VisitSession.getVisitKey()));
                            params.put("\\?SurveyID", String.valueOf(data.getSurveyId()));
                            params.put("\\?QuestionID", String.valueOf(data.getQuestionId()));
                            params.put("\\?AnswerID", AnswerID);
                            params.put("\\?SurveyResponse", AppUtils.quote(strSurveyResponse));
                            params.put("\\?AnswerScore", String.valueOf(Score));
                            // A parent id of 0 becomes Java null, which string joining writes as
                            // the word null, so the column gets SQL NULL. For example, 0 gives
                            // NULL and 14 gives 14.
                            String ParentQuestionID = String.valueOf(data.getParentQuestionId());
                            if (ParentQuestionID.equals("0")) {
                                ParentQuestionID = null;
                            }

                            params.put("\\?ParentQuestionId", ParentQuestionID);
                            params.put("\\?SurveyRemarks", remarks);
                            String query = "";
                            // With a prospect code the insert fills ProspectCode and leaves out
                            // CustomerID.
                            if (ProspectCode != null && ProspectCode.length() > 0) {
                                params.put("\\?ProspectCode", AppUtils.quote(ProspectCode));
                                if (AppSettings.getAppMode() == 1) {
                                    // SurveyID and QuestionID go in as quoted text, while AnswerID
                                    // and Score go in unquoted. DATETIME('now') stamps the row
                                    // with SQLite's current UTC time.
                                    query = "INSERT INTO xdSurveyResponse ( RouteKey, VisitKey,SurveyID, QuestionID, AnswerID, SurveyResponse, SurveyDateTime,ProspectCode,AnswerScore,ParentQuestionID,Remarks) VALUES(" + RouteSession.getRouteKey() + "," + VisitSession.getVisitKey() + "," + AppUtils.quote(String.valueOf(data.getSurveyId())) + "," + AppUtils.quote(String.valueOf(data.getQuestionId())) + "," + AnswerID + "," + AppUtils.quote(strSurveyResponse) + ",DATETIME('now') ," + AppUtils.quote(ProspectCode) + "," + Score + "," + ParentQuestionID + "," + AppUtils.quote(remarks) + ")";

                                } else {
                                    query = "INSERT INTO RtSurveyResponse ( RouteKey, VisitKey,SurveyID, QuestionID, AnswerID, SurveyResponse, SurveyDateTime,ProspectCode,AnswerScore,ParentQuestionID,Remarks) VALUES(" + RouteSession.getRouteKey() + "," + VisitSession.getVisitKey() + "," + AppUtils.quote(String.valueOf(data.getSurveyId())) + "," + AppUtils.quote(String.valueOf(data.getQuestionId())) + "," + AnswerID + "," + AppUtils.quote(strSurveyResponse) + ",DATETIME('now') ," + AppUtils.quote(ProspectCode) + "," + Score + "," + ParentQuestionID + "," + AppUtils.quote(remarks) + ")";

                                }
                                app.dbHelper.execute(query);
                            } else {
                                // Without a prospect code the insert stores the session's
                                // CustomerID in place of ProspectCode.
                                if (AppSettings.getAppMode() == 1) {
                                    query = "INSERT INTO xdSurveyResponse ( RouteKey, VisitKey, SurveyID, QuestionID, AnswerID, SurveyResponse, SurveyDateTime,CustomerID,AnswerScore,ParentQuestionID,Remarks) VALUES(" + RouteSession.getRouteKey() + "," + VisitSession.getVisitKey() + "," + AppUtils.quote(String.valueOf(data.getSurveyId())) + "," + AppUtils.quote(String.valueOf(data.getQuestionId())) + "," + AnswerID + "," + AppUtils.quote(strSurveyResponse) + ",DATETIME('now') ," + CustomerInfo.getCustomerId() + "," + Score + "," + ParentQuestionID + "," + AppUtils.quote(remarks) + ")";
                                } else {
                                    query = "INSERT INTO RtSurveyResponse ( RouteKey, VisitKey, SurveyID, QuestionID, AnswerID, SurveyResponse, SurveyDateTime,CustomerID,AnswerScore,ParentQuestionID,Remarks) VALUES(" + RouteSession.getRouteKey() + "," + VisitSession.getVisitKey() + "," + AppUtils.quote(String.valueOf(data.getSurveyId())) + "," + AppUtils.quote(String.valueOf(data.getQuestionId())) + "," + AnswerID + "," + AppUtils.quote(strSurveyResponse) + ",DATETIME('now') ," + CustomerInfo.getCustomerId() + "," + Score + "," + ParentQuestionID + "," + AppUtils.quote(remarks) + ")";
                                }
                                app.dbHelper.execute(query);
                            }
                        }
                    }
                }
            }

            // Reached only when every delete and insert returned without throwing.
            app.dbHelper.setTransactionSuccessful();
        } catch (Exception ex) {
            // The failure is logged under setSurveyResponse; nothing is thrown or returned to the
            // caller.
            ErrorLogger.e("setSurveyResponse", ex, SurveyDao.class.getSimpleName());
        } finally {
            // Runs after both success and failure, so the transaction begun above is always ended.
            app.dbHelper.endTransaction();
        }
    }

    /** Number of surveys downloaded for the route (a prospect can be added only when there is one). */
    public long countSurveys() {
        long count = 0;
        try {
            // Counts every control row regardless of survey key, type or plan; an exception leaves
            // the count at 0.
            count = app.dbHelper.getScalar(AppSettings.getAppMode() == 1 ? "SELECT COUNT(*) FROM XnSurveyControl" : "SELECT COUNT(*) FROM RtSurveyControl");
        } catch (Exception ex) {
            ErrorLogger.e("countSurveys", ex, SurveyDao.class.getSimpleName());
        }
        return count;
    }

}
