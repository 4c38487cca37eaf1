package com.zenlaro.client.android.activities;

import android.app.Activity;
import android.os.Bundle;

import com.movilitas.zenlaro.client.core.screens.models.MultiTextScreenModel;
import com.zenlaro.client.android.app.AppContext;
import com.zenlaro.client.android.multitext.MultiTextScreenView;
import com.zenlaro.client.android.screens.ScreenContainer;
import com.zenlaro.client.android.screens.ScreenHandler;
import com.zenlaro.client.android.ui.UiConstants;

/**
 * The app's start: joins the container, the screen handler and the first screen of the
 * definition and shows it.
 */
public class LauncherActivity extends Activity {

    ScreenContainer container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext.init(this, getResources().getDisplayMetrics().widthPixels - 2 * UiConstants.SCREEN_MARGIN);
        try {
            container = new ScreenContainer(this);
            ScreenHandler screenHandler = new ScreenHandler(this, container);
            container.screenHandler = screenHandler;
            MultiTextScreenModel model = container.loadScreen(container.firstScreenId, null);
            container.show(model, new MultiTextScreenView(screenHandler.scrollView, model, true, screenHandler,
                    screenHandler, container, false, screenHandler.getScreenSize()));
        } catch (Exception e) {
            throw new IllegalStateException("screen definition not readable", e);
        }
    }

    /** Leaving the app, e.g. by BACK, cleans the shown screen up as OK and a jump do. */
    @Override
    protected void onDestroy() {
        container.view.cleanup();
        super.onDestroy();
    }
}
