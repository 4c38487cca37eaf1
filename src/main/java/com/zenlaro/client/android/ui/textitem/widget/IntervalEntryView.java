package com.zenlaro.client.android.ui.textitem.widget;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.movilitas.util.StringUtils;
import com.movilitas.zenlaro.client.core.screens.models.listeners.ItemValueChangeListener;
import com.movilitas.zenlaro.client.core.style.Font;
import com.zenlaro.client.android.ui.util.ViewStyles;

import java.util.ArrayList;
import java.util.List;

/**
 * The interval entry of types 23 and 24: a row of integer boxes, each after its label and
 * before the unit. With range set the boxes are a from..to pair whose values must ascend.
 */
public class IntervalEntryView extends LinearLayout {

    public List<IntervalInputBox> inputBoxes = new ArrayList<IntervalInputBox>();

    public boolean valid = true;

    public ItemValueChangeListener valueListener;

    private String separator;

    private boolean range;

    public IntervalEntryView(Context context) {
        super(context);
    }

    public List<IntervalInputBox> getInputBoxes() {
        return inputBoxes;
    }

    /** Builds the boxes anew; a missing label or value leaves the label out or the box empty. */
    public void setup(boolean editable, int count, String[] labels, int[] values, String unit, String separator,
                      boolean range, Font font, byte alignment, boolean highlighted, int highlightColor) {
        this.separator = separator;
        this.range = range;
        removeAllViews();
        inputBoxes.clear();
        for (int i = 0; i < count; i++) {
            if (i < labels.length && !StringUtils.isEmpty(labels[i])) {
                addText(labels[i], font);
            }
            IntervalInputBox box = new IntervalInputBox(getContext());
            box.editable = editable;
            box.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            box.setSingleLine();
            box.setText(i < values.length ? String.valueOf(values[i]) : "");
            ViewStyles.applyInputFontAndAlignment(box, font, alignment);
            ViewStyles.applyEditable(box, editable);
            if (highlighted) {
                box.setBackgroundColor(highlightColor);
            }
            box.setOnFocusChangeListener(new OnFocusChangeListener() {
                private String text;

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    String now = box.getText().toString();
                    if (hasFocus) {
                        text = now;
                    } else if (!now.equals(text)) {
                        valueListener.onValueChanged(box, getValue());
                    }
                }
            });
            // the screen reads the item index from the reporting box's id
            box.setId(getId());
            addView(box, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            inputBoxes.add(box);
            if (!StringUtils.isEmpty(unit)) {
                addText(unit, font);
            }
        }
    }

    private void addText(String text, Font font) {
        TextView view = new TextView(getContext());
        view.setText(text);
        ViewStyles.applyFont(view, font);
        addView(view);
    }

    /** Each box must be empty or an integer, and with range no less than the box before. */
    public void validate() {
        valid = true;
        Integer last = null;
        for (IntervalInputBox box : inputBoxes) {
            String text = box.getText().toString();
            box.valid = true;
            if (text.length() > 0) {
                try {
                    int value = Integer.parseInt(text);
                    box.valid = !range || last == null || last <= value;
                    last = value;
                } catch (NumberFormatException e) {
                    box.valid = false;
                }
            }
            box.validated = true;
            valid &= box.valid;
        }
    }

    /** The box texts joined by the separator. */
    public String getValue() {
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < inputBoxes.size(); i++) {
            if (i > 0)
                value.append(separator);
            value.append(inputBoxes.get(i).getText());
        }
        return value.toString();
    }
}
