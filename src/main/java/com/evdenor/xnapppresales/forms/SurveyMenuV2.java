package com.evdenor.xnapppresales.forms;

/**
 * Survey menu of survey version 1: the same list of the customer's surveys.
 */
public class SurveyMenuV2 extends SurveyMenu {
}
