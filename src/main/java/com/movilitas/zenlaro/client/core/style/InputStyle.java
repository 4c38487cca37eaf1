package com.movilitas.zenlaro.client.core.style;

/**
 * Colours of the input fields (ARGB).
 */
public class InputStyle {

    public final int textColor;
    public final int backgroundColor;

    public InputStyle(int textColor, int backgroundColor) {
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
    }
}
