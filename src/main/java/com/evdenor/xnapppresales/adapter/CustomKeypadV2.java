/*
 * Activity base for an on-screen keypad that edits the numeric field edtKeypadValue and the text
 * field etSearchText, with an optional running-total calculator. Numeric key handlers go through
 * setKeypadValue, which applies digits, backspace and the +, - and x keys. It enforces maxValue,
 * minValue and maxLength by restoring the previous text, and keeps the calculator state in shared
 * fields. applyCalculation, called from btnKeyPadOk, folds the pending operation into the shown
 * result and clears that state. initKeypad must run before any operator key or reset, since those
 * repaint the buttons it looks up.
 */
package com.evdenor.xnapppresales.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.data.RouteInfo;
import app.util.AppFlags;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.common.OperationType;
import com.evdenor.xnapppresales.forms.XnappBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomKeypadV2 extends XnappBaseActivity implements
        android.view.View.OnTouchListener,
        View.OnLongClickListener {
    public LinearLayout keypadView;
    /**
     * Starts true and is cleared by the first setKeyTouchListeners call, so later calls do
     * nothing.
     */
    public boolean touchListenersAttached = true;
    public boolean shiftOnce;
    /**
     * Upper bound checked in setKeypadValue; -1 turns that check off.
     */
    public double maxValue = -1;
    /**
     * Values below this are refused, so with the default 0 a negative result is rejected.
     */
    public double minValue = 0;
    /**
     * Longest text accepted in the keypad field, '.' included; with 5, '12345' is kept and a sixth
     * digit is refused.
     */
    public double maxLength = 5;
    /**
     * Copy of the last text written to edtKeypadValue by this class.
     */
    public String displayedValue;
    public int keypadIndex;
    public Button modeButton;
    public ImageButton plusButton;
    public ImageButton minusButton;
    public ImageButton multiplyButton;
    /**
     * When set, the next digit replaces the field instead of being appended; operators and
     * setKeypadText set it.
     */
    public boolean clearOnNextInput;
    public boolean allowDecimal = true;
    public boolean plusPending;
    /**
     * Set when x is pressed straight after +; the pending product then replaces accumulator
     * instead of being added to it.
     */
    public boolean replaceAccumulator;
    /**
     * True after the last key was +, - or x, so the following digit starts a new number.
     */
    public boolean operatorActive;
    /**
     * When not "0", the operator handlers write it into the field before applying the operator;
     * every other key resets it to "0".
     */
    public String pendingValue = "0";
    /**
     * When false, + and - step the value by one instead of acting as calculator operators.
     */
    public boolean calculatorMode;
    /**
     * Operator of the key being handled; cleared at the start of every setKeypadValue call.
     */
    public OperationType currentOperator = OperationType.None;
    /**
     * Operator waiting for its right-hand operand; digits typed afterwards are stored as that
     * operand.
     */
    public OperationType pendingOperator = OperationType.None;
    /**
     * Running total of completed operations.
     */
    public double accumulator = 0;
    /**
     * Operand typed after -, applied when the next operator or OK arrives.
     */
    public double subtractTotal = 0;
    /**
     * Operand typed after +, applied when the next operator or OK arrives.
     */
    public double addTotal = 0;
    /**
     * Latest factor typed after x; multiplicand holds the product of the earlier factors, so 3 x 4
     * x 5 ends with multiplicand 12 and multiplier 5.
     */
    public double multiplier = 1;
    public double multiplicand = 1;
    /**
     * Whether the pending product is added to or subtracted from accumulator; chosen when x is
     * pressed.
     */
    public OperationType multiplyOperator = OperationType.None;
    /**
     * Installed packages whose name contains "calcul", each a map with "appName" and
     * "packageName"; filled by initKeypad.
     */
    public ArrayList<HashMap<String, Object>> calculatorApps = new ArrayList<>();

    /**
     * Set by initKeypad only when the calculator setting is 1, and used to launch the first
     * collected app.
     */
    public PackageManager pm = null;

    /**
     * Finishes the pending calculator operation for the OK key. With + pending it shows
     * accumulator + addTotal, so 5 + 3 gives 8. With x pending the product is folded in per
     * multiplyOperator, so 2 + 3 x 4 gives 2 + 12 = 14. Results keep decimals only when the mode
     * button reads the price label, otherwise they are truncated to int (7.9 shows 7). The state
     * is cleared even when nothing was pending; outside calculatorMode nothing happens.
     */
    public void applyCalculation() {
        try {
            if (calculatorMode) {
                EditText edtSetValue = findViewById(R.id.edtKeypadValue);
                String val;
                if (pendingOperator == OperationType.Add) {
                    // Plus
                    if (modeButton != null && modeButton.getText().toString().equals(getResources().getString(R.string.AdvList_Price))) {
                        val = String.valueOf(accumulator + addTotal);
                    } else {
                        val = String.valueOf((int) (accumulator + addTotal));
                    }

                    edtSetValue.setText(val);
                    displayedValue = val;
                    onValueChanged(val);
                } else if (pendingOperator == OperationType.Subtract) {
                    // Minus
                    if (modeButton != null && modeButton.getText().toString().equals(getResources().getString(R.string.AdvList_Price))) {
                        val = String.valueOf(accumulator - subtractTotal);
                    } else {
                        val = String.valueOf((int) (accumulator - subtractTotal));
                    }

                    edtSetValue.setText(val);
                    displayedValue = val;
                    onValueChanged(val);
                } else if (pendingOperator == OperationType.Multiply) {
                    // Multiplication
                    if (multiplyOperator == OperationType.Add) {
                        accumulator = accumulator + (multiplicand * multiplier);
                    } else if (multiplyOperator == OperationType.Subtract) {
                        accumulator = accumulator - (multiplicand * multiplier);
                    }

                    if (modeButton != null && modeButton.getText().toString().equals(getResources().getString(R.string.AdvList_Price))) {
                        val = String.valueOf(accumulator);
                    } else {
                        val = String.valueOf((int) accumulator);
                    }

                    edtSetValue.setText(val);
                    displayedValue = val;
                    onValueChanged(val);
                }

                // reset
                currentOperator = pendingOperator = OperationType.None;
                replaceAccumulator = false;
                accumulator = 0;
                multiplier = 1;
                addTotal = 0;
                subtractTotal = 0;
                multiplicand = 1;

                // The buttons come from initKeypad, so it must have run before this point.
                plusButton.setBackgroundResource(R.drawable.keypad_keys_v2);
                minusButton.setBackgroundResource(R.drawable.keypad_keys_v2);
                multiplyButton.setBackgroundResource(R.drawable.keypad_keys_v2);
            }
        } catch (Exception e) {
            ErrorLogger.e("CalculatorDone", e, getClass().getSimpleName());
        }
    }

    /**
     * Sends the pressed button's label to setKeypadValue as the key.
     */
    public void btnKeyPad(View v) {
        setKeypadValue(((Button) v).getText().toString());
    }

    public void btnKeyPadBackSpace(View v) {
        // "-1" is the backspace code that setKeypadValue understands.
        setKeypadValue("-1");
    }

    public void btnKeyPadHide(View v) {
        keypadView.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A pendingValue other than "0" is shown first so the operator acts on it; pendingValue is
     * reset afterwards.
     */
    public void btnKeyPadMinus(View v) {
        if (!pendingValue.equalsIgnoreCase("0")) {
            setKeypadText(pendingValue);
        }

        setKeypadValue("-");
        pendingValue = "0";
    }

    /**
     * Applies any pending calculation, hides the keypad, shows the main layout and switches the
     * window back to fullscreen.
     */
    public void btnKeyPadOk(View v) {
        try {
            applyCalculation();

            keypadView.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        } catch (Exception ex) {
            ErrorLogger.e("btnKeyPadOk", ex, getClass().getSimpleName());
        }
    }

    /**
     * Same sequence as btnKeyPadMinus, with '+'.
     */
    public void btnKeyPadPlus(View v) {
        if (!pendingValue.equalsIgnoreCase("0")) {
            setKeypadText(pendingValue);
        }

        setKeypadValue("+");
        pendingValue = "0";
    }

    /**
     * Search keys feed setSearchValue: labels are appended, "-1" deletes one character and the
     * space key adds a blank.
     */
    public void btnKeyPadSearch(View v) {
        setSearchValue(((Button) v).getText().toString());
    }

    public void btnKeyPadSearchBackSpace(View v) {
        setSearchValue("-1");
    }

    public void btnKeyPadSpace(View v) {
        setSearchValue(" ");
    }

    /**
     * Looks up the operator and mode buttons for the layout chosen by keypadIndex. 2 uses the
     * quantity/weight mode button and AppFlags.enabled uses the price button. Any other value sets
     * only a multiply key and leaves modeButton as it was. The parameter shadows the field, which
     * is not changed.
     */
    public void initKeypad(int keypadIndex) {
        plusButton = findViewById(R.id.btnKeyPadPlus);
        minusButton = findViewById(R.id.btnKeyPadMinus);

        if (keypadIndex == 2) {
            modeButton = findViewById(R.id.btnKeyPadQtyWeight);
            multiplyButton = findViewById(R.id.btnSaleKeyPadMultiply);
        } else if (keypadIndex == AppFlags.enabled) {
            modeButton = findViewById(R.id.btnKeyPadPrice);
            multiplyButton = findViewById(R.id.btnKeyPadMultiply);
        } else {
            multiplyButton = findViewById(R.id.btnStkKeyPadMultiply);
        }

        // With setting 1 the multiply key becomes an app launcher; each call appends to
        // calculatorApps, so calling again lists the apps twice.
        if (RouteInfo.getCalculatorSetting() == 1) {

            try {
                multiplyButton.setImageResource(R.drawable.calculator);

                // collect installed calculator apps, launched from the multiply key
                pm = getPackageManager();
                List<PackageInfo> apps = pm.getInstalledPackages(0);

                for (PackageInfo packageInfo : apps) {
                    // The match is on the lower-cased package name, not the app label.
                    if (packageInfo.packageName.toLowerCase().contains("calcul")) {
                        HashMap<String, Object> app = new HashMap<>();

                        CharSequence appName = packageInfo.applicationInfo.loadLabel(pm);

                        app.put("appName", appName);
                        app.put("packageName", packageInfo.packageName);

                        calculatorApps.add(app);
                    }
                }
            } catch (Exception ex) {
                ErrorLogger.e("initKeypad", ex, getClass().getSimpleName());
            }
        } else {
            multiplyButton.setImageResource(R.drawable.multiply);
        }
    }

    /**
     * Shows value without range checks or onValueChanged, and sets clearOnNextInput so the next
     * digit starts a fresh number.
     */
    public void setKeypadText(String value) {
        EditText edtSetValue = findViewById(R.id.edtKeypadValue);
        if (edtSetValue != null) {
            edtSetValue.setText(value);
            displayedValue = value;
            clearOnNextInput = true;
        }
    }

    /**
     * Clears all operands and operators and unhighlights the operator keys; the field text and
     * multiplyOperator are left unchanged. Needs initKeypad first.
     */
    public void resetCalculator() {
        clearOnNextInput = true;
        currentOperator = pendingOperator = OperationType.None;
        replaceAccumulator = false;
        accumulator = 0;
        multiplier = 1;
        addTotal = 0;
        subtractTotal = 0;
        multiplicand = 1;

        plusButton.setBackgroundResource(R.drawable.keypad_keys_v2);
        minusButton.setBackgroundResource(R.drawable.keypad_keys_v2);
        multiplyButton.setBackgroundResource(R.drawable.keypad_keys_v2);
    }

    public void setAllowDecimal(boolean allowDecimal) {
        this.allowDecimal = allowDecimal;
    }
    /**
     * Attaches this activity's onTouch to the ten digit keys once. Only btn0 is checked for null,
     * so the other keys are expected whenever it exists.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setKeyTouchListeners() {
        if (touchListenersAttached) {
            touchListenersAttached = false;
            Button btn0 = findViewById(R.id.btnKeyPad0);
            Button btn1 = findViewById(R.id.btnKeyPad1);
            Button btn2 = findViewById(R.id.btnKeyPad2);
            Button btn3 = findViewById(R.id.btnKeyPad3);
            Button btn4 = findViewById(R.id.btnKeyPad4);
            Button btn5 = findViewById(R.id.btnKeyPad5);
            Button btn6 = findViewById(R.id.btnKeyPad6);
            Button btn7 = findViewById(R.id.btnKeyPad7);
            Button btn8 = findViewById(R.id.btnKeyPad8);
            Button btn9 = findViewById(R.id.btnKeyPad9);
            if (btn0 != null) {
                btn0.setOnTouchListener(this);
                btn1.setOnTouchListener(this);
                btn2.setOnTouchListener(this);
                btn3.setOnTouchListener(this);
                btn4.setOnTouchListener(this);
                btn5.setOnTouchListener(this);
                btn6.setOnTouchListener(this);
                btn7.setOnTouchListener(this);
                btn8.setOnTouchListener(this);
                btn9.setOnTouchListener(this);
            }

        }
    }

    /**
     * Handles one key: "-1" for backspace, "+", "-", "x", or a digit or '.'. The new text is built
     * from the current text and replaced by the old text when it breaks maxValue, minValue or
     * maxLength. Calculator state is then updated: a digit records the operand for
     * pendingOperator, and an operator folds the previous operation into accumulator and shows the
     * total. Exceptions, such as a failed parse, are logged before the field is written.
     */
    public void setKeypadValue(String value) {
        try {
            final String updatedText;

            // Only operator keys set this again, so digit and backspace keys reach the
            // operand-recording branch below.
            currentOperator = OperationType.None;

            if (!allowDecimal && value.equals(".")) {
                return;
            }

            EditText edtSetValue = findViewById(R.id.edtKeypadValue);
            if (edtSetValue != null) {
                // text shown before this key; restored when the new value breaks a limit
                final String currentText = edtSetValue.getText().toString();
                String input = currentText;

                // plusPending remembers a + so that an x right after it sets replaceAccumulator;
                // any other key clears it.
                if (value.equalsIgnoreCase("+")) {
                    // plus
                    plusPending = true;
                } else if (value.equalsIgnoreCase("x") && plusPending) {
                    // then multiply
                    replaceAccumulator = true;
                    plusPending = false;
                } else {
                    plusPending = false;
                }

                // '12' becomes '1', '5' becomes '0' and '1.5' becomes '1' because a trailing '.'
                // is dropped; on an empty field substring throws and the catch logs it.
                if (value.equals("-1")) {
                    // backspace
                    updatedText = input.substring(0, input.length() - 1);

                    if (updatedText.length() == 0) {
                        input = "0";
                    } else if (updatedText.endsWith(".")) {
                        input = updatedText.replace(".", " ").trim();
                    } else {
                        input = updatedText;
                    }

                    currentOperator = OperationType.None;

                    plusButton.setBackgroundResource(R.drawable.keypad_keys_v2);

                    // Backspace also drops the running total.
                    accumulator = 0;
                } else if (value.equals("+")) {
                    // plus
                    if (!calculatorMode) {
                        clearOnNextInput = true;

                        // Outside calculator mode + steps the value by one; with decimals on, '2'
                        // becomes '3.0', otherwise '3'.
                        if (allowDecimal) {
                            input = String.valueOf(((Float.valueOf(input)) + 1));
                        } else {
                            input = String.valueOf(((Integer.valueOf(input)) + 1));
                        }
                    } else {
                        // Switching from another operator unhighlights the other operator keys.
                        if (pendingOperator != OperationType.None) {
                            minusButton.setBackgroundResource(R.drawable.keypad_keys_v2);
                            multiplyButton.setBackgroundResource(R.drawable.keypad_keys_v2);
                        }

                        clearOnNextInput = true; // next input clears existing

                        currentOperator = OperationType.Add;

                        plusButton.setBackgroundColor(getResources().getColor(R.color.keypad_key_selected));
                    }
                } else if (value.equals("-")) {
                    // minus
                    if (!calculatorMode) {
                        clearOnNextInput = true;

                        // With the default minValue 0, '0' minus one gives '-1.0', which the range
                        // check below refuses.
                        if (allowDecimal) {
                            input = String.valueOf(((Float.valueOf(input)) - 1));
                        } else {
                            input = String.valueOf(((Integer.valueOf(input)) - 1));
                        }
                    } else {
                        if (pendingOperator != OperationType.None) {
                            plusButton.setBackgroundResource(R.drawable.keypad_keys_v2);
                            multiplyButton.setBackgroundResource(R.drawable.keypad_keys_v2);
                        }

                        clearOnNextInput = true; // next input clears existing

                        currentOperator = OperationType.Subtract;

                        minusButton.setBackgroundColor(getResources().getColor(R.color.keypad_key_selected));
                    }
                } else if (value.equals("x")) {
                    // multiply
                    clearOnNextInput = true;

                    // x records whether the product will be added or subtracted, defaulting to
                    // adding; a second x keeps the earlier choice.
                    if (pendingOperator == OperationType.Add) {
                        // previously clicked plus
                        multiplyOperator = OperationType.Add;
                        plusButton.setBackgroundResource(R.drawable.keypad_keys_v2);
                    } else if (pendingOperator == OperationType.Subtract) {
                        // previously clicked minus
                        multiplyOperator = OperationType.Subtract;
                        minusButton.setBackgroundResource(R.drawable.keypad_keys_v2);
                    } else if (pendingOperator != OperationType.Multiply) {
                        // no plus or minus pending
                        multiplyOperator = OperationType.Add;
                        plusButton.setBackgroundResource(R.drawable.keypad_keys_v2);
                    }

                    currentOperator = OperationType.Multiply;

                    multiplyButton.setBackgroundColor(getResources().getColor(R.color.keypad_key_selected));
                } else {
                    // numbers etc
                    if (input.length() == 0 || input.equals("0") || input.equals("0.0")) {
                        if (value.equals(".")) {
                            input = "0.";
                        } else {
                            clearOnNextInput = false;
                            if (input.equals("0.0")) {
                                input += value;
                            } else {
                                input = value;
                            }
                        }
                    } else if (value.equals(".")) {
                        if (!input.contains(".")) {
                            input += value;
                        }
                    } else if (clearOnNextInput || operatorActive) {
                        clearOnNextInput = false;
                        input = value;
                    } else {
                        input += value;
                    }
                }

                // Digit and backspace keys clear operatorActive and pendingValue; operator keys
                // set operatorActive.
                if (!value.equalsIgnoreCase("+") && !value.equalsIgnoreCase("x") &&
                        !value.equalsIgnoreCase("-")) {
                    operatorActive = false;
                    pendingValue = "0";
                } else {
                    operatorActive = true;
                }

                // Text containing '/' skips the range checks. Any failing check restores the text
                // from before this key: with maxValue 100, typing 0 after '50' keeps '50'.
                if (!input.contains("/")) {
                    if (maxValue != -1) {
                        if (Float.valueOf(input) > maxValue) {
                            input = currentText;
                        }
                    }

                    if (Float.valueOf(input) < minValue) {
                        input = currentText;
                    }

                    if (input.length() > maxLength) {
                        input = currentText;
                    }
                }

                // A digit or backspace stores the shown number as the operand of pendingOperator
                // and marks that key as previously selected. Only plain non-negative numbers match
                // the pattern, so anything else keeps the old operand.
                if (currentOperator == OperationType.None) {
                    if (pendingOperator == OperationType.Add) {
                        if (!input.isEmpty() && input.matches("\\d+(?:\\.\\d+)?")) {
                            addTotal = Double.parseDouble(input);
                        }

                        plusButton.setBackgroundResource(R.drawable.keypad_keys_v2_prev_sel);
                    } else if (pendingOperator == OperationType.Subtract) {
                        if (!input.isEmpty() && input.matches("\\d+(?:\\.\\d+)?")) {
                            subtractTotal = Double.parseDouble(input);
                        }

                        minusButton.setBackgroundResource(R.drawable.keypad_keys_v2_prev_sel);
                    } else if (pendingOperator == OperationType.Multiply) {
                        if (!input.isEmpty() && input.matches("\\d+(?:\\.\\d+)?")) {
                            multiplier = Double.parseDouble(input);
                        }

                        multiplyButton.setBackgroundResource(R.drawable.keypad_keys_v2_prev_sel);
                    }
                } else {
                    // The first x takes the shown number as multiplicand; a further x multiplies
                    // the typed factor into it and starts a new factor, so 3 x 4 x holds 12.
                    if (currentOperator == OperationType.Multiply) {
                        if (pendingOperator != OperationType.Multiply) {
                            // 1st time
                            if (!input.isEmpty() && input.matches("\\d+(?:\\.\\d+)?")) {
                                multiplicand = Double.parseDouble(input);
                            }
                        } else {
                            // 2nd time
                            multiplicand *= multiplier; // set value to multiply with
                            multiplier = 1;
                        }

                        pendingOperator = currentOperator;
                    } else if (currentOperator == OperationType.Add || currentOperator == OperationType.Subtract) {
                        // A new + or - folds the pending operation into accumulator and shows the
                        // total: 5 + 3 + shows 8 and clears addTotal.
                        if (pendingOperator == OperationType.Add) {
                            if (!input.isEmpty() && input.matches("\\d+(?:\\.\\d+)?")) {
                                accumulator += addTotal;

                                if (modeButton != null && modeButton.getText().toString().equals(getResources().getString(R.string.AdvList_Price))) {
                                    input = Double.toString(accumulator);
                                } else {
                                    input = Integer.toString((int) accumulator);
                                }

                                addTotal = 0;
                            }
                        } else if (pendingOperator == OperationType.Subtract) {
                            if (!input.isEmpty() && input.matches("\\d+(?:\\.\\d+)?")) {
                                accumulator -= subtractTotal;

                                if (modeButton != null && modeButton.getText().toString().equals(getResources().getString(R.string.AdvList_Price))) {
                                    input = Double.toString(accumulator);
                                } else {
                                    input = Integer.toString((int) accumulator);
                                }

                                subtractTotal = 0;
                            }
                        } else if (pendingOperator == OperationType.Multiply) {
                            if (multiplyOperator == OperationType.Add) {
                                if (replaceAccumulator) {
                                    accumulator = (multiplicand * multiplier);
                                } else {
                                    accumulator = accumulator + (multiplicand * multiplier);
                                }

                                if (modeButton != null && modeButton.getText().toString().equals(getResources().getString(R.string.AdvList_Price))) {
                                    input = Double.toString(accumulator);
                                } else {
                                    input = Integer.toString((int) accumulator);
                                }

                                addTotal = 0;
                                multiplier = 1;
                                multiplicand = 1;

                                replaceAccumulator = false;
                            } else if (multiplyOperator == OperationType.Subtract) {
                                accumulator = accumulator - (multiplicand * multiplier);

                                if (modeButton != null && modeButton.getText().toString().equals(getResources().getString(R.string.AdvList_Price))) {
                                    input = Double.toString(accumulator);
                                } else {
                                    input = Integer.toString((int) accumulator);
                                }

                                subtractTotal = 0;
                                multiplier = 1;
                                multiplicand = 1;
                            }
                        } else if (pendingOperator == OperationType.None) {
                            if (!input.isEmpty() && input.matches("\\d+(?:\\.\\d+)?")) {
                                accumulator = Double.parseDouble(input);
                            }
                        }

                        // The operator just pressed now waits for its operand.
                        pendingOperator = currentOperator;
                    }
                }

                // Writes the result and passes it to onValueChanged.
                edtSetValue.setText(input);
                displayedValue = input;

                onValueChanged(input);
            }
        } catch (Exception ex) {
            ErrorLogger.e("setKeypadValue", ex, getClass()
                    .getSimpleName());
        }
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * Edits etSearchText without limits: "-1" removes the last character, and anything else is
     * appended, upper-cased once after a long press. shiftOnce is cleared at the end in every
     * case, even after a backspace or an error.
     */
    public void setSearchValue(String value) {
        try {
            String updatedText;
            EditText edtSetValue = findViewById(R.id.etSearchText);

            if (edtSetValue != null) {
                String input = edtSetValue.getText().toString();
                if (value.equals("-1")) {
                    updatedText = input.substring(0, input.length() - 1);
                    input = updatedText;
                } else {
                    if (shiftOnce) {
                        shiftOnce = false;
                        input += value.toUpperCase();
                    } else {
                        input += value;
                    }
                }
                edtSetValue.setText(input);
            }
        } catch (Exception ex) {
            ErrorLogger.e("setSearchValue", ex, getClass()
                    .getSimpleName());
        }

        shiftOnce = false;
    }

    /**
     * Receives every value that setKeypadValue and applyCalculation show; empty here, for
     * subclasses to override.
     */
    public void onValueChanged(String value) {

    }

    /**
     * With calculator setting 1 it launches the first collected calculator app, or shows a toast
     * when none was found. Otherwise it acts as the x operator, in the same way as btnKeyPadPlus.
     */
    public void onBtnKeyPadMultiply(View view) {
        if (RouteInfo.getCalculatorSetting() == 1) {

            try {
                if (calculatorApps.size() >= 1) {

                    String pkgName = (String) calculatorApps.get(0).get("packageName");

                    Intent intent = pm.getLaunchIntentForPackage(pkgName);
                    if (intent != null) {
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(this, getString(R.string.LblText_CalculatorNotAvailable), Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                ErrorLogger.e("onBtnKeyPadMultiply", ex, getClass().getSimpleName());
            }
        } else {
            if (!pendingValue.equalsIgnoreCase("0")) {
                setKeypadText(pendingValue);
            }

            setKeypadValue("x");
            pendingValue = "0";
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the activity settings after a configuration change, as onCreate does.
        AppUtils.applyActivitySettings(this);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {

        // Returning false leaves each touch to the key's normal handling.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyActivitySettings(this);
    }

    @Override
    public boolean onLongClick(View v) {
        // Arms a one-shot shift for the next search key; returning false leaves the press
        // unconsumed.
        shiftOnce = true;
        return false;
    }
}
