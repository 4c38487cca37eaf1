/*
 * A top-aligned multi-line text input. setHighlight swaps between a flat colour and the background
 * the input was built with. The focus handler records the text when focus arrives and compares it
 * when focus leaves.
 */
package com.zenlaro.client.android.ui.textitem.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;

import com.movilitas.zenlaro.client.core.screens.models.listeners.ItemValueChangeListener;
import com.zenlaro.client.android.app.Compat;

/**
 * Multi-line text input (item type 17). It reports its value when it loses focus with a text
 * other than the one it had when it got focus.
 */
public class TextItemTextBox extends EditText {

    public boolean editable;

    public ItemValueChangeListener valueListener;

    /**
     * Read after EditText's constructor has set the themed background, so removing a highlight
     * restores that drawable rather than a colour.
     */
    private final Drawable plainBackground = getBackground();

    /**
     * Null until the first focus gain, so a loss before any gain counts any text as changed.
     */
    private String focusText;

    public TextItemTextBox(Context context) {
        super(context);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        setGravity(Gravity.TOP | Gravity.START);
    }

    public void setHighlight(boolean highlighted, int highlightColor, boolean editable) {
        this.editable = editable;
        if (highlighted)
            setBackgroundColor(highlightColor);
        else
            Compat.setBackground(this, plainBackground);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // super runs first, so the view's own focus handling is done before the listener is
        // called.
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // An unchanged text, such as focus passing through without edits, reports nothing.
        String text = getText().toString();
        if (focused)
            focusText = text;
        else if (!text.equals(focusText) && valueListener != null)
            valueListener.onValueChanged(this, text);
    }
}
