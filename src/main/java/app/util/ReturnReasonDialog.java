/*
 * Dialog that lets the user pick a return type and a reason, then writes the choice back to the
 * returns screen. onCreate binds the views and then runs loadReasonList, which reads two category
 * lists into reasonList, and loadReturnTypeList, which builds the return-type spinner. That
 * spinner's listener refilters the shared reasonAdapter whenever the type changes. Both loaders
 * restore the previous choice from the static lastReasonCode and lastTransactionType on
 * ReturnsDamages, and the Done button saves the new choice there. Each Button shows its spinner's
 * text and opens the spinner on click, and the Context must be a ReturnsDamages instance.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.forms.ReturnsDamages;
import com.evdenor.xnappsales.ulth.R;

import app.data.AppSettings;
import app.data.CategoryQueries;
import order.OrderData;

import java.util.ArrayList;

public class ReturnReasonDialog extends Dialog{

	public Context context;
	public TextView reasonText;
	public Spinner reasonSpinner, returnTypeSpinner;
	public Button reasonButton, returnTypeButton;
	/**
	 * Both ids use "-1" for no selection; "2" and "3" are the only return-type ids that
	 * loadReturnTypeList builds.
	 */
	public String selectedReasonId, selectedReturnTypeId;
	/**
	 * reasonList holds the reasons from both category queries, and each entry's parentLevel (from
	 * ListTypeCode) is compared with 8 or 51 to decide which return type shows it.
	 */
	public ArrayList<DbCategoryBase> reasonList, returnTypeList;
	/**
	 * Kept as a field because the return-type listener clears and refills this same adapter
	 * whenever the type changes.
	 */
	public ArrayAdapter<String> reasonAdapter;
	
	public ReturnReasonDialog(Context context) {
	     super(context);
	     this.context = context;
        selectedReasonId = "-1";
        selectedReturnTypeId = "-1";
	}
	
	/**
	 * A method to load reason list
	 * 
	 */
	public final void loadReasonList() {
		try {
			
			// Both queries append to this one list, so the list-8 rows come first and the list-51
			// rows follow; the position arithmetic in loadReturnTypeList relies on that order.
			reasonList = new ArrayList<DbCategoryBase>();
			reasonAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
			reasonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			reasonAdapter.clear();
			// Position 0 is the blank entry, and the selection listeners treat it as "no reason
			// chosen".
			reasonAdapter.add("");
			// Rows from category list 8 are the ones offered when return type "2" is selected.
			Cursor cursor = CategoryQueries.loadCategories(context, 8);
			
			if(cursor != null) {
				if(cursor.moveToFirst()) {
					do {
						DbCategoryBase lCategory = new DbCategoryBase();
						
						lCategory.setCategoryNumber(cursor.getString(cursor.getColumnIndex("ListIDCode")));
						lCategory.setCategoryLabel(cursor.getString(cursor.getColumnIndex("Code")));
						lCategory.setCategoryDescription(cursor.getString(cursor.getColumnIndex("Description")));
						lCategory.setParentLevel(cursor.getInt(cursor.getColumnIndex("ListTypeCode")));
						reasonList.add(lCategory);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
			// Rows from list 51 are offered for return type "3"; a null cursor simply leaves that
			// group out of reasonList.
			Cursor cursorDamage = CategoryQueries.loadCategories(context, 51);
			
			if(cursorDamage != null) {
				if(cursorDamage.moveToFirst()) {
					do {
						DbCategoryBase lCategory = new DbCategoryBase();
						
						lCategory.setCategoryNumber(cursorDamage.getString(cursorDamage.getColumnIndex("ListIDCode")));
						lCategory.setCategoryLabel(cursorDamage.getString(cursorDamage.getColumnIndex("Code")));
						lCategory.setCategoryDescription(cursorDamage.getString(cursorDamage.getColumnIndex("Description")));
						lCategory.setParentLevel(cursorDamage.getInt(cursorDamage.getColumnIndex("ListTypeCode")));
						reasonList.add(lCategory);
					} while (cursorDamage.moveToNext());
				}
				cursorDamage.close();
			}
			
			// The adapter holds only the blank entry at this point; the block below fills it for
			// the current or last-saved return type.
			reasonSpinner.setAdapter(reasonAdapter);
			
			// The reason picker opens only after the return-type button shows text, so the user
			// has to choose a type first.
			reasonButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if( returnTypeButton.getText().toString().length() > 0){
						reasonSpinner.performClick();
					}
					
				}
			});
			
			// Either the dialog's current type or the last saved type selects the group, and if
			// neither is "2" or "3" the reason list stays blank.
			if (selectedReturnTypeId.equals("2") || ReturnsDamages.lastTransactionType.equals("2")) {
				reasonAdapter.clear();
				reasonAdapter.add("");
				for (int i = 0; i < reasonList.size(); i++) {
					if (reasonList.get(i).getParentLevel() == 8) {
						reasonAdapter.add(reasonList.get(i).getCategoryDescription());
					}
				}
				
			} else if (selectedReturnTypeId.equals("3") || ReturnsDamages.lastTransactionType.equals("3")) {
				reasonAdapter.clear();
				reasonAdapter.add("");
				for (int i = 0; i < reasonList.size(); i++) {
					if (reasonList.get(i).getParentLevel() == 51) {
						reasonAdapter.add(reasonList.get(i).getCategoryDescription());
					}
				}
			}
			
			// The saved reason is found by its category number, and its description's adapter
			// position is then selected; pos > 0 skips the blank entry and also the -1 that
			// getPosition returns when the description was filtered out.
			if(ReturnsDamages.lastReasonCode != null && !ReturnsDamages.lastReasonCode.equals("-1")) {
				String selectedReason = ReturnsDamages.lastReasonCode;
					for (int j = 0; j < reasonList.size(); j++) {
						if(reasonList.get(j).getCategoryNumber().equals(selectedReason)) {
							int pos = reasonAdapter.getPosition(reasonList.get(j).getCategoryDescription());
							if (pos > 0) {
								reasonSpinner.setSelection(pos);
							}
						}
					}
				
			} else {
				reasonSpinner.setSelection(0);
			}
			
			reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, 
						int position, long id) {

					// Spinner entries are descriptions, so the id is recovered by scanning
					// reasonList for a matching description; if two entries share a description,
					// the last match wins.
					String selectedObjectId = reasonSpinner.getItemAtPosition(position).toString();
					
					if(position != 0) {
						for (int i = 0; i < reasonList.size(); i++) {
							DbCategoryBase mCategory = reasonList.get(i);
							String labelName = mCategory.getCategoryDescription();
								if (labelName.equals(selectedObjectId)) {
									selectedReasonId = mCategory.getCategoryNumber();
									reasonText.setText(mCategory.getCategoryLabel());
								}
						}
					} else{
						// Choosing the blank entry clears both the reason id and the code text.
						selectedReasonId = "-1";
						reasonText.setText("");
					}
					reasonButton.setText(selectedObjectId);
					
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}

			});
			
		} catch (Exception e) {
			// Errors are logged, not rethrown, so the dialog still opens with whatever was filled
			// before the failure.
			ErrorLogger.e("loadReasonList", e, ReturnReasonDialog.class.getSimpleName());
		}
	}
	
	/**
	 * A method to load ReturnType list
	 * 
	 */
	public final void loadReturnTypeList() {
		try {
			
			// returnTypeList and the adapter are kept in step: adapter position p maps to list
			// index p - 1 because the adapter starts with a blank entry.
			returnTypeList = new ArrayList<DbCategoryBase>();
			ArrayAdapter<String> returnTypeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
			returnTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			returnTypeAdapter.add("");
			
				// Two fixed types are built: id "2" with the good-return title and id "3" with the
				// damage-return title.
				DbCategoryBase goodCategory = new DbCategoryBase();
				goodCategory.setCategoryNumber("2");
				goodCategory.setCategoryDescription(context.getString(R.string.TitleText_Good_Return));
				returnTypeList.add(goodCategory);
				returnTypeAdapter.add(goodCategory.getCategoryDescription());
				DbCategoryBase damageCategory = new DbCategoryBase();
				damageCategory.setCategoryNumber("3");
				damageCategory.setCategoryDescription(context.getString(R.string.TitleText_Damage_Return));
				returnTypeList.add(damageCategory);
				returnTypeAdapter.add(damageCategory.getCategoryDescription());
				
				// A filter of 1 keeps only the good type and a filter of 2 keeps only the damage
				// type; the entry is removed from both the list and the adapter so the p - 1
				// mapping still holds, and any other value keeps both.
				if(AppSettings.getReturnTypeFilter() == 1) {
					returnTypeList.remove(1);
					returnTypeAdapter.remove(context.getString(R.string.TitleText_Damage_Return));
				} else if(AppSettings.getReturnTypeFilter() == 2) {
					returnTypeList.remove(0);
					returnTypeAdapter.remove(context.getString(R.string.TitleText_Good_Return));
				} 
				
				returnTypeSpinner.setAdapter(returnTypeAdapter);
				
				returnTypeButton.setOnClickListener(new View.OnClickListener() { 
					
					@Override
					public void onClick(View v) {
						returnTypeSpinner.performClick();
						
					}
				});
				
				// This restores the saved type. For example, with filter 2 only "3" remains, at
				// index 0, so the spinner selects position 1.
				if(ReturnsDamages.lastTransactionType != null && !ReturnsDamages.lastTransactionType.equals("-1")) {
					String selectedReturnType = ReturnsDamages.lastTransactionType;
						for (int j = 0; j < returnTypeList.size(); j++) {
							if(returnTypeList.get(j).getCategoryNumber().equals(selectedReturnType)) {
								returnTypeSpinner.setSelection(j + 1);
							}
						}
					
				} else {
					returnTypeSpinner.setSelection(0);
				}
				
			returnTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, 
						int position, long id) {

					String selectedLabelName = "";
					String selectedObjectId = returnTypeSpinner.getItemAtPosition(position).toString();
					if(position != 0) {
						// Position 1 maps to returnTypeList index 0, and so on.
						DbCategoryBase mCategory = returnTypeList.get(position - 1);
						selectedReturnTypeId = mCategory.getCategoryNumber();
						
					} else {
						// Clearing the type also clears the reason, because the reasons on offer
						// depend on the type.
						selectedReturnTypeId = "-1";
						selectedReasonId = "-1";
						reasonText.setText("");
					}
					returnTypeButton.setText(selectedObjectId);
					
					// Refills the shared reason adapter with only the group for the chosen type, 8
					// for "2" and 51 for "3"; a blank type leaves the previous entries in place.
					if (selectedReturnTypeId.equals("2")){
						reasonAdapter.clear();
						reasonAdapter.add("");
						for (int i = 0; i < reasonList.size(); i++) {
							if (reasonList.get(i).getParentLevel() == 8) {
								reasonAdapter.add(reasonList.get(i).getCategoryDescription());
							}
						}
						
					} else if (selectedReturnTypeId.equals("3")) {
						reasonAdapter.clear();
						reasonAdapter.add("");
						for (int i = 0; i < reasonList.size(); i++) {
							if (reasonList.get(i).getParentLevel() == 51) {
								reasonAdapter.add(reasonList.get(i).getCategoryDescription());
							}
						}
					}
					
					// When the chosen type equals the saved one, the saved reason is selected
					// again. Its position is its index within its own group plus one for the blank
					// entry: list-8 rows use j + 1 because they come first, and the others are
					// counted by damageCnt. For example, with reasonList [A8, B8, C51, D51] and a
					// saved reason D, damageCnt reaches 2 at D and position 2 is selected.
					if (!ReturnsDamages.lastReasonCode.equals("-1") && selectedReturnTypeId.equals(ReturnsDamages.lastTransactionType)) {
						int damageCnt = 0;
						String selectedReason = ReturnsDamages.lastReasonCode;
							for (int j = 0; j < reasonList.size(); j++) {
								DbCategoryBase category = reasonList.get(j);
									if(category.getParentLevel() == 8) {
										if(category.getCategoryNumber().equals(selectedReason)) {
											selectedLabelName = category.getCategoryLabel();
											reasonSpinner.setSelection(j + 1);
											reasonButton.setText(reasonSpinner.getItemAtPosition(j + 1).toString());
										}
									} else {
										damageCnt++;
										if(category.getCategoryNumber().equals(selectedReason)) {
											selectedLabelName = category.getCategoryLabel();
											reasonSpinner.setSelection(damageCnt);
											reasonButton.setText(reasonSpinner.getItemAtPosition(damageCnt).toString());
										}
									}
									// These run on every pass, so the id becomes the saved code
									// and the label stays "" until the saved reason is matched.
									selectedReasonId = selectedReason;
									reasonText.setText(selectedLabelName);
							}
						} else {
							// In any other case the reason resets to the blank entry and the id
							// goes back to "-1".
							reasonButton.setText(reasonSpinner.getItemAtPosition(0).toString());
							selectedReasonId = "-1";
							reasonText.setText("");
							if(selectedReasonId == null || selectedReasonId.equals("-1")) {
								reasonSpinner.setSelection(0);
							}
						}
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}

			});
			
		} catch (Exception e) {
			// Failures are only logged, so the return-type spinner may be left without an adapter
			// or listener.
			ErrorLogger.e("loadReturnTypeList", e, ReturnReasonDialog.class.getSimpleName());
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(context.getResources().getString(R.string.LblText_SelectReason));
		setContentView(R.layout.return_reason);
		
		reasonText = (TextView) findViewById(R.id.txtCodeData);
		reasonSpinner = (Spinner) findViewById(R.id.spinnerReason);
		reasonButton = (Button) findViewById(R.id.btnSpinnerReason);
		
		returnTypeSpinner = (Spinner) findViewById(R.id.spinnerReturnType);
		returnTypeButton = (Button) findViewById(R.id.btnSpinnerReturnType);
		
		// Reasons load first because the return-type listener, which can fire as soon as a
		// selection is made, refilters reasonAdapter and reads reasonList.
		loadReasonList();
		loadReturnTypeList();
		
		View buttonDone = findViewById(R.id.btnDone);
		buttonDone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				try {
					// With reasonRequired set to 1, the dialog stays open with a message until a
					// reason is chosen.
					if (AppConfig.reasonRequired == 1 && selectedReasonId.equals("-1")) {
						Toast.makeText(context, context.getString(R.string.Msg_ReasonMandatory), Toast.LENGTH_LONG).show();
					} else {
						
						// These saved values are what both loaders restore the next time the
						// dialog opens.
						ReturnsDamages.lastReasonCode = selectedReasonId;
						ReturnsDamages.lastTransactionType = selectedReturnTypeId;
						// Only when reasons are required are the type and reason stamped onto each
						// item with a quantity above zero; items at zero keep their values.
						if (AppConfig.reasonRequired == 1){
							try {
								for (int i = 0; i < ReturnsDamages.returnsDamagesList.size(); i++) {
									OrderData.OrderItem item = ReturnsDamages.returnsDamagesList.get(i);
									if (item.getQuantity() > 0) {
										item.setReturnType(selectedReturnTypeId);
										item.setReasonCode(selectedReasonId);
									}
								}
							} catch (Exception e) {
								ErrorLogger.e("btnDone -ReturnReason", e, ReturnReasonDialog.class.getSimpleName());
							}
						}
						
						InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(reasonText.getWindowToken(), 0);
						
						// Casts the Context back to the returns screen to refresh its list and
						// summary; any other Context throws here, the outer catch logs it, and the
						// dialog stays open.
						ReturnsDamages returnsScreen = (ReturnsDamages) context;
						returnsScreen.groupAdapter.notifyDataSetChanged();
						returnsScreen.onSummaryUpdated();
						ReturnReasonDialog.this.dismiss();
					}
				} catch (Exception e) {
					ErrorLogger.e("onClick Done: ", e, ReturnReasonDialog.class.getSimpleName());
				}
			}
		});
	}
}
