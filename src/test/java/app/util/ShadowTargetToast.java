package app.util;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Host set-up: Robolectric's toast has no view. For an app that targets Android 10 or lower (this app: 29),
 * Android gives a text toast its view, the platform's text layout, so Toast.makeText(...).getView() holds the
 * message's TextView; this does the same. Registered for every run in robolectric.properties.
 */
@Implements(Toast.class)
public class ShadowTargetToast extends ShadowToast {

	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = ShadowToast.makeText(context, text, duration);
		if (context.getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.Q) {
			toast.setView(ToastPresenter.getTextToastView(context, text));
		}
		return toast;
	}
}
