/*
 * Shows and edits the details of one selected row of a merchandise stock list, either an item row
 * or a category row, read from the static row lists in MerchandiseStockCheck (mode 1) or
 * MerchandiseReplenish (mode 2). newInstance packs the view type and mode into arguments, onCreate
 * reads them back, and onCreateView inflates the layout and runs initialiseControls, which binds
 * the fields, applies read-only state, then chooses and fills the item or category layout. Numeric
 * fields take input through a keypad owned by the host activity: a touch records the field in
 * focusedViewId and asks the callback to show the keypad, and setFieldText later writes a value
 * into that recorded field. The edit fields, unit label, mode and selectedIndex are static, so
 * every new view replaces what the static getters return. The out-of-stock and unit buttons write
 * straight back into the shared item rows.
 */
package app.reports;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.adapters.DetailsCallback;
import order.OrderData;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.UomHelper;

import com.evdenor.xnapppresales.forms.MerchandiseReplenish;
import com.evdenor.xnapppresales.forms.MerchandiseStockCheck;
import com.evdenor.xnapppresales.forms.MerchandiseStockDetailsMain;
import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;

/**
 * Implements View.OnClickListener so that one onClick serves both image buttons, telling them
 * apart by view id.
 */
public class StockDetailsFragment extends Fragment implements View.OnClickListener {

    /**
     * True selects the category layout and the categoryRows lists, false selects the item layout
     * and the itemRows lists; in mode 2 it also decides whether mrpFacingEdit becomes read-only.
     */
    public boolean byCategory;
    /**
     * Set in onCreateView before initialiseControls runs, since every field lookup, the keypad
     * value reset and setFieldText search inside this view.
     */
    public View rootView;

    /**
     * These fields are static, so each run of initialiseControls overwrites them with the newest
     * fragment's views, and the static getters below return those.
     */
    public static EditText totalQtyEdit;
    public static EditText pickQtyEdit;
    public static EditText mrpFacingEdit;
    public static EditText cmp1NameEdit;
    public static EditText cmp1MrpEdit;
    public static EditText cmp2NameEdit;
    public static EditText cmp2MrpEdit;
    public static EditText cmpOtherNameEdit;
    public static EditText cmpOtherMrpEdit;

    /**
     * Shows the unit name saved on the selected item row and changes each time nextUnit runs; it
     * is hidden in category view.
     */
    public static TextView unitText;

    /**
     * Id of the numeric field touched last, set only by the touch listeners of the six numeric
     * fields; the three name fields never set it, so setFieldText cannot write into them.
     */
    public int focusedViewId;

    /**
     * This is copied from MerchandiseStockDetailsMain.selectedIndex each time the controls are initialised.
     * The value -1 marks no row.
     */
    public static int selectedIndex = -1; //Selected row in stock list
    /**
     * Read from the arguments in onCreate; because it is static, a fragment created without
     * arguments keeps whatever mode an earlier fragment left here.
     */
    public static int mode; //1 - Stock Check; 2 - Replenish

    /**
     * Assigned in onAttach; the numeric field listeners call it to open the keypad and to hide the
     * keyboard.
     */
    public DetailsCallback callback;

    /**
     * The touch listeners call these getters rather than using their own view parameter, so they
     * act on the fields of whichever fragment initialised last.
     */
    public static EditText getTotalQtyEdit() {
        return totalQtyEdit;
    }

    /**
     * Static only in form: it reads the callback of the instance passed in.
     */
    public static DetailsCallback getCallback(StockDetailsFragment fragment) {
        return fragment.callback;
    }

    public static EditText getPickQtyEdit() {
        return pickQtyEdit;
    }

    public static EditText getMrpFacingEdit() {
        return mrpFacingEdit;
    }

    public static EditText getCmp1NameEdit() {
        return cmp1NameEdit;
    }

    public static EditText getCmp1MrpEdit() {
        return cmp1MrpEdit;
    }

    public static EditText getCmp2NameEdit() {
        return cmp2NameEdit;
    }

    public static EditText getCmp2MrpEdit() {
        return cmp2MrpEdit;
    }

    public static EditText getCmpOtherNameEdit() {
        return cmpOtherNameEdit;
    }

    public static EditText getCmpOtherMrpEdit() {
        return cmpOtherMrpEdit;
    }

    /**
     * Both buttons are hidden in category view and by makeFieldsReadOnly; clicks reach onClick.
     */
    public ImageButton oosButton;
    public ImageButton unitButton;

