/*
 * Builds Android form or dashboard views from field rows read through CustomerProfileDao and
 * records one DashboardItem per placed field. loadCustomerProfileCustomizedData creates a fresh
 * fieldItems list and turns each cursor row into a FieldDefinition. It hands each one to
 * addFieldView or addHeaderFieldView. Both methods share rowLayout, currentColumn,
 * lastLayoutNumber and lastColumnNumber across calls, so rows must arrive grouped by layout and
 * column, and a field with column number 1 and header flag 1 must come before the fields that join
 * its row and column. formatFieldValue, getSeparator and setMaxLength are helpers for values and
 * input limits.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;

import app.data.CustomerDataSource;
import app.data.CustomerInfo;
import app.data.CustomerProfileDao;
import model.DashboardItem;
import util.LanguageSettings;
import app.model.FieldDefinition;
import app.model.FieldTag;

public class CustomizedFormBuilder {
	/**
	 * The horizontal row that receives columns; it is replaced only when a field with column
	 * number 1 starts a new column sequence.
	 */
	public LinearLayout rowLayout = null;
	/**
	 * Layout number of the previously placed field; 0 means nothing has been placed yet, so no
	 * border goes before the first layout.
	 */
	public int lastLayoutNumber = 0;
	/**
	 * Column number of the previous field; reset to 0 when the layout changes so the next field is
	 * seen as a column change.
	 */
	public int lastColumnNumber = 0;
	/**
	 * Column container created only for fields whose header flag is 1; later fields without that
	 * flag append into this same column.
	 */
	public LinearLayout currentColumn = null;
	/**
	 * One item per placed field, in order; each value view's FieldTag index is its position in
	 * this list. It must be non-null before addFieldView or addHeaderFieldView runs, otherwise the
	 * size call throws and the catch drops the field.
	 */
	public ArrayList<DashboardItem> fieldItems;
	public Context context;
	/**
	 * Counts every cursor row processed by this instance; nothing here resets it between loads.
	 */
	public int recordCount = 0;
	
	public CustomizedFormBuilder(Context context) {
		this.context = context;
	}
	
	/**
	 * Maps the stored code to a keyboard type: 1 number, 2 email text, 3 phone; any other code
	 * leaves the input type from the inflated layout.
	 */
	public final void applyInputType(EditText editText, int inputType) {
		switch (inputType) {
		case 1 :
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		case 2 :
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			break;
		case 3 :
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
			break;
		}
	}
	
	/**
	 * Places one form field: it optionally draws a layout border, starts a row or adds a column
	 * separator, optionally opens a new column, then adds the label and value view and appends a
	 * DashboardItem. Any exception is logged and the rest of that field is skipped, so views added
	 * before the failure stay in place.
	 */
	public void addFieldView(Context context, FieldDefinition f, LinearLayout containerLayout) {
		// Used only to turn a positive layout height from dp into pixels.
		float density = this.context.getResources().getDisplayMetrics().density;
		
		try {
			// A border is drawn only when the layout number changes after the first field, e.g.
			// layout numbers 1, 1, 2 put one border just before the third field.
			if (lastLayoutNumber > 0 && lastLayoutNumber != f.getLayoutNumber()) {
				/* Add a horizontal border to separate between different layout*/
				lastColumnNumber = 0;
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				LinearLayout borderLayout = (LinearLayout) inflater.inflate(R.layout.horizontal_border_customized, containerLayout, false);
				LayoutParams layoutParams = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, (int)this.context.getResources().getDimension(R.dimen.horizontal_border_height));
				borderLayout.setLayoutParams(layoutParams);
				containerLayout.addView(borderLayout);
			}
			
			// Stored before the column check so the next call compares against this field's
			// layout.
			lastLayoutNumber = f.getLayoutNumber();
			
			/* Create a new row layout if the current row has changed */
			if (lastColumnNumber != f.getColumnNumber()) {
				if (f.getColumnNumber() == 1) {
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					rowLayout = (LinearLayout) inflater.inflate(R.layout.linearlayout_customized, null);
					LayoutParams layoutParams = null;
					// Both branches use MATCH_PARENT by WRAP_CONTENT; a layout height of -4
					// additionally gives the row the header minimum height.
					if (f.getLayoutHeight() == -4) {
						layoutParams = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
								android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
						rowLayout.setMinimumHeight((int)this.context.getResources().getDimension(R.dimen.dm_info_header_row_height));
					} else {
						layoutParams = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					}
					// A weight sum below 1, including an unset 0, is raised to 1, so child weights
					// act as fractions of one.
					if (f.getWeightSum() < 1) {
						rowLayout.setWeightSum(1);
					} else {
						rowLayout.setWeightSum(f.getWeightSum());
					}
					rowLayout.setLayoutParams(layoutParams);
					// The row was inflated with no parent, so its params are set explicitly before
					// it is added.
					containerLayout.addView(rowLayout);
				}
				/* Add a vertical separator between columns */
				if (lastColumnNumber > 0) {
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					LinearLayout separator = (LinearLayout) inflater.inflate(R.layout.vertical_separator_customized, rowLayout, false);
					LayoutParams layoutParams = new LayoutParams((int)this.context.getResources().getDimension(R.dimen.vertical_border_width), 
							(int)this.context.getResources().getDimension(R.dimen.vertical_border_height));
					separator.setLayoutParams(layoutParams);
					rowLayout.addView(separator);
				}
			}
			
			lastColumnNumber = f.getColumnNumber();
			
			// Without the header flag no column is created, and the label and value go into the
			// existing currentColumn, which an earlier field must have created.
			if (f.getHasHeader() == 1) {
				LayoutInflater columnInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				currentColumn = (LinearLayout) columnInflater.inflate(R.layout.linearlayout_customized, null);
				// A weighted column gets width 0 so LinearLayout shares the row width by weight;
				// otherwise the stored layout width is used as is.
				int width = (f.getLayoutWeight() > 0 ? 0 : f.getLayoutWidth());
				if (f.getLayoutHeight() > 0) {
					// This writes the converted value back into f, e.g. 40 at density 2.0 becomes
					// 80 pixels. The -2 below equals LayoutParams.WRAP_CONTENT; other non-positive
					// heights pass through unchanged.
					f.setLayoutHeight((int)(f.getLayoutHeight() * density));
				} else if (f.getLayoutHeight() == -4) {
					/* -4 is the constant for wrap_content in android:layout_height. */
					f.setLayoutHeight(-2); 
				}
				LayoutParams codeLayoutParams = new LayoutParams(width, f.getLayoutHeight(), f.getLayoutWeight());
				
				currentColumn.setLayoutParams(codeLayoutParams);
				// Orientation code 1 stacks label and value vertically; every other code lays them
				// side by side.
				if (f.getLayoutOrientation() == 1) {
					currentColumn.setOrientation(LinearLayout.VERTICAL);
				} else {
					currentColumn.setOrientation(LinearLayout.HORIZONTAL);
				}
				// Padding is applied only when some side is nonzero, keeping the inflated layout's
				// padding otherwise; the values are raw pixels.
				if (f.getPaddingLeft() != 0 || f.getPaddingTop() != 0 || f.getPaddingRight() != 0 || f.getPaddingBottom() != 0) {
					currentColumn.setPadding(f.getPaddingLeft(), f.getPaddingTop(), f.getPaddingRight(), f.getPaddingBottom());
				}
				
				/* Set background */
				if (f.getBackgroundColor() != null && !f.getBackgroundColor().equals("")) {
					// Color.parseColor throws on an unparseable string, which sends control to the
					// outer catch and drops the field.
					currentColumn.setBackgroundColor(Color.parseColor(f.getBackgroundColor()));
				}
				
				rowLayout.addView(currentColumn);
			}
			
			LayoutInflater labelInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			TextView labelText = (TextView) labelInflater.inflate(R.layout.txtview_lb_customized, null);
			// A red asterisk appended after the label text of mandatory fields.
			Spannable stringToBeColored = new SpannableString("*");
	        stringToBeColored.setSpan(new ForegroundColorSpan(Color.RED), 0, stringToBeColored.length(),
	                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Bold for mandatory fields; a nonzero label text style set further down replaces it.
			if (f.isMandatory()) {
				labelText.setTypeface(null, Typeface.BOLD);
			}
			labelText.setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
			String labelValue = f.getLabel();
			String labelAValue = f.getLabelA();
			/* The label value cannot be empty. If empty, use the other value */
			if((labelAValue == null) || (labelAValue.equals(""))){
				labelAValue = labelValue;
			}
			
			// An unset, empty or English language selects the primary label; any other language
			// selects the alternate label with its fallback.
			String selectedLanguage = LanguageSettings.language;
			if (selectedLanguage == null || selectedLanguage.length() == 0 || LanguageSettings.language.equalsIgnoreCase(this.context.getString(R.string.LblText_English))) {
				if (labelValue != null && !labelValue.equals("")) {
					if (f.isMandatory()) {
						labelText.setText(labelValue);
						labelText.append(stringToBeColored);
					} else {
						labelText.setText(labelValue);
					}
					String valueType = f.getValueType();
					if (valueType != null) {
						try {
							// Value type 23 replaces the whole label with text looked up for the
							// current customer, so the asterisk is dropped too. A non-numeric
							// value type throws NumberFormatException, which the empty catch
							// swallows, leaving the label as already set.
							if (!valueType.isEmpty() && Integer.valueOf(valueType) == 23) {
								CustomerDataSource database = new CustomerDataSource(this.context);
								labelValue = database.getText(CustomerInfo.getCustomerId(), this.context.getResources().getString(R.string.LblText_IQ_Perfect));
								labelText.setText(labelValue);
							}
						} catch (Exception e) {
							
						}
					}
				}
			} else {
				// Same rule as the primary branch, applied to the alternate label.
				if (labelAValue != null && !labelAValue.equals("")) {
					if (f.isMandatory()) {
						labelText.setText(labelAValue);
						labelText.append(stringToBeColored);
					} else {
						labelText.setText(labelAValue);
					}
					String valueType = f.getValueType();
					if (valueType != null) {
						try {
							if (!valueType.isEmpty() && Integer.valueOf(valueType) == 23) {
								CustomerDataSource database = new CustomerDataSource(this.context);
								labelAValue = database.getText(CustomerInfo.getCustomerId(), this.context.getResources().getString(R.string.LblText_IQ_Perfect));
								labelText.setText(labelAValue);
							}
						} catch (Exception e) {
							
						}
					}
				}
			}
			// The message is chosen by the same language rule and written back into f, so the
			// DashboardItem built below carries the chosen one; if both are empty f keeps its
			// original message.
			String errorMessageValue = f.getErrorMessage();
			String errorMessageAValue = f.getErrorMessageA();
			/* The error message value cannot be empty. If empty, use the other value */
			if((errorMessageAValue == null) || (errorMessageAValue.equals(""))){
				errorMessageAValue = errorMessageValue;
			}
			
			String selectedErrorLang = LanguageSettings.language;
			if (selectedErrorLang == null || selectedErrorLang.length() == 0 || LanguageSettings.language.equalsIgnoreCase(this.context.getString(R.string.LblText_English))) {
				if (errorMessageValue != null && !errorMessageValue.equals("")) {
					f.setErrorMessage(errorMessageValue);
				}
			} else {
				if (errorMessageAValue != null && !errorMessageAValue.equals("")) {
					f.setErrorMessage(errorMessageAValue);
				}
			}
			
			// A nonzero stored style overrides the bold set for mandatory fields.
			if (f.getLabelTextStyle() != 0) {
				labelText.setTypeface(null, f.getLabelTextStyle());
			}
			if (f.getLabelTextColor() != null && !f.getLabelTextColor().equals("")) {
				labelText.setTextColor(Color.parseColor(f.getLabelTextColor()));
			}
			
			// Stays null for a type outside the switch; a margin of 0 means no margins are set.
			View valueView = null;
			int margin = 0;
			// Width -3 is a marker that each type turns into WRAP_CONTENT or MATCH_PARENT; any
			// other value is used as pixels or as a LayoutParams constant.
			int fieldWidth = f.getWidth();
			int type = f.getType();
			// Types 0 and 6 show text, 2 an editable field, and 3, 4 and 5 the button layout.
			switch (type) {
			case 0: /* TextView */
			case 6:
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				valueView = inflater.inflate(R.layout.textview_customized, null);
				((TextView)valueView).setText(f.getValue());
				
				if (f.getTextColor() != null && !f.getTextColor().equals("")) {
					((TextView)valueView).setTextColor(Color.parseColor(f.getTextColor()));
				}
				
				if (f.getTextStyle() != 0) {
					((TextView)valueView).setTypeface(null, f.getTextStyle());
				}
				
				// Text values size to their content when the width marker is used.
				if (fieldWidth == -3) {
					fieldWidth = LayoutParams.WRAP_CONTENT;
				}
				break;
			case 2: /* EditText */
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				valueView = inflater.inflate(R.layout.edittext_customized, null);
				// Horizontal padding in raw pixels, set before the text.
				valueView.setPadding(12, 0, 12, 0);
				((EditText)valueView).setText(f.getValue());
				
				if (f.getTextColor() != null && !f.getTextColor().equals("")) {
					((EditText)valueView).setTextColor(Color.parseColor(f.getTextColor()));
				}
				
				if (f.getTextStyle() != 0) {
					((EditText)valueView).setTypeface(null, f.getTextStyle());
				}
				applyInputType((EditText)valueView, f.getInputType());
				
				if (fieldWidth == -3) {
					fieldWidth = LayoutParams.MATCH_PARENT;
				}
				// Editable fields get 15 px side margins and 10 px vertical margins below, and
				// their stored height is replaced by the form_view_height dimension.
				margin = 15;
				f.setHeight((int)this.context.getResources().getDimension(R.dimen.form_view_height));
				
				// setFilters replaces any filters from the layout, so InputFormatter.filter is
				// added in both branches to keep it.
				if (f.getMaxLength() > 0) {
					setMaxLength((EditText)valueView, f.getMaxLength());
				} else {
					((EditText)valueView).setFilters(new InputFilter[]{InputFormatter.filter});
				}
				break;
			// Types 3 and 4 share this branch; type 5 below runs the same steps.
			case 4:
			case 3:
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				valueView = inflater.inflate(R.layout.btn_spn_customized, null);
				
				if (f.getTextColor() != null && !f.getTextColor().equals("")) {
					((Button)valueView).setTextColor(Color.parseColor(f.getTextColor()));
				}
				
				if (f.getTextStyle() != 0) {
					((Button)valueView).setTypeface(null, f.getTextStyle());
				}
				
				if (fieldWidth == -3) {
					fieldWidth = LayoutParams.MATCH_PARENT;
				}
				margin = 15;
				
				valueView.setPadding(12, 0, 12, 0);
				f.setHeight((int)this.context.getResources().getDimension(R.dimen.form_view_height));
				break;
			case 5:
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				valueView = inflater.inflate(R.layout.btn_spn_customized, null);
				
				if (f.getTextColor() != null && !f.getTextColor().equals("")) {
					((Button)valueView).setTextColor(Color.parseColor(f.getTextColor()));
				}
				
				if (f.getTextStyle() != 0) {
					((Button)valueView).setTypeface(null, f.getTextStyle());
				}
				
				if (fieldWidth == -3) {
					fieldWidth = LayoutParams.MATCH_PARENT;
				}
				margin = 15;
				
				valueView.setPadding(12, 0, 12, 0);
				f.setHeight((int)this.context.getResources().getDimension(R.dimen.form_view_height));
				break;
                        default:
                            break;
            
		}
		
		// Weighted fields get width 0 plus their weight; others use fieldWidth. The height is f's
		// height, already replaced for types 2 to 5. Example: type 2 with weight 0.5 gives
		// LayoutParams(0, form height, 0.5) with margins 15, 10, 15, 10.
		LayoutParams layoutParams = null;
		if (f.getWeight() > 0) {
			if (margin == 0) {
				layoutParams = new LayoutParams(0, f.getHeight(), f.getWeight());
			} else {
				layoutParams = new LayoutParams(0, f.getHeight(), f.getWeight());
				layoutParams.setMargins(margin, 10, margin, 10);
			}
		} else {
			if (margin == 0) {
				layoutParams = new LayoutParams(fieldWidth, f.getHeight());
			} else {
				layoutParams = new LayoutParams(fieldWidth, f.getHeight());
				layoutParams.setMargins(margin, 10, margin, 10);
			}
		}
		
		// The tag index is the list size before the add, so it equals this field's position, e.g.
		// the third field gets index 2.
		if (valueView != null) {
			valueView.setLayoutParams(layoutParams);
			FieldTag tag = new FieldTag();
			tag.setIndex(fieldItems.size());
			valueView.setTag(tag);
		}
		
		// The label is added before the value only when the text label flag is 1.
		if (f.getHasTextLabel() == 1) {
			currentColumn.addView(labelText);
		}
		// For a type outside the switch valueView is null, and ViewGroup.addView rejects a null
		// child, so the catch logs it and no item is recorded.
		currentColumn.addView(valueView);
		
		// The item keeps the primary label, not the one chosen for the current language, but it
		// gets the language-resolved error message set on f above.
		DashboardItem item = new DashboardItem();
		item.setFieldId(f.getFieldId());
		item.setType(f.getType());
		item.setView(valueView);
		item.setValue(f.getValue());
		item.setLabel(f.getLabel());
		item.setErrorMessage(f.getErrorMessage());
		item.setInputType(f.getInputType());
		item.setMargin(f.getMargin());
		item.setCode(f.getCode());
		item.setValueType(f.getValueType());
		item.setSeparator(f.getSeparator());
		item.setValueFormat(f.getValueFormat());
		item.setMandatory(f.isMandatory());
		item.setLabelA(f.getLabelA());
		
		fieldItems.add(item);
		
		} catch (Exception e) {
			ErrorLogger.e("createCustomizedView", e, this.context.getClass().getName());
		}
	}
	
	/**
	 * View mode 0 builds the regular form layout.
	 */
	public ArrayList<DashboardItem> loadCustomizedData(Context context, LinearLayout containerLayout, String tableName, String key) {
		return (loadCustomerProfileCustomizedData(context, containerLayout, tableName, key, 0));

	}
	
	/**
	 * Loads the field rows for tableName and key and builds their views. View mode 1 builds
	 * dashboard blocks; any other value builds the form. It returns fieldItems even after an
	 * exception, holding whatever was placed before the failure.
	 */
	public ArrayList<DashboardItem> loadCustomerProfileCustomizedData(Context context, LinearLayout containerLayout, String tableName, String key, int viewMode) {
		Cursor csr = null;
		try {
			// Each load starts a new list, but the layout tracking fields keep their values from
			// earlier loads on this instance.
			fieldItems = new ArrayList<DashboardItem>();
			CustomerProfileDao dao = new CustomerProfileDao(context);
			csr = dao.queryCustomizedFields(tableName, key);
			// A null or empty cursor skips building and yields an empty list with no border.
			if (csr != null && csr.moveToFirst()) {
				do {
					FieldDefinition field = new FieldDefinition();
					field.setBackgroundColor(csr.getString(csr.getColumnIndex("FieldBackgroundColor")));
					field.setColumnNumber(csr.getInt(csr.getColumnIndex("FieldColumnNumber")));
					field.setHeight(csr.getInt(csr.getColumnIndex("FieldHeight")));
					field.setLabel(csr.getString(csr.getColumnIndex("FieldLabel")));
					field.setLabelTextColor(csr.getString(csr.getColumnIndex("FieldLabelTextColor")));
					field.setLabelTextStyle(csr.getInt(csr.getColumnIndex("FieldLabelTextStyle")));
					field.setLayoutNumber(csr.getInt(csr.getColumnIndex("FieldLayoutNumber")));
					field.setMargin(csr.getString(csr.getColumnIndex("FieldMargin")));
					field.setCode(csr.getString(csr.getColumnIndex("FieldCode")));
					field.setRowNumber(csr.getInt(csr.getColumnIndex("FieldRowNumber")));
					field.setTextColor(csr.getString(csr.getColumnIndex("FieldTextColor")));
					field.setTextStyle(csr.getInt(csr.getColumnIndex("FieldTextStyle")));
					field.setType(csr.getInt(csr.getColumnIndex("FieldType")));
					field.setWeight(csr.getFloat(csr.getColumnIndex("FieldWeight")));
					field.setWidth(csr.getInt(csr.getColumnIndex("FieldWidth")));
					field.setHasTextLabel(csr.getInt(csr.getColumnIndex("HasTextLabel")));
					// Any nonzero stored value marks the field mandatory.
					field.setMandatory(csr.getInt(csr.getColumnIndex("IsMandatory")) == 0 ? false : true);
					field.setLayoutHeight(csr.getInt(csr.getColumnIndex("LayoutHeight")));
					field.setLayoutWeight(csr.getFloat(csr.getColumnIndex("LayoutWeight")));
					field.setLayoutWidth(csr.getInt(csr.getColumnIndex("LayoutWidth")));
					field.setValue(csr.getString(csr.getColumnIndex("FieldValue")));
					field.setErrorMessage(csr.getString(csr.getColumnIndex("FieldErrorMessage")));
					field.setInputType(csr.getInt(csr.getColumnIndex("FieldInputType")));
					field.setDbFieldName(csr.getString(csr.getColumnIndex("DBFieldName")));
					field.setDbFieldTableName(csr.getString(csr.getColumnIndex("DBFieldTableName")));
					field.setValueType(csr.getString(csr.getColumnIndex("FieldValueType")));
					field.setValueFormat(csr.getString(csr.getColumnIndex("FieldValueFormat")));
					field.setLayoutWeightSum(csr.getFloat(csr.getColumnIndex("LayoutWeightSum")));
					field.setLayoutOrientation(csr.getInt(csr.getColumnIndex("FieldLayoutOrientation")));
					field.setSeparator(csr.getString(csr.getColumnIndex("FieldSeparator")));
					field.setLayoutPadding(csr.getString(csr.getColumnIndex("LayoutPadding")));
					field.setLabelA(csr.getString(csr.getColumnIndex("FieldLabelA")));
					field.setErrorMessageA(csr.getString(csr.getColumnIndex("FieldErrorMessageA")));
					field.setValueLength(csr.getInt(csr.getColumnIndex("FieldValueLength")));
					
					// The shared layout state makes each call depend on the fields handled before
					// it in this loop.
					if (viewMode == 1) {
						addHeaderFieldView(context, field, containerLayout);
					} else {
						addFieldView(context, field, containerLayout);
					}
					recordCount++;
				} while (csr.moveToNext());
				
				// Closes the last layout with a border, since addFieldView draws borders only
				// between layouts; it is also added in dashboard mode.
				if (containerLayout != null && recordCount > 0) {
					/* Add a horizontal border to separate between different layout*/
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					LinearLayout borderLayout = (LinearLayout) inflater.inflate(R.layout.horizontal_border_customized, containerLayout, false);
					LayoutParams layoutParams = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, (int)this.context.getResources().getDimension(R.dimen.horizontal_border_height));
					borderLayout.setLayoutParams(layoutParams);
					containerLayout.addView(borderLayout);
				}
			}
		} catch (Exception e) {
			ErrorLogger.e("loadCustomerProfileCustomizedData", e, this.context.getClass().getName());
		} finally {
			// The cursor is closed on both success and failure paths.
			if (csr != null && !csr.isClosed()) {
				csr.close();
			}
		}
		return fieldItems;
	}
	
	/**
	 * Places one dashboard field. There are no borders or separators, rows have the fixed block
	 * height, each header column takes equal weight with margins and the block background, and the
	 * value goes above its label.
	 */
	public void addHeaderFieldView(Context context, FieldDefinition f, LinearLayout containerLayout) {
		float density = this.context.getResources().getDisplayMetrics().density;
		
		try {
			// Without this reset, column 1 of a new layout that follows a column-1 field would not
			// start a new row.
			if (lastLayoutNumber > 0 && lastLayoutNumber != f.getLayoutNumber()) {
				/* Start the column numbering over for a new layout */
				lastColumnNumber = 0;
			}
			
			lastLayoutNumber = f.getLayoutNumber();
			
			/* Create a new row layout if the current row has changed */
			if (lastColumnNumber != f.getColumnNumber()) {
				// Rows are built in code as horizontal LinearLayouts with the dm_dbd_block_height
				// dimension as their height.
				if (f.getColumnNumber() == 1) {
					rowLayout = new LinearLayout(context);
					LayoutParams layoutParams = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, (int)context.getResources().getDimension(R.dimen.dm_dbd_block_height));
					rowLayout.setOrientation(LinearLayout.HORIZONTAL);
					if (f.getWeightSum() < 1) {
						rowLayout.setWeightSum(1);
					} else {
						rowLayout.setWeightSum(f.getWeightSum());
					}
					rowLayout.setLayoutParams(layoutParams);
					containerLayout.addView(rowLayout);
				}
			}
			
			lastColumnNumber = f.getColumnNumber();
			
			if (f.getHasHeader() == 1) {
				LayoutInflater columnInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				currentColumn = (LinearLayout) columnInflater.inflate(R.layout.custom_dashboard_header, null);
				currentColumn.setOrientation(LinearLayout.VERTICAL);
				// Each block gets weight 1, e.g. a weight sum of 3 with three blocks gives each a
				// third of the row width.
				LayoutParams codeLayoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
				int sideMargin = (int)context.getResources().getDimension(R.dimen.dm_dbd_row_margin);
				codeLayoutParams.setMargins(sideMargin, sideMargin, sideMargin, sideMargin);
				
				currentColumn.setGravity(Gravity.CENTER);
				currentColumn.setLayoutParams(codeLayoutParams);
				currentColumn.setBackgroundResource(R.drawable.dashboard_block);
				rowLayout.addView(currentColumn);
			}
			
			LayoutInflater labelInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			TextView labelText = (TextView) labelInflater.inflate(R.layout.textview_dbd_label_customized, null);
			labelText.setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
			String labelValue = f.getLabel();
			String labelAValue = f.getLabelA();
			/* The label value cannot be empty. If empty, use the other value */
			if((labelAValue == null) || (labelAValue.equals(""))){
				labelAValue = labelValue;
			}
			
			String selectedLanguage = LanguageSettings.language;
			// Same language rule as the form, but with no asterisk or bold. Here the value type
			// parse is not wrapped, so a non-numeric value type reaches the outer catch and the
			// field is dropped.
			if (selectedLanguage == null || selectedLanguage.length() == 0 || LanguageSettings.language.equalsIgnoreCase(this.context.getString(R.string.LblText_English))) {
				if (labelValue != null && !labelValue.equals("")) {
					String valueType = f.getValueType();
					if (valueType != null) {
						if (!valueType.isEmpty() && Integer.valueOf(valueType) == 23) {
							CustomerDataSource database = new CustomerDataSource(this.context);
							labelValue = database.getText(CustomerInfo.getCustomerId(), this.context.getResources().getString(R.string.LblText_IQ_Perfect));
						}
					}
					labelText.setText(labelValue);
				}
			} else {
				if (labelAValue != null && !labelAValue.equals("")) {
					String valueType = f.getValueType();
					if (valueType != null) {
						if (!valueType.isEmpty() && Integer.valueOf(valueType) == 23) {
							CustomerDataSource database = new CustomerDataSource(this.context);
							labelAValue = database.getText(CustomerInfo.getCustomerId(), this.context.getResources().getString(R.string.LblText_IQ_Perfect));
						}
					}
					labelText.setText(labelAValue);
				}
			}
			if (f.getLabelTextStyle() != 0) {
				labelText.setTypeface(null, f.getLabelTextStyle());
			}
			if (f.getLabelTextColor() != null && !f.getLabelTextColor().equals("")) {
				labelText.setTextColor(Color.parseColor(f.getLabelTextColor()));
			}
			
			View valueView = null;
			int fieldWidth = f.getWidth();
			int type = f.getType();
			LayoutParams layoutParams;
			// Only types 0 and 6 build a view; 6 uses the image layout sized to a square of
			// dm_dbd_image_size. Other types leave valueView null.
			switch (type) {
			case 0: /* TextView */
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				valueView = inflater.inflate(R.layout.textview_dbd_value_customized, null);
				((TextView)valueView).setText(f.getValue());
				layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				break;
			case 6: /* Image */
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				valueView = inflater.inflate(R.layout.textview_dbd_img_customized, null);
				float imgSize = context.getResources().getDimension(R.dimen.dm_dbd_image_size);
				layoutParams = new LayoutParams((int)imgSize, (int)imgSize);
				break;
			default:
				layoutParams = null;
				break;
			}
			
			if (valueView != null) {
				valueView.setLayoutParams(layoutParams);
				FieldTag tag = new FieldTag();
				tag.setIndex(fieldItems.size());
				valueView.setTag(tag);
			}
			
			// Value first, then label, the reverse of the form order.
			currentColumn.addView(valueView);
			if (f.getHasTextLabel() == 1) {
				currentColumn.addView(labelText);
			}
			
			// Unlike addFieldView, the alternate label is not copied into the item.
			DashboardItem item = new DashboardItem();
			item.setFieldId(f.getFieldId());
			item.setType(f.getType());
			item.setView(valueView);
			item.setValue(f.getValue());
			item.setLabel(f.getLabel());
			item.setErrorMessage(f.getErrorMessage());
			item.setInputType(f.getInputType());
			item.setMargin(f.getMargin());
			item.setCode(f.getCode());
			item.setValueType(f.getValueType());
			item.setSeparator(f.getSeparator());
			item.setValueFormat(f.getValueFormat());
			item.setMandatory(f.isMandatory());
			
			fieldItems.add(item);
		} catch (Exception e) {
			ErrorLogger.e("createCustomizedView", e, this.context.getClass().getName());
		}
	}
	
	/**
	 * A format containing a colon is read as comma-separated key:replacement pairs matched
	 * case-insensitively, e.g. format "Y:Yes,N:No" with value "y" gives "Yes". Otherwise the
	 * format is read as an integer, and code 1 reformats a numeric value through
	 * InputFormatter.formatDouble. An unmatched value, an empty value or format, or a null input
	 * that makes the code throw, returns the value unchanged.
	 */
	public String formatFieldValue(DashboardItem item, String value) {
		try {
			String valueFormat = item.getValueFormat();
			if (!value.equals("") && !valueFormat.equals("")) {
				if (valueFormat.contains(":")) {
					String[] splittedFormat = valueFormat.split(",");
					for (String format : splittedFormat) {
						// A pair without a colon makes formatParams[1] throw; the outer catch then
						// returns the value as it was before the loop.
						String[] formatParams = format.split(":");
						if (value.equalsIgnoreCase(formatParams[0])) {
							value = formatParams[1];
							break;
						}
					}
				} else {
					try {
						int formatValue = Integer.parseInt(valueFormat);
						switch (formatValue) {
						case 1 :
							if (value.length() > 0) {
								double doubleValue = Double.parseDouble(value);
								value = InputFormatter.formatDouble(doubleValue);
							}
							break;
						}
					} catch (Exception e) {
						ErrorLogger.e("formatFieldValue", e, context.getClass().getName());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * A stored separator code of 1 gives ",", any other integer gives " ", and a non-numeric
	 * string is returned unchanged, e.g. "1" gives ",", "0" gives " " and "-" stays "-".
	 */
	public String getSeparator(String strSeparator) {
		String separator = strSeparator;
		try {
			int separatorType = Integer.parseInt(strSeparator);
			switch (separatorType) {
			case 1 :
				separator = ",";
				break;
			default :
				separator = " ";
				break;
			}
		} catch (Exception e){
			
		}
		return separator;
	}
	
	/**
	 * Replaces the EditText's filters with a length limit followed by InputFormatter.filter, so
	 * the limit is checked first.
	 */
	public void setMaxLength(EditText editText, int length) {
		try {
			editText.setFilters(new InputFilter [] {new InputFilter.LengthFilter(length), InputFormatter.filter});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
