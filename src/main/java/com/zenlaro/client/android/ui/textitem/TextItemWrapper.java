package com.zenlaro.client.android.ui.textitem;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import com.zenlaro.client.android.app.Compat;
import com.zenlaro.client.android.ui.UiConstants;
import com.zenlaro.client.android.ui.commons.text.ItemTextView;
import com.zenlaro.client.android.ui.util.ViewStyles;

/**
 * Layout of one item: the primary and secondary texts above the widget (label position 0) or left
 * of it (1), and the widget with the tertiary text below it in an inner layout. Output mode 1
 * leaves the primary text out.
 */
public class TextItemWrapper extends LinearLayout {

    private final LinearLayout inner;

    public TextItemWrapper(Context context, byte labelPosition, byte outputMode, byte itemType,
                           boolean hasBackgroundColor, int backgroundColor, byte textColor,
                           ItemTextView primary, ItemTextView secondary, View widget, ItemTextView tertiary) {
        super(context);
        boolean left = labelPosition == 1;
        setOrientation(left ? HORIZONTAL : VERTICAL);
        setPadding(UiConstants.ITEM_MARGIN / 2, UiConstants.ITEM_SPACING / 2,
                UiConstants.ITEM_MARGIN / 2, UiConstants.ITEM_SPACING / 2);

        LinearLayout labels = new LinearLayout(context);
        labels.setOrientation(VERTICAL);
        if (outputMode != 1)
            labels.addView(primary);
        labels.addView(secondary);

        inner = new LinearLayout(context);
        inner.setOrientation(VERTICAL);
        inner.addView(widget, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        inner.addView(tertiary);

        addView(labels, left ? new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1)
                : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(inner, left ? new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1)
                : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ViewStyles.applyItemHighlight(this, hasBackgroundColor, backgroundColor, textColor, UiConstants.HIGHLIGHT_STYLE);
    }

    /**
     * Frames the item lightly while it is a member of a horizontal group.
     */
    public void setGroupHighlighted(boolean highlighted) {
        GradientDrawable frame = new GradientDrawable();
        frame.setStroke(1, Color.LTGRAY);
        Compat.setBackground(inner, highlighted ? frame : null);
    }
}
