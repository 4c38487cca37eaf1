package com.zenlaro.client.android.ui.commons;

/**
 * Holds the scrolling container of a screen.
 */
public interface LayoutHandler {

    void scrollTo(int y);
}
