package com.zenlaro.client.android.ui.util;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.movilitas.zenlaro.client.core.style.Font;
import com.zenlaro.client.android.ui.textitem.TextItemWrapper;

/**
 * Applies the fonts, alignments, colours and highlights of the screen definition to views.
 */
public final class ViewStyles {

    /** Text colours by the definition's colour code; 0 is the default. */
    private static final int[] TEXT_COLORS = {Color.BLACK, Color.RED, Color.BLUE, 0xFF008000, Color.DKGRAY};

    private ViewStyles() {
    }

    public static int textColor(byte colorCode) {
        return TEXT_COLORS[colorCode >= 0 && colorCode < TEXT_COLORS.length ? colorCode : 0];
    }

    /** Alignment 1 is right, 2 centre, any other left. */
    public static int horizontalGravity(byte alignment) {
        return alignment == 1 ? Gravity.RIGHT : alignment == 2 ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT;
    }

    public static void applyFont(TextView view, Font font) {
        if (font.size > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, font.size);
        }
        view.setTypeface(font.name == null ? Typeface.defaultFromStyle(font.style) : Typeface.create(font.name, font.style));
    }

    public static void applyFontAndAlignment(TextView view, Font font, byte alignment) {
        applyFont(view, font);
        view.setGravity(Gravity.TOP | horizontalGravity(alignment));
    }

    public static void applyInputFontAndAlignment(TextView view, Font font, byte alignment) {
        applyFont(view, font);
        view.setGravity(Gravity.CENTER_VERTICAL | horizontalGravity(alignment));
    }

    public static void applyCaptionStyle(TextView view, Font font, byte captionSize, byte style) {
        applyFont(view, font);
        if (captionSize > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, captionSize);
        }
        view.setTypeface(view.getTypeface(), style);
    }

    public static void applyHint(String hint, int textColor, TextView view) {
        view.setHint(hint);
        view.setHintTextColor(Color.argb(128, Color.red(textColor), Color.green(textColor), Color.blue(textColor)));
    }

    public static void applyEditable(EditText view, boolean editable) {
        view.setFocusable(editable);
        view.setFocusableInTouchMode(editable);
        view.setCursorVisible(editable);
    }

    public static void setImeAction(EditText view, int imeAction) {
        view.setImeOptions(imeAction);
    }

    /**
     * Fills the view with the background colour (every caller passes HIGHLIGHT_STYLE), or clears
     * it, and gives its texts the text colour.
     */
    public static void applyItemHighlight(View view, boolean hasBackgroundColor, int backgroundColor, byte textColor,
                                          int style) {
        if (!hasBackgroundColor) {
            view.setBackground(null);
        } else {
            view.setBackgroundColor(backgroundColor);
        }
        if (textColor != 0 && view instanceof ViewGroup) {
            applyTextColor((ViewGroup) view, textColor(textColor));
        }
    }

    /**
     * Colours the texts in the layout and its inner layouts; inputs keep the input style's colour,
     * and the items of a group keep their own.
     */
    private static void applyTextColor(ViewGroup layout, int color) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof TextView && !(child instanceof EditText)) {
                ((TextView) child).setTextColor(color);
            } else if (child instanceof ViewGroup && !(child instanceof TextItemWrapper)) {
                applyTextColor((ViewGroup) child, color);
            }
        }
    }

    public static void applyGroupHighlight(View view, boolean hasBackgroundColor, int backgroundColor, byte textColor,
                                           int style) {
        applyItemHighlight(view, hasBackgroundColor, backgroundColor, textColor, style);
    }

    /** Border width in pixels on each side: 2 per step of the border style, 0 for none. */
    public static int getBorderWidth(byte borderStyle) {
        return 2 * borderStyle;
    }
}
