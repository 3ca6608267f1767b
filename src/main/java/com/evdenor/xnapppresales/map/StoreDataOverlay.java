/*
 * Loads outlet or customer points into parallel lists from one of three shared static collections,
 * or from the current CustomerInfo, then turns each list position into a Google Maps marker with a
 * status-specific icon. A position i means the same point in every list it is filled for, and each
 * marker is tagged with i so that handleMarkerClick can find its texts and ids again. The
 * constructor runs the loader first, and addAllMarkers or addMarkerAtIndex must come after it.
 * Category names for dialogs are looked up on demand by entry key or customer code.
 */
package com.evdenor.xnapppresales.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import app.util.ErrorLogger;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evdenor.xnapppresales.ProspectScreen;
import com.evdenor.xnapppresales.forms.CustomerProfileMapActivity;
import com.evdenor.xnapppresales.forms.CustomerSelectionBase;
import com.evdenor.xnapppresales.forms.XnappBaseActivity;

import app.data.AppSettings;
import app.data.CategoryQueries;
import app.data.CustomerInfo;
import app.data.VisitSession;

import java.util.ArrayList;

import model.CustomerDetails;

public class StoreDataOverlay extends XnappBaseActivity
{
	/**
	 * Used to load icon drawables, run category and visit-time queries, show dialogs and start the
	 * profile activity.
	 */
	public Context context;
	/**
	 * Drawable resource ids, chosen per point by getMarkerDrawable from its value in markerTypes.
	 */
	public int defaultIconRes;

	public int zeroStatusIconRes;
	public int fourStatusIconRes;
	public int fiveStatusIconRes;
	public int twoStatusIconRes;

	/**
	 * Parallel per-point lists. Latitudes, longitudes, titles, snippets and markerTypes get one
	 * entry per kept point in every mode. Subtitles, outletIds and entryKeys are filled only in
	 * the modes that use them.
	 */
	public ArrayList<String> latitudes = new ArrayList<>();
	public ArrayList<String> longitudes = new ArrayList<>();
	public ArrayList<String> titles = new ArrayList<>();
	public ArrayList<String> snippets = new ArrayList<>();
	public ArrayList<String> entryKeys = new ArrayList<>();
	public ArrayList<Integer> markerTypes = new ArrayList<>();
	public ArrayList<String> subtitles = new ArrayList<>();
	/**
	 * When true, a finger lift in onTouchEvent opens CustomerProfileMapActivity.
	 */
	public boolean navigateOnTouch = false;
	/**
	 * When true, handleMarkerClick shows nothing.
	 */
	public boolean singleMarkerMode = false;

	public ArrayList<Integer> outletIds = new ArrayList<>();
	public int defaultMarkerType = 0;
	/**
	 * Selects the data source: 1 is XnappMapActivity.mapCustomers, 2 is
	 * CustomerSelectionBase.visibleCustomers, 3 is ProspectScreen.prospectOutlets. The
	 * single-marker constructor leaves it at 0.
	 */
	public int overlayMode = 0;

	/**
	 * Multi-point form: keeps the icon ids, then fills the lists for overlayMode through
	 * loadGpsValues.
	 */
	public StoreDataOverlay(Drawable defaultMarker, int defaultIcon, int zeroStatusIcon, int fourStatusIcon, int overlayMode, Context context, int fiveStatusIcon, int twoStatusIcon)
	{
		this.context = context;
		this.overlayMode = overlayMode;
		defaultMarkerType = 0;
		defaultIconRes = defaultIcon;
		zeroStatusIconRes = zeroStatusIcon;
		fourStatusIconRes = fourStatusIcon;
		fiveStatusIconRes = fiveStatusIcon;
		twoStatusIconRes = twoStatusIcon;
		loadGpsValues(overlayMode);
		navigateOnTouch = false;
		singleMarkerMode = false;
	}

	/**
	 * Single-point form: overlayMode stays 0, so getMarkerDrawable uses the status branch with
	 * markerType as the one point's type.
	 */
	public StoreDataOverlay(Drawable defaultMarker, int defaultIcon, int zeroStatusIcon, int fourStatusIcon, int markerType, Boolean navigateOnTouchEvent, Context context, int fiveStatusIcon, int twoStatusIcon)
	{
		this.context = context;
		defaultIconRes = defaultIcon;
		fourStatusIconRes = fourStatusIcon;
		fiveStatusIconRes = fiveStatusIcon;
		twoStatusIconRes = twoStatusIcon;
		zeroStatusIconRes = zeroStatusIcon;
		defaultMarkerType = 0;
		navigateOnTouch = navigateOnTouchEvent;
		defaultMarkerType = markerType;
		singleMarkerMode = true;
		loadSingleMarker();
	}

