package app.ui;

import android.view.MenuItem;
import android.view.View;

/**
 * Menu item helpers of the toolbars (the platform MenuItem calls, as the support library's MenuItemCompat offered them).
 */
public class MenuItemUtils {

	/** Sets how the item shows in the toolbar (MenuItem.SHOW_AS_ACTION_* flags). */
	public static void setShowAsAction(MenuItem item, int actionEnum) {
		item.setShowAsAction(actionEnum);
	}

	/** The item's action view (such as a SearchView), or null. */
	public static View getActionView(MenuItem item) {
		return item.getActionView();
	}
}
