package com.zenlaro.client.android.ui.util;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.movilitas.zenlaro.client.core.style.Font;
import com.zenlaro.client.android.ui.UiConstants;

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
     * Fills (HIGHLIGHT_STYLE) or frames the view with the background colour, or clears it, and
     * gives the texts directly inside it the text colour.
     */
    public static void applyItemHighlight(View view, boolean hasBackgroundColor, int backgroundColor, byte textColor,
                                          int style) {
        if (!hasBackgroundColor) {
            view.setBackground(null);
        } else if (style == UiConstants.HIGHLIGHT_STYLE) {
            view.setBackgroundColor(backgroundColor);
        } else {
            GradientDrawable frame = new GradientDrawable();
            frame.setStroke(2, backgroundColor);
            view.setBackground(frame);
        }
        if (textColor != 0 && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                if (child instanceof TextView) {
                    ((TextView) child).setTextColor(textColor(textColor));
                }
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