    /**
     * Stays null until populateItemValues rebuilds it from UomHelper and the two default units;
     * while it is null nextUnit returns at once.
     */
    public ArrayList<OrderData.ItemUnit> unitList= null;
    /**
     * Starts at 0 and keeps its value when unitList is rebuilt; nextUnit moves it forward before
     * it reads the list, so the first press shows index 1.
     */
    public int unitIndex = 0;


    /**
     * byCategory and mode are stored under "param1" and "param2", the keys onCreate reads them
     * back from; param3 and param4 go in under "param3" and "param4".
     */
    public static StockDetailsFragment newInstance(Boolean byCategory, int mode, int param3, int param4) {
        StockDetailsFragment fragment = new StockDetailsFragment();
        Bundle args = new Bundle();
        args.putBoolean("param1", byCategory);
        args.putInt("param2", mode);
        args.putInt("param3", param3);
        args.putInt("param4", param4);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_merchandise_stockdetails, container, false);

        // Must come after the inflate, since every lookup in initialiseControls goes through
        // rootView; byCategory and mode are already set because onCreate runs before onCreateView.
        initialiseControls();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, byCategory stays false and mode keeps its current static value.
        if (getArguments() != null) {
            byCategory = getArguments().getBoolean("param1");
            mode = getArguments().getInt("param2");
            getArguments().getInt("param3");
            getArguments().getInt("param4");
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        // The host activity must implement DetailsCallback. Otherwise callback stays null, and
        // every touch and focus listener on the numeric fields fails when it calls showKeypad() or
        // hideKeyboard().
        if (context instanceof DetailsCallback) {
            callback = (DetailsCallback) context;
        }
    }

