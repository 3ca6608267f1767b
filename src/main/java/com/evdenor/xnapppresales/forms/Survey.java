package com.evdenor.xnapppresales.forms;

/**
 * The survey screen under the extra names that the Perfect Store callers (CustomerProfile,
 * OperationMenu) use: SurveyV2 answers the survey of extra EXTRA_SURVEY_ID.
 */
public class Survey extends SurveyV2 {

    public static final String EXTRA_SURVEY_ID = SURVEY_ID_KEY;
    public static final String EXTRA_SURVEY_TYPE = "com.evdenor.xnapppresales.EXTRA_SURVEY_TYPE";
    public static final String EXTRA_HAS_RESPONSE = "com.evdenor.xnapppresales.EXTRA_HAS_RESPONSE";
    // Names OperationMenu uses for the same extras.
    public static final String surveyIdKey = EXTRA_SURVEY_ID;
    public static final String sourceKey = EXTRA_SURVEY_TYPE;
    public static final String hasResponseKey = EXTRA_HAS_RESPONSE;
}
