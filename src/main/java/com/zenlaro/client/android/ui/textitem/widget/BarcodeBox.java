package com.zenlaro.client.android.ui.textitem.widget;

import android.content.Context;
import android.text.InputType;

import com.movilitas.zenlaro.client.core.screens.Answer;
import com.movilitas.zenlaro.client.core.style.Font;
import com.zenlaro.client.android.ui.commons.dropdown.DropDownView;
import com.zenlaro.client.android.ui.util.ViewStyles;

/**
 * Barcode input (item type 6): one of the answers, typed or chosen from the list; a text that is
 * no answer is invalid.
 */
public class BarcodeBox extends DropDownView {

    public BarcodeBox(Context context) {
        super(context);
    }

    /**
     * Shows the text of the selected answer (or of the answer whose key is the value), else the
     * value itself. The caption titles the answer dialog.
     */
    public void setup(String caption, Font captionFont, byte captionSize, String value, Answer[] answers,
                      boolean editable, Font font, byte alignment, int fieldWidth) {
        this.itemType = 6;
        this.editable = editable;
        this.answers = answers;
        this.title = caption;
        String text = value;
        for (Answer answer : answers) {
            if (answer.selected || answer.key.equals(value))
                text = answer.text;
        }
        setInputType(InputType.TYPE_CLASS_TEXT);
        setText(text);
        setMaxWidth(fieldWidth);
        ViewStyles.applyInputFontAndAlignment(this, font, alignment);
        ViewStyles.applyEditable(this, editable);
    }
}
