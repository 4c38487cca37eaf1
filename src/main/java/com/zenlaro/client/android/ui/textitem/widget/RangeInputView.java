package com.zenlaro.client.android.ui.textitem.widget;

import android.content.Context;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.movilitas.zenlaro.client.core.screens.models.listeners.ItemValueChangeListener;
import com.movilitas.zenlaro.client.core.style.Font;
import com.zenlaro.client.android.ui.util.ViewStyles;

/**
 * The range item (type 18): a seek bar from min to max in steps, and a text showing its value. A
 * user's change is reported at once, or when a drag ends.
 */
public class RangeInputView extends LinearLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    public SeekBar firstInput;

    public TextView secondInput;

    public ItemValueChangeListener valueListener;

    private int min;

    private int max;

    private int step;

    private boolean tracking;

    public RangeInputView(Context context) {
        super(context);
        firstInput = new SeekBar(context);
        secondInput = new TextView(context);
        addView(firstInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(secondInput);
        firstInput.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                secondInput.setText(getValue());
                if (fromUser && !tracking)
                    valueListener.onValueChanged(RangeInputView.this, getValue());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
                valueListener.onValueChanged(RangeInputView.this, getValue());
            }
        });
        // removed again by the screen's cleanup
        firstInput.getViewTreeObserver().addOnGlobalLayoutListener(this);
        secondInput.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /** A value that is no integer starts the bar at min. */
    public void setup(String value, int min, int max, int step, boolean editable, Font font) {
        this.min = min;
        this.max = max;
        this.step = step;
        int current;
        try {
            current = Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            current = min;
        }
        firstInput.setMax((max - min) / step);
        firstInput.setProgress((current - min) / step);
        firstInput.setEnabled(editable);
        ViewStyles.applyFont(secondInput, font);
        secondInput.setText(getValue());
    }

    public String getValue() {
        return String.valueOf(min + firstInput.getProgress() * step);
    }

    /** Keeps the value text at least as wide as the max value's text, so the bar does not jump. */
    @Override
    public void onGlobalLayout() {
        int width = (int) Math.ceil(secondInput.getPaint().measureText(String.valueOf(max)))
                + secondInput.getTotalPaddingLeft() + secondInput.getTotalPaddingRight();
        if (secondInput.getMinWidth() != width) {
            secondInput.setMinWidth(width);
        }
    }
}
