package com.evdenor.xnapppresales.scratchcard;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulth.R;

import app.util.ErrorLogger;

/**
 * Scratch card of an order that earned scratch card value. The next unused card of the
 * transaction type ("Intent_TransactionType" extra) is taken from RtScratchCard; without one the
 * screen closes with RESULT_CANCELED. Tapping the card reveals its value and marks the card
 * played (status 5 won, 4 no win); result keeps the outcome for the summary, and Done returns OK.
 */
public class ScratchCardGame extends XnappBaseActivity {

    public static final int STATUS_WON = 5;
    public static final int STATUS_NO_WIN = 4;

    // outcome of the last card played
    public static Result result = new Result(0, "");

    public int cardId = -1;
    public String cardValue = "";

    public static class Result {
        public int status;
        public String value;

        public Result(int status, String value) {
            this.status = status;
            this.value = value;
        }

        public int getStatus() {
            return status;
        }

        public String getValue() {
            return value;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scratch_card_game);
        result = new Result(0, "");
        try {
            int transactionType = getIntent().getIntExtra("Intent_TransactionType", 1);
            XnappPreSalesMain app = (XnappPreSalesMain) getApplicationContext();
            Cursor c = app.dbHelper.rawQuery("SELECT CardID, CardValue FROM RtScratchCard WHERE Status = 0"
                    + " AND TransactionType = ? ORDER BY CardID LIMIT 1", new String[]{String.valueOf(transactionType)});
            if (c != null) {
                if (c.moveToFirst()) {
                    cardId = c.getInt(c.getColumnIndex("CardID"));
                    cardValue = c.getString(c.getColumnIndex("CardValue"));
                }
                c.close();
            }
        } catch (Exception e) {
            ErrorLogger.logError("onCreate", e, getClass().getSimpleName());
        }
        if (cardId == -1) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        findViewById(R.id.tvScratchCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scratch();
            }
        });
        findViewById(R.id.btnScratchCardDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    public final void scratch() {
        if (result.getStatus() != 0) {
            return;
        }
        boolean won = cardValue != null && !cardValue.trim().equals("") && !cardValue.trim().equals("0");
        result = new Result(won ? STATUS_WON : STATUS_NO_WIN, won ? cardValue : "");
        try {
            XnappPreSalesMain app = (XnappPreSalesMain) getApplicationContext();
            app.dbHelper.execSQL("UPDATE RtScratchCard SET Status = ? WHERE CardID = ?", new Object[]{result.getStatus(), cardId});
        } catch (Exception e) {
            ErrorLogger.logError("scratch", e, getClass().getSimpleName());
        }
        TextView card = findViewById(R.id.tvScratchCard);
        card.setBackgroundColor(0xFFFFF59D);
        card.setText(won ? cardValue : getString(R.string.LblText_ScratchNoWin));
        findViewById(R.id.btnScratchCardDone).setEnabled(true);
    }
}
