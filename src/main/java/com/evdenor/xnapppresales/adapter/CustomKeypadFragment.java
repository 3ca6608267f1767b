package com.evdenor.xnapppresales.adapter;

/**
 * Keypad base of the screens whose lines live in pager tabs (fragments): the keypad of
 * CustomKeypadV2, which the tabs can switch off.
 */
public class CustomKeypadFragment extends CustomKeypadV2 {

    // The keypad panel (linKeypad) of the screen's layout
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        keypadView = findViewById(com.evdenor.xnappsales.ulth.R.id.linKeypad);
    }

    // Every new keypad value is handed to setValue (as CustomKeypad), which the screen passes to its tab
    @Override
    public void onValueChanged(String value) {
        setValue(value);
    }

    public void setValue(String value) {
    }

    // Enables or disables every key of the keypad panel
    public void setKeypadEnabled(boolean enabled) {
        if (keypadView != null) {
            setEnabled(keypadView, enabled);
        }
    }

    public final void setEnabled(android.view.View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabled(group.getChildAt(i), enabled);
            }
        }
    }
}