	public void addAllMarkers(GoogleMap map)
	{
		try
		{
			// Each marker is added in its own try, so one bad point does not stop the others.
			for (int i = 0; i < longitudes.size(); i++)
			{
				addMarkerAtIndex(map, i);

				// Once the last marker is placed, the camera animates there at zoom 12. An empty
				// list adds nothing and leaves the camera where it is.
				if (i == longitudes.size() - 1)
					map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(latitudes.get(i)), Double.valueOf(longitudes.get(i))), 12));
			}
		} catch (Exception ex)
		{
			ErrorLogger.e("addAllMarkers", ex, getClass().getSimpleName());
		}

	}

	public void addMarkerAtIndex(GoogleMap map, int index)
	{
		try
		{
			Drawable marker = getMarkerDrawable(index);
			// Only a BitmapDrawable can be turned into a marker icon. Any other drawable throws
			// here, and the point is logged and skipped.
			Bitmap bm = ((BitmapDrawable) marker).getBitmap();
			// The tag is the list index, which a click handler passes back to handleMarkerClick.
			map.addMarker(new MarkerOptions()
					.position(new LatLng(Double.valueOf(latitudes.get(index)), Double.valueOf(longitudes.get(index))))
					.icon(BitmapDescriptorFactory.fromBitmap(bm))
					.title(titles.get(index))
					.snippet(snippets.get(index))).setTag(index);
		} catch (Exception ex)
		{
			ErrorLogger.e("addMarkerAtIndex", ex, getClass().getSimpleName());
		}
	}

	// Anchors the drawable at its bottom centre
	public final Drawable centerDrawableBounds(Drawable drawable)
	{
		// Example: a 40x60 drawable gets bounds (-20,-60,20,0), so its bottom centre sits on the
		// point.
		drawable.setBounds(-drawable.getIntrinsicWidth() / 2, -drawable.getIntrinsicHeight(), drawable.getIntrinsicWidth() / 2, 0);
		return drawable;
	}

	public final void loadGpsValues(int mode)
	{
		try
		{
			// All lists are cleared first so a reload replaces the old points rather than
			// appending. An exception part way leaves only the entries added before it.
			latitudes.clear();
			longitudes.clear();
			titles.clear();
			snippets.clear();
			markerTypes.clear();
			outletIds.clear();
			subtitles.clear();
			entryKeys.clear();
			if (mode == 3)
			{
				for (ProspectScreen.ProspectOutlet prospectOutlet : ProspectScreen.prospectOutlets)
				{
					// Only a latitude string exactly equal to "0.0" is skipped. Other spellings
					// such as "0" are kept.
					if (prospectOutlet.getLatitude().compareTo("0.0") != 0)
					{
						titles.add(prospectOutlet.getName());
						latitudes.add(prospectOutlet.getLatitude());
						longitudes.add(prospectOutlet.getLongitude());
						entryKeys.add(prospectOutlet.getEntryKey());
						snippets.add(" " +
								prospectOutlet.getName() +
								" " + prospectOutlet.getAddressLine1() +
								" " + prospectOutlet.getAddressLine3() +
								" " + prospectOutlet.getEntryKey()
						);
						// Every prospect gets type 6, which getMarkerDrawable draws with the
						// default icon.
						markerTypes.add(6);
					}
				}
			} else if (mode == 2)
			{
				for (CustomerDetails customer : CustomerSelectionBase.visibleCustomers)
				{
					if (customer.getLatitude().compareTo("0.0") != 0)
					{
						titles.add(customer.getName());
						outletIds.add(customer.getOutletId());
						subtitles.add(customer.getCustomerCode());
						latitudes.add(customer.getLatitude());
						longitudes.add(customer.getLongitude());
						// Example: 1 minute gives "1 Min" and 3 gives "3 Mins". The suffix needs
						// more than 1, so 0 also reads "Min".
						long timeTaken = VisitSession.getTimeTakenMinutes(context, customer.getOutletId());
						String suffix = "";
						if (timeTaken > 1)
							suffix = "s";
						// Parts that are null are joined as the text "null" here, unlike mode 1.
						snippets.add("Time Taken :" + timeTaken + " Min" + suffix + "\n" +
								customer.getAddressLine1() +
								" " + customer.getAddressLine2() +
								" " + customer.getAddressLine3() +
								" " + customer.getAddressLine4() +
								" " + customer.getLandmark() +
								" " + customer.getVillage());
						markerTypes.add(customer.getSaleStatus());
					}
				}
			} else if (mode == 1)
			{
				for (CustomerDetails customer : XnappMapActivity.mapCustomers)
				{
					if (customer.getLatitude().compareTo("0.0") != 0)
					{
						titles.add(customer.getName());
						latitudes.add(customer.getLatitude());
						longitudes.add(customer.getLongitude());
						subtitles.add(customer.getCustomerCode());
						String lineAddress1 = customer.getAddressLine1(), lineAddress2 = customer.getAddressLine2(), lineAddress3 = customer.getAddressLine3(),
								lineAddress4 = customer.getAddressLine4(),
								lanmark = customer.getLandmark(),
								village = customer.getVillage();
						// In mode 1, null address parts become empty so the snippet never shows
						// "null".
						if (lineAddress1 == null)
							lineAddress1 = "";
						if (lineAddress2 == null)
							lineAddress2 = "";
						if (lineAddress3 == null)
							lineAddress3 = "";
						if (lineAddress4 == null)
							lineAddress4 = "";
						if (lanmark == null)
							lanmark = "";
						if (village == null)
							village = "";
						snippets.add(lineAddress1 +
								" " + lineAddress2 +
								" " + lineAddress3 +
								" " + lineAddress4 +
								" " + lanmark +
								" " + village);
						markerTypes.add(customer.getSaleStatus());
					}
				}
			}

		} catch (Exception ex)
		{
			ErrorLogger.e("getGpsValues", ex, getClass().getSimpleName());
		}
	}

	// Picks the marker icon by the marker type; unknown types keep the default icon
	public final Drawable getMarkerDrawable(int markerIndex)
	{
		// The default icon is loaded first, so any type not matched below keeps it.
		Drawable marker = centerDrawableBounds(context.getResources().getDrawable(defaultIconRes));
		try
		{
			// In mode 3, every point draws the default icon whatever its type.
			if (overlayMode == 3)
			{
				if (markerTypes.get(markerIndex) == 6)
				{
					marker = centerDrawableBounds(context.getResources().getDrawable(defaultIconRes));
				}
			}
			else
			{
				// Types 1 and any unlisted value use the default icon. Types 0, 4, 5 and 2 each
				// have their own icon.
				if (markerTypes.get(markerIndex) == 1)
				{
					marker = centerDrawableBounds(context.getResources().getDrawable(defaultIconRes));
				} else if (markerTypes.get(markerIndex) == 0)
				{
					marker = centerDrawableBounds(context.getResources().getDrawable(zeroStatusIconRes));
				} else if (markerTypes.get(markerIndex) == 4)
				{
					marker = centerDrawableBounds(context.getResources().getDrawable(fourStatusIconRes));
				} else if (markerTypes.get(markerIndex) == 5)
				{
					marker = centerDrawableBounds(context.getResources().getDrawable(fiveStatusIconRes));
				} else if (markerTypes.get(markerIndex) == 2)
				{
					marker = centerDrawableBounds(context.getResources().getDrawable(twoStatusIconRes));
				}
			}
		} catch (Exception ex)
		{
			ErrorLogger.e("getMarkerDrawable", ex, getClass().getSimpleName());
		}
		return marker;
	}

	public final OutletType getProspectOutletType(String entryKey)
	{
		// Both names start empty, so an unknown key or a failed query gives empty strings rather
		// than null.
		OutletType outletType = new OutletType();
		try
		{
			for (ProspectScreen.ProspectOutlet outlet : ProspectScreen.prospectOutlets)
			{
				// Takes the first prospect whose entry key matches, ignoring case. Only the
				// channel name is set, so primaryType stays empty.
				if (outlet.getEntryKey().equalsIgnoreCase(entryKey))
				{
					outletType.secondaryType = CategoryQueries.getProspectChannelName(context, outlet.getChannelId());
					break;
				}
			}
		} catch (Exception ex)
		{
			ErrorLogger.e("getOutletType", ex, getClass().getSimpleName());
		}
		return outletType;
	}

	public final OutletType getCustomerOutletType(String entryKey)
	{
		OutletType outletType = new OutletType();
		try
		{
			for (CustomerDetails outlet : CustomerSelectionBase.allCustomers)
			{
				// Matches on customer code, ignoring case, across all customers and not just the
				// visible ones.
				if (outlet.getCustomerCode().equalsIgnoreCase(entryKey))
				{
					// With category source 0, names are looked up by type id at the configured
					// levels. Otherwise both names come from the single category key, with the
					// level passed as a string.
					if (AppSettings.getCategorySource() == 0)
					{
						outletType.primaryType = CategoryQueries.getCategoryName(context, outlet.getPrimaryTypeId(), AppSettings.getPrimaryCategoryLevel());
						outletType.secondaryType = CategoryQueries.getCategoryName(context, outlet.getSecondaryTypeId(), AppSettings.getSecondaryCategoryLevel());
					} else
					{
						outletType.primaryType = CategoryQueries.getCategoryNameByKey(context, outlet.getCategoryKey(), String.valueOf(AppSettings.getPrimaryCategoryLevel()));
						outletType.secondaryType = CategoryQueries.getCategoryNameByKey(context, outlet.getCategoryKey(), String.valueOf(AppSettings.getSecondaryCategoryLevel()));
					}
					break;
				}
			}
		} catch (Exception ex)
		{
			ErrorLogger.e("getOutletType", ex, getClass().getSimpleName());
		}
		return outletType;
	}

	public void handleMarkerClick(int index)
	{
		try
		{
			// Single-marker mode shows no dialog on click.
			if (!singleMarkerMode)
			{
				OutletType outletType = new OutletType();

				if (overlayMode == 2)
				{
					// The guards stop the lookup and dialog when the lists were never filled. The
					// index must still lie within them.
					if (subtitles != null && subtitles.size() > 0)
						outletType = getCustomerOutletType(subtitles.get(index));

					if (outletIds != null && outletIds.size() > 0)
						new OutletDetailsDialog(context, titles.get(index), snippets.get(index), subtitles.get(index), outletIds.get(index), outletType).show();

				} else if (overlayMode == 3)
				{
					if (snippets != null && snippets.size() > 0)
					{
						outletType = getProspectOutletType(entryKeys.get(index));
						// The prospect dialog gets the snippet, mode, category and index rather
						// than separate title and ids.
						new OutletDetailsDialog(context, snippets.get(index), overlayMode, outletType, index).show();
					}
				} else if (overlayMode == 1)
				{
					// Mode 1 fills no outletIds, so it shows a plain dialog with title and
					// address.
					AlertDialog.Builder adb = new AlertDialog.Builder(context);
					adb.setTitle(titles.get(index));
					adb.setMessage(snippets.get(index));
					adb.show();
				}
			}
		} catch (Exception ex)
		{
			ErrorLogger.e("onMarkerClick", ex, getClass().getSimpleName());
		}
	}

	public final void loadSingleMarker()
	{
		try
		{
			latitudes.clear();
			longitudes.clear();
			titles.clear();
			snippets.clear();
			markerTypes.clear();
			subtitles.clear();
			entryKeys.clear();
			// Builds exactly one point from CustomerInfo, taking its type from defaultMarkerType.
			titles.add(CustomerInfo.getName());
			subtitles.add(CustomerInfo.getCustomerCode());
			// Coordinates are stored as strings to match the multi-point lists, and
			// addMarkerAtIndex parses them back.
			latitudes.add(String.valueOf(CustomerInfo.getLatitude()));
			longitudes.add(String.valueOf(CustomerInfo.getLongitude()));
			snippets.add(CustomerInfo.getAddressLine1() +
					" " + CustomerInfo.getAddressLine2() +
					" " + CustomerInfo.getAddressLine3() +
					" " + CustomerInfo.getAddressLine4() +
					" " + CustomerInfo.getLandmark() +
					" " + CustomerInfo.getVillage());
			markerTypes.add(defaultMarkerType);
		} catch (Exception ex)
		{
			ErrorLogger.e("setGpsValues", ex, getClass().getSimpleName());
		}
	}

	/**
	 * Holds the two category names for one outlet, shown in OutletDetailsDialog.
	 */
	public class OutletType
	{
		public String primaryType = "";
		public String secondaryType = "";
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		try
		{
			// Acts only on a finger lift, and only when the instance was built to navigate.
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				if (navigateOnTouch)
				{
					ErrorLogger.i("onTouchEvent -calling CustomerProfileMapActivity", getClass().getSimpleName(), 2, "NAV");
					Intent previousIntent = new Intent(context, CustomerProfileMapActivity.class);
					// Passes the current customer's coordinates and this overlay's marker type to
					// the profile map.
					previousIntent.putExtra(CustomerProfileMapActivity.EXTRA_LATITUDE, CustomerInfo.getLatitude());
					previousIntent.putExtra(CustomerProfileMapActivity.EXTRA_LONGITUDE, CustomerInfo.getLongitude());
					previousIntent.putExtra(CustomerProfileMapActivity.EXTRA_MARKER_TYPE, defaultMarkerType);
					ErrorLogger.i("onTouchEvent - intent extra set", getClass().getSimpleName(), 2, "NAV");
					context.startActivity(previousIntent);
				}
			}
		} catch (Exception ex)
		{
			ErrorLogger.e("onTouchEvent", ex, getClass().getSimpleName());
		}
		// The base class result is always returned, so the event is not consumed here.
		return super.onTouchEvent(event);
	}
}
