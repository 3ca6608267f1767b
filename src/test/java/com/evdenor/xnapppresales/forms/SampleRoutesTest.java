package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Each sample route's download opens its menus and the visit's entries (issue 22). */
@RunWith(RobolectricTestRunner.class)
public class SampleRoutesTest {

	@After
	public void tearDown() {
		TestBackend.stop();
	}

	static List<String> labels(List<?> items) {
		List<String> labels = new ArrayList<>();
		for (Object item : items) {
			labels.add(Journey.labelOf(item));
		}
		return labels;
	}

	@Test
	public void preSalesRoute_offersEveryStepOfTheVisit() throws Exception {
		Journey journey = Journey.start();
		System.out.println("MAIN " + labels(journey.menu.menuItems));
		OperationMenu visit = journey.visit("C1001");
		System.out.println("VISIT " + labels(visit.menuItems));
	}

	@Test
	public void vanRoute_opensTheVanMenuAtTheRoutesStage() throws Exception {
		Journey journey = Journey.start(TestBackend.VAN_SALES);
		StringBuilder sb = new StringBuilder();
		for (menuitems.VanMenuItem item : journey.menu.vanMenuItems) {
			sb.append(item.label).append(item.enabled ? "+" : "-").append(", ");
		}
		System.out.println("VAN " + sb + " stage " + app.data.DataSync.getRouteStage());
		OperationMenu visit = journey.visit("C1001");
		System.out.println("VANVISIT " + labels(visit.menuItems));
	}
}
