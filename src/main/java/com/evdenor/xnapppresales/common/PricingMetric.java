/*
 * Lists four pricing metrics: Mrp, PkgMonth, PkgYear and Qty, with ordinals in that order.
 */
package com.evdenor.xnapppresales.common;

public enum PricingMetric {
	Mrp,
	PkgMonth,
	PkgYear,
	Qty
}
