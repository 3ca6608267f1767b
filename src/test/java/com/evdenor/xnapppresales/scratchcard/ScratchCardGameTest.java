package com.evdenor.xnapppresales.scratchcard;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.SampleDatabase;
import com.evdenor.xnappsales.ulth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

// Sample cards for orders: card 1 worth 25.00, card 2 no win.
@RunWith(RobolectricTestRunner.class)
public class ScratchCardGameTest {

    ScratchCardGame play(int transactionType) {
        ScratchCardGame game = Robolectric.buildActivity(ScratchCardGame.class,
                new Intent().putExtra("Intent_TransactionType", transactionType)).setup().get();
        if (!game.isFinishing()) {
            game.findViewById(R.id.tvScratchCard).performClick();
            game.findViewById(R.id.btnScratchCardDone).performClick();
        }
        return game;
    }

    @Test
    public void cardsPlayedInTurn_untilNoneIsLeft() throws Exception {
        XnappPreSalesMain app = SampleDatabase.open();

        ScratchCardGame game = play(1);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(game).getResultCode());
        assertEquals(5, ScratchCardGame.result.getStatus());
        assertEquals("25.00", ScratchCardGame.result.getValue());
        Cursor c = app.dbHelper.rawQuery("SELECT Status FROM RtScratchCard WHERE CardID = 1", null);
        c.moveToFirst();
        assertEquals(5, c.getInt(0));
        c.close();

        play(1);
        assertEquals(4, ScratchCardGame.result.getStatus());

        game = play(1);
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(game).getResultCode());
    }
}
