/*
 * Wraps a Toast whose text, duration and Context are set through create. show() displays it
 * centred, 70 pixels below the centre, with the text size taken from a dimension resource.
 */
package app.util;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evdenor.xnappsales.ulth.R;

public class ToastMessage {
		
	/**
	 * Duration values go straight to Toast.makeText, where 1 and 0 match LENGTH_LONG and
	 * LENGTH_SHORT.
	 */
	public static int longDuration = 1;
	public static int shortDuration;
	public String text = "";
	public  Context context;
	public int duration = 0;
	
	public void show(){
		Toast toast = Toast.makeText(this.context, this.text, this.duration);
		toast.setGravity(Gravity.CENTER, 0,70);
		
		ViewGroup group = (ViewGroup) toast.getView();
		TextView messageTextView = (TextView) group.getChildAt(0);
		// getDimension returns pixels, so dividing by density converts the value back into the
		// unit that setTextSize(float) reads as sp.
		messageTextView.setTextSize(this.context.getResources().getDimension(R.dimen.ft_toast_text)/this.context.getResources().getDisplayMetrics().density);
		toast.show();
	}
	public static ToastMessage create(Context context, String text, int duration){
			
		ToastMessage tMessage = new ToastMessage();
		tMessage.context = context;
		tMessage.duration = duration;
		tMessage.text = text;
		return tMessage;
			
	}	
}
