package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import app.data.CustomerInfo;
import app.reports.RouteNotebookFragment;
import app.util.AppUtils;

import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.startendday.RouteNoteBookTabV1;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The visited customer's contracts and the route notebook (issue 12, job 4). */
@RunWith(RobolectricTestRunner.class)
public class ContractsTest {

    XnappPreSalesMain app;

    @Before
    public void setUp() throws Exception {
        app = TestBackend.start();
        new CustomerInfo(app).setCustomerId(1001);
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void contractOfTheVisitedCustomer_showsDisplayLinesAndPeriodLinesInItsTabs() {
        Contracts screen = Robolectric.buildActivity(Contracts.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("CT1001", screen.getIntent().getStringExtra(Contracts.EXTRA_CONTRACT));
        assertEquals(2, ((ListView) screen.findViewById(R.id.listViewPrimaryContract)).getAdapter().getCount());
        assertEquals(1, ((ListView) screen.findViewById(R.id.listViewSecondaryContract)).getAdapter().getCount());
    }

    @Test
    public void routeNotebookNote_isKeptWhenTheTabIsLeft() {
        ActivityController<RouteNoteBookTabV1> controller = Robolectric.buildActivity(RouteNoteBookTabV1.class).setup();
        ShadowLooper.idleMainLooper();
        RouteNotebookFragment first = (RouteNotebookFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        first.messageEdit.setText("Call back after 4 pm");
        controller.pause();
        assertEquals("Call back after 4 pm", AppUtils.getPreference("Pref_Note_Book1", controller.get()));
    }
}
