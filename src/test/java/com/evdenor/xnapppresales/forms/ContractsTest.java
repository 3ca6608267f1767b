package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import app.reports.RouteNotebookFragment;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.forms.startendday.RouteNoteBookTabV1;
import com.evdenor.xnapppresales.forms.startendday.StartRound;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The visited customer's contracts, from the visit's merchandising menu (pre-sales route with menu variant 7),
 * and the route notebook, from the van's start of the round.
 */
@RunWith(RobolectricTestRunner.class)
public class ContractsTest {

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /** Taps the entry labelled label of the screen's menu list (lv_MainMenu). */
    static android.app.Activity tapEntry(android.app.Activity screen, int label) {
        ListView list = screen.findViewById(R.id.lv_MainMenu);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (screen.getString(label).equals(Journey.labelOf(list.getAdapter().getItem(i)))) {
                Journey.tapRow(list, i);
                return screen;
            }
        }
        throw new AssertionError("no entry " + screen.getString(label));
    }

    @Test
    public void contractOfTheVisitedCustomer_showsDisplayLinesAndPeriodLinesInItsTabs() throws Exception {
        OperationMenu visit = Journey.start("PreSales.Merch").visit("C1001");
        OrderTakingTest.logMark = ErrorLogger.getLogFile().length();
        // the entry also moves the visit's flow on (its next step starts as well)
        MerchandizeMenu merchandize = Journey.build(tapEntry(visit, R.string.MenuBtnText_Merchandize), MerchandizeMenu.class);
        Contracts screen = (Contracts) Journey.tap(merchandize, merchandize.getString(R.string.TitleText_Contracts));
        assertEquals("CT1001", screen.getIntent().getStringExtra(Contracts.EXTRA_CONTRACT));
        assertEquals(2, ((ListView) screen.findViewById(R.id.listViewPrimaryContract)).getAdapter().getCount());
        assertEquals(1, ((ListView) screen.findViewById(R.id.listViewSecondaryContract)).getAdapter().getCount());
        assertEquals("", OrderTakingTest.errorsLogged());
    }

    @Test
    public void routeNotebookNote_isKeptWhenTheTabIsLeft() throws Exception {
        Journey journey = Journey.start(TestBackend.VAN_SALES + ".Start");
        OrderTakingTest.logMark = ErrorLogger.getLogFile().length();
        StartRound start = (StartRound) journey.tapMainMenu(R.string.MenuBtnText_StartRound);
        Journey.tapRow((ListView) start.findViewById(R.id.lv_MenuList), 0);
        ActivityController<RouteNoteBookTabV1> notebook = Robolectric.buildActivity(RouteNoteBookTabV1.class,
                Journey.next(start, RouteNoteBookTabV1.class)).setup();
        Journey.idle();
        RouteNotebookFragment first = (RouteNotebookFragment) notebook.get().getSupportFragmentManager().getFragments().get(0);
        first.messageEdit.setText("Call back after 4 pm");
        notebook.pause();
        assertEquals("Call back after 4 pm", AppUtils.getPreference("Pref_Note_Book1", notebook.get()));
        assertEquals("", OrderTakingTest.errorsLogged());
    }
}
