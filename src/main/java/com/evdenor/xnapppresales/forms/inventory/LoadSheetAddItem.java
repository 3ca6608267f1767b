/*
 * Shows the add-item layout under a toolbar with a Done item, and closes on back.
 */
package com.evdenor.xnapppresales.forms.inventory;

import android.os.Bundle;
import android.view.KeyEvent;

import app.util.AppUtils;

import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulth.R;

public class LoadSheetAddItem extends XnappBaseActivity {

    public LoadSheetAddItem() {
        super();
    }

    @Override
    public void onBackAction() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.load_sheet_additem);
        setupToolbar(true, true, true, false, false,
                new int[]{R.id.item_done},
                new int[]{},
                getString(R.string.TitleText_Load_Sheet_AddItem));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();

            // Only the hardware back key plays the exit animation, applied just after finish.
            // onBackAction finishes without it.
            AppUtils.applyExitAnimation(LoadSheetAddItem.this);

            return true;
        }
        return false;
    }
}