    /**
     * The touch listeners consume their events and never call performClick, hence the lint
     * suppression.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void initialiseControls() {
        try {
            // Copied before any populate call, since both populate methods, applyOutOfStock and
            // nextUnit index the row lists with it.
            selectedIndex = MerchandiseStockDetailsMain.selectedIndex;

            totalQtyEdit = rootView.findViewById(R.id.etTotalQty);
            // Returning true consumes every touch event, so the EditText's own touch handling
            // never runs and the soft keyboard does not open; each event (down, move, up) resets
            // the keypad value to "0", records the field and calls showKeypad again.
            totalQtyEdit.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    ((EditText) rootView.findViewById(R.id.edtKeypadValue)).setText("0");
                    focusedViewId = getTotalQtyEdit().getId();
                    callback.showKeypad();
                    getTotalQtyEdit().requestFocus();
                    return true;
                }
            });

            // The focus flag is ignored, so both gaining and losing focus ask the host to hide the
            // soft keyboard.
            totalQtyEdit.setOnFocusChangeListener((view, b) -> callback.hideKeyboard());

            pickQtyEdit = rootView.findViewById(R.id.etPickQty);
            pickQtyEdit.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    ((EditText) rootView.findViewById(R.id.edtKeypadValue)).setText("0");
                    focusedViewId = getPickQtyEdit().getId();
                    callback.showKeypad();
                    getPickQtyEdit().requestFocus();
                    return true;
                }
            });
            pickQtyEdit.setOnFocusChangeListener((view, b) -> callback.hideKeyboard());

            mrpFacingEdit = rootView.findViewById(R.id.etMRPFacing);
            mrpFacingEdit.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    ((EditText) rootView.findViewById(R.id.edtKeypadValue)).setText("0");
                    focusedViewId = getMrpFacingEdit().getId();
                    callback.showKeypad();
                    getMrpFacingEdit().requestFocus();
                    return true;
                }
            });
            mrpFacingEdit.setOnFocusChangeListener((view, b) -> callback.hideKeyboard());

            cmp1NameEdit = rootView.findViewById(R.id.etCmp1Name);
            // The name fields have no touch listener, so they take normal text input; on any focus
            // change the soft keyboard is dismissed through InputMethodManager using the field's
            // window token, which needs getActivity() to be non-null.
            cmp1NameEdit.setOnFocusChangeListener((view, b) ->
                    ((InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCmp1NameEdit().getWindowToken(), 0));

            cmp1MrpEdit = rootView.findViewById(R.id.etCmp1MRPFacing);
            cmp1MrpEdit.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    ((EditText) rootView.findViewById(R.id.edtKeypadValue)).setText("0");
                    focusedViewId = getCmp1MrpEdit().getId();
                    callback.showKeypad();
                    getCmp1MrpEdit().requestFocus();
                    return true;
                }
            });
            cmp1MrpEdit.setOnFocusChangeListener((view, b) -> callback.hideKeyboard());

            cmp2NameEdit = rootView.findViewById(R.id.etCmp2Name);
            cmp2NameEdit.setOnFocusChangeListener((view, b) ->
                    ((InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(getCmp2NameEdit().getWindowToken(), 0));

            cmp2MrpEdit = rootView.findViewById(R.id.etCmp2MRPFacing);
            cmp2MrpEdit.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    ((EditText) rootView.findViewById(R.id.edtKeypadValue)).setText("0");
                    focusedViewId = getCmp2MrpEdit().getId();
                    callback.showKeypad();
                    getCmp2MrpEdit().requestFocus();
                    return true;
                }
            });
            cmp2MrpEdit.setOnFocusChangeListener((view, b) -> callback.hideKeyboard());

            cmpOtherNameEdit = rootView.findViewById(R.id.etCmpOtherName);
            cmpOtherNameEdit.setOnFocusChangeListener((view, b) ->
                    ((InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(getCmpOtherNameEdit().getWindowToken(), 0));

            cmpOtherMrpEdit = rootView.findViewById(R.id.etCmpOtherMRPFacing);
            cmpOtherMrpEdit.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    ((EditText) rootView.findViewById(R.id.edtKeypadValue)).setText("0");
                    focusedViewId = getCmpOtherMrpEdit().getId();
                    callback.showKeypad();
                    getCmpOtherMrpEdit().requestFocus();
                    return true;
                }
            });
            cmpOtherMrpEdit.setOnFocusChangeListener((view, b) -> callback.hideKeyboard());

            // Both buttons use this fragment as their click listener, and onClick dispatches by
            // id.
            oosButton = (ImageButton) rootView.findViewById(R.id.imageButtonOOS);
            oosButton.setOnClickListener(this);

            unitButton = (ImageButton) rootView.findViewById(R.id.imageButtonUNIT);
            unitButton.setOnClickListener(this);

            unitText = (TextView) rootView.findViewById(R.id.txtUnit);

            // Runs before the layout is chosen; in item view showItemControls then sets oosButton
            // and unitButton back to VISIBLE, and in mode 2 applyOutOfStock returns without
            // acting.
            if (mode == 2)
                makeFieldsReadOnly();

            // The visibility pass runs first, then the values of the selected row are filled.
            if (byCategory) {
                showCategoryControls();
                populateCategoryValues();
            } else {
                showItemControls();
                populateItemValues();
            }
        } catch (Exception e) {
            // Any failure during binding is logged and the rest of setup is skipped, but
            // onCreateView still returns the inflated view.
            ErrorLogger.e("initialise", e, getClass().getSimpleName());
        }
    }

    /**
     * Disables pickQty and the six competitor fields; totalQtyEdit stays editable in both views,
     * and mrpFacingEdit stays editable in category view, where it holds the facing value.
     */
    public final void makeFieldsReadOnly() {
        // A disabled view does not deliver events to its OnTouchListener, so disabled numeric
        // fields no longer open the keypad.
        pickQtyEdit.setEnabled(false);
        pickQtyEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_readonly_bg));

        cmp1NameEdit.setEnabled(false);
        cmp1NameEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_readonly_bg));

        cmp1MrpEdit.setEnabled(false);
        cmp1MrpEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_readonly_bg));

        cmp2NameEdit.setEnabled(false);
        cmp2NameEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_readonly_bg));

        cmp2MrpEdit.setEnabled(false);
        cmp2MrpEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_readonly_bg));

        cmpOtherNameEdit.setEnabled(false);
        cmpOtherNameEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_readonly_bg));

        cmpOtherMrpEdit.setEnabled(false);
        cmpOtherMrpEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_readonly_bg));

        if (!byCategory) {
            mrpFacingEdit.setEnabled(false);
            mrpFacingEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_readonly_bg));
        }

        oosButton.setVisibility(View.INVISIBLE);
        unitButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Appends KGS and LTS after the units UomHelper returned for the item, both with code "1", a
     * 1/1 ratio and the base flag; if getUnits returned two units, the list holds four, with KGS
     * at index 2 and LTS at index 3.
     */
    public final void addDefaultUnits() {
        try {
            OrderData orderData = new OrderData();

            OrderData.ItemUnit kgsUnit = orderData.new ItemUnit();
            kgsUnit.setCode("1");
            kgsUnit.setNumerator(1);
            kgsUnit.setDenominator(1);
            kgsUnit.setIsBaseUom("1");
            kgsUnit.setName("KGS");

            // unitList must be non-null here; otherwise add throws and the catch below logs it.
            unitList.add(kgsUnit);

            OrderData.ItemUnit ltsUnit = orderData.new ItemUnit();
            ltsUnit.setCode("1");
            ltsUnit.setNumerator(1);
            ltsUnit.setDenominator(1);
            ltsUnit.setIsBaseUom("1");
            ltsUnit.setName("LTS");

            unitList.add(ltsUnit);
        } catch (Exception e) {
            ErrorLogger.e("adddNewUnits", e, "MerchandiseStockDetails");
        }
    }

    /**
     * All item fields, both buttons and the unit label are shown, and the shared label reads
     * "MRP", so mrpFacingEdit holds the item's MRP.
     */
    public final void showItemControls() {
        try {
            totalQtyEdit.setVisibility(View.VISIBLE);
            pickQtyEdit.setVisibility(View.VISIBLE);
            mrpFacingEdit.setVisibility(View.VISIBLE);
            cmp1NameEdit.setVisibility(View.VISIBLE);
            cmp1MrpEdit.setVisibility(View.VISIBLE);
            cmp2NameEdit.setVisibility(View.VISIBLE);
            cmp2MrpEdit.setVisibility(View.VISIBLE);
            cmpOtherNameEdit.setVisibility(View.VISIBLE);
            cmpOtherMrpEdit.setVisibility(View.VISIBLE);
            oosButton.setVisibility(View.VISIBLE);
            unitButton.setVisibility(View.VISIBLE);
            unitText.setVisibility(View.VISIBLE);

            TextView textView = (TextView) rootView.findViewById(R.id.txtFacingOrMRP);
            textView.setText("MRP");
            textView = (TextView) rootView.findViewById(R.id.txtQty);
            textView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            ErrorLogger.e("visibleControlByItem", e, getClass().getSimpleName());
        }
    }

    /**
     * INVISIBLE keeps each hidden control's space in the layout; the shared label reads "Facing",
     * so mrpFacingEdit holds the category facing value rather than an MRP.
     */
    public final void showCategoryControls() {
        try {
            totalQtyEdit.setVisibility(View.INVISIBLE);
            pickQtyEdit.setVisibility(View.VISIBLE);
            mrpFacingEdit.setVisibility(View.VISIBLE);
            cmp1NameEdit.setVisibility(View.VISIBLE);
            cmp1MrpEdit.setVisibility(View.VISIBLE);
            cmp2NameEdit.setVisibility(View.VISIBLE);
            cmp2MrpEdit.setVisibility(View.VISIBLE);
            cmpOtherNameEdit.setVisibility(View.VISIBLE);
            cmpOtherMrpEdit.setVisibility(View.VISIBLE);

            oosButton.setVisibility(View.INVISIBLE);
            unitButton.setVisibility(View.INVISIBLE);

            TextView textView = (TextView) rootView.findViewById(R.id.txtFacingOrMRP);
            textView.setText("Facing");

            textView = (TextView) rootView.findViewById(R.id.txtQty);
            textView.setVisibility(View.INVISIBLE);

            unitText.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            ErrorLogger.e("visibleControlByCategory", e, getClass().getSimpleName());
        }
    }

    /**
     * Item values come from MerchandiseStockCheck.itemRows in mode 1 and from MerchandiseReplenish.itemRows in
     * mode 2. unitList is rebuilt before the fields are filled, so nextUnit cycles over the units
     * of the selected row.
     */
    public final void populateItemValues() {
        try {
            // Amounts are formatted to two decimals through AppUtils.formatDecimals, and names are
            // set as stored; a mode other than 1 or 2 fills nothing and leaves the layout's
            // defaults.
            if (mode == 1) {
                unitList = UomHelper.getUnits(getActivity(),MerchandiseStockCheck.itemRows.get(selectedIndex).getItemCode(), true);
                addDefaultUnits();

                // Shows the unit saved on the row, which nextUnit updates, rather than an entry of
                // unitList.
                unitText.setText(MerchandiseStockCheck.itemRows.get(selectedIndex).getUnit());

                if (selectedIndex == -1) return;

                totalQtyEdit.setText(AppUtils.formatDecimals(MerchandiseStockCheck.itemRows.get(selectedIndex).getTotalQty(), 2));
                mrpFacingEdit.setText(AppUtils.formatDecimals(MerchandiseStockCheck.itemRows.get(selectedIndex).getMrp(), 2));
                pickQtyEdit.setText(AppUtils.formatDecimals(MerchandiseStockCheck.itemRows.get(selectedIndex).getPickQty(), 2));

                cmp1NameEdit.setText(MerchandiseStockCheck.itemRows.get(selectedIndex).getCmp1Name());
                cmp1MrpEdit.setText(AppUtils.formatDecimals(MerchandiseStockCheck.itemRows.get(selectedIndex).getCmp1Mrp(), 2));

                cmp2NameEdit.setText(MerchandiseStockCheck.itemRows.get(selectedIndex).getCmp2Name());
                cmp2MrpEdit.setText(AppUtils.formatDecimals(MerchandiseStockCheck.itemRows.get(selectedIndex).getCmp2Mrp(), 2));

                cmpOtherNameEdit.setText(MerchandiseStockCheck.itemRows.get(selectedIndex).getCmpOtherName());
                cmpOtherMrpEdit.setText(AppUtils.formatDecimals(MerchandiseStockCheck.itemRows.get(selectedIndex).getCmpOtherMrp(), 2));
            } else if (mode == 2) {
                // Mirrors the mode 1 branch, reading from MerchandiseReplenish.itemRows.
                unitList = UomHelper.getUnits(getActivity(),MerchandiseReplenish.itemRows.get(selectedIndex).getItemCode(), true);
                addDefaultUnits();

                unitText.setText(MerchandiseReplenish.itemRows.get(selectedIndex).getUnit());

                if (selectedIndex == -1) return;

                totalQtyEdit.setText(AppUtils.formatDecimals(MerchandiseReplenish.itemRows.get(selectedIndex).getTotalQty(), 2));
                mrpFacingEdit.setText(AppUtils.formatDecimals(MerchandiseReplenish.itemRows.get(selectedIndex).getMrp(), 2));
                pickQtyEdit.setText(AppUtils.formatDecimals(MerchandiseReplenish.itemRows.get(selectedIndex).getPickQty(), 2));

                cmp1NameEdit.setText(MerchandiseReplenish.itemRows.get(selectedIndex).getCmp1Name());
                cmp1MrpEdit.setText(AppUtils.formatDecimals(MerchandiseReplenish.itemRows.get(selectedIndex).getCmp1Mrp(), 2));

                cmp2NameEdit.setText(MerchandiseReplenish.itemRows.get(selectedIndex).getCmp2Name());
                cmp2MrpEdit.setText(AppUtils.formatDecimals(MerchandiseReplenish.itemRows.get(selectedIndex).getCmp2Mrp(), 2));

                cmpOtherNameEdit.setText(MerchandiseReplenish.itemRows.get(selectedIndex).getCmpOtherName());
                cmpOtherMrpEdit.setText(AppUtils.formatDecimals(MerchandiseReplenish.itemRows.get(selectedIndex).getCmpOtherMrp(), 2));
            }
        } catch (Exception e) {
            ErrorLogger.e("getControlValuesByItem", e, getClass().getSimpleName());
        }
    }

    /**
     * Category values come from MerchandiseStockCheck.categoryRows in mode 1 and from
     * MerchandiseReplenish.categoryRows in mode 2. totalQtyEdit is not filled because category view hides
     * it.
     */
    public final void populateCategoryValues() {
        try {
            // With no selected row, every field keeps its layout default and no list is read.
            if (selectedIndex == -1) return;

            if (mode == 1) {
                // The category facing value goes into mrpFacingEdit, matching the "Facing" label
                // set by showCategoryControls.
                mrpFacingEdit.setText(AppUtils.formatDecimals(MerchandiseStockCheck.categoryRows.get(selectedIndex).getFacing(), 2));
                pickQtyEdit.setText(AppUtils.formatDecimals(MerchandiseStockCheck.categoryRows.get(selectedIndex).getPickQty(), 2));
                cmp1NameEdit.setText(MerchandiseStockCheck.categoryRows.get(selectedIndex).getCmp1Name());
                cmp1MrpEdit.setText(AppUtils.formatDecimals(MerchandiseStockCheck.categoryRows.get(selectedIndex).getCmp1Mrp(), 2));
                cmp2NameEdit.setText(MerchandiseStockCheck.categoryRows.get(selectedIndex).getCmp2Name());
                cmp2MrpEdit.setText(AppUtils.formatDecimals(MerchandiseStockCheck.categoryRows.get(selectedIndex).getCmp2Mrp(), 2));
                cmpOtherNameEdit.setText(MerchandiseStockCheck.categoryRows.get(selectedIndex).getCmpOtherName());
                cmpOtherMrpEdit.setText(AppUtils.formatDecimals(MerchandiseStockCheck.categoryRows.get(selectedIndex).getCmpOtherMrp(), 2));
            } else if (mode == 2) {
                mrpFacingEdit.setText(AppUtils.formatDecimals(MerchandiseReplenish.categoryRows.get(selectedIndex).getFacing(), 2));
                pickQtyEdit.setText(AppUtils.formatDecimals(MerchandiseReplenish.categoryRows.get(selectedIndex).getPickQty(), 2));
                cmp1NameEdit.setText(MerchandiseReplenish.categoryRows.get(selectedIndex).getCmp1Name());
                cmp1MrpEdit.setText(AppUtils.formatDecimals(MerchandiseReplenish.categoryRows.get(selectedIndex).getCmp1Mrp(), 2));
                cmp2NameEdit.setText(MerchandiseReplenish.categoryRows.get(selectedIndex).getCmp2Name());
                cmp2MrpEdit.setText(AppUtils.formatDecimals(MerchandiseReplenish.categoryRows.get(selectedIndex).getCmp2Mrp(), 2));
                cmpOtherNameEdit.setText(MerchandiseReplenish.categoryRows.get(selectedIndex).getCmpOtherName());
                cmpOtherMrpEdit.setText(AppUtils.formatDecimals(MerchandiseReplenish.categoryRows.get(selectedIndex).getCmpOtherMrp(), 2));
            }
        } catch (Exception e) {
            ErrorLogger.e("getControlValuesByCategory", e, getClass().getSimpleName());
        }
    }

    /**
     * Writes a value from the host keypad into the numeric field recorded by the last touch; if no
     * view in rootView has that id, nothing is changed.
     */
    public void setFieldText(String viewValue) {
        try {
            TextView v = (TextView)rootView.findViewById(focusedViewId);

            if (v != null) v.setText(viewValue);
        } catch (Exception e) {
            ErrorLogger.e("setValue", e, getClass().getSimpleName());
        }
    }

    @Override
    public void onClick(View view) {
        // Ids other than the two image buttons fall through and are ignored.
        switch (view.getId()) {
            case R.id.imageButtonOOS:
                applyOutOfStock();
                break;
            case R.id.imageButtonUNIT:
                nextUnit();
                break;
        }
    }

    /**
     * Marks the selected stock-check item as out of stock, keeps its current quantity and then
     * clears the quantity field.
     */
    public void applyOutOfStock() {
        try {
            if (selectedIndex == -1 || mode != 1) return; //Out of stock is applicable only for stock check

            // Stores MerchandiseStockDetailsMain.outOfStockCode on the row as a string.
            MerchandiseStockCheck.itemRows.get(selectedIndex).setOutOfStock(String.valueOf(MerchandiseStockDetailsMain.outOfStockCode));
            // The field text is parsed and saved before the field is set to "0"; swapping these
            // two steps would save zero, and the row's own total quantity is not touched here.
            MerchandiseStockCheck.itemRows.get(selectedIndex).setPreviousTotalQty(AppUtils.toDouble(totalQtyEdit.getText().toString()));
            totalQtyEdit.setText("0");
        } catch (Exception e) {
            ErrorLogger.e("btnOOS", e, "MerchandiseStockDetails");
        }
    }

    /**
     * Moves to the next unit in unitList and wraps to 0 at the end; with four units, presses from
     * index 0 go 1, 2, 3, 0, 1.
     */
    public void nextUnit() {
        try {
            if (unitList == null) return;

            // If unitIndex is already at or past the list size, it is not advanced, and the lookup
            // below throws into the catch.
            if (unitList.size() > unitIndex) {
                unitIndex += 1;
                if (unitList.size() == unitIndex)
                    unitIndex = 0;
            }

            // The chosen unit's label is shown in the view and also saved on the row of the list in use,
            // so the selection is kept after this fragment is gone.
            unitText.setText(unitList.get(unitIndex).getName());

            (mode == 2 ? MerchandiseReplenish.itemRows : MerchandiseStockCheck.itemRows).get(selectedIndex).setUnit(unitList.get(unitIndex).getName());
        } catch (Exception e) {
            // Errors, including a selectedIndex of -1 reaching the row lookup, are logged, and the
            // unit label may already show the new unit.
            ErrorLogger.e("btnUnit", e, "MerchandiseStockDetails");
        }
    }

}
