package com.evdenor.xnapppresales.forms;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hosts the check list screen (CheckListMainV1) as its child; Done there ends the check list
 * with RESULT_OK.
 */
public class CheckList extends ActivityGroup {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLocalActivityManager().startActivity("CheckListMain",
                new Intent(this, CheckListMainV1.class)).getDecorView());
    }

    public void onCheckListDone() {
        setResult(RESULT_OK);
        finish();
    }
}
