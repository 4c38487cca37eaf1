package com.zenlaro.client.android.ui.commons.text;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.movilitas.zenlaro.client.core.screens.models.listeners.ItemValueChangeListener;

/**
 * Text view of an item (caption, secondary or tertiary text, or a read-only value); once a value
 * listener is set, a click reports the shown text.
 */
public class ItemTextView extends TextView {

    public ItemTextView(Context context) {
        super(context);
    }

    public void setValueChangeListener(final ItemValueChangeListener listener) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onValueChanged(ItemTextView.this, getText().toString());
            }
        });
    }
}
