package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.data.CustomerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustPromotionListTest {

    static CustPromotionList open(String customerId) throws Exception {
        SampleDatabase.open();
        CustomerInfo.store.put("CustomerID", customerId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustPromotionList.class)
                .putExtra("TransactionType", 1).putExtra("ItemTransactionType", (byte) 1);
        return Robolectric.buildActivity(CustPromotionList.class, intent).setup().get();
    }

    @Test
    public void customerPromotionsAreListedForTheCalculationsAndNextAppliesThem() throws Exception {
        CustPromotionList screen = open("1001");
        assertEquals(2, CustPromotionList.promotionList.size());
        assertEquals(21, CustPromotionList.summaries.get(0).getPlanNumber());
        assertEquals(2, screen.listView.getAdapter().getCount());
        screen.onCustomMenuItemSelected(screen.footerToolbar.getMenu().findItem(com.evdenor.xnappsales.ulth.R.id.item_next));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void withoutPromotionsTheListIsSkipped() throws Exception {
        CustPromotionList screen = open("1002");
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(screen).getResultCode());
        assertEquals(true, screen.isFinishing());
    }
}
