package com.evdenor.xnapppresales.forms.inventory;

/**
 * Load sheet screen opened after the load sheet download on batch-managed routes (batch count
 * above 0): the same load sheet, print and PDF as LoadSheet.
 */
public class LoadSheetBatch extends LoadSheet {
}
