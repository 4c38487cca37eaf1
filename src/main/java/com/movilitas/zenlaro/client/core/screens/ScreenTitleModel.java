package com.movilitas.zenlaro.client.core.screens;

/**
 * A screen that has a title.
 */
public interface ScreenTitleModel {

    String getScreenTitle();
}
