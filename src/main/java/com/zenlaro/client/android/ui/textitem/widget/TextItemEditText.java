package com.zenlaro.client.android.ui.textitem.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;

import com.movilitas.zenlaro.client.core.screens.models.listeners.ItemValueChangeListener;
import com.movilitas.zenlaro.client.core.style.Font;
import com.movilitas.zenlaro.client.core.style.InputStyle;
import com.movilitas.zenlaro.client.core.style.ScreenStyle;
import com.zenlaro.client.android.app.Compat;
import com.zenlaro.client.android.app.vestas.construction.R;
import com.zenlaro.client.android.screens.ScreenInputHandler;
import com.zenlaro.client.android.ui.UiFactory;
import com.zenlaro.client.android.ui.util.InputMatcher;
import com.zenlaro.client.android.ui.util.ViewStyles;

import java.util.Hashtable;

/**
 * Single-line input of a text item. It reports its value when it loses focus with a text other
 * than the one it had when it got focus (or last reported).
 */
public class TextItemEditText extends EditText {

    public boolean editable;

    public boolean valid = true;

    public byte itemType;

    public ItemValueChangeListener valueListener;

    /**
     * The text at focus gain or at the last report
     */
    private String reportedText;

    public TextItemEditText(Context context) {
        super(context);
    }

    public void setup(byte itemType, boolean editable, boolean highlighted, int highlightColor, String value,
                      Font font, byte alignment, ScreenStyle style, InputStyle inputStyle, boolean secure,
                      ScreenInputHandler inputHandler, Hashtable<String, String> clientSettings) {
        this.itemType = itemType;
        this.editable = editable;
        boolean number = itemType == 2 || itemType == 5 || itemType == 35;
        int type = number ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED : InputType.TYPE_CLASS_TEXT;
        if (itemType == 5)
            type |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
        if (secure)
            type |= number ? InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD;
        // a class without the multi-line flag makes the box single-line
        setInputType(type);
        if (itemType == 5) {
            // both ',' and '.' serve as decimal separator; the default listener would drop a ','
            setKeyListener(DigitsKeyListener.getInstance("0123456789-.,"));
            setRawInputType(type);
        }
        setText(value);
        setTextColor(inputStyle.textColor);
        Compat.setBackground(this, UiFactory.createBackground(style, highlighted, highlightColor, editable));
        ViewStyles.applyInputFontAndAlignment(this, font, alignment);
        ViewStyles.applyEditable(this, editable);
        setOnKeyListener(inputHandler);
    }

    /**
     * A read-only box is valid, as the user cannot mend it.
     */
    public void validate(boolean force) {
        valid = !editable || InputMatcher.matches(getText().toString(), itemType, true, suggestions());
    }

    /**
     * The texts the input must be one of, or none for free input.
     */
    protected String[] suggestions() {
        return new String[0];
    }

    public void showValidationError() {
        setError(getResources().getText(R.string.invalid_input));
    }

    /**
     * Stops reporting values and key events.
     */
    public void detach() {
        valueListener = null;
        setOnKeyListener(null);
    }

    /**
     * Drops the listeners the screen set.
     */
    public void release() {
        setOnFocusChangeListener(null);
        setOnEditorActionListener(null);
    }

    /**
     * Reports the current text to the value listener, if any.
     */
    protected void report() {
        reportedText = getText().toString();
        if (valueListener != null)
            valueListener.onValueChanged(this, reportedText);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused)
            reportedText = getText().toString();
        else if (!getText().toString().equals(reportedText))
            report();
    }
}
