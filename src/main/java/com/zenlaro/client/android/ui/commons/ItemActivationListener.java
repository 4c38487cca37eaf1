package com.zenlaro.client.android.ui.commons;

/**
 * Told when the items of a screen became active.
 */
public interface ItemActivationListener {

    void onItemsActivated();
}
