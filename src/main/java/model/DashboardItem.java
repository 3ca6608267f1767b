package model;

import android.view.View;

/**
 * One field of a customised form or dashboard built by CustomizedFormBuilder: its definition and
 * the view that shows its value. The dashboards and the profile read the same values under their
 * own names (getFieldView and getView are the view; getFieldIds, getFieldNames and
 * getMappedColumns the colon-separated field value; getDisplayType, getSourceType, getFormat and
 * getControlType the field type).
 */
public class DashboardItem {

    public int fieldId;
    public int type;
    public View view;
    public String value = "";
    public String label = "";
    public String labelA = "";
    public String errorMessage = "";
    public int inputType;
    public String margin = "";
    public String code = "";
    public String valueType = "";
    public String separator = "";
    public String valueFormat = "";
    public boolean mandatory;
    /** Source table of a profile field (CUSTOMER, CUSTOMERINFO, CUSTOMERSALESINFO ...). */
    public String tableName = "";

    public void setFieldId(int fieldId) {
        this.fieldId = fieldId;
    }

    public int getFieldId() {
        return fieldId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setView(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public View getFieldView() {
        return view;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getFieldIds() {
        return value;
    }

    public String getFieldNames() {
        return value;
    }

    public String getMappedColumns() {
        return value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /** Text shown when a field has no data: its label. */
    public String getDefaultValue() {
        return label;
    }

    public void setLabelA(String labelA) {
        this.labelA = labelA;
    }

    public String getLabelA() {
        return labelA;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public int getInputType() {
        return inputType;
    }

    public void setMargin(String margin) {
        this.margin = margin;
    }

    public String getMargin() {
        return margin;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getFieldName() {
        return code;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getValueType() {
        return valueType;
    }

    public String getDataType() {
        return valueType;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    public String getSeparator() {
        return separator;
    }

    public String getSeparatorType() {
        return separator;
    }

    public void setValueFormat(String valueFormat) {
        this.valueFormat = valueFormat;
    }

    public String getValueFormat() {
        return valueFormat;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public int getDisplayType() {
        return type;
    }

    public int getSourceType() {
        return type;
    }

    public int getFormat() {
        return type;
    }

    public int getControlType() {
        return type;
    }

    public String getTableName() {
        return tableName;
    }

    public String getDimension() {
        return tableName;
    }

    public String getSection() {
        return tableName;
    }
}
