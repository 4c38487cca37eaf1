package com.movilitas.zenlaro.client.core.screens.models.listeners;

import android.view.View;

/**
 * Told when the user changed the value of an item view.
 */
public interface ItemValueChangeListener {

    void onValueChanged(View v, Object data);
}
