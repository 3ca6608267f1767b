/*
 * Shows one customer's profile with credit, balances, divisions, enrollment status, photo and map,
 * and controls the step into a visit. onCreate reads the CustomerDetails extra, then loads
 * divisions with their credit data, header labels, profile text, the stored photo and the map, in
 * that order. Moving on goes through btnNext or the operation-menu item. These may capture a fix
 * via startGpsCapture, receive it in gpsHandler and check its distance from the stored location,
 * then call startNavigationMode, which ends in startOperationMenu and a visit record from
 * generateVisitKey. Customer values sit in static state on CustomerInfo, CustomerTaxInfo,
 * CreditControl and RouteInfo, and request codes 4, 6, 8 and 15 return through onActivityResult.
 */
package com.evdenor.xnapppresales.forms;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.adapters.DebouncedDialogClickListener;
import app.adapters.DebouncedViewClickListener;
import app.data.AppSettings;
import app.data.CategoryQueries;
import app.data.CreditControl;
import app.data.CustomerInfo;
import app.data.CustomerDetailsLoader;
import app.data.CustomerTaxInfo;
import app.data.FrequencyLookup;
import app.data.RouteInfo;
import app.data.RouteSession;
import app.data.SurveyDao;
import app.data.VisitKeyManager;
import app.data.VisitSession;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.GpsTracker;
import app.util.PermissionUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.startendday.OdometerActivity;
import com.evdenor.xnapppresales.map.StoreDataOverlay;
import com.evdenor.xnappsales.ulth.R;

import gps.GpsCaptureController;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import model.CustomerDetails;

public class CustomerProfile  extends XnappBaseActivity implements OnMapReadyCallback{
	/**
	 * Static, so it outlives this activity instance. True when the next GPS result should be saved
	 * as the customer's location rather than only compared with it; btnNext and the operation-menu
	 * item set it from whether coordinates already exist.
	 */
	public static boolean geocodeRequested = false;
	public TextView txtSalesMode, txtOutletSubtype, txtUbc, txtPoints, txtExpDate, txtOutletType, txtCreditLimit, txtCreditDays, txtPwd, txtFrequency, txtCustomerStatus, txtPerfectStatus, txtSpw, txtPerfectStore, txtAvgSales, txtSpwStatus, txtAreaType, txtCitadel, txtAddress4;
	public TextView txtOs, txtOsValue, txtHeader, txtDivision, txtLatLong;
	/**
	 * Cached label texts. loadCreditInformation and loadHeaderFooterData fill the credit ones, and
	 * setSPWAndPSStatus overwrites the two status ones only for status codes 0 to 3.
	 */
	public String  creditLimitText = "", creditDaysText = "",  salesModeText = "", perfectStatusText = "", spwStatusText = "";
	/**
	 * Divisions offered in the spinner after the division-code filter in loadDivisionDetails; list
	 * positions match divisionCodes and the spinner positions.
	 */
	public ArrayList<Integer> divisionIds = new ArrayList<Integer>();
	public ArrayList<String> divisionCodes = new ArrayList<String>();
	public LinearLayout linBodyProfile ;
	/**
	 * customerType and serviceStatus come from the CustomerDetails extra; loadMap later replaces
	 * serviceStatus with the map intent extra, which defaults to 0.
	 */
	public int customerId ,  customerType, serviceStatus;
	/**
	 * The customer's stored coordinates, copied from CustomerInfo. The checks below treat 0 as not
	 * geocoded, and gpsHandler refreshes both after a successful geocode.
	 */
	public double latitude, longitude;
	public Spinner spinnerDivision  ;
	public GpsTracker gpsTracker   ;
	public GestureDetector gestureDetector  ;
	public ImageView imgProfilePhoto;
	public XnappPreSalesMain appMain;
	public TextView txtAddress1, txtAddress2,  txtAddress3, txtContactName, txtContactNo, txtEmail, txtCustomerName, txtZipCode;
	/**
	 * Counts failed distance checks on this screen. At 3 or more, the next attempt opens
	 * DynamicPassword with request code 8 instead of capturing GPS again, and a successful result
	 * resets the count to 0.
	 */
	public int gpsMismatchCount = 0;
	/**
	 * validateLocation makes a GPS result be compared with the stored coordinates before
	 * continuing. backgroundGpsCapture records whether the last capture ran without the GPS popup,
	 * which lets a failed background capture proceed without an error dialog.
	 */
	public boolean validateLocation = false, backgroundGpsCapture = false;
	/**
	 * photoUpdateRequested marks a photo taken from the menu, so the camera result skips location
	 * validation. manualGeocode separates a user-started geocode from the automatic one when a
	 * failed capture is reported.
	 */
	public boolean photoUpdateRequested =false, manualGeocode=false  ;
	/**
	 * Every division row from the cursor, unfiltered. Used to find the configured division's id
	 * when the spinner lists the other divisions instead.
	 */
	public ArrayList<Integer> allDivisionIds = new ArrayList<Integer>();
	public ArrayList<String> allDivisionCodes = new ArrayList<String>();
	/**
	 * Set by initializeViews and cleared by showDivisionSelectionPrompt, so with several divisions
	 * the first Next press only shows the prompt and the second one continues.
	 */
	public boolean initialized= false;
	/**
	 * showGpsSettingsPrompt lets startGpsCapturing offer the location settings when GPS is off.
	 * autoGeocodeInProgress skips the photo step after an automatic geocode and is cleared in
	 * startNavigationMode.
	 */
	public boolean showGpsSettingsPrompt = false, autoGeocodeInProgress = false;
	public Menu optionsMenu;
	public CustomerDetails customerDetails;
	/**
	 * Assigned in onMapReady; loadMap uses it to add the marker and move the camera.
	 */
	public GoogleMap map;
	public SupportMapFragment mapFragment;

