package com.zenlaro.client.android.ui;

/**
 * Spacing in pixels and the highlight style of the screens.
 */
public final class UiConstants {

    public static final int ITEM_MARGIN = 8;
    public static final int SCREEN_MARGIN = 10;
    public static final int ITEM_SPACING = 4;
    public static final int GROUP_PADDING_BOTTOM = 6;
    public static final int HIGHLIGHT_STYLE = 1;

    private UiConstants() {
    }
}
