package app.model;

/**
 * One field of a customized form (a RtCustomizedFormFields row): its place (row, column, layout),
 * look, label, value and input rules.
 */
public class FieldDefinition {
    public String backgroundColor;
    public int columnNumber;
    public int height;
    public String label;
    public String labelA;
    public String labelTextColor;
    public int labelTextStyle;
    public int layoutNumber;
    public String margin;
    public String code;
    public int rowNumber;
    public String textColor;
    public int textStyle;
    public int type;
    public float weight;
    public int width;
    public int hasTextLabel;
    public boolean mandatory;
    public int layoutHeight;
    public float layoutWeight;
    public int layoutWidth;
    public String value;
    public String errorMessage;
    public String errorMessageA;
    public int inputType;
    public String dbFieldName;
    public String dbFieldTableName;
    public String valueType;
    public String valueFormat;
    public float layoutWeightSum;
    public int layoutOrientation;
    public String separator;
    public String layoutPadding;
    public int valueLength;
    public int fieldId;
    /** 1: the field opens its own column layout in the row. */
    public int hasHeader = 1;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getColumnNumber() {
        return columnNumber;
    }

    public void setColumnNumber(int columnNumber) {
        this.columnNumber = columnNumber;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabelA() {
        return labelA;
    }

    public void setLabelA(String labelA) {
        this.labelA = labelA;
    }

    public String getLabelTextColor() {
        return labelTextColor;
    }

    public void setLabelTextColor(String labelTextColor) {
        this.labelTextColor = labelTextColor;
    }

    public int getLabelTextStyle() {
        return labelTextStyle;
    }

    public void setLabelTextStyle(int labelTextStyle) {
        this.labelTextStyle = labelTextStyle;
    }

    public int getLayoutNumber() {
        return layoutNumber;
    }

    public void setLayoutNumber(int layoutNumber) {
        this.layoutNumber = layoutNumber;
    }

    public String getMargin() {
        return margin;
    }

    public void setMargin(String margin) {
        this.margin = margin;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setRowNumber(int rowNumber) {
        this.rowNumber = rowNumber;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public int getTextStyle() {
        return textStyle;
    }

    public void setTextStyle(int textStyle) {
        this.textStyle = textStyle;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHasTextLabel() {
        return hasTextLabel;
    }

    public void setHasTextLabel(int hasTextLabel) {
        this.hasTextLabel = hasTextLabel;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public int getLayoutHeight() {
        return layoutHeight;
    }

    public void setLayoutHeight(int layoutHeight) {
        this.layoutHeight = layoutHeight;
    }

    public float getLayoutWeight() {
        return layoutWeight;
    }

    public void setLayoutWeight(float layoutWeight) {
        this.layoutWeight = layoutWeight;
    }

    public int getLayoutWidth() {
        return layoutWidth;
    }

    public void setLayoutWidth(int layoutWidth) {
        this.layoutWidth = layoutWidth;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessageA() {
        return errorMessageA;
    }

    public void setErrorMessageA(String errorMessageA) {
        this.errorMessageA = errorMessageA;
    }

    public int getInputType() {
        return inputType;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public void setDbFieldName(String dbFieldName) {
        this.dbFieldName = dbFieldName;
    }

    public void setDbFieldTableName(String dbFieldTableName) {
        this.dbFieldTableName = dbFieldTableName;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getValueFormat() {
        return valueFormat;
    }

    public void setValueFormat(String valueFormat) {
        this.valueFormat = valueFormat;
    }

    public float getWeightSum() {
        return layoutWeightSum;
    }

    public void setLayoutWeightSum(float layoutWeightSum) {
        this.layoutWeightSum = layoutWeightSum;
    }

    public int getLayoutOrientation() {
        return layoutOrientation;
    }

    public void setLayoutOrientation(int layoutOrientation) {
        this.layoutOrientation = layoutOrientation;
    }

    public String getSeparator() {
        return separator;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    public void setLayoutPadding(String layoutPadding) {
        this.layoutPadding = layoutPadding;
    }

    public int getMaxLength() {
        return valueLength;
    }

    public void setValueLength(int valueLength) {
        this.valueLength = valueLength;
    }

    public int getFieldId() {
        return fieldId;
    }

    public int getHasHeader() {
        return hasHeader;
    }

    /** Side of the layout padding "left,top,right,bottom" (pixels); 0 when not given. */
    public int getPadding(int side) {
        if (layoutPadding == null || layoutPadding.trim().length() == 0)
            return 0;
        String[] parts = layoutPadding.split(",");
        try {
            return side < parts.length ? Integer.parseInt(parts[side].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getPaddingLeft() {
        return getPadding(0);
    }

    public int getPaddingTop() {
        return getPadding(1);
    }

    public int getPaddingRight() {
        return getPadding(2);
    }

    public int getPaddingBottom() {
        return getPadding(3);
    }
}
