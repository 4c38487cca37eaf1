package com.zenlaro.client.android.ui.commons;

/**
 * Told when the user checked or unchecked a check box item.
 */
public interface CheckBoxValueListener {

    void onCheckBoxChanged(int index, boolean unchecked);
}
