package com.evdenor.xnapppresales.common;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One survey question (a RtSurveyDefinition row) with the answers given to it. Passed between the
 * survey screens as a Serializable extra.
 */
public class SurveyData implements Serializable {
    public int surveyId;
    public int questionId;
    public String questionTitle;
    /** Title shown on the answer screen (the question title). */
    public String questionText;
    public int questionType;
    public int displayType;
    public int minValue;
    public int maxValue;
    public int responseLength;
    public int allowDecimal;
    public int questionSequence;
    public int pageNo;
    public int parentQuestionId;
    public int thresholdWeightage;
    public int answerMandatory;
    public String questionRules;
    public String answersRules;
    public String questionCode;
    public int enableRemarks;
    public int questionNumber;
    public String subQuestionNumber;
    /** Id whose RtSurveyAnswerDetail rows are the options (the question id). */
    public int answerSetId;
    public boolean hasRules;
    public String remarks;
    public ArrayList<String> responses;
    public ArrayList<Integer> answerIds;
    public ArrayList<Float> scores;

    public int getSurveyId() {
        return surveyId;
    }

    public int getQuestionId() {
        return questionId;
    }

    public int getQuestionType() {
        return questionType;
    }

    public int getAllowDecimal() {
        return allowDecimal;
    }

    public int getParentQuestionId() {
        return parentQuestionId;
    }

    /** The title with its number: "2. Title", "2.1 Title" for a sub-question, or the title alone. */
    public String getQuestionLabel() {
        if (subQuestionNumber != null && subQuestionNumber.length() > 0)
            return subQuestionNumber + " " + questionTitle;
        if (questionNumber > 0)
            return questionNumber + ". " + questionTitle;
        return questionTitle;
    }

    public void setHasRules(boolean hasRules) {
        this.hasRules = hasRules;
    }

    public String getRemarks() {
        return remarks;
    }

    public ArrayList<String> getResponses() {
        return responses;
    }

    public void setResponses(ArrayList<String> responses) {
        this.responses = responses;
    }

    public ArrayList<Integer> getAnswerIds() {
        return answerIds;
    }

    public void setAnswerIds(ArrayList<Integer> answerIds) {
        this.answerIds = answerIds;
    }

    public ArrayList<Float> getScores() {
        return scores;
    }

    public void setScores(ArrayList<Float> scores) {
        this.scores = scores;
    }
}
