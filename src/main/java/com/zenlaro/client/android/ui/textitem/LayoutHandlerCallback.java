package com.zenlaro.client.android.ui.textitem;

import com.movilitas.zenlaro.client.core.style.Font;

/**
 * Measures texts for the layout of horizontal groups.
 */
public interface LayoutHandlerCallback {

    int measureTextWidth(String text, Font font);
}
