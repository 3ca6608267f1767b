package com.evdenor.xnapppresales.adapter;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.util.AppUtils;

import com.evdenor.xnappsales.ulth.R;

/**
 * Keypad base of the first-generation transaction and collection screens. The key handling is the
 * one of CustomKeypadV2; every new keypad value is handed to setValue.
 */
public class CustomKeypad extends CustomKeypadV2 {
    // keypad panel (R.id.linKeypad), assigned by the screen
    public LinearLayout keypadLayout;
    // set once a value has been typed on the keypad
    public boolean valueEntered = false;
    // the next key replaces the value shown instead of adding to it
    public boolean replaceOnNextKey;
    // a key of the keypad is being handled (CustomKeypadV2's key handling)
    private boolean keying;

    /**
     * Allows decimals and up to maxLength characters on the keypad.
     */
    public void enableDecimalNumbers(int maxLength) {
        setAllowDecimal(true);
        setMaxLength(maxLength);
    }

    public void setValue(String value) {

    }

    /**
     * Shows the value in the keypad field. Typed text that reads as the same number stays as
     * typed, so the next key adds to it (1 is kept for 1.00); another value is shown without
     * trailing zeros.
     */
    public void setDisplayText(String value) {
        EditText edtSetValue = findViewById(R.id.edtKeypadValue);
        if (edtSetValue != null) {
            clearOnNextInput = false;
            if (AppUtils.toDouble(edtSetValue.getText().toString()) != AppUtils.toDouble(value)) {
                displayedValue = AppUtils.toDisplayString(value);
                edtSetValue.setText(displayedValue);
            }
        }
    }

    /**
     * A key of the keypad goes through CustomKeypadV2's key handling; a screen that sets the keypad's value itself
     * (a row's amount, "0" for a new row) has it shown.
     */
    @Override
    public void setKeypadValue(String value) {
        if (!keying) {
            setDisplayText(value);
            return;
        }
        if (replaceOnNextKey) {
            replaceOnNextKey = false;
            clearOnNextInput = true;
        }
        super.setKeypadValue(value);
    }

    @Override
    public void onValueChanged(String value) {
        valueEntered = true;
        boolean key = keying;
        keying = false;
        try {
            setValue(value);
        } finally {
            keying = key;
        }
    }

    private void key(Runnable handling) {
        keying = true;
        try {
            handling.run();
        } finally {
            keying = false;
        }
    }

    @Override
    public void btnKeyPad(View v) {
        key(() -> super.btnKeyPad(v));
    }

    @Override
    public void btnKeyPadBackSpace(View v) {
        key(() -> super.btnKeyPadBackSpace(v));
    }

    @Override
    public void btnKeyPadMinus(View v) {
        key(() -> super.btnKeyPadMinus(v));
    }

    @Override
    public void btnKeyPadPlus(View v) {
        key(() -> super.btnKeyPadPlus(v));
    }

    @Override
    public void onBtnKeyPadMultiply(View view) {
        key(() -> super.onBtnKeyPadMultiply(view));
    }

    public void onBtnKeyPadNext() {

    }

    public void onBtnKeyPadPrevious() {

    }
}
