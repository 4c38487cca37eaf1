package com.zenlaro.client.android.ui.util;

/**
 * A width and height in pixels; viewWidth is the width left for a screen's content.
 */
public class Size {

    public final int width;
    public final int height;
    public int viewWidth;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
        this.viewWidth = width;
    }
}
