/*
 * Runs an end-of-day settlement screen where entries are recorded against a collection amount in
 * two modes: detail type 1 with list type 24, the starting mode, and detail type 2 with list type
 * 20, switched from the footer menu. Stored rows are read once into settlementList, and
 * filteredList holds the same objects narrowed to the current detail type and backs the list view,
 * while a description spinner and an amount field form the editor. Adds, edits and deletes change
 * the in-memory lists and queue changes by EndDayId in insertedMap, updatedMap and deletedIds: ids
 * at or below the store's last id count as stored rows, and higher ids as new ones. Each list
 * refresh recomputes the balance, and the queued changes are written only when it is zero and the
 * collection amount is not. onCreate runs initViews, then loadSettlementData, then setListeners,
 * because loading uses the cursor and views set up first.
 */
package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.evdenor.xnappsales.ulth.R;

import app.util.AppUtils;
import app.util.ErrorLogger;

import app.data.CategoryQueries;
import data.ItemDbHelper;
import app.data.RouteInfo;
import data.SettlementStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.adapters.DebouncedItemClickListener;

/**
 * Screen state lives in public fields that the nested adapter, the listeners and the dialog
 * callback read and write directly.
 */
public class EndDaySettlement extends XnappBaseActivity {
    /**
     * Static totals shared by every instance of the class. collectionAmount comes from the store
     * in initViews, and balanceAmount is recomputed by updateBalance and tested against zero by
     * saveSettlement, submitEntry and clearEntry.
     */
    public static double collectionAmount;
    public static double incomeTotal;
    public static double expenseTotal;
    public static double balanceAmount;
    /**
     * Id and text of the spinner choice, set by the spinner's selection listener. A code of 0
     * means nothing is chosen, which submitEntry rejects, and toggleMode resets both.
     */
    public Integer selectedCode = 0;
    public String selectedDescription = "";
    public Button spinnerDescButton;
    /**
     * True in the detail-type-1 mode with list type 24 and false in the detail-type-2 mode with
     * list type 20. initViews and toggleMode keep listId and detailTypeCode in step with it.
     */
    public boolean isCashBalanceMode;
    public int listId;
    public int detailTypeCode;
    /**
     * Entries of both modes. updateBalance sums over this list, while filteredList holds the same
     * objects narrowed to detailTypeCode, so an edit made through one list shows in the other.
     */
    public static ArrayList<SettlementData> settlementList;
    public ListView settlementListView;
    public Cursor settlementCursor;
    public ArrayList<SettlementData> filteredList;
    public Spinner descSpinner;

    public TextView totalText;
    public TextView balanceText;

    public EditText amountEdit;
    public SettlementStore settlementStore;
    /**
     * Pending changes keyed by EndDayId and passed to SettlementStore.saveChanges: inserts for ids
     * above the store's last id, and updates and deletes for ids at or below it.
     */
    public HashMap<Integer, HashMap<String, String>> insertedMap;
    public HashMap<Integer, HashMap<String, String>> updatedMap;
    public ArrayList<Integer> deletedIds;
    /**
     * Last id handed out. It starts at the store's last EndDayId and is pre-incremented for each
     * added entry, so after a last stored id of 15 the first new entry gets 16.
     */
    public int nextId;
    /**
     * Index into filteredList, not settlementList, of the entry being edited. -1 means none, and
     * submitEntry then adds instead of updating.
     */
    public int selectedIndex;
    /**
     * Parallel to the spinner adapter's rows, so a spinner position also indexes the item holding
     * that row's id.
     */
    public ArrayList<SpinnerItem> spinnerItems;

    public class SpinnerItem {
        public String getDescription() {
            return Description;
        }

        public void setDescription(String description) {
            Description = description;
        }

        public Integer getId() {
            return Id;
        }

        public void setId(Integer id) {
            Id = id;
        }

        public Integer Id;
        public String Description;
    }

    /**
     * One settlement entry. EndDayId identifies it in the pending-change queues and when the same
     * entry is matched across the two lists.
     */
    public class SettlementData {

        public int getAmount() {
            return Amount;
        }

        public String getDescription() {
            return Description;
        }

        public int getDetailTypeCode() {
            return DetailTypeCode;
        }

        public int getEndDayId() {
            return EndDayId;
        }

