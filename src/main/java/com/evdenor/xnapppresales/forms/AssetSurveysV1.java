package com.evdenor.xnapppresales.forms;

/**
 * Asset survey opened when the customer profile has an ASSET_SURVEY entry; the same screen as
 * AssetSurveys.
 */
public class AssetSurveysV1 extends AssetSurveys {
}
