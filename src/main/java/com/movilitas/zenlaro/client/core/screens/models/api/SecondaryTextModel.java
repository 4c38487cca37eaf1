package com.movilitas.zenlaro.client.core.screens.models.api;

/**
 * Items with a secondary text.
 */
public interface SecondaryTextModel {

    String getSecondaryText(int index);
}
