/*
 * EditText that reports the Back key while the soft keyboard is open: onKeyPreIme catches Back on
 * release and hands the current text to the registered OnImeBackListener. Normal handling then
 * continues.
 */
package com.evdenor.xnapppresales.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

@SuppressLint("AppCompatCustomView")
public class EditTextBackEvent extends EditText {
    public EditTextBackEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Makes the keyboard show a Done action.
        this.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_UP) {

            if(imeBackListener != null) {
                imeBackListener.onImeBack(this, this.getText().toString());
            }
        }
        // The event is never consumed here; the superclass result decides, so default Back
        // handling still runs.
        return super.onKeyPreIme(keyCode, event);
    }

    public interface OnImeBackListener {
        void onImeBack(EditTextBackEvent ctrl, String text);
    }

    public OnImeBackListener imeBackListener;

    public void setOnEditTextImeBackListener(OnImeBackListener listener) {
        imeBackListener = listener;
    }
}
