package com.evdenor.xnapppresales.adapter;

import android.view.View;
import android.widget.Button;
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
    // while a key is handled: the key, the keypad text before it and the entry typed with it
    private String pendingKey;
    private String textBeforeKey;
    private boolean clearBeforeKey;
    private String typedEntry;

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
     * typed, so the next key adds to it (1 is kept for 1.00); another value, or 0 (which the next
     * key replaces), is shown without trailing zeros.
     */
    public void setDisplayText(String value) {
        EditText edtSetValue = findViewById(R.id.edtKeypadValue);
        if (edtSetValue != null) {
            clearOnNextInput = false;
            if (AppUtils.toDouble(edtSetValue.getText().toString()) != AppUtils.toDouble(value) || AppUtils.toDouble(value) == 0) {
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
        if (pendingKey != null) {
            // a key of btnKeyPad: handled on the text before it
            value = pendingKey;
            pendingKey = null;
            typedEntry = null;
            EditText edtSetValue = findViewById(R.id.edtKeypadValue);
            edtSetValue.setText(textBeforeKey);
            displayedValue = textBeforeKey;
            clearOnNextInput = clearBeforeKey;
        }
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
        boolean wasKeying = keying;
        keying = false;
        try {
            setValue(value);
        } finally {
            keying = wasKeying;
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

    /**
     * A key: the screens that take the keys themselves (the stock takes override setKeypadValue) get the whole
     * entry typed so far (1 then 2 give "12"), shown in the keypad field; this keypad's own handling takes the key.
     */
    @Override
    public void btnKeyPad(View v) {
        EditText edtSetValue = findViewById(R.id.edtKeypadValue);
        if (edtSetValue == null) {
            key(() -> super.btnKeyPad(v));
            return;
        }
        String key = ((Button) v).getText().toString();
        textBeforeKey = edtSetValue.getText().toString();
        clearBeforeKey = clearOnNextInput;
        if (clearOnNextInput || operatorActive || textBeforeKey.length() == 0 || textBeforeKey.equals("0")) {
            typedEntry = key.equals(".") ? "0." : key;
        } else if (key.equals(".") && textBeforeKey.contains(".")) {
            typedEntry = textBeforeKey;
        } else {
            typedEntry = textBeforeKey + key;
        }
        if (typedEntry.length() > maxLength) {
            typedEntry = textBeforeKey;
        }
        edtSetValue.setText(typedEntry);
        displayedValue = typedEntry;
        clearOnNextInput = false;
        pendingKey = key;
        keying = true;
        try {
            setKeypadValue(typedEntry);
        } finally {
            keying = false;
            pendingKey = null;
            typedEntry = null;
        }
    }

    /** Shows the value; the count a screen shows for the entry just typed keeps the typed text, so the next key adds to it. */
    @Override
    public void setKeypadText(String value) {
        if (typedEntry != null && AppUtils.toDouble(typedEntry) == AppUtils.toDouble(value)) {
            return;
        }
        super.setKeypadText(value);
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
