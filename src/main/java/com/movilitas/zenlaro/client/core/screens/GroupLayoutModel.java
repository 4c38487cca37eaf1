package com.movilitas.zenlaro.client.core.screens;

import com.zenlaro.client.android.ui.textitem.LayoutHandlerCallback;

/**
 * Lays out the members of a horizontal group in rows of cells that fit a width.
 */
public interface GroupLayoutModel {

    HorizontalGroupCell[][] layoutHorizontalGroup(byte groupId, byte margin, byte spacing, short width,
                                                  LayoutHandlerCallback callback);
}
