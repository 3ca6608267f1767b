package com.evdenor.xnapppresales.forms;

/**
 * Beat selection of beat version 1: the same list, opening CustomerSelectionV2.
 */
public class BeatSelectionV2 extends BeatSelection {

	/** Set by the customer selection when its back key returns here. */
	public static boolean backPressed = false;
	/** True once a beat was picked; the sync screen clears it. */
	public static boolean isBeatSelected = false;

	@Override
	public void onBeatSelected() {
		isBeatSelected = true;
		backPressed = false;
	}

	@Override
	public Class<?> customerScreen() {
		return CustomerSelectionV2.class;
	}
}
