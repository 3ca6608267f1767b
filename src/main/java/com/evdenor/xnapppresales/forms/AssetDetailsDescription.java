/*
 * Shows read-only details for one asset, looked up by id in the local database. onCreate reads the
 * id from the "ASSETID" extra and binds seven text views. loadAssetDetails then queries
 * AssetVerificationDao.getAssetDescription and copies the first row into the views. The done
 * action has no effect; onNavigateBack finishes the activity.
 */
package com.evdenor.xnapppresales.forms;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import app.data.AssetVerificationDao;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnappsales.ulth.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class AssetDetailsDescription extends XnappBaseActivity {

	public TextView tvAssetCode;
	public TextView tvBarcode;
	public TextView tvSerialNo;
	public TextView tvBrand;
	public TextView tvCapacity;
	public TextView tvSize;
	public TextView tvDeploymentDate;

	/**
	 * Set from the launch Intent in onCreate, defaulting to 0 when the extra is absent;
	 * loadAssetDetails reads it, so it must be set first.
	 */
	public int assetId;

	@Override
	public void onNavigateBack() {
		finish();
	}

	@Override
	public void onDoneSelected() {
	}

	public final void bindViews() {
		try {
			tvAssetCode       = (TextView) findViewById(R.id.txtAssestcode);
			tvBarcode         = (TextView) findViewById(R.id.txtBarcode);
			tvSerialNo        = (TextView) findViewById(R.id.txtSrNo);
			tvBrand           = (TextView) findViewById(R.id.txtBrand);
			tvCapacity        = (TextView) findViewById(R.id.txtCapacity);
			tvSize            = (TextView) findViewById(R.id.txtsize);
			tvDeploymentDate  = (TextView) findViewById(R.id.txtDeploymentDate);
		} catch (Exception ex) {
			ErrorLogger.logError("initialize", ex, this.getClass().getSimpleName());
		}
	}

	public final void loadAssetDetails() {
		try {
			AssetVerificationDao assetVerificationDao=new AssetVerificationDao(this);
			Cursor descriptionCursor=assetVerificationDao.getAssetDescription(assetId);
			 // A null cursor, or one with no rows, leaves every view with its layout text. A
			 // non-null cursor is closed whether or not a row was found.
			 if(descriptionCursor!=null)
			 {
				 if(descriptionCursor.moveToFirst()){
					tvAssetCode.setText(descriptionCursor.getString(descriptionCursor.getColumnIndex("AssetCode")));
					tvBarcode.setText(descriptionCursor.getString(descriptionCursor.getColumnIndex("EANNo")));
					tvSerialNo.setText(descriptionCursor.getString(descriptionCursor.getColumnIndex("SerialNo")));
					tvBrand.setText(descriptionCursor.getString(descriptionCursor.getColumnIndex("Branding")));
					tvCapacity.setText(descriptionCursor.getString(descriptionCursor.getColumnIndex("Capacity")));
					// The size view shows the AdditionalInfo column, and the deployment date view
					// shows MaintenanceExpiryDate formatted as day/month/year.
					tvSize.setText(descriptionCursor.getString(descriptionCursor.getColumnIndex("AdditionalInfo")));
					tvDeploymentDate.setText(AppUtils.formatDate(descriptionCursor.getString(descriptionCursor.getColumnIndex("MaintenanceExpiryDate")), new SimpleDateFormat("dd/MM/yyyy", new Locale("en"))));
				}
				descriptionCursor.close();
			 }
		} catch (Exception ex) {
			ErrorLogger.logError("setAssetDetails", ex, this.getClass().getSimpleName());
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
			setContentView(R.layout.assetdetails_description);
			setupActionBar(true, false, true, false, false,
					null,
					null, getString(R.string.TitleText_Asset));
			// getInt with a default returns 0 for a missing key. getExtras() itself must be
			// non-null, or the exception skips both view binding and loading.
			assetId = getIntent().getExtras().getInt("ASSETID",0);
			bindViews();
			loadAssetDetails();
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
