package com.movilitas.zenlaro.client.core.style;

/**
 * A font of the screen definition: name, size in sp (0 = default) and Typeface style.
 */
public class Font {

    public final String name;
    public final byte size;
    public final byte style;

    public Font(String name, byte size, byte style) {
        this.name = name;
        this.size = size;
        this.style = style;
    }
}
