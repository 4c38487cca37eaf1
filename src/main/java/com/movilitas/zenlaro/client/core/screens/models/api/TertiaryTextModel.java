package com.movilitas.zenlaro.client.core.screens.models.api;

/**
 * Items with a tertiary text.
 */
public interface TertiaryTextModel {

    String getTertiaryText(int index);
}
