/*
 * Displays one asset passed in as a Parcelable extra, lets the user edit a route remark, and then
 * stores a verification record for the asset. onCreate reads the asset under EXTRA_ASSET, binds
 * the views and copies the asset's fields into them; every later action reads that asset field.
 * The done callback and the done menu item both go through saveVerification, which writes one
 * "Asset" row and closes the screen. A second menu item starts AssetFaultMain for the same asset
 * id.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import app.data.AssetVerificationDao;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnappsales.ulth.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AssetDetails extends XnappBaseActivity {

	/**
	 * Key that callers use to put the asset Parcelable into the launching Intent; onCreate reads
	 * the asset back under the same key.
	 */
	public static String EXTRA_ASSET = "assetdetails";

	public TextView tvCode;
	public TextView tvType;
	public TextView tvSerialNo;
	public TextView tvModel;
	public TextView tvMake;
	public TextView tvIssueDate;
	public TextView tvValue;
	public TextView tvServiceDate;
	public TextView tvCapacity;
	public TextView tvWidth;
	public TextView tvHeight;
	public TextView tvDepth;
	public TextView tvBranding;
	public EditText routeRemarkEdit;

	public AssetMain.AssetsDetailsClass asset;

	@Override
	public void onNavigateBack() {
		finish();
	}

	@Override
	public void onDoneSelected() {
		saveVerification();
	}

	@Override
	public boolean handleMenuItem(MenuItem item) {
		// Returns true for handled ids and false for any other id, so other handlers can process
		// it. If a handler throws, the exception is logged and the item still counts as handled.
		try {
			switch (item.getItemId()) {
				case com.evdenor.xnappsales.ulth.R.id.item_done:
					saveVerification();
					return true;
				// Id 111 matches the extra item id passed to setupActionBar in onCreate next to
				// item_done.
				case 111:
					openFaultReport();
					return true;
				default:
					return false;
			}
		} catch (Exception ex) {
			ErrorLogger.logError("onOptionsItemSelected2", ex, this.getClass().getSimpleName());
		}
		return true;
	}

	public final void bindViews() {
		try {
			tvCode          = (TextView) findViewById(R.id.tVCode);
			tvType          = (TextView) findViewById(R.id.tVType);
			tvSerialNo      = (TextView) findViewById(R.id.tVSerialNo);
			tvModel         = (TextView) findViewById(R.id.tVModel);
			tvMake          = (TextView) findViewById(R.id.tVMake);
			tvIssueDate     = (TextView) findViewById(R.id.tVIssueDt);
			tvValue         = (TextView) findViewById(R.id.tVValue);
			tvServiceDate   = (TextView) findViewById(R.id.tVServiceDt);
			tvCapacity      = (TextView) findViewById(R.id.tVCapacity);
			tvWidth         = (TextView) findViewById(R.id.tVW);
			tvHeight        = (TextView) findViewById(R.id.tVH);
			tvDepth         = (TextView) findViewById(R.id.tVD);
			tvBranding      = (TextView) findViewById(R.id.tVBranding);
			routeRemarkEdit = (EditText) findViewById(R.id.etRouteRemark);
		} catch (Exception ex) {
			ErrorLogger.logError("initialize", ex, this.getClass().getSimpleName());
		}
	}

	public final void populateFields() {
		try {
			tvCode.setText(asset.getAssetCode());
			tvType.setText(String.valueOf(asset.getAssetType()));
			tvSerialNo.setText(asset.getSerialNo());
			tvModel.setText(String.valueOf(asset.getModel()));
			tvMake.setText(String.valueOf(asset.getMake()));
			// Both date fields are formatted with this day/month/year pattern under an English
			// locale.
			SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy", new Locale("en"));
			tvIssueDate.setText(AppUtils.formatDate(asset.getIssueDate(), inputFormat));
			tvValue.setText(String.valueOf(asset.getValue()));
			// A service date stored as the literal text "Null" is shown as empty; any other value
			// goes through the date formatter.
			if (!asset.getServiceDate().equals("Null")) {
				tvServiceDate.setText(AppUtils.formatDate(asset.getServiceDate(), inputFormat));
			} else {
				tvServiceDate.setText("");
			}
			tvCapacity.setText(String.valueOf(asset.getCapacity()));
			tvWidth.setText(String.valueOf(asset.getWidth()));
			tvHeight.setText(String.valueOf(asset.getHeight()));
			tvDepth.setText(String.valueOf(asset.getDepth()));
			tvBranding.setText(asset.getBranding());
			// The remark field starts from the asset's saved remark, so saving without edits
			// writes that same remark back.
			routeRemarkEdit.setText(asset.getRouteRemark());
		} catch (Exception ex) {
			ErrorLogger.logError("setAssetDetails", ex, this.getClass().getSimpleName());
		}
	}

	public void openFaultReport() {
		Intent intent = new Intent(this, AssetFaultMain.class);

		// Only the asset id is put on the Intent for AssetFaultMain.
		intent.putExtra(AssetFaultMain.EXTRA_ASSET_ID, asset.getAssetId());
		startActivity(intent);
	}

	public void saveVerification() {
		try {
			// The outer key names the row group and the inner map links each column name to its
			// text value; every value, numbers included, is turned into a string first.
			Map<String, Map<String, String>> valuesMap = new HashMap<String, Map<String, String>>();
			Map<String, String> rowValues = new HashMap<String, String>();
			rowValues.put("AssetID", String.valueOf(asset.getAssetId()));
			rowValues.put("CustomerID", String.valueOf(asset.getCustomerId()));
			rowValues.put("IsVerified", String.valueOf(asset.getIsVerified()));
			// Only the route remark comes from user input; the other three values are taken as
			// they arrived with the asset.
			rowValues.put("RouteRemark", routeRemarkEdit.getText().toString());
			valuesMap.put("Asset", rowValues);
			AssetVerificationDao assetVerificationDao = new AssetVerificationDao(this);
			assetVerificationDao.saveAssetVerification(valuesMap, 3);
			// finish runs only after the save call returns. If saving throws, the exception is
			// logged and the screen stays open with the entered remark.
			finish();
		} catch (Exception ex) {
			ErrorLogger.logError("updateAssetVerification", ex, this.getClass().getSimpleName());
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			if (AppUtils.shouldCloseActivity(this)) {
				finish();
				return;
			}

			setContentView(R.layout.assetdetails_layout);

			setupActionBar(true, false, true, false, false,
					new int[] { 111, R.id.item_done },
					null, getString(com.evdenor.xnappsales.ulth.R.string.TitleText_Asset));

			// If the Intent carries no extras, this line throws before bindViews and the screen
			// stays empty. If the asset is missing, the views still bind, but populateFields fails
			// on the first field and logs the exception.
			asset = (AssetMain.AssetsDetailsClass) getIntent().getExtras().getParcelable(EXTRA_ASSET);

			bindViews();
			populateFields();

		} catch (Exception ex) {
			ErrorLogger.logError("onCreate", ex, this.getClass().getSimpleName());
		}
	}

	@Override
	public void onDestroy() {
		AppUtils.onActivityDestroy(this, "AssetDetails - onDestroy");
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		AppUtils.onActivityResume(this);
	}
}
