package app.adapters;

/**
 * Host of the stock details fragment: shows the keypad for a numeric field and hides the soft
 * keyboard when a field's focus changes.
 */
public interface DetailsCallback {

    void showKeypad();

    void hideKeyboard();
}
