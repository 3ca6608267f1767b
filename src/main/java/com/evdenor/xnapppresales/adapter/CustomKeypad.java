package com.evdenor.xnapppresales.adapter;

import android.widget.LinearLayout;

/**
 * Keypad base of the first-generation transaction and collection screens. The key handling is the
 * one of CustomKeypadV2; every new keypad value is handed to setValue.
 */
public class CustomKeypad extends CustomKeypadV2 {
    // keypad panel (R.id.linKeypad), assigned by the screen
    public LinearLayout keypadLayout;
    // set once a value has been typed on the keypad
    public boolean valueEntered = false;

    /**
     * Allows decimals and up to maxLength characters on the keypad.
     */
    public void enableDecimalNumbers(int maxLength) {
        setAllowDecimal(true);
        setMaxLength(maxLength);
    }

    public void setValue(String value) {

    }

    @Override
    public void onValueChanged(String value) {
        valueEntered = true;
        setValue(value);
    }

    public void onBtnKeyPadNext() {

    }

    public void onBtnKeyPadPrevious() {

    }
}
