package app.util;

import android.compat.Compatibility;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCompatibility;

/**
 * Host set-up: has Robolectric answer the text-toast change by the app's targetSdkVersion, as Android does
 * (enabled after Android 10), so that Toast.makeText(...).getView() gives the text view for the app's target
 * 29. Other changes are answered as by Robolectric's own shadow. Registered for every run in
 * robolectric.properties.
 */
@Implements(value = Compatibility.class, isInAndroidSdk = false, minSdk = Build.VERSION_CODES.R)
public class ShadowTargetCompatibility extends ShadowCompatibility {

	private static final long CHANGE_TEXT_TOASTS_IN_THE_SYSTEM = 147798919L;

	@Implementation
	protected static boolean isChangeEnabled(long changeId) {
		if (changeId == CHANGE_TEXT_TOASTS_IN_THE_SYSTEM) {
			return RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.Q;
		}
		return ShadowCompatibility.isChangeEnabled(changeId);
	}
}
