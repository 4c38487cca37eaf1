/*
 * Immutable holder of three ARGB colours for a screen's text, background and read-only parts, set
 * once by the constructor and only read afterwards through its getters.
 */
package com.movilitas.zenlaro.client.core.style;

/**
 * Colours of a screen (ARGB).
 */
public class ScreenStyle {

    private final int textColor;
    private final int backgroundColor;
    private final int readOnlyColor;

    public ScreenStyle(int textColor, int backgroundColor, int readOnlyColor) {
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.readOnlyColor = readOnlyColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getReadOnlyColor() {
        return readOnlyColor;
    }
}
