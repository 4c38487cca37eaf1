package com.zenlaro.client.android.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.movilitas.zenlaro.client.core.style.ScreenStyle;
import com.zenlaro.client.android.app.AppContext;
import com.zenlaro.client.android.app.vestas.construction.R;

/**
 * Builds the shared parts of the screens.
 */
public final class UiFactory {

    private UiFactory() {
    }

    /** The layout of a screen without action bar; its items go into MoveletScreenContent. */
    public static View inflateScreenLayout() {
        return LayoutInflater.from(AppContext.getInstance().context).inflate(R.layout.movelet_screen_layout, null);
    }

    /** A bordered field background: the highlight colour, else the screen's editable or read-only colour. */
    public static Drawable createBackground(ScreenStyle style, boolean highlighted, int highlightColor, boolean editable) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(highlighted ? highlightColor
                : editable ? style.getBackgroundColor() : style.getReadOnlyColor());
        background.setStroke(1, style.getTextColor());
        return background;
    }
}