	/**
	 * Starts the camera for a new profile photo, written to a file named after the customer code
	 * with ".jpg" in the app's "Customer Profile" external files folder. The result comes back to
	 * onActivityResult with request code 6.
	 */
	public final void captureImage() {
		try {			
			// The old file is removed first, so a stale picture cannot be loaded after the camera
			// returns.
			deletePreviousPhoto();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);			
			File externalStorageDirectory =  getExternalFilesDir("/Customer Profile");		
            if (!externalStorageDirectory.exists()) {		        	
            	externalStorageDirectory.mkdirs();
            }
            File file = new File(externalStorageDirectory.getPath(), CustomerInfo.getCustomerCode()+".jpg"); ;
            file.exists();
            // Above API level 21 a FileProvider content URI is passed and read permission is
            // granted to the receiving camera app; older levels get a plain file URI.
            if (Build.VERSION.SDK_INT > 21) {
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.evdenor.xnappsales.ulth.provider",
                        file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }else{
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                 intent.putExtra("android.intent.extra.screenOrientation", Uri.fromFile(file));
            }

            startActivityForResult(intent,6);
            
        }catch(Exception e){
        	ErrorLogger.logError("captureImage", e, getClass().getName());
        }


	}

	/**
	 * Alerts the user when this customer has media to view. It matches the customer's media names
	 * from CategoryQueries against the stored media files, compared without extension, so a
	 * customer entry "promo" matches a file "promo.mp4".
	 */
	public final void checkMediaFile() {
		try {
			boolean fileFound = false;
			ArrayList<String> customerMediaFiles = CategoryQueries.getCustomerMediaFiles(this, CustomerInfo.getCustomerKey());
			ArrayList<String> allMediaFiles = CategoryQueries.getAllMediaFiles();
			// With either list empty, fileFound stays false and no alert appears.
			if(customerMediaFiles.size()>0 && allMediaFiles.size()>0){
				for (String customerMediaFileName : customerMediaFiles) {
					for (String physicalFileName : allMediaFiles) {
						// Cuts the name at its last dot, so "clip.v2.mp4" becomes "clip.v2".
						String fileName  = physicalFileName.substring(0, physicalFileName.lastIndexOf('.'));
						if(customerMediaFileName.equals(fileName)){
							fileFound = true;
							break;
						}
					}
					// Leaves the outer loop as well once a match is found; one match is enough to
					// raise the alert.
					if(fileFound){
						break;
					}
				}
			}
			// Media alert mode 1 shows a toast, and mode 2 asks in a dialog whose Yes opens
			// MediaMain; other modes show nothing.
			if(fileFound){
				if(AppSettings.getMediaAlertMode() == 1){
					showToast(getString(R.string.Msg_Media_Alert));
				}else if(AppSettings.getMediaAlertMode() == 2){
					new AlertDialog.Builder(CustomerProfile.this)
				    .setIcon(android.R.drawable.ic_dialog_alert)
				    .setTitle(getString(R.string.Msg_Prompt))
				    .setMessage(getString(R.string.Msg_Media_Alert))
				    .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
				        public void handleDialogClick(DialogInterface dialog, int which) {   
				        	startActivity(new Intent(CustomerProfile.this, MediaMain.class));
	        			}
				    })
				    .setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
				        public void handleDialogClick(DialogInterface dialog, int which) {	
	        				if(dialog != null){
	        					dialog.dismiss();
	        				} 
	        			}
				    }).show();
				}
			}
		} catch (Exception e) {
			ErrorLogger.logError("checkMediaFile", e, getClass().getSimpleName());
		}
	}

	/**
	 * Shows a birthday toast when the customer's formatted date of birth contains today's text
	 * from getTodayDateText; errors are only printed.
	 */
	public final void checkBirthday(){
		try {			
			CustomerDetailsLoader customerDetailsLoader = new CustomerDetailsLoader(this);
			String dateOfBirth = AppUtils.formatDate(customerDetailsLoader.getDateOfBirth());
			String today = getTodayDateText();
			// A substring test, so the birth year does not matter, provided AppUtils.formatDate
			// writes month and day in the same "MMM dd" shape and locale.
			if(dateOfBirth.contains(today)){
				showToast(getString(R.string.Msg_Customer_BDay)+" "+CustomerInfo.getCustomerName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes the customer's photo file (customer code plus ".jpg") if it exists, creating the
	 * folder first when it is missing.
	 */
	public final void deletePreviousPhoto() {
        File externalStorageDirectory = getExternalFilesDir("/Customer Profile");
         
        if (!externalStorageDirectory.exists()) {
	    	externalStorageDirectory.mkdir();
        }
		String filename = CustomerInfo.getCustomerCode() + ".jpg"; 
		File file = new File(externalStorageDirectory.getPath(),filename);
		if(file.exists()){
			file.delete();			
			ErrorLogger.logDebug("Already existing File Deleted "+file.getName(), getClass().getName());
		}		
	}

	/**
	 * Today as a three-letter month and two-digit day in the default locale; returns null only if
	 * formatting throws.
	 */
	public final String getTodayDateText() {
		String todaysDate = null;
		try {
			Calendar c = Calendar.getInstance();
	        SimpleDateFormat df = new SimpleDateFormat("MMM dd");
	        todaysDate = df.format(c.getTime());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return todaysDate;
	}
	
	/**
	 * Opens CustomerAddEdit for this customer. customerType -2 sends CustomerStatus 1, and -1 or
	 * any value of 0 and above sends 2. Other negative values, such as -3, send no CustomerStatus
	 * extra.
	 */
	public void openEditScreen(){
		try {
			Intent editIntent = new Intent(this, CustomerAddEdit.class);
			if(customerType != -1 && customerType < 0 ){
				if(customerType == -2){
					editIntent.putExtra("CustomerStatus", 1);
				}
			}else{
				editIntent.putExtra("CustomerStatus", 2);
			}
			editIntent.putExtra("CustomerId", customerId);
			startActivity(editIntent);
		} catch (Exception e) {				
			ErrorLogger.logError("editScreen",e, this.getClass().getSimpleName());
		}		
	}

	/**
	 * Returns the saved profile photo, decoded against the display size and rotated 90 degrees, or
	 * null when no photo file exists or decoding throws.
	 */
	public final Bitmap loadProfilePhoto() {
		Bitmap photo = null;				
		Drawable shownDrawable = null;
		try{			
			ImageView imgProfilePhoto = (ImageView)findViewById(R.id.imgProfilePhoto);
			shownDrawable = imgProfilePhoto.getDrawable();		
			// The bitmap currently in the ImageView is recycled before the replacement is decoded,
			// freeing its memory ahead of the new one.
			if (shownDrawable instanceof BitmapDrawable) 
			{
				((BitmapDrawable) shownDrawable).getBitmap().recycle();				
			}
			
			@SuppressWarnings("unused")
			FilenameFilter filter = new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.endsWith(".bmp") || name.endsWith(".png") || name.endsWith(".jpeg") || name.endsWith(".jpg");
				}
			};
			
			File externalStorageDirectory = getExternalFilesDir("/Customer Profile");		
            if (!externalStorageDirectory.exists()) {		        	
            	externalStorageDirectory.mkdirs();
            }
            File  photoFile 	= new File(externalStorageDirectory.getPath(), CustomerInfo.getCustomerCode()+".jpg");
            Display display = this.getWindowManager().getDefaultDisplay();
            if(photoFile.exists()){
            	photo =   AppUtils.decodeSampledBitmap(photoFile.toString(), display.getWidth(), display.getHeight());
        		photo = PermissionUtils.rotateBitmap(photo, 90f);
            }
	     } catch (Exception e) {		
	    	 ErrorLogger.logError("getImgCustProfile",e, this.getClass().getSimpleName());
	      }
	    return photo;
	    
	}
	
	/**
	 * Looks up the description for category type 3 with the given id. Returns "" when the cursor
	 * is null or empty or an error occurs, and loadProfile hides the storage-class row on "".
	 */
	public final String getStorageClassName(int storageClassId) {
		String storageClassDesc = "";
		try {			
			Cursor customerFilterCursor = CustomerInfo.getCategoryCursor(this, 3, storageClassId);
			if(customerFilterCursor != null){				
				if (customerFilterCursor.moveToFirst()) {
					storageClassDesc = customerFilterCursor.getString(customerFilterCursor.getColumnIndex("CategoryDescription"));
				}
				customerFilterCursor.close();
				customerFilterCursor = null;
			}			
		} catch (Exception e) {
			ErrorLogger.logError("getStorageClass", e, getClass().getSimpleName());
		}
		return storageClassDesc;
	}
	
	
	/**
	 * Binds the layout's views, wires the Next button, requests the map asynchronously and enters
	 * full screen. It also resets the app-wide fix and visit state and reads the CustomerDetails
	 * extra that the later loaders rely on.
	 */
	public final void initializeViews(){		
        try {
			initialized = true;
			txtHeader = (TextView) findViewById(R.id.textView1);
			txtHeader.setText(getString(R.string.LblText_Profile));
			txtOs =(TextView) findViewById(R.id.txt_os);
			txtOsValue =(TextView)  findViewById(R.id.txt_osValue);
			txtSalesMode =(TextView) findViewById(R.id.txt_SalesMode);
			txtOutletSubtype =(TextView) findViewById(R.id.txt_OutletSubtype);
			txtUbc =(TextView) findViewById(R.id.txt_UBC);
			txtPoints =(TextView) findViewById(R.id.txt_Points);
			txtExpDate =(TextView) findViewById(R.id.txt_ExpDate);
			txtOutletType =(TextView) findViewById(R.id.txt_OutletType);
			txtCreditLimit =(TextView) findViewById(R.id.txt_CrLimit);
			txtCreditDays =(TextView) findViewById(R.id.txt_CrDays);
			txtPwd =(TextView) findViewById(R.id.txt_Pwd);
			txtFrequency =(TextView) findViewById(R.id.txt_Freq);
			spinnerDivision = (Spinner) findViewById(R.id.spinnerDivision);
			txtCustomerStatus =(TextView) findViewById(R.id.txt_CustStatus);
			txtDivision =(TextView) findViewById(R.id.txtDivision);
			txtPerfectStatus =(TextView) findViewById(R.id.txt_PerfectStatus);
			txtSpw =(TextView) findViewById(R.id.txt_SPW);
			txtPerfectStore =(TextView) findViewById(R.id.txt_PerfectStore);
			txtAvgSales =(TextView) findViewById(R.id.txt_AvgSal);
            txtSpwStatus =(TextView) findViewById(R.id.txt_SPWStatus);
            txtAreaType =(TextView) findViewById(R.id.txtAreaType); 
            txtAddress4 =(TextView) findViewById(R.id.txtAddress4);
            txtCitadel = (TextView) findViewById(R.id.txtCitadel);
			// getMapAsync later calls onMapReady, which sets map and reruns loadMap.
			mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapCustomer);
			mapFragment.getMapAsync(this);


			Button buttonNext = (Button)findViewById(R.id.btnRightArrow);
			buttonNext.setOnClickListener(new DebouncedViewClickListener() {
				@Override
				public void handleClick(View v) {
					// In route session mode 8, Next only geocodes the customer. With no
					// coordinates it asks for confirmation first; otherwise it captures directly.
					// Other modes go through btnNext.
					if(RouteSession.getMode()==8){
						if(latitude==0 && longitude==0){
							new AlertDialog.Builder(CustomerProfile.this)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(getString(R.string.Msg_Prompt))
							.setMessage(getString(R.string.Msg_GeoCodedCapture))
							.setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
								@Override
								public void handleDialogClick(DialogInterface dialog, int which) {
									geocodeRequested=true;
									showGpsSettingsPrompt=true;
									startGpsCapture(true, "", false);
								}
							})
							.setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
								@Override
								public void handleDialogClick(DialogInterface dialog, int which) {
									if(dialog != null){
										dialog.dismiss();
									}
								}
							}).show();
						}else{
							geocodeRequested=true;
							showGpsSettingsPrompt=true;
							startGpsCapture(true, "", false);
						}

					}else{
						btnNext(v);
					}
					ErrorLogger.logEvent("Next - ButtonClick", getClass().getSimpleName(), Log.DEBUG, "NAV");
				}
			});
			linBodyProfile = (LinearLayout) findViewById(R.id.linBodyProfile);
			imgProfilePhoto = (ImageView) findViewById(R.id.imgProfilePhoto);
			txtLatLong = (TextView) findViewById(R.id.txt_LatLong);
			txtAddress1 = (TextView) findViewById(R.id.txt_Address1);
			txtAddress2 = (TextView) findViewById(R.id.txt_Address2);
			txtAddress3 = (TextView) findViewById(R.id.txt_Address3);
			txtContactName = (TextView) findViewById(R.id.txt_ContactName);
			txtContactNo = (TextView) findViewById(R.id.txt_ContactNo);
			txtEmail = (TextView) findViewById(R.id.txt_Email);
			txtCustomerName = (TextView) findViewById(R.id.txtCustName);
			txtZipCode = (TextView) findViewById(R.id.txt_zipCode);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			gestureDetector = new GestureDetector(this);
			checkBirthday();
			// Zeroes the last fix and visit state on the application object, so an earlier fix is
			// not used in distance checks or visit records for this customer.
			XnappPreSalesMain appRef = (XnappPreSalesMain)getApplicationContext();
			appRef.latitude = 0;
			appRef.longitude = 0;
			appRef.visitState = 0;
			// If the extra is absent, customerDetails stays null, and onCreate's catch stops the
			// remaining setup at customerDetails.getRouteId().
			customerDetails = (CustomerDetails) getIntent().getSerializableExtra("com.evdenor.xnapppresales.INTENT_DATA_CUSTOMERDETAILS");
		} catch(Exception e){
			ErrorLogger.logError("initialize", e, this.getClass().getSimpleName());
		} 
	}
	
	/**
	 * Loads credit data for a division into CreditControl's static state, then shows the limit,
	 * the oldest-invoice days and the status. Each caller passes a division id as the second int
	 * argument too: either the same selected id or the configured division's id from
	 * allDivisionIds.
	 */
	public final void loadCreditInformation(int divisionId, int divisionName){
		try {
			CreditControl creditControl = new CreditControl(this); 
			creditControl.loadCreditDetails(CustomerInfo.getCustomerId(),divisionId,  divisionName, (byte) CustomerInfo.getSalesMode());
			creditLimitText = Html.fromHtml(getString(R.string.LblText_CrLimit)+"<b>"+AppUtils.formatAmount(CreditControl.getCreditLimit())+"</b>").toString();
			creditDaysText  = Html.fromHtml(getString(R.string.LblText_CrDays)+"<b>"+String.valueOf(CreditControl.getOldestInvoiceDays())+"</b>").toString();
			String statusText ="";
			// Order of precedence: a credit block wins over the customer status. Status 0 is
			// inactive, 2 is disabled, and any other value is active.
			if(CreditControl.isBlocked() == 1){
				statusText  = Html.fromHtml(getString(R.string.LblText_CustomerStatus)+"<b>"+getString(R.string.LblText_Credit_Blocked)+"</b>").toString();					
			}else if (CustomerInfo.getCustomerStatus() == 0){
				statusText= Html.fromHtml(getString(R.string.LblText_CustomerStatus)+"<b>"+getString(R.string.LblText_Customer_Inactive)+"</b>").toString();
			}else if (CustomerInfo.getCustomerStatus() == 2 ){
				statusText = Html.fromHtml(getString(R.string.LblText_CustomerStatus)+"<b>"+getString(R.string.LblText_Customer_Disabled)+"</b>").toString();				
			}else{	
				statusText = Html.fromHtml(getString(R.string.LblText_CustomerStatus)+"<b>"+getString(R.string.LblText_Customer_Active)+"</b>").toString();
			}				
			txtCreditLimit.setText(creditLimitText);
			txtCreditDays.setText(creditDaysText);
			txtCustomerStatus.setText(statusText);
		} catch(Exception e){
			ErrorLogger.logError("loadCreditInformation", e, getClass().getSimpleName());
		}
	}
	
	/**
	 * Fills divisionIds and divisionCodes with the divisions this screen may offer, and
	 * allDivisionIds and allDivisionCodes with every row. Then it shows a spinner, a fixed label
	 * or nothing, and loads credit for the first or selected division.
	 */
	public final void loadDivisionDetails(){
		try {
			divisionIds.clear();
			divisionCodes.clear(); 
			allDivisionCodes.clear();
			allDivisionIds.clear();

			Cursor cursor = CategoryQueries.getDivisionCursor(this);

			if(cursor != null){
				if (cursor.moveToFirst()) {
					do {
						// Filter example with divisions A, B and C and configured code "b". An
						// empty setting keeps A, B and C. Division mode 1 keeps A and C, a
						// case-insensitive exclude. Any other mode keeps only B.
						if(AppSettings.getDivisionCode().trim().equals("")){
							divisionIds.add(cursor.getInt(cursor.getColumnIndex("DivisionID")));
							divisionCodes.add(cursor.getString(cursor.getColumnIndex("DivisionCode")));

						}else{
							if(CustomerInfo.getDivisionMode() == 1){

								if(!cursor.getString(cursor.getColumnIndex("DivisionCode")).trim().equalsIgnoreCase(AppSettings.getDivisionCode().trim())){
									divisionIds.add(cursor.getInt(cursor.getColumnIndex("DivisionID")));
									divisionCodes.add(cursor.getString(cursor.getColumnIndex("DivisionCode")));
								}
							}else{

								if(cursor.getString(cursor.getColumnIndex("DivisionCode")).trim().equalsIgnoreCase(AppSettings.getDivisionCode().trim())){
									divisionIds.add(cursor.getInt(cursor.getColumnIndex("DivisionID")));
									divisionCodes.add(cursor.getString(cursor.getColumnIndex("DivisionCode")));
								}
							}

						}
						allDivisionIds.add(cursor.getInt(cursor.getColumnIndex("DivisionID")));
						allDivisionCodes.add(cursor.getString(cursor.getColumnIndex("DivisionCode")));
					} while (cursor.moveToNext());
				}
				cursor.close();
				cursor = null;

				// No offered division hides both the spinner button and the label, and
				// loadCreditInformation is not called from here.
				if( divisionIds == null || divisionIds.size()==0 ){
					findViewById(R.id.btnSpinnerDivision).setVisibility(View.GONE); 
					txtDivision.setVisibility(View.INVISIBLE); 
				}else if(divisionIds.size() > 1){
					
					findViewById(R.id.linInfo1).setVisibility(View.VISIBLE);					
					findViewById(R.id.btnSpinnerDivision).setVisibility(View.VISIBLE);
					
					txtDivision.setVisibility(View.GONE); 
					// Credit for position 0 is shown at once; the listener below reloads it on
					// each selection.
					loadCreditInformation(this.divisionIds.get(0), this.divisionIds.get(0));
										
					ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
							android.R.layout.simple_spinner_item, divisionCodes);
					dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinnerDivision.setAdapter(dataAdapter);
					spinnerDivision.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
						public void onItemSelected(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							// In exclude mode the credit call pairs the chosen division with the
							// configured one, found by a case-insensitive search of
							// allDivisionCodes. With no match, credit is not reloaded and only the
							// button text changes.
							if(!AppSettings.getDivisionCode().trim().equals("") && CustomerInfo.getDivisionMode() == 1){
								for(int d=0; d<allDivisionCodes.size(); d++){
									if(allDivisionCodes.get(d).equalsIgnoreCase(AppSettings.getDivisionCode().trim())){
										loadCreditInformation(divisionIds.get(arg2), allDivisionIds.get(d));
										break;
									}
								}
							}else{
								loadCreditInformation(divisionIds.get(arg2), divisionIds.get(arg2));
							}
							Button spinnerBtn = (Button)findViewById(R.id.btnSpinnerDivision);
							spinnerBtn.setText(spinnerDivision.getItemAtPosition(arg2).toString());
						}
						public void onNothingSelected(AdapterView<?> arg0) {
						}				
					});

				}else if(divisionIds.size() > 0){				
					findViewById(R.id.btnSpinnerDivision).setVisibility(View.GONE);
					txtDivision.setVisibility(View.VISIBLE); 
					txtDivision.setText(divisionCodes.get(0)); 
					loadCreditInformation(this.divisionIds.get(0), this.divisionIds.get(0));
				}
			}
		} catch(Exception e){
			ErrorLogger.logError("loadDivisionDetails", e, this.getClass().getSimpleName());
		}
	}
	
	
	/**
	 * Reads the ids and type from customerDetails and points CustomerInfo at this customer. Then
	 * it fills the header, coordinates, category, tax, credit, frequency, status and balance
	 * labels. When online, the received details are also copied into CustomerInfo.
	 */
	public final void loadHeaderFooterData(){
		try {
			customerId = customerDetails.getCustomerId();
			CustomerInfo customerObj	=	new  CustomerInfo(this);
			customerObj.setCustomerId(customerId);
			customerType = customerDetails.getCustomerType();
			serviceStatus = customerDetails.getServiceStatus();
			txtHeader.setText(CustomerInfo.getCustomerName());
			
			latitude  = CustomerInfo.getLatitude(); 
			longitude = CustomerInfo.getLongitude(); 
			// balances[0] feeds the OS value label and balances[1] the OS label below.
			double balances[] = CategoryQueries.getBalances(this, CustomerInfo.getCustomerId());
			txtLatLong.setText(getString(R.string.LblText_Longitude)+": "+AppUtils.formatCoordinate(longitude, 20)+"   "+getString(R.string.LblText_Latitude)+": "+AppUtils.formatCoordinate(latitude, 20));			
			String outletSubtype    = Html.fromHtml(getString(R.string.LblText_CAT)+"<b>"+customerDetails.getCategory()+"</b>").toString();
			String ubc    = Html.fromHtml(getString(R.string.LblText_UBC)+"<b>"+CustomerTaxInfo.getUbc()+"</b>").toString();		
			String points    = Html.fromHtml(getString(R.string.LblText_POINTS)+"<b>"+CustomerTaxInfo.getPoints()+"</b>").toString();	
			String expDate    = Html.fromHtml(getString(R.string.LblText_ExpDate)+"<b>"+AppUtils.formatDate(CustomerTaxInfo.getExpiryDate())+"</b>").toString();		
			String outletType    = Html.fromHtml(getString(R.string.LblText_CLS)+"<b>"+customerDetails.getClassification()+"</b>").toString(); 
			// Reads the CreditControl values loaded through loadDivisionDetails, which onCreate
			// runs first.
			creditLimitText= Html.fromHtml(getString(R.string.LblText_CrLimit)+"<b>"+AppUtils.formatAmount(CreditControl.getCreditLimit())+"</b>").toString();	
			creditDaysText  = Html.fromHtml(getString(R.string.LblText_CrDays)+"<b>"+CreditControl.getOldestInvoiceDays()+"</b>").toString();	
			String pwd = Html.fromHtml(getString(R.string.LblText_PWD)+"<b>"+(CustomerInfo.getPasswordCount() > 0 ? getString(R.string.Msg_Yes) : getString(R.string.Msg_No))+"</b>").toString();			
			String frequency = Html.fromHtml(getString(R.string.LblText_Frq)+"<b>"+customerDetails.getFrequency()+"</b>").toString();
			// Sales mode 0 is cash and 1 is credit. With any other value, txtSalesMode keeps its
			// layout text.
			if (CustomerInfo.getSalesMode() == 0) {
				salesModeText =     Html.fromHtml(getString(R.string.LblText_SalesMode)+"<b>"+getString(R.string.LblText_Cash)+"</b>").toString();;
			} else if (CustomerInfo.getSalesMode() == 1) {
				salesModeText =     Html.fromHtml(getString(R.string.LblText_SalesMode)+"<b>"+getString(R.string.LblText_Credit)+"</b>").toString();;
			}
			// Customers with a type of 0 or above get the frequency name from FrequencyLookup
			// instead of the value in customerDetails.
			if(customerType  >= 0){		
				FrequencyLookup  frequencyState = new FrequencyLookup(this);
				frequency = Html.fromHtml(getString(R.string.LblText_Frq)+"<b>"+frequencyState.getFrequencyName(customerId)+"</b>").toString();
			}
			// getStatusText is called with type 3 for the perfect status and with type 4 for the
			// SPW status.
			perfectStatusText = Html.fromHtml(getString(R.string.LblText_Perfect_Status)+"<b>"+CategoryQueries.getStatusText(this, String.valueOf(CustomerInfo.getPerfectStatus()), 3)+"</b>").toString();
			String avgSales = Html.fromHtml(getString(R.string.LblText_AvgSales1)+"<b>"+AppUtils.formatAmount(CustomerTaxInfo.getAverageSales())+"</b>").toString();
			String spwStatus = Html.fromHtml(getString(R.string.LblText_SPWStatus)+"<b>"+CategoryQueries.getStatusText(this, String.valueOf(CustomerInfo.getSpwStatus()), 4)+"</b>").toString();
			String areaType = Html.fromHtml(getString(R.string.LblText_AreaType)+"<b>"+customerDetails.getAreaType()+"</b>").toString();
			txtOutletSubtype.setText(outletSubtype);
			txtUbc.setText(ubc);
			txtPoints.setText(points);
			txtExpDate.setText(expDate);
			txtOutletType.setText(outletType);
			txtCreditLimit.setText(creditLimitText);
			txtCreditDays.setText(creditDaysText); 			
			txtPwd.setText(pwd);
			txtFrequency.setText(frequency);
			if (CustomerInfo.getSalesMode() == 0 || CustomerInfo.getSalesMode() == 1) {
				txtSalesMode.setText(salesModeText);
			}
            txtPerfectStatus.setText(perfectStatusText);
			txtAvgSales.setText(avgSales);
			txtSpwStatus.setText(spwStatus);
			txtAreaType.setText(areaType); 
			txtOsValue .setText(Html.fromHtml(getString(R.string.LblText_OSVal) + "<b>" + AppUtils.formatAmount(balances[0]) + "</b>"));
			txtOs.setText(Html.fromHtml(getString(R.string.LblText_OS) + "<b>" + AppUtils.formatAmount(balances[1]) + "</b>"));

			// appMain.connected selects online data, and the received details then overwrite the
			// cached CustomerInfo fields.
			if(appMain.connected){
				saveCustomerDetails(customerDetails);
			}

		} catch (Exception e) {		
			ErrorLogger.logError("loadHeaderFooterData", e, this.getClass().getSimpleName());
		}
	}

  
	/**
	 * Hides the map fragment when either stored coordinate is 0; otherwise it shows the map, adds
	 * the store marker with icons chosen by serviceStatus and zooms to the customer at level 12.
	 * It runs from onCreate, onMapReady and gpsHandler, and map is set only once onMapReady has
	 * run.
	 */
	public final void loadMap(){
		try {
			ErrorLogger.logEvent("loadMap started", getClass().getSimpleName(), Log.VERBOSE, "NAV");
			// A missing extra gives 0, replacing the value loadHeaderFooterData took from
			// customerDetails.
			serviceStatus = getIntent().getIntExtra(CustomerProfileMapActivity.EXTRA_SERVICE_STATUS, 0);
			ErrorLogger.logEvent("loadMap - service status set: "+serviceStatus, getClass().getSimpleName(), Log.VERBOSE, "NAV");
            // Either coordinate at 0 hides the map, while the Next and navigate checks elsewhere
            // need both at 0.
            if(latitude==0 || longitude==0){
                if(mapFragment.getView()!=null){
                    mapFragment.getView().setVisibility(View.GONE);
                }
                return;
            }
			if(mapFragment.getView()!=null){
				mapFragment.getView().setVisibility(View.VISIBLE);
			}
			Drawable defaultMarker = this.getResources().getDrawable(R.drawable.map_store);
			int markerServiceStatus;
			markerServiceStatus = serviceStatus;


			// StoreDataOverlay receives the default store icon, the visited, unserviced and
			// not-visited icon variants, and the service status.
			StoreDataOverlay vendorLocationOverlay = new StoreDataOverlay(
					defaultMarker, R.drawable.map_sales_visited,R.drawable.map_store_unserviced, R.drawable.map_nosales_visited,
					markerServiceStatus, Boolean.TRUE, this, R.drawable.map_sales_notvisited,R.drawable.map_nosales_notvisited);

			vendorLocationOverlay.addAllMarkers(map);

			LatLng coord = new LatLng(latitude, longitude);

			map.animateCamera(CameraUpdateFactory.newLatLngZoom(coord, 12f));
		} catch (Exception e) {			
			ErrorLogger.logError("loadMap",e, this.getClass().getSimpleName());
		}
	}

	/**
	 * Fills the address and contact block from customerDetails when online, or from cached
	 * CustomerInfo otherwise. Then it hides empty fields and shows the optional storage class,
	 * fourth address line and citadel.
	 */
	public final void loadProfile() {
		try {
			linBodyProfile.setVisibility(View.VISIBLE);
			if(appMain.connected) {
				txtHeader.setText(customerDetails.getCustomerName());
				txtAddress1.setText(customerDetails.getAddress1());
				txtAddress2.setText(customerDetails.getAddress2());
				txtAddress3.setText(customerDetails.getAddress3());				
				txtContactName.setText(customerDetails.getContactName());
				txtContactNo.setText(customerDetails.getContactNo());
				txtEmail.setText(customerDetails.getEmail());
				txtCustomerName.setText(customerDetails.getCustomerName());
				txtZipCode.setText(customerDetails.getZipCode());
				txtLatLong.setText(getString(R.string.LblText_Longitude) + ": "+customerDetails.getLongitude()+"   " + getString(R.string.LblText_Latitude) +": "+customerDetails.getLatitude());
			}else{
				txtAddress1.setText(CustomerInfo.getAddress1());
				txtAddress2.setText(CustomerInfo.getAddress2());
				txtAddress3.setText(CustomerInfo.getAddress3());				
				txtContactName.setText(CustomerInfo.getContactName());
				txtContactNo.setText(CustomerInfo.getContactNo());
				txtEmail.setText(CustomerInfo.getEmail());
				txtCustomerName.setText(CustomerInfo.getCustomerName());
				txtZipCode.setText(CustomerInfo.getZipCode());
			}


			// Empty fields are hidden, and nothing here makes them visible again, so a field
			// hidden once stays hidden for this activity instance.
			if(txtAddress1.getText().equals("")){
				txtAddress1.setVisibility(View.GONE);
			}
			if(txtAddress2.getText().equals("")){
				txtAddress2.setVisibility(View.GONE);
			}
			if(txtAddress3.getText().equals("")){
				txtAddress3.setVisibility(View.GONE);
			}			
			if(txtEmail.getText().equals("")){
				txtEmail.setVisibility(View.GONE);
			}
			if(txtContactName.getText().equals("")){
				txtContactName.setVisibility(View.GONE);
			}
			if(txtContactNo.getText().equals("")){
				txtContactNo.setVisibility(View.GONE);
			}
			if(txtZipCode.getText().equals("")){
				txtZipCode.setVisibility(View.GONE);
			}
			String storageClassDesc = getStorageClassName(CustomerInfo.getCategoryId());

			if(storageClassDesc.length() != 0){
				findViewById(R.id.linInfo11).setVisibility(View.VISIBLE);
				findViewById(R.id.linBorder10).setVisibility(View.VISIBLE);
				TextView txtStorageClass = (TextView) findViewById(R.id.txt_StorageClass);
				String StorageClass = Html.fromHtml(getString(R.string.LblText_StorageClass)+"<b>"+storageClassDesc+"</b>").toString();
				txtStorageClass.setText(StorageClass);
			}
			// These two come from customerDetails in both modes; null or empty hides the view.
			if(customerDetails.getAddress4() != null && customerDetails.getAddress4().length() > 0){
				txtAddress4.setText(customerDetails.getAddress4());
			}else{
				txtAddress4.setVisibility(View.GONE);
			}					
			if(customerDetails.getCitadel() != null && customerDetails.getCitadel().length() > 0){
				txtCitadel.setText(customerDetails.getCitadel());
			}else{
				txtCitadel.setVisibility(View.GONE);
			}
		} catch (Exception e) {		
			ErrorLogger.logError("loadProfile", e, this.getClass().getSimpleName());
		}
	}
	
	/**
	 * Copies the name, area type, contact, address, zip, subtype, outlet type and territory into
	 * CustomerInfo; coordinates and ids are left unchanged.
	 */
	public final void saveCustomerDetails(CustomerDetails  custObj){
		CustomerInfo.setCustomerName(custObj.getCustomerName());
		CustomerInfo.setAreaType(custObj.getAreaType());
		CustomerInfo.setEmail(custObj.getEmail());
		CustomerInfo.setContactName(custObj.getContactName());
		CustomerInfo.setContactNo(custObj.getContactNo());

		CustomerInfo.setAddress1(custObj.getAddress1());
		CustomerInfo.setAddress2(custObj.getAddress2());
		CustomerInfo.setAddress3(custObj.getAddress3());
		CustomerInfo.setZipCode(custObj.getZipCode());
		CustomerInfo.setSubType(custObj.getSubType());
		CustomerInfo.setOutletType(custObj.getOutletType());
		CustomerInfo.setTerritory(custObj.getTerritory());
	}

	/**
	 * Shows the perfect-store and SPW enrollment texts: 0 not enrolled, 1 enrolled, 2 approved, 3
	 * rejected. Another code leaves the previous text, which for the perfect store is the one
	 * built in loadHeaderFooterData. It runs from onResume, so returning from the enrollment
	 * screens refreshes both.
	 */
	public final void setSPWAndPSStatus(){
		try {

			String PSStatus="";

			if(CustomerTaxInfo.getPerfectStoreStatus()==0){
				PSStatus =     Html.fromHtml(getString(R.string.TitleText_PerfectStore1)+"<b>"+getString(R.string.Txt_NOT_ENROLLED)+"</b>").toString();
				perfectStatusText=PSStatus;
			}else if(CustomerTaxInfo.getPerfectStoreStatus()==1){
				PSStatus =     Html.fromHtml(getString(R.string.TitleText_PerfectStore1)+"<b>"+getString(R.string.Txt_ENROLLED)+"</b>").toString();
				perfectStatusText=PSStatus;
			}else if(CustomerTaxInfo.getPerfectStoreStatus()==2){
				PSStatus =     Html.fromHtml(getString(R.string.TitleText_PerfectStore1)+"<b>"+getString(R.string.Txt_APPROVED)+"</b>").toString();
				perfectStatusText=PSStatus;
			}else if(CustomerTaxInfo.getPerfectStoreStatus()==3){
				PSStatus =     Html.fromHtml(getString(R.string.TitleText_PerfectStore1)+"<b>"+getString(R.string.Txt_REJECTED)+"</b>").toString();
				perfectStatusText=PSStatus;
			}


			String SPWStatus="";

			if(CustomerTaxInfo.getSpwStatus()==0){
				SPWStatus =     Html.fromHtml(getString(R.string.LblText_SPW)+"<b>"+getString(R.string.Txt_NOT_ENROLLED)+"</b>").toString();
				spwStatusText=SPWStatus;
			}else if(CustomerTaxInfo.getSpwStatus()==1){
				SPWStatus =     Html.fromHtml(getString(R.string.LblText_SPW)+"<b>"+getString(R.string.Txt_ENROLLED)+"</b>").toString();
				spwStatusText=SPWStatus;
			}else if(CustomerTaxInfo.getSpwStatus()==2){
				SPWStatus =     Html.fromHtml(getString(R.string.LblText_SPW)+"<b>"+getString(R.string.Txt_APPROVED)+"</b>").toString();
				spwStatusText=SPWStatus;
			}else if(CustomerTaxInfo.getSpwStatus()==3){
				SPWStatus =     Html.fromHtml(getString(R.string.LblText_SPW)+"<b>"+getString(R.string.Txt_REJECTED)+"</b>").toString();
				spwStatusText=SPWStatus;
			}
			
			findViewById(R.id.linBorder8).setVisibility(View.VISIBLE);	
			findViewById(R.id.linInfo10).setVisibility(View.VISIBLE);

			txtPerfectStore.setVisibility(View.VISIBLE);


			txtPerfectStore.setText(  perfectStatusText);


			txtSpw.setVisibility(View.VISIBLE);


			txtSpw.setText(spwStatusText);


		} catch (Exception e) {			
			ErrorLogger.logError("setSPWAndPSStatus",e, this.getClass().getSimpleName());
		}
	}

	
	/**
	 * The super call dispatches the event to the views first. The gesture detector then sees the
	 * same event, and its result is what this method returns.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			ErrorLogger.logError("dispatchTouchEvent", e, getClass().getSimpleName());
		}
		return gestureDetector.onTouchEvent(ev);
	}	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 8 is DynamicPassword after repeated mismatches. Success clears the count and
		// continues without another GPS check.
		if(requestCode == 8 && resultCode == RESULT_OK){
			gpsMismatchCount = 0;
			startNavigationMode("");
		}else if( requestCode == 4 ){
			if(resultCode == RESULT_OK) {
				startOperationMenu("");
			}
		}else if( requestCode == 6 ){
			if (resultCode == RESULT_OK) {
				try {					
					AppUtils.applyLanguage(this);
					Bitmap photo = loadProfilePhoto();
					if(photo != null)
						imgProfilePhoto.setImageBitmap(photo);	
					// A photo taken in the visit flow rather than from the menu turns on the
					// distance check under GPS capture mode 1, so the visit continues only after
					// the photo.
					if(!photoUpdateRequested && RouteInfo.getGpsCaptureMode()==1)
						validateLocation = true;
					if(validateLocation){
						float[] results = new float[3];
						Location.distanceBetween(appMain.latitude, appMain.longitude, latitude, longitude, results);
						// Distance example: with a mismatch limit of 50 m, a fix 30 m away
						// continues, while 80 m shows the mismatch dialog and adds 1 to
						// gpsMismatchCount. A distance of exactly 0 also continues.
						if(results[0] == 0 || !(results[0] > AppSettings.getGpsMismatchMeters())){
							startNavigationMode("");								
						}else{	
							showGpsFailedMessage(getString(R.string.LblText_GpsMismatch));	
							gpsMismatchCount++;
						}	
					}
					photoUpdateRequested = false;
				} catch (Exception e) {
					ErrorLogger.logError("onActivityResult", e, getClass().getSimpleName());
				}				
			}
		}else if(requestCode ==15  && resultCode == RESULT_OK) {
			startOperationMenu("");
		}
	}
	
	public void onBtnOneTouch(View v) {
		openOptionsMenu();
	}

	/**
	 * Reapplies the app language after a configuration change, then closes and clears the options
	 * menu so onPrepareOptionsMenu rebuilds its labels.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
		AppUtils.applyLanguage(this);
		if(optionsMenu!= null){
			optionsMenu.close();
			optionsMenu.clear();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested before super.onCreate and setContentView, because
		// window features must be set before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		try {			
			appMain = (XnappPreSalesMain)getApplicationContext();		
			// An expired session closes the screen before any view or data is loaded.
			if(AppUtils.isSessionExpired(this)){
				finish();
				return;
			}
			String[] permission = {Manifest.permission.CAMERA};
			
			// Asks for the camera with request code 0. onRequestPermissionsResult acts only on
			// code 1, so the answer to this request is not handled here.
			PermissionUtils.requestPermission(this,  permission, 0);
			
            setContentView(R.layout.cutomer_profile_layout);			
			initializeViews();
			
			AppSettings appSettingsObj		= new AppSettings();
			// Marks this customer as active in AppSettings and RouteInfo using the route id from
			// customerDetails; the back key resets both to -1.
			appSettingsObj.setActiveCustomerId(this, customerDetails.getRouteId());
			RouteInfo routeInfoObj		=	new RouteInfo();
			routeInfoObj.setActiveRouteCustomerId(this, customerDetails.getRouteId());
			
			// Order matters. Divisions load the CreditControl data that loadHeaderFooterData
			// displays, and loadMap uses the coordinates loadHeaderFooterData copies from
			// CustomerInfo.
			loadDivisionDetails();
			loadHeaderFooterData();
			loadProfile();		
			imgProfilePhoto.setAdjustViewBounds(true);			
			Bitmap photo = loadProfilePhoto();
			if(photo != null)
				imgProfilePhoto.setImageBitmap(photo);
			loadMap();
			checkMediaFile();
			
			// Outside route mode 8, a '0' at position 4 of configFlags skips the profile and
			// proceeds as if Next had been pressed.
			if(RouteSession.getMode()!=8 && (AppConfig.configFlags.charAt(4) == '0')){
				btnNext(null);
			}

			ErrorLogger.logEvent("onCreate", getClass().getSimpleName(), Log.VERBOSE, "NAV");
			
		} catch (Exception e) {			
			ErrorLogger.logError("onCreate", e, this.getClass().getSimpleName());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Kept so that onConfigurationChanged can close and clear it.
		optionsMenu = menu;
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.optionsmenu, menu);
		return true;
	}
	
	@Override
	public void onDestroy(){
		AppUtils.logLifecycle(this,"CustomerProfile - onDestroy");
		super.onDestroy(); 	
		
		try {
			if(gpsTracker!=null) {
				gpsTracker.stopTracking();
				gpsTracker = null;
			}
		} catch (Exception e) {
			ErrorLogger.logError("onDestroy", e, this.getClass().getSimpleName());
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * A horizontal fling needs at least 120 px across, under 250 px vertical drift and at least
	 * 200 px/s horizontal speed. Example: from x 500 to x 300 with 40 px drift at -900 px/s is a
	 * left swipe and calls btnNext; the reverse finishes the screen. A qualifying vertical fling
	 * is consumed with no action.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		try {
			final int SWIPE_MIN_DISTANCE = 120;
			final int SWIPE_MAX_OFF_PATH = 250;
			final int SWIPE_THRESHOLD_VELOCITY = 200;

			float absDeltaY = Math.abs(e1.getY() - e2.getY());
			
			if (absDeltaY < SWIPE_MAX_OFF_PATH && Math.abs(velocityX) >= SWIPE_THRESHOLD_VELOCITY
					&& Math.abs(e1.getX() - e2.getX()) >= SWIPE_MIN_DISTANCE) {
			   if(e1.getX() - e2.getX() > 0){ // Next Swipe
				   Log.i("Next Swipe", "Left Swipe custprofile");
					btnNext(null);
			   }else{ // Previous Swipe
				   Log.i("Prev Swipe", "Right Swipe custprofile");
				   finish(); 
			   }		     
		       return true; 
		    }else if (Math.abs(e1.getX() - e2.getX()) < SWIPE_MAX_OFF_PATH 
		    		&& Math.abs(velocityY) >= SWIPE_THRESHOLD_VELOCITY 
		    		&& Math.abs(e1.getY() - e2.getY()) >= SWIPE_MIN_DISTANCE) {
		        return true; 
		    }
		} catch (Exception e) {			
			ErrorLogger.logError("onFling", e, this.getClass().getSimpleName());
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, with repeat count 0, is handled: it resets the active
		// customer in AppSettings and RouteInfo to -1 and closes. Other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {			
			ErrorLogger.logEvent("KEYCODE_BACK", getClass().getSimpleName(), Log.VERBOSE, "NAV");
			AppSettings appSettingsObj		= new AppSettings();
			appSettingsObj.setActiveCustomerId(this, -1);
			RouteInfo routeInfoObj		=	new RouteInfo();
			routeInfoObj.setActiveRouteCustomerId(this, -1);
			finish(); 
			return true;
		}else {
			return false;
		}
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * Stores the map and makes a tap open CustomerProfileMapActivity with the cached coordinates
	 * and service status. Then it runs loadMap now that map is available.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				try {
					ErrorLogger.logEvent("onTouchEvent -calling CustomerProfileMapActivity", getClass().getSimpleName(), Log.VERBOSE, "NAV");

					Intent customerMap = new Intent(CustomerProfile.this, CustomerProfileMapActivity.class);
					customerMap.putExtra(CustomerProfileMapActivity.EXTRA_LATITUDE, CustomerInfo.getLatitude());
					customerMap.putExtra(CustomerProfileMapActivity.EXTRA_LONGITUDE, CustomerInfo.getLongitude());
					customerMap.putExtra(CustomerProfileMapActivity.EXTRA_SERVICE_STATUS, serviceStatus);
					ErrorLogger.logEvent("onTouchEvent - intent extra set", getClass().getSimpleName(), Log.VERBOSE, "NAV");
					startActivity(customerMap);
				} catch (Exception e) {
					ErrorLogger.logError("onTouchEvent", e, getClass().getSimpleName());
				}
			}
		});
		loadMap();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Item ids are those added in onPrepareOptionsMenu, 0 to 11.
		switch (item.getItemId()) {
			case 0:
				ErrorLogger.logEvent("onOptionsItemSelected Case 0", getClass().getSimpleName(), Log.VERBOSE, "NAV");
				openEditScreen();
				break;
			case 1:
				ErrorLogger.logEvent("onOptionsItemSelected Case 1", getClass().getSimpleName(), Log.VERBOSE, "NAV");
				// Geocode mode 3 allows one geocode only: if either coordinate is already set, a
				// toast refuses.
				if(RouteInfo.getGeoCodeMode()==3 &&
						(CustomerInfo.getLongitude() != 0 || CustomerInfo.getLatitude() != 0)){
					Toast.makeText(this, getString(R.string.Msg_Customer_Already_Geocoded), Toast.LENGTH_LONG).show();
					break;
				}

				geocodeRequested = true;    		
				manualGeocode = true;
				showGpsSettingsPrompt = true;
				// isFromOperationMenu true lets startGpsCapture ask before overwriting existing
				// coordinates.
				startGpsCapture(true, "", true);		    	
				break;
			case 2:
				ErrorLogger.logEvent("onOptionsItemSelected Case 2", getClass().getSimpleName(), Log.VERBOSE, "NAV");
				Intent mediaMain = new Intent(this, MediaMain.class);
				startActivity(mediaMain);
				break;				
			case 3:
				ErrorLogger.logEvent("onOptionsItemSelected Case 3", getClass().getSimpleName(), Log.VERBOSE, "NAV");
				// The same gates as btnNext, without the division prompt: a disabled customer or
				// no authorized division stops here.
				if(CustomerInfo.getCustomerStatus() == 2){
					Toast.makeText(this, getString(R.string.Msg_Customer_Disabled), Toast.LENGTH_LONG).show();
					break;
				}else if(CreditControl.getDivisionId() == 0){
					Toast.makeText(this, getString(R.string.Msg_Sync_NoAuthorizedDivision), Toast.LENGTH_LONG).show();
					break;
				}
				// GPS capture mode 1 validates position before the visit. Other modes skip capture
				// and pass "CustomerProfile", so startNavigationMode opens the operation menu
				// directly unless navigation mode 2 sends it through the odometer.
				if(RouteInfo.getGpsCaptureMode()==1){
					if((latitude==0 && longitude==0)){
						geocodeRequested=true;
					}else{
						geocodeRequested=false;
					}
					validateLocation = true;
					if(gpsMismatchCount >=3){
						startActivityForResult(new Intent(CustomerProfile.this, DynamicPassword.class), 8);
					}else{
						showGpsSettingsPrompt=true;
						startGpsCapture(true, "",false);
					}
				}else{
					showGpsSettingsPrompt = false;
					startNavigationMode("CustomerProfile");
				}
				break;
			case 4:
				ErrorLogger.logEvent("onOptionsItemSelected Case 4", getClass().getSimpleName(), Log.VERBOSE, "NAV");
				// The flag is set after the call because updateProfilePhoto only shows a dialog,
				// so it is already true when the camera result arrives.
				updateProfilePhoto();	
				photoUpdateRequested  = true;
				break;

				//Perfect Store
			case 5:
				ErrorLogger.logEvent("onOptionsItemSelected Case 5", getClass().getSimpleName(), Log.VERBOSE, "NAV");
				// Perfect store requires eligibility 1. Status 0 creates a visit without status
				// change or GPS coordinates, then opens the type-6 survey and tells it whether a
				// response exists. Statuses 1, 2 and 3 only show a toast.
				if(1==CustomerTaxInfo.getPerfectStoreEligibility()){

					if(CustomerTaxInfo.getPerfectStoreStatus()==1){
						showToast(getString(R.string.Msg_AlreadyEnrollerd));
					}else if(CustomerTaxInfo.getPerfectStoreStatus()==0){
						generateVisitKey(customerId, false, false);
						SurveyDao surveyDao = new SurveyDao(CustomerProfile.this);

						int perfectStoreSurveyId = surveyDao.getSurveyIdByType(6);
						Intent selectSurveyMainOption = new Intent(CustomerProfile.this, Survey.class);
						selectSurveyMainOption.putExtra(Survey.EXTRA_SURVEY_ID,perfectStoreSurveyId);
						selectSurveyMainOption.putExtra(Survey.EXTRA_SURVEY_TYPE, "PerfectStore");

						if(!surveyDao.hasSurveyResponse(perfectStoreSurveyId)){
							selectSurveyMainOption.putExtra(Survey.EXTRA_HAS_RESPONSE, false);
						}else{
							selectSurveyMainOption.putExtra(Survey.EXTRA_HAS_RESPONSE, true);
						}
						startActivity(selectSurveyMainOption);
					}else if(CustomerTaxInfo.getPerfectStoreStatus()==2){
						showToast(getString(R.string.Msg_Approved));
					}else if(CustomerTaxInfo.getPerfectStoreStatus()==3){
						showToast(getString(R.string.Msg_Rejected));
					}
				}else{
					showToast(getString(R.string.Msg_NotEligible));
				}
				break;
				
			case 6:
				ErrorLogger.logEvent("onOptionsItemSelected Case 6", getClass().getSimpleName(), Log.VERBOSE, "NAV");
				// SPW enrollment uses the same status codes. Status 0 opens
				// SpiderWebOrPerfectStore with type code 4 for this customer.
				if(1==CustomerTaxInfo.getSpwEligibility()){
					if(CustomerTaxInfo.getSpwStatus()==1){
						showToast(getString(R.string.Msg_AlreadyEnrollerd));
					}else if(CustomerTaxInfo.getSpwStatus()==0){
						Intent spiderWebPerfectStoreMainOption = new Intent(CustomerProfile.this, SpiderWebOrPerfectStore.class);
						spiderWebPerfectStoreMainOption.putExtra("TypeCode", 4);
						spiderWebPerfectStoreMainOption.putExtra("CustomerId",CustomerInfo.getCustomerId());
						startActivity(spiderWebPerfectStoreMainOption);
					}else if(CustomerTaxInfo.getSpwStatus()==2){
						showToast(getString(R.string.Msg_Approved));
					}else if(CustomerTaxInfo.getSpwStatus()==3){
						showToast(getString(R.string.Msg_Rejected));
					}
				}else{
					showToast(getString(R.string.Msg_NotEligible));
				}
				break;
			case 7:
				ErrorLogger.logEvent("onOptionsItemSelected Case 7", getClass().getSimpleName(), Log.VERBOSE, "NAV");
				// Creates or resumes the visit with status change and GPS coordinates before the
				// previous-visit screen, then closes this screen.
				generateVisitKey(customerId, true,true);
				Intent showPreviousVisitScreen = new Intent(this,PreviousVisit.class);
	    		startActivity(showPreviousVisitScreen); 
				finish(); 
				break;
			case 8:
				ErrorLogger.logEvent("onOptionsItemSelected Case 8", getClass().getSimpleName(), Log.VERBOSE, "NAV");
				// Both coordinates at 0 means the customer is not geocoded, and the item does
				// nothing.
				if (CustomerInfo.getLongitude() == 0 && CustomerInfo.getLatitude() == 0){
		    		break;
				}
				if(AppConfig.navigationMode == 1){
					openGoogleNavigation("", CustomerInfo.getLatitude()+","+ CustomerInfo.getLongitude());
				}else if(AppConfig.navigationMode == 2){
					openMapsWebRoute("", CustomerInfo.getLatitude()+","+ CustomerInfo.getLongitude());
				}else{
					AppUtils.showInfoDialog(CustomerProfile.this, getString(R.string.TitleText_Not_Geocoded), getString(R.string.LblText_Location_Not_Geocoded));
				}
				break;
			case 9:// Loyalty Promotion List
				ErrorLogger.logEvent("onOptionsItemSelected Case 9", getClass().getSimpleName(), Log.VERBOSE, "NAV");
				Intent loyaltyPromotionScreen = new Intent(CustomerProfile.this, CustomerLoyaltyPromotions.class);
				startActivity(loyaltyPromotionScreen);
				break;
			case 10: // Promotion
				Intent promotionInfo = new Intent(this, PromotionInfo.class);
				promotionInfo.putExtra("CUSTOMERPROMOTION", CustomerInfo.getCustomerId());
				startActivity(promotionInfo);
				break;
			case 11: // Customer segments
				Intent CustomersegmentInfo = new Intent(this, CustomerSegmentActivity.class);
				startActivity(CustomersegmentInfo);
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onPause(){
		super.onPause();
		try {
			// Stops any tracker on pause so location updates do not continue while the screen is
			// hidden.
			if(gpsTracker!=null) {
				gpsTracker.stopTracking();
				gpsTracker = null;
			}
		} catch (Exception e) {
			ErrorLogger.logError("onPause", e, this.getClass().getSimpleName());
		}
	}
	/**
	 * Rebuilds the menu on each opening. Items are added with ids and order 0 to 11, so
	 * getItem(index) and the item id refer to the same entry. Visibility then depends on route
	 * settings, eligibility, connection state and route mode.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {	
		try {
			menu.clear();
			menu.add(1, 0, 0, R.string.LblText_Edit);
			menu.add(1, 1, 1, R.string.LblText_GeoCode);
			menu.add(1, 2, 2, R.string.LblText_Media);
			menu.add(1, 3, 3, R.string.TitleText_CustOpMenu);
			menu.add(1, 4, 4, R.string.LblText_UpdatePhoto);
			menu.add(1, 5, 5, R.string.LblText_PS_Enrollment);
			menu.add(1, 6, 6, R.string.TitleText_SpiderWeb);
			menu.add(1, 7, 7, R.string.LblText_PreviousVisit);
			menu.add(1, 8, 8, R.string.LblText_Navigate);
			menu.add(1, 9, 9, R.string.LblText_LoyaltyPromotions);
			menu.add(1, 10, 10, R.string.LblText_CustPromotion);
			menu.add(1, 11, 11, R.string.LblText_CustSegments);


			menu.getItem(0).setIcon(R.drawable.action_edit);
			menu.getItem(1).setIcon(R.drawable.action_geocode);
			menu.getItem(2).setIcon(R.drawable.action_video);
			menu.getItem(3).setIcon(R.drawable.action_customer_operation);
			menu.getItem(4).setIcon(R.drawable.action_camera);
			menu.getItem(5).setIcon(R.drawable.action_enrollment);
			menu.getItem(6).setIcon(R.drawable.action_enrollment);
			menu.getItem(7).setIcon(R.drawable.action_prev_visit);
			menu.getItem(8).setIcon(R.drawable.action_navigation);
			menu.getItem(9).setIcon(R.drawable.action_loyalty_promotion);
			menu.getItem(10).setIcon(R.drawable.action_promotion);
			menu.getItem(11).setIcon(R.drawable.action_promotion);
			if(RouteInfo.getEditMode() != 1){
				menu.getItem(0).setVisible(false);
				menu.getItem(0).setEnabled(false);
			}
			if(RouteInfo.getGeoCodeMode()==0){
				menu.getItem(1).setVisible(false);
				menu.getItem(1).setEnabled(false);
			}
			if(RouteInfo.getPhotoMode() != 1){
				menu.getItem(4).setVisible(false);
				menu.getItem(4).setEnabled(false);
			}

			SurveyDao surveyDao = new SurveyDao(this);
			// The perfect-store item is hidden only when the customer is not eligible and no
			// display-set survey exists.
			if(CustomerTaxInfo.getPerfectStoreEligibility() == 0 && surveyDao.getDisplaySetSurveyCount() <=0){
				menu.getItem(5).setVisible(false);
				menu.getItem(5).setEnabled(false);
			}
			if(CustomerTaxInfo.getSpwEligibility() == 0){
				menu.getItem(6).setVisible(false);
				menu.getItem(6).setEnabled(false);
			}			
			
			XnappPreSalesMain appRef = (XnappPreSalesMain)getApplicationContext();
			// Previous visit shows only offline, with media mode 1 or 2, and with a last visit
			// time above 0.
			if(appRef.connected 
					|| (RouteInfo.getMediaMode() != 1 && RouteInfo.getMediaMode() != 2)
					|| VisitSession.getLastVisitTime(this, customerId) <= 0){
				menu.getItem(7).setVisible(false);
				menu.getItem(7).setEnabled(false);
			}

			if(AppConfig.navigationMode!=1){
				menu.getItem(8).setVisible(false);
				menu.getItem(8).setEnabled(false);
			}
			// Online, every item except the operation menu (3) is hidden.
			if(appRef.connected){
				menu.getItem(0).setVisible(false);
				menu.getItem(0).setEnabled(false);
				menu.getItem(1).setVisible(false);
				menu.getItem(1).setEnabled(false);
				menu.getItem(2).setVisible(false);
				menu.getItem(2).setEnabled(false);
				menu.getItem(4).setVisible(false);
				menu.getItem(4).setEnabled(false);
				menu.getItem(5).setVisible(false);
				menu.getItem(5).setEnabled(false);
				menu.getItem(6).setVisible(false);
				menu.getItem(6).setEnabled(false);
				menu.getItem(7).setVisible(false);
				menu.getItem(7).setEnabled(false);
				menu.getItem(8).setVisible(false);
				menu.getItem(8).setEnabled(false);
				menu.getItem(9).setVisible(false);
				menu.getItem(9).setEnabled(false);
				menu.getItem(10).setVisible(false);
				menu.getItem(10).setEnabled(false);
				menu.getItem(11).setVisible(false);
				menu.getItem(11).setEnabled(false);
			}
			// Route mode 8 leaves only update-photo and navigate visible, overriding the earlier
			// hiding of those two.
			if(RouteSession.getMode()==8){
				menu.findItem(0).setVisible(false);
				menu.findItem(1).setVisible(false);
				menu.findItem(2).setVisible(false);
				menu.findItem(3).setVisible(false);
				menu.findItem(4).setVisible(true);
				menu.findItem(5).setVisible(false);
				menu.findItem(6).setVisible(false);
				menu.findItem(7).setVisible(false);
				menu.findItem(8).setVisible(true);
				menu.findItem(9).setVisible(false);
				menu.findItem(10).setVisible(false);
				menu.findItem(11).setVisible(false);
				menu.findItem(12).setVisible(false);
			}
		} catch (Exception e) {
			ErrorLogger.logError("onPrepareOptionsMenu", e, this.getClass().getSimpleName());
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		// Handles the camera request made by updateProfilePhoto with code 1. When granted, it
		// shows the same replace-picture confirmation, whose OK starts captureImage.
		try {
			if (grantResults.length > 0
					&& requestCode == 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED){
				new AlertDialog.Builder(CustomerProfile.this)
				.setMessage(getString(R.string.Msg_CurentPictureReplaced))
				.setPositiveButton(getString(R.string.LblText_Ok),new DebouncedDialogClickListener() {
					@Override
					public void handleDialogClick(DialogInterface dialog, int which) {
						try {
							ErrorLogger.logEvent("Replace picture, - Ok clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");
							((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                        captureImage();
						} catch (Exception e) {
							ErrorLogger.logError("onOptionsitemSelected 3", e, this.getClass().getSimpleName());
						}
					}
				})
				.setNegativeButton(getString(R.string.LblText_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ErrorLogger.logEvent("Replace picture, - Cancel clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");
						((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
					}
				})
				.show();

			}
		} catch (Exception e) {
			ErrorLogger.logError("onRequestPermissionsResult", e, AppConstants.TAG);
		}
	}

	@Override
	public void onResume() {
		// super.onResume runs inside the same try, after the language and enrollment texts are
		// refreshed.
		try {			
			AppUtils.applyLanguage(this);
			setSPWAndPSStatus();
			super.onResume();
		} catch (Exception e) {
			ErrorLogger.logError("onResume", e, this.getClass().getSimpleName());
		}
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}	

	@Override
	public void onShowPress(MotionEvent e) {
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}	
	
	/**
	 * Shows the status bar, then after AppConstants.STATUS_BAR_TOGGLE_DELAY milliseconds returns
	 * to full screen. The one-shot timer cancels itself and switches the flags through
	 * runOnUiThread, because the timer runs on its own thread.
	 */
	public void onToggleStatusbar(View v){
		 try {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			
			final Timer timer = new Timer();			
		    timer.schedule(new TimerTask(){
			   	@Override
			    public void run() {
			   		timer.cancel();
			   		runOnUiThread(new Runnable() {								
						@Override
						public void run() {
							getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
							getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
						}
					});			   		
			    }
			   },AppConstants.STATUS_BAR_TOGGLE_DELAY);
		} catch (Exception e) {				
			ErrorLogger.logError("onToggleStatusbar", e, this.getClass().getSimpleName());
		}
	}
	
	/**
	 * Touches no view consumed reach the detector here as well; returning true consumes them.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		return true;
	}

	/**
	 * Layout click handler for the division button; it opens the spinner's dropdown.
	 */
	public void spinnerDivisionClick(View v){
		spinnerDivision.performClick() ;
	}

    // Receives the GPS capture result: what == 0 on success, anything else on failure
    public final Handler gpsHandler    = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try{
                if (msg.what == 0) {
					// Route mode 8 is a geocode-only visit. The fix is saved to both stores and to
					// CustomerInfo. After OK, sync is flagged, a visit with status change and
					// coordinates is recorded, and the screen closes.
					if (RouteSession.getMode() == 8) {
	                	CustomerInfo.saveGeoLocation(CustomerProfile.this, appMain.longitude, appMain.latitude);
	                	CustomerInfo.saveGeoLocationCustomer(CustomerProfile.this, appMain.longitude, appMain.latitude);
	                	CustomerInfo.setGeoLongitude(appMain.longitude);
	            		CustomerInfo.setGeoLatitude(appMain.latitude);
	                	// Reloaded from CustomerInfo after the setters, so the fields follow
	                	// whatever CustomerInfo now reports.
	                	latitude  = CustomerInfo.getLatitude();
	            		longitude = CustomerInfo.getLongitude();

						new AlertDialog.Builder(CustomerProfile.this)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(getString(R.string.Msg_Prompt))
							.setMessage(getString(R.string.Msg_GeoCodeSuccessfull))
							.setPositiveButton(getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {
								public void handleDialogClick(DialogInterface dialog, int which) {
									appMain.syncInProgress = true;
									generateVisitKey(customerId, true, true);
									finish();
								}
							})
							.show();
                    }else{
                    	// A requested geocode saves the fix. With photo mode 1 and a user-started
                    	// geocode, the photo step comes next, and the distance check then runs
                    	// when the camera result returns.
                    	if(geocodeRequested){
                    		Toast.makeText(CustomerProfile.this, getString(R.string.Msg_GeoCodeSuccessfull), Toast.LENGTH_LONG).show();
                    		CustomerInfo.saveGeoLocation(CustomerProfile.this, appMain.longitude, appMain.latitude);
                    		CustomerInfo.saveGeoLocationCustomer(CustomerProfile.this, appMain.longitude, appMain.latitude);
                        	CustomerInfo.setGeoLongitude(appMain.longitude);
                    		CustomerInfo.setGeoLatitude(appMain.latitude);
                    		
        	            	latitude  = CustomerInfo.getLatitude();
        	        		longitude = CustomerInfo.getLongitude();

        	        		// autoGeocodeInProgress is set by btnNext's automatic geocode, which
        	        		// goes straight to the distance check.
        	        		if((RouteInfo.getPhotoMode()==1) && !autoGeocodeInProgress) {
        						updateProfilePhoto();
        					} else{
        						if(validateLocation){
        							float[] results = new float[3];
        							Location.distanceBetween(appMain.latitude, appMain.longitude, latitude, longitude, results);
        							if(results[0] == 0 || !(results[0] > AppSettings.getGpsMismatchMeters())){
        								startNavigationMode("");
        							}else{	
        								showGpsFailedMessage(getString(R.string.LblText_GpsMismatch));
        								gpsMismatchCount++;
        							}	
        						}
                        	}
                    	}else{
	                    	// A fix taken only to check position is compared with the stored
	                    	// coordinates against the same limit as in onActivityResult.
	                    	if(validateLocation){
	                			float[] results = new float[3];
	        					Location.distanceBetween(appMain.latitude, appMain.longitude, latitude, longitude, results);
	        					if(results[0] == 0 || !(results[0] > AppSettings.getGpsMismatchMeters())){
	        						startNavigationMode("");	        							
	        					}else{		        						
	        						showGpsFailedMessage(getString(R.string.LblText_GpsMismatch));
	        						gpsMismatchCount++;
	        					}
	        				}
                    	}              	
                    }
                } else {
                	// Clearing the fix means generateVisitKey records 0 coordinates if the visit
                	// continues.
                	appMain.latitude = 0;
					appMain.longitude = 0;

					if(RouteSession.getMode()==8){
						showGpsFailedMessage(getString(R.string.LblText_GpsTimeOut));
					}else {
						// A failed background capture without validation still continues to
						// navigation. A failed automatic geocode in geocode mode 2 shows only a
						// short toast. Other failures show the timeout dialog.
						if (!validateLocation && backgroundGpsCapture){
							startNavigationMode("");
						}else if(geocodeRequested && RouteInfo.getGeoCodeMode()==2 && !manualGeocode){
							Toast.makeText(CustomerProfile.this, getString(R.string.Msg_AutoGeocodefailed), Toast.LENGTH_SHORT).show();
			            }else{
			            	showGpsFailedMessage(getString(R.string.LblText_GpsTimeOut));
			            }
					}
                }
				// Runs on both outcomes, so the label and map show the current stored coordinates.
				txtLatLong.setText(getString(R.string.LblText_Longitude) + ": " +
						AppUtils.formatCoordinate(longitude, 20) + "   " + getString(R.string.LblText_Latitude) + ": " +
						AppUtils.formatCoordinate(latitude, 20));
				loadMap();
            }catch (Exception e){
                showGpsFailedMessage(getString(R.string.LblText_GpsExceptionOccured));
                ErrorLogger.logError("timerHandler", e, this.getClass().getSimpleName());
            }
        }
    };


	/**
	 * Enters the visit: it may start a background GPS capture, flags sync in progress, creates or
	 * resumes the visit with status 2, records the start time, opens OperationMenu and closes this
	 * screen. caller is passed to OperationMenu as "Calling Class".
	 */
	public final void startOperationMenu(String caller) {
		try {
			// With gpsMode 1 and no background capture recorded, a capture without popup starts,
			// and startGpsCapturing sets backgroundGpsCapture to true.
			if(AppConfig.gpsMode == 1 && !backgroundGpsCapture){
				startGpsCapture(false, caller, false);
			}
						
	
			appMain.syncInProgress = true;  
			
			generateVisitKey(customerId, true, true);
			AppConstants.visitStartTime = System.currentTimeMillis();
			ErrorLogger.logMessage(" CustomerProfile - CustomerCode -> " + CustomerInfo.getCustomerCode() + ", CustomerId -> " + CustomerInfo.getCustomerId() + ", Visited StartTime -> " + AppConstants.visitStartTime);
			Intent operationMenuScreen = new Intent(CustomerProfile.this, OperationMenu.class);
			operationMenuScreen.putExtra("Calling Class", caller);
			startActivityForResult(operationMenuScreen, 5);
			// Finishing right after startActivityForResult means this screen receives no result
			// for request 5.
			finish(); 
		} catch (Exception e) {			
			ErrorLogger.logError("visitKeyGeneration",e, this.getClass().getSimpleName());
		}
	}

	/**
	 * Main way out of the profile, used by the Next button, a left swipe and auto-advance. It
	 * checks customer status, division choice and authorization, then picks GPS validation,
	 * automatic geocoding or direct navigation.
	 */
	public void btnNext(View v) {		
		try {
			ErrorLogger.logEvent("btnNext", getClass().getSimpleName(), Log.VERBOSE, "NAV");
			if(CustomerInfo.getCustomerStatus() == 2){
				Toast.makeText(this, getString(R.string.Msg_Customer_Disabled), Toast.LENGTH_LONG).show();
				return;
			}
			
			// Several offered divisions with a configured division code make the first press show
			// the selection prompt. The prompt clears initialized, so the next press continues.
			if(divisionCodes.size() > 1 && !AppSettings.getDivisionCode().trim().equals("") && initialized){
				showDivisionSelectionPrompt();
			}else{				
				if(CreditControl.getDivisionId() == 0){
					Toast.makeText(this, getString(R.string.Msg_Sync_NoAuthorizedDivision), Toast.LENGTH_LONG).show();
					return;
				}
				
				if(RouteInfo.getGpsCaptureMode()==1){
					if(latitude==0 && longitude==0){
						geocodeRequested=true;
					}else{
						geocodeRequested=false;
					}
					validateLocation = true;
					manualGeocode = true;
					// After three failed distance checks, a dynamic password replaces the GPS
					// check, and request 8 resumes in onActivityResult.
					if(gpsMismatchCount >=3){
						startActivityForResult(new Intent(CustomerProfile.this, DynamicPassword.class), 8);
					}else{
						showGpsSettingsPrompt=true;
						startGpsCapture(true, "",false);
					}				
				}	else{
					// Geocode mode 2 geocodes an ungeocoded customer on the way through. It calls
					// startGpsCapturing directly, so no overwrite prompt appears.
					if(RouteInfo.getGeoCodeMode()==2 && CustomerInfo.getLongitude() == 0 && CustomerInfo.getLatitude() == 0){
						geocodeRequested = true;    		
						validateLocation = true;
						manualGeocode = false;
						showGpsSettingsPrompt = true;
						autoGeocodeInProgress= true;
						startGpsCapturing(true,"");
					}else{
						showGpsSettingsPrompt = false;
						startNavigationMode("");
					}
				}
			}
			
		}catch(Exception e) {
			ErrorLogger.logError("btnNext", e, this.getClass().getSimpleName());
		}
		
	}
	
	public final void showDivisionSelectionPrompt() {
		// Cleared first, so the prompt appears once per screen instance.
		initialized = false;
		if(allDivisionCodes.size() == 0){
			Toast.makeText(this, getString(R.string.Msg_Sync_NoAuthorizedDivision), Toast.LENGTH_LONG).show();			
		}else{
			new AlertDialog.Builder(CustomerProfile.this)
			    .setIcon(android.R.drawable.ic_dialog_alert)
			    .setTitle(getString(R.string.Msg_Prompt))
			    .setMessage(getString(R.string.Msg_Select_Division))
			    .setPositiveButton(getString(R.string.Msg_Ok), new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {   
			        	
        			}
			    })
			    .show();
		}
	}
	

	/**
	 * Shows a GPS error dialog with the given text; OK disables its button and then dismisses it.
	 */
	public final void showGpsFailedMessage(String Msg) {
		try {
			new AlertDialog.Builder(CustomerProfile.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getString(R.string.Msg_GpsError))
				.setMessage(Msg)
				.setPositiveButton(getString(R.string.LblText_Ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ErrorLogger.logEvent("Gps error, - Ok clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");
						((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
						if(dialog != null){
							dialog.dismiss();
						}						
					}
				})
				.show();
		} catch (Exception e) {			
			ErrorLogger.logError("showGPSFailedMessage", e, this.getClass().getSimpleName());
		}
	}
	
	public final void showToast(String msg) {
		try {
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks before overwriting when a geocode is requested from the menu and both stored
	 * coordinates are nonzero. Yes captures anyway. No keeps the old coordinates and, under photo
	 * mode 1, moves on to the photo step. Otherwise it captures straight away.
	 */
	public final void startGpsCapture(final boolean isShowGpsPopup, final String calledClass, boolean isFromOperationMenu) {
		try{
			if(geocodeRequested && latitude != 0 && longitude != 0 && isFromOperationMenu){
				new AlertDialog.Builder(CustomerProfile.this)
			    .setIcon(android.R.drawable.ic_dialog_alert)
			    .setTitle(getString(R.string.Msg_Prompt))
			    .setMessage(getString(R.string.Msg_GeoCodedAlready))
			    .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
			        public void handleDialogClick(DialogInterface dialog, int which) { 
			        	ErrorLogger.logEvent("Overwrite Geocode, - Yes clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");
			        	((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
			        	startGpsCapturing(isShowGpsPopup, calledClass);
		                
        			}
			    })
			    .setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
			        public void handleDialogClick(DialogInterface dialog, int which) { 
			        	ErrorLogger.logEvent("Overwrite Geocode, - No clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");
			        	((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
	        			if(dialog != null){
		        			dialog.dismiss();
	        			}
						if(RouteInfo.getPhotoMode()==1) {
	        				updateProfilePhoto();
	        			}          			
		           }
			    })
			    .show();
			} else {
				startGpsCapturing(isShowGpsPopup, calledClass);
			}
		} catch (Exception e) {
			ErrorLogger.logError("startGPS", e, this.getClass().getSimpleName());
		}
	}

	/**
	 * Starts GpsCaptureController with gpsHandler as receiver when the device has GPS and the
	 * provider is on. If GPS is off, it offers the location settings only when calledClass is ""
	 * and showGpsSettingsPrompt is set. Without GPS hardware, a toast explains it.
	 */
	public final void startGpsCapturing(boolean isShowGpsPopup, String calledClass) {
		try {
			LocationManager locationManager = (LocationManager )getSystemService ( Context.LOCATION_SERVICE );
			if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)){
				if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
					// Example: gpsMode 1 with isShowGpsPopup false gives a background capture; any
					// other combination gives false.
					backgroundGpsCapture = (AppConfig.gpsMode == 1 && !isShowGpsPopup) ? true : false;
					new GpsCaptureController(this, gpsHandler, backgroundGpsCapture, CustomerInfo.getCustomerId()).startGps();
				}else{
					if (calledClass.equals("") && showGpsSettingsPrompt) {
						new AlertDialog.Builder(CustomerProfile.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(getString(R.string.Msg_Prompt))
						.setMessage(getString(R.string.Msg_Gpsturnon))
						.setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
							public void handleDialogClick(DialogInterface dialog, int which) {   
								Intent intent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								CustomerProfile.this.startActivity(intent);
							}
						})
						.setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
							public void handleDialogClick(DialogInterface dialog, int which) {        				
								dialog.dismiss();
							}
						})
						.show();
					}	
				}
			}else{
				Toast.makeText(this, getString(R.string.Msg_Gpsnotsupport), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {			
			ErrorLogger.logError("startGpsCapturing",e, this.getClass().getSimpleName());
		}
	}

	/**
	 * Asks for the camera with code 1. When PermissionUtils.requestPermission returns true, the
	 * replace-picture dialog shows now; otherwise onRequestPermissionsResult shows it once
	 * permission is granted.
	 */
	public final void updateProfilePhoto(){
		String[] permission = {Manifest.permission.CAMERA};
		if(PermissionUtils.requestPermission(this,  permission, 1)){
			new AlertDialog.Builder(CustomerProfile.this)
			.setMessage(getString(R.string.Msg_CurentPictureReplaced))
			.setPositiveButton(getString(R.string.LblText_Ok),new DebouncedDialogClickListener() {
				@Override
				public void handleDialogClick(DialogInterface dialog, int which) {
					try {
						ErrorLogger.logEvent("Replace picture, - Ok clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");
						((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
						captureImage();
					} catch (Exception e) {
						ErrorLogger.logError("onOptionsitemSelected 3", e, this.getClass().getSimpleName());
					}
				}
			})
			.setNegativeButton(getString(R.string.LblText_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ErrorLogger.logEvent("Replace picture, - Cancel clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");
					((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
				}
			})
			.show();

		}
	}

	/**
	 * Next step after the location checks; it clears autoGeocodeInProgress. Navigation mode 2
	 * opens OdometerActivity (request 15). Otherwise the operation menu opens directly for caller
	 * "CustomerProfile", a '0' at position 6 of configFlags, or an online session; in other cases
	 * CustomerDashboard (request 4) comes first.
	 */
	public final void startNavigationMode(String callerIntent){
    	autoGeocodeInProgress = false;
		if(RouteInfo.getNavigationMode() == 2){
			Intent odometerActivity = new Intent(CustomerProfile.this, OdometerActivity.class);
			OdometerActivity.setMode((byte) 2);
			odometerActivity.putExtra("INTENT_PARAM_START_GEOCODEX", latitude);
			odometerActivity.putExtra("INTENT_PARAM_START_GEOCODEY", longitude);
			// The same value generateVisitKey uses as its route flag: config RouteDeviation plus
			// DynamicPassword.ROUTE_OFFSET.
			odometerActivity.putExtra("INTENT_PARAM_SCANNED_FLAG", AppUtils.getConfigInt("RouteDeviation", this) + DynamicPassword.ROUTE_OFFSET);
			startActivityForResult(odometerActivity, 15);
		}else{
			if(callerIntent.equals("CustomerProfile") || AppConfig.configFlags.charAt(6) == '0' || appMain.connected){
				startOperationMenu(callerIntent);
			} else{
				// Reset before the dashboard opens; an OK result from it continues to the
				// operation menu.
				CustomerDashboard.reviewCompleted = false;
				Intent customerListScreen = new Intent(this, CustomerDashboard.class);
				customerListScreen.putExtra("com.evdenor.xnapppresales.INTENT_DATA_CUSTOMERDETAILS", customerDetails);
				startActivityForResult(customerListScreen, 4);
			}
		}
	}
	
	/**
	 * A bare "," destination is replaced by the source. Starts navigation through a
	 * google.navigation URI when some activity handles it; otherwise a toast explains that Google
	 * Maps is needed.
	 */
	public void openGoogleNavigation(String srcLocation, String destinationLocation) { 
		if(destinationLocation.compareTo(",") == 0){
			destinationLocation = srcLocation;
		}
		Intent navigation = new Intent(Intent.ACTION_VIEW, 
			Uri.parse("google.navigation:q=" + destinationLocation));
		if (getPackageManager().queryIntentActivities(navigation, PackageManager.MATCH_DEFAULT_ONLY).size() > 0){
			startActivityForResult(navigation, 6);
		}else{
			Toast.makeText(getApplicationContext(), "This function requires Google Maps to be installed", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * Opens a web route URL built from saddr and daddr in a new task when an app can handle it;
	 * the navigate menu item passes "" as source.
	 */
	public void openMapsWebRoute(String source, String destination)
	{
		if(destination.compareTo(",") == 0){
			destination = source;
		}
		Intent navigation = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://maps.google.com/maps?saddr=" + source
						+ "&daddr=" + destination));
		navigation.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if (getPackageManager().queryIntentActivities(navigation,
				PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
			startActivity(navigation);
		} else {
			Toast.makeText(getApplicationContext(),
					"This function requires Google Maps to be installed",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Creates or resumes the visit record. An unlocked key inserts a new visit with coordinates
	 * only when ifGpsCaptured, optionally a visit key, and with changeStatus sets status 2. A
	 * locked key reloads the stored visit's geocodes and time and saves the session with the route
	 * flag. Both paths end with CategoryQueries.saveVisitData.
	 */
	public final void generateVisitKey(int customerId, boolean changeStatus, boolean ifGpsCaptured) {    	
		try {
			VisitKeyManager visitKeyManager = new VisitKeyManager(this);
			int newId = visitKeyManager.getVisitKey(customerId);
			int sequence = visitKeyManager.getVisitNumber();
			Boolean visitLocked =  AppUtils.isVisitLocked(newId);
			VisitSession visitSession = new VisitSession(this);
			
			if(!visitLocked) /*If Visit is not exists,not locked state*/{
				visitSession.setCustomerId(customerId);
				visitSession.setLongitude((ifGpsCaptured) ? appMain.longitude : 0);
				visitSession.setLatitude((ifGpsCaptured) ? appMain.latitude : 0);				
				// A visit started from customer selection is typed 6; the flag is cleared so the
				// following visit is not.
				if(CustomerSelection.visitFromSelection) {
					visitSession.setVisitType((byte) 6);
					CustomerSelection.visitFromSelection = false;
				}
				visitSession.insertVisit();
				// Key generation mode 1 adds a separate visit-key row with the sequence number
				// from VisitKeyManager.
				if(AppSettings.getKeyGenerationMode() == 1){
					VisitSession.setVisitSequence(sequence);
					visitSession.insertVisitKey();
				}
				ErrorLogger.logEvent("VisitKeyGeneration - where boolean value is  "+ changeStatus , getClass().getSimpleName(), Log.DEBUG, "TRACE");
				if(changeStatus){
					ErrorLogger.logEvent("VisitKeyGeneration - Updating status as (2) : where boolean value is  "+ changeStatus , getClass().getSimpleName(), Log.DEBUG, "TRACE");
					visitKeyManager.setVisitStatus( customerId,  2);
				}
			} else{
				visitSession.setVisitCustomerId(String.valueOf(customerId));
				VisitSession.setVisitKeyCode(newId);
				VisitSession.setVisitSequence(sequence);
				if(ifGpsCaptured) {
					Cursor visitCursor = VisitSession.getVisitCursor(this, customerId);
					if (visitCursor != null) {
						if (visitCursor.moveToFirst()) {
							// If the cursor has several rows, the last row's values remain in
							// VisitSession.
							do {
								VisitSession.setStartLongitude(visitCursor.getDouble(visitCursor.getColumnIndex("StartGeoCodeX")));
								VisitSession.setStartLatitude(visitCursor.getDouble(visitCursor.getColumnIndex("StartGeoCodeY")));
								VisitSession.setEndLongitude(visitCursor.getDouble(visitCursor.getColumnIndex("EndGeoCodeX")));
								VisitSession.setEndLatitude(visitCursor.getDouble(visitCursor.getColumnIndex("EndGeoCodeY")));
								VisitSession.setTotalVisitTime(visitCursor.getInt(visitCursor.getColumnIndex("TotalVisitTime")));
							} while (visitCursor.moveToNext());
						}
						visitCursor.close();
						visitCursor = null;
					}
				}
				// The sum is cast to byte, so a sum above 127 becomes negative.
				byte routeFlag = (byte) (AppUtils.getConfigInt("RouteDeviation", this) + DynamicPassword.ROUTE_OFFSET);
				VisitSession.saveVisitSession(this, appMain.visitState, routeFlag, customerId);
				if(AppSettings.getKeyGenerationMode() == 1) {
					visitSession.setCustomerId(customerId);
					VisitSession.setVisitSequence(sequence);
					visitSession.setLongitude((ifGpsCaptured) ? appMain.longitude : 0);
					visitSession.setLatitude((ifGpsCaptured) ? appMain.latitude : 0);
					if (CustomerSelection.visitFromSelection) {
						visitSession.setVisitType((byte) 6);
						CustomerSelection.visitFromSelection = false;
					}
					visitSession.insertVisitKey();
				}						
			}	
			
			// Runs for both the new and the resumed visit.
			CategoryQueries.saveVisitData(this);

		} catch (Exception e) {		
			ErrorLogger.logError("visitKeyGeneration", e, this.getClass().getSimpleName());
		}
	}
}