        public int getListTypeCode() {
            return ListTypeCode;
        }

        public void setAmount(int amount) {
            Amount = amount;
        }

        public void setDescription(String description) {
            Description = description;
        }

        public void setDetailTypeCode(int detailTypeCode) {
            DetailTypeCode = detailTypeCode;
        }

        public void setEndDayId(int endDayId) {
            EndDayId = endDayId;
        }

        public void setListTypeCode(int listTypeCode) {
            ListTypeCode = listTypeCode;
        }

        public String Description;
        public int Amount;
        public int DetailTypeCode;
        public int ListTypeCode;
        public int EndDayId;
    }


    /**
     * Rebuilds the description spinner from the list items of the given list type. Each row is
     * added both to the adapter, as its Description, and to spinnerItems, with ListIDCode parsed
     * as an integer, so positions line up. A null cursor leaves the spinner with an empty adapter.
     * A failure, such as a non-numeric ListIDCode, is logged, and the new adapter is then not set.
     */
    public final void loadSpinner(int listTypeCode) {
        try {
            Spinner spinner = descSpinner;
            spinnerItems = new ArrayList<>();
            Cursor cur = CategoryQueries.getListItems(this, listTypeCode);

            new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
            ArrayAdapter<String> dataAdapter =
                    new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            if (cur != null) {
                if (cur.moveToFirst()) {

                    do {
                        SpinnerItem listItem = new SpinnerItem();
                        listItem.setId(Integer.valueOf(cur.getString(cur.getColumnIndex("ListIDCode"))));
                        listItem.setDescription(cur.getString(cur.getColumnIndex("Description")));

                        dataAdapter.add(cur.getString(cur
                                .getColumnIndex("Description")));
                        spinnerItems.add(listItem);
                    } while (cur.moveToNext());
                }
                cur.close();
            }

            spinner.setAdapter(dataAdapter);
            // Selection copies the chosen item's id and text into selectedCode and
            // selectedDescription, which submit, add and update read, and shows the text on
            // spinnerDescButton. A programmatic setSelection to a different position also fires
            // it, which is how loading an entry into the editor updates selectedCode.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent,
                                           android.view.View view, int position, long id) {

                    selectedCode = spinnerItems.get(descSpinner.getSelectedItemPosition()).getId();
                    selectedDescription = spinnerItems.get(descSpinner.getSelectedItemPosition()).getDescription();
                    if (spinnerItems.get(descSpinner
                            .getSelectedItemPosition()) != null) {
                        spinnerDescButton.setText(spinnerItems
                                .get(descSpinner
                                        .getSelectedItemPosition()).getDescription());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

        } catch (Exception ex) {
            ErrorLogger.logError("loadAdvanceSpinner2", ex, getClass().getSimpleName());
        }
    }

    /**
     * Reads every cursor row opened in initViews into settlementList and puts rows whose
     * DetailTypeCode matches the current mode into filteredList, then closes the cursor and
     * refreshes the view. Numeric columns are read as strings and parsed, so a non-numeric value
     * stops the load at that row and is logged.
     */
    public void loadSettlementData() {
        try {
            filteredList = new ArrayList<SettlementData>();
            settlementList = new ArrayList<SettlementData>();

            if (settlementCursor != null) {
                if (settlementCursor.moveToFirst()) {

                    do {
                        SettlementData set = new SettlementData();
                        String desc = settlementCursor.getString(settlementCursor.getColumnIndex("Description"));
                        int amt = settlementCursor.getInt(settlementCursor.getColumnIndex("Amount"));
                        set.setDescription(settlementCursor.getString(settlementCursor.getColumnIndex("Description")));
                        set.setAmount(Integer.valueOf(settlementCursor.getString(settlementCursor.getColumnIndex("Amount"))));
                        set.setDetailTypeCode(Integer.valueOf(settlementCursor.getString(settlementCursor.getColumnIndex("DetailTypeCode"))));
                        set.setListTypeCode(Integer.valueOf(settlementCursor.getString(settlementCursor.getColumnIndex("ListTypeCode"))));
                        set.setEndDayId(Integer.valueOf(settlementCursor.getString(settlementCursor.getColumnIndex("EndDayID"))));
                        if (Integer.valueOf(settlementCursor.getString(settlementCursor.getColumnIndex("DetailTypeCode"))) == detailTypeCode) {
                            filteredList.add(set);
                        }
                        settlementList.add(set);
                    } while (settlementCursor.moveToNext());
                }
                settlementCursor.close();
            }

            // Also recomputes the balance from the loaded entries, since refreshListView calls
            // updateBalance.
            refreshListView();

        } catch (Exception ex) {
            ErrorLogger.logError("loadSettlementData", ex, getClass().getSimpleName());
        }

    }

    /**
     * Queues a stored row's id for deletion. The shown caller passes only ids at or below the
     * store's last EndDayId, and the list is not checked for repeats.
     */
    public final void mapDeleteData(SettlementData set) {
        try {
            int id = set.getEndDayId();
            deletedIds.add(id);
        } catch (Exception ex) {
            ErrorLogger.logError("mapDeleteData", ex, getClass().getSimpleName());
        }
    }

    public final void mapInsertData(SettlementData set) {
        try {
            HashMap<String, String> settlement = new HashMap<>();

            settlement.put("Amount", String.valueOf(set.getAmount()));
            settlement.put("ListTypeCode", String.valueOf(set.getListTypeCode()));
            settlement.put("DetailTypeCode", String.valueOf(set.getDetailTypeCode()));

            // Keyed by the entry's own EndDayId, so editing a new entry replaces only its pending insert.
            insertedMap.put(set.getEndDayId(), settlement);
        } catch (Exception ex) {
            ErrorLogger.logError("mapInsertData", ex, getClass().getSimpleName());
        }
    }

    /**
     * Queues the new Amount and ListTypeCode for a stored row, replacing any earlier pending
     * update for the same id. DetailTypeCode is left out, and updateSettlementData never changes
     * it.
     */
    public final void mapUpdateData(SettlementData set) {
        try {
            HashMap<String, String> settlement = new HashMap<>();

            settlement.put("Amount", String.valueOf(set.getAmount()));
            settlement.put("ListTypeCode", String.valueOf(set.getListTypeCode()));

            int id = set.getEndDayId();

            updatedMap.put(id, settlement);
        } catch (Exception ex) {
            ErrorLogger.logError("mapUpdateData", ex, getClass().getSimpleName());
        }
    }

    /**
     * Builds an entry from the editor in the current mode and adds the same object to both lists.
     * The amount is parsed before nextId is incremented, so empty or non-numeric text such as
     * "12.5" throws, is logged, and uses up no id.
     */
    public final void addSettlementData() {
        try {
            SettlementData set = new SettlementData();
            set.setDescription(selectedDescription);
            set.setAmount(Integer.valueOf(amountEdit.getText().toString()));
            set.setDetailTypeCode(detailTypeCode);
            set.setListTypeCode(selectedCode);
            set.setEndDayId(++nextId);
            filteredList.add(set);
            settlementList.add(set);
            // only entries beyond the last stored id are queued for insert
            if (settlementStore.getLastEndDayId() < nextId) {
                mapInsertData(set);
            }
            refreshListView();

        } catch (Exception ex) {
            ErrorLogger.logError("addSettlementData", ex, getClass().getSimpleName());
        }
    }

    /**
     * Binds a new adapter over the filteredList reference itself, so in-place changes to that list
     * appear on the next refresh. It also recomputes the balance each time.
     */
    public final void refreshListView() {
        try {
            settlementListView.setAdapter(new SettlementListAdapter(this,
                    R.layout.end_day_settlement_listview, filteredList));
            updateBalance();
        } catch (Exception ex) {
            ErrorLogger.logError("setAdapter", ex, getClass().getSimpleName());
        }
    }

    /**
     * Renders each filtered entry as description and amount. A row click loads the entry into the
     * editor, and a long click asks to delete it.
     */
    public class SettlementListAdapter extends BaseAdapter {
        public ArrayList<SettlementData> items;
        public int layoutResource;

        public SettlementListAdapter(Context context, int resource,
                                     ArrayList<SettlementData> listdata) {
            try {
                items = listdata;
                this.layoutResource = resource;
            } catch (Exception ex) {
                ErrorLogger.logError("EndDaySettlementDataListViewAdapter", ex,
                        SettlementListAdapter.class.getSimpleName());
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            RowViewHolder holder = null;
            try {
                // Inflates the row and caches its views on first use. A recycled view reuses the
                // holder stored in its tag.
                if (view == null) {
                    holder = new RowViewHolder();
                    final LayoutInflater inflater = (LayoutInflater) EndDaySettlement.this
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater
                            .inflate(this.layoutResource, null, true);

                    holder.description = (TextView) view
                            .findViewById(R.id.tvDescription);

                    holder.amount = (TextView) view
                            .findViewById(R.id.tvAmount);

                    holder.rl = (LinearLayout) view
                            .findViewById(R.id.lstRow1);

                    view.setTag(holder);
                } else {
                    holder = (RowViewHolder) view.getTag();
                }
                if (holder != null) {
                    final SettlementData set = items.get(position);

                    // Listeners are attached again on every bind, so a recycled row acts on its
                    // current position. That position indexes filteredList, the same list object
                    // as items.
                    holder.rl.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            selectedIndex = position;
                            setSelectedSettlementData(filteredList.get(position));
                        }
                    });

                    holder.rl.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            selectedIndex = position;
                            confirmDelete();
                            // Returning false leaves the long click unconsumed.
                            return false;
                        }
                    });


