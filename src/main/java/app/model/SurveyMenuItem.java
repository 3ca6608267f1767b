package app.model;

/**
 * One entry of the survey menu: a survey (title, end date, id) or a survey type (title, icon, type).
 */
public class SurveyMenuItem {
    public String title;
    public String endDate;
    public int surveyId;
    public int iconResId;
    public int surveyType;
}
