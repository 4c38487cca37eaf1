package com.movilitas.zenlaro.client.core.style;

/**
 * The text colour of the input fields (ARGB).
 */
public class InputStyle {

    public final int textColor;

    public InputStyle(int textColor) {
        this.textColor = textColor;
    }
}
