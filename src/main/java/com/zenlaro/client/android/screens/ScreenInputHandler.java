package com.zenlaro.client.android.screens;

import android.view.KeyEvent;
import android.view.View;

import com.zenlaro.client.android.screens.views.BaseScreenView;

/**
 * Key handling of a screen's inputs: ENTER moves the focus to the next input.
 */
public class ScreenInputHandler implements View.OnKeyListener {

    private final BaseScreenView screenView;

    public ScreenInputHandler(BaseScreenView screenView) {
        this.screenView = screenView;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_ENTER) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            screenView.focusNext(v);
        }
        return true;
    }
}