                    holder.description.setText(String.valueOf(set.getDescription()));
                    holder.amount.setText(String.valueOf(set.getAmount()));
                }
            } catch (Exception ex) {
                ErrorLogger.logError("getView", ex,
                        SettlementListAdapter.class.getSimpleName());
            }
            return view;
        }
    }

    public class RowViewHolder {
        public TextView description;
        public TextView amount;
        public LinearLayout rl;
    }

    /**
     * Loads an entry into the editor: the amount goes into the text field, and the spinner
     * position is found by matching the description text in the adapter. Because matching is by
     * text, the first of any repeated descriptions wins. The resulting selection change then
     * updates selectedCode and selectedDescription through the spinner listener.
     */
    public final void setSelectedSettlementData(SettlementData selectedData) {
        try {
            amountEdit.setText(String.valueOf(selectedData.getAmount()));
            ArrayAdapter descAdapter = (ArrayAdapter) descSpinner.getAdapter();
            int spinnerPosition = descAdapter.getPosition(selectedData.getDescription());
            descSpinner.setSelection(spinnerPosition);
        } catch (Exception ex) {
            ErrorLogger.logError("setSelectedSetlementData", ex, getClass().getSimpleName());
        }
    }

    /**
     * Adds a debounced list item click that does the same as the adapter's row click, and a
     * long-click listener that consumes nothing.
     */
    public void setListeners() {
        try {
            settlementListView.setOnItemClickListener(new DebouncedItemClickListener() {
                @Override
                public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        selectedIndex = position;
                        setSelectedSettlementData(filteredList.get(position));
                    } catch (Exception ex) {
                        ErrorLogger.logError("setSettlementDataListener", ex, this.getClass().getSimpleName());
                    }

                }
            });

            settlementListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                    return false;
                }
            });
        } catch (Exception ex) {
            ErrorLogger.logError("setSettlementDataListener", ex, getClass().getSimpleName());
        }
    }

    /**
     * Writes the editor's amount, description and code into the selected filtered entry. It then
     * finds that entry in settlementList by EndDayId to choose a queue: stored ids go to
     * updatedMap, and new ids replace their pending insert.
     */
    public final void updateSettlementData() {

        try {
            // The amount is parsed first, so bad text throws before any field of the entry
            // changes.
            filteredList.get(selectedIndex).setAmount(Integer.valueOf(amountEdit.getText().toString()));
            filteredList.get(selectedIndex).setDescription(selectedDescription);
            filteredList.get(selectedIndex).setListTypeCode(selectedCode);

            for (int i = 0; i < settlementList.size(); i++) {
                SettlementData sdata = settlementList.get(i);
                if (sdata.getEndDayId() == filteredList.get(selectedIndex).getEndDayId()) {
                    // ids up to the last stored id belong to rows stored before this session
                    if (sdata.getEndDayId() <= settlementStore.getLastEndDayId()) {
                        mapUpdateData(sdata);
                    } else {
                        // A new entry's pending insert is rebuilt only if one exists for its id.
                        // The break right after remove ends the walk over the modified key set.
                        Iterator it = insertedMap.keySet().iterator();
                        while (it.hasNext()) {
                            Integer key = (Integer) it.next();
                            if (key.equals(sdata.getEndDayId())) {
                                insertedMap.remove(key);
                                mapInsertData(sdata);
                                break;
                            }
                        }
                    }
                    // Stops at the first entry with a matching EndDayId.
                    break;
                }
            }

            refreshListView();
        } catch (Exception ex) {
            ErrorLogger.logError("updateSettlementData", ex, getClass().getSimpleName());
        }

    }

    /**
     * Asks before deleting the entry at selectedIndex in filteredList. Only Yes acts, and No
     * closes the dialog with no change.
     */
    public final void confirmDelete() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.LblText_Delete))
                .setMessage(getString(R.string.Msg_DeleteConfirm))
                .setPositiveButton(getString(R.string.Msg_Yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                try {
                                    ErrorLogger.logInfo("Delete settlement data - Yes clicked", getClass().getSimpleName(), 3, "NAV");
                                    final Button b = ((AlertDialog) dialog)
                                            .getButton(AlertDialog.BUTTON_POSITIVE);
                                    // Disables Yes as soon as it is tapped, blocking a second tap
                                    // on it.
                                    b.setEnabled(false);

                                    if (selectedIndex != -1) {
                                        for (int i = 0; i < settlementList.size(); i++) {
                                            SettlementData sdata = settlementList.get(i);
                                            if (sdata.getEndDayId() == filteredList.get(selectedIndex).getEndDayId()) {
                                                // The break after this removal ends the loop, so the
                                                // shifted indices are never visited.
                                                settlementList.remove(i);
                                                // A stored row is queued for deletion. A row above
                                                // the last stored id was never stored, so only its
                                                // pending queue entries are dropped.
                                                if (sdata.getEndDayId() <= settlementStore.getLastEndDayId()) {
                                                    mapDeleteData(sdata);
                                                } else {

                                                    Iterator insertedKeys = insertedMap.keySet().iterator();
                                                    while (insertedKeys.hasNext()) {
                                                        Integer key = (Integer) insertedKeys.next();
                                                        if (key.equals(sdata.getEndDayId())) {
                                                            insertedKeys.remove();
                                                        }
                                                    }
                                                    Iterator updatedKeys = updatedMap.keySet().iterator();
                                                    while (updatedKeys.hasNext()) {
                                                        Integer key = (Integer) updatedKeys.next();
                                                        if (key.equals(sdata.getEndDayId())) {
                                                            updatedMap.remove(key);
                                                        }
                                                    }
                                                }

                                                break;

                                            }
                                        }

                                        // Removes by int index rather than by object, then clears
                                        // the selection so the next submit adds.
                                        filteredList.remove(selectedIndex);
                                        selectedIndex = -1;
                                        refreshListView();
                                    }
                                } catch (Exception ex) {
                                    ErrorLogger.logError("deleteSettlementData", ex, getClass().getSimpleName());
                                }

                            }
                        }).setNegativeButton(getString(R.string.Msg_No), null).show();

    }

    /**
     * Refills filteredList in place from settlementList with the entries of the current
     * detailTypeCode, in settlementList order. Clearing the list rather than replacing it keeps
     * every holder of the same reference in step.
     */
    public final void filterSettlementData() {
        try {

            filteredList.clear();
            SettlementData set = new SettlementData();
            for (int i = 0; i < settlementList.size(); i++) {
                set = settlementList.get(i);
                if (set.getDetailTypeCode() == detailTypeCode) {
                    filteredList.add(set);
                }
            }

            refreshListView();

        } catch (Exception ex) {
            ErrorLogger.logError("filterSettlementData", ex, getClass().getSimpleName());
        }
    }

    /**
     * Totals amounts over the entries of both modes, type 1 into incomeTotal and type 2 into
     * expenseTotal, ignoring other types. Balance is the collection minus (income minus expense):
     * a collection of 500 with 300 of type 1 and 100 of type 2 gives 500 - (300 - 100) = 300.
     * Saving needs this to reach 0.
     */
    public final void updateBalance() {
        try {
            incomeTotal = 0;
            expenseTotal = 0;
            for (int i = 0; i < settlementList.size(); i++) {
                SettlementData set = settlementList.get(i);
                if (set.getDetailTypeCode() == 1) {
                    incomeTotal += set.getAmount();
                } else if (set.getDetailTypeCode() == 2) {
                    expenseTotal += set.getAmount();
                }

            }

            balanceAmount = collectionAmount - (incomeTotal - expenseTotal);
            totalText.setText(String.valueOf(collectionAmount));
            balanceText.setText(String.valueOf(balanceAmount));
        } catch (Exception ex) {
            ErrorLogger.logError("getBalanceAmount", ex, getClass().getSimpleName());
        }
    }

    @Override
    public void onBackClicked() {
        finish();
    }

    @Override
    public void onNextClicked() {
        saveSettlement();
    }

    /**
     * Dispatches footer items to submit, clear, save and mode toggle, with ids 123 and 124 both
     * toggling. An unknown id returns false, and a handled id returns true even if its action
     * threw.
     */
    @Override
    public boolean onFooterItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.item_done: //submit
                    submitEntry();
                    break;
                case 101: //clear
                    clearEntry();
                    break;
                case R.id.item_next: //next
                    saveSettlement();
                    break;
                case 123:
                case 124:
                    toggleMode();
                    break;
                default:
                    return false;
            }
        } catch (Exception ex) {
            ErrorLogger.logError("onOptionsItemSelected2", ex, getClass().getSimpleName());
        }

        return true;
    }

    /**
     * Switches to the other mode, clearing the spinner choice, amount and selection, then reloads
     * the spinner for the new list type and refilters the list. Entering the detail-type-1 mode
     * hides item 124 and shows 123, and leaving it does the reverse, so after a toggle exactly one
     * of the two items shows.
     */
    public void toggleMode() {
        if (!isCashBalanceMode) {
            spinnerDescButton.setText("");
            selectedDescription = "";
            selectedCode = 0;
            listId = 24;
            detailTypeCode = 1;
            isCashBalanceMode = true;
            Toolbar toolbar = findViewById(R.id.toolbar_footer);
            toolbar.getMenu().findItem(124).setVisible(false);
            toolbar.getMenu().findItem(123).setVisible(true);
            modeTitleText.setText(R.string.TitleText_CashBalance);
        } else {
            spinnerDescButton.setText("");
            selectedDescription = "";
            selectedCode = 0;
            listId = 20;
            detailTypeCode = 2;
            isCashBalanceMode = false;

            Toolbar toolbar = findViewById(R.id.toolbar_footer);
            toolbar.getMenu().findItem(123).setVisible(false);
            toolbar.getMenu().findItem(124).setVisible(true);
            modeTitleText.setText(R.string.LblText_Expenses);
        }
        amountEdit.setText("");
        // Clearing selectedIndex keeps an index into the old filtered list from being used as one
        // into the new list.
        selectedIndex = -1;
        loadSpinner(listId);
        filterSettlementData();


    }

    public TextView modeTitleText;

    /**
     * Looks up views and reads the collection amount and last stored EndDayId from the store. It
     * starts in the detail-type-1 mode with its spinner, creates empty change queues, and opens
     * the cursor that loadSettlementData reads. When the route's income/expense setting is 0, both
     * toggle items are hidden, removing the footer's way to switch modes.
     */
    public void initViews() {
        try {
            settlementStore = new SettlementStore(this);
            totalText = findViewById(R.id.txt_Total);
            balanceText = findViewById(R.id.txt_Balance);
            descSpinner = findViewById(R.id.spinnerDesc);
            amountEdit = findViewById(R.id.etAmountData);
            settlementListView = findViewById(R.id.listView_SettlementData);
            spinnerDescButton = findViewById(R.id.btnSpinnerDesc);
            modeTitleText = findViewById(R.id.textView1);
            collectionAmount = settlementStore.getCollectionAmount();
            isCashBalanceMode = true;
            listId = 24;
            detailTypeCode = 1;
            loadSpinner(24);
            insertedMap = new HashMap<Integer, HashMap<String, String>>();
            updatedMap = new HashMap<Integer, HashMap<String, String>>();
            deletedIds = new ArrayList<Integer>();
            // nextId begins at the last stored id, the boundary that separates stored entries from
            // new ones.
            nextId = settlementStore.getLastEndDayId();
            selectedIndex = -1;
            settlementCursor = settlementStore.getSettlementCursor();
            filteredList = new ArrayList<SettlementData>();
            settlementList = new ArrayList<SettlementData>();
            if (RouteInfo.getIncomeExpenseSetting() == 0) {
                Toolbar toolbar = findViewById(R.id.toolbar_footer);
                toolbar.getMenu().findItem(123).setVisible(false);
                toolbar.getMenu().findItem(124).setVisible(false);
            }
        } catch (Exception ex) {
            ErrorLogger.logError("initialize", ex, getClass().getSimpleName());
        }
    }

    /**
     * Finishes at once, before any layout, when AppUtils.shouldFinish says so. The menu ids passed
     * to initToolbar are the ones onFooterItemSelected handles, and the three setup calls keep
     * their order because loading needs the views and cursor from initViews.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppUtils.shouldFinish(this)) {
            finish();
            return;
        }
        setContentView(R.layout.end_day_settlement);

        initToolbar(true, false, true, false, false, new int[]{R.id.item_done, 101, R.id.item_next, 123, 124}, null, getString(R.string.TitleText_CashBalance));

        initViews();
        loadSettlementData();
        setListeners();

    }

    @Override
    public void onDestroy() {
        AppUtils.onActivityDestroy(this, "EndDaySettlement - onDestroy");
        super.onDestroy();
    }

    /**
     * Opens the spinner's drop-down from the button that shows the chosen description.
     */
    public void spinnerDescClick(View sp) {
        descSpinner.performClick();
    }

    /**
     * Clears the editor and selection so the next submit adds. When the balance is already zero it
     * shows a failure message instead, in line with submitEntry, which refuses entries then.
     */
    public void clearEntry() {
        try {
            if (balanceAmount != 0) {
                selectedIndex = -1;
                amountEdit.setText("");
                // Position 0 selects the first spinner item rather than none, and this method does
                // not reset selectedCode to 0.
                descSpinner.setSelection(0);
            } else
                Toast.makeText(this, getString(R.string.Msg_Failed), Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            ErrorLogger.logError("btnAdd", ex, getClass().getSimpleName());
        }
    }

    /**
     * Writes the queued inserts, updates and deletes and closes the screen only when the balance
     * is zero and the collection is not. A non-zero balance keeps the screen open with a failure
     * message. A zero balance with no collection closes without saving; for example, a collection
     * of 0 with no entries gives a balance of 0 and just finishes.
     */
    public void saveSettlement() {
        try {
            if (balanceAmount == 0 && collectionAmount != 0) {
                settlementStore.saveChanges(insertedMap, updatedMap, deletedIds);
                new ItemDbHelper(this).refresh();
                Toast.makeText(this, getString(R.string.Msg_SavedSuccessfully), Toast.LENGTH_SHORT)
                        .show();
                EndDayMenu.isRunning = true;
                finish();
            } else if (balanceAmount != 0) {
                Toast.makeText(this, getString(R.string.Msg_Failed), Toast.LENGTH_SHORT).show();
            } else {
                finish();
            }
        } catch (Exception ex) {
            ErrorLogger.logError("btnDone", ex, getClass().getSimpleName());
        }
    }

    /**
     * Applies the editor. It refuses when the balance is already zero or the collection is zero,
     * then requires a chosen code and a non-empty amount. It updates the selected entry when
     * selectedIndex is set and adds a new one otherwise. Non-numeric amount text passes these
     * checks and fails later in the parse, where it is logged.
     */
    public void submitEntry() {
        try {
            if (balanceAmount == 0) {
                Toast.makeText(this, getString(R.string.Msg_Failed), Toast.LENGTH_SHORT).show();
            } else {
                if (collectionAmount != 0) {
                    if (selectedCode == 0 || amountEdit.getText().toString().equals("")) {
                        Toast.makeText(this, getString(R.string.Msg_Enter_data), Toast.LENGTH_SHORT).show();
                    } else if (selectedIndex != -1) {
                        updateSettlementData();
                    } else {
                        addSettlementData();
                    }

                } else {
                    Toast.makeText(this, getString(R.string.Msg_NoCollection), Toast.LENGTH_SHORT).show();
                }
            }

        } catch (Exception ex) {
            ErrorLogger.logError("btnUpdate", ex, getClass().getSimpleName());
        }
    }

}
