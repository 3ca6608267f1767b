package app.adapters;

/**
 * Keypad calls between a keypad screen and the tabs that edit its values.
 */
public interface KeypadListener {

    // Hands the keypad value to the selected line of the shown tab
    void setValue(String v);

    // Shows a line's value on the keypad
    void onKeypadValue(String s);

    void showKeypadLayout();

    void hideKeypadLayout();

    void hideKeypad();

    void disableKeypad();
}
