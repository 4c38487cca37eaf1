package com.zenlaro.client.android.screens;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.movilitas.zenlaro.client.container.RxContainerInterface;
import com.movilitas.zenlaro.client.core.screens.models.api.FocusStateModel;
import com.zenlaro.client.android.screens.views.BaseScreenView;
import com.zenlaro.client.android.ui.commons.LayoutHandler;
import com.zenlaro.client.android.ui.footer.FooterBar;
import com.zenlaro.client.android.ui.util.Size;

/**
 * Shows one screen view at a time in the activity, inside a ScrollView above the footer bar, and
 * tells the screen when the width of the screen changes.
 */
public class ScreenHandler implements LayoutHandler {

    public final ScrollView scrollView;
    private final Activity activity;
    private final RxContainerInterface container;
    private final FooterBar footerBar;
    private BaseScreenView current;

    public ScreenHandler(Activity activity, RxContainerInterface container) {
        this.activity = activity;
        this.container = container;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        scrollView = new ScrollView(activity);
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        footerBar = new FooterBar(activity, this);
        root.addView(footerBar);
        root.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (current != null && right - left != oldRight - oldLeft) {
                    current.onScreenSizeChanged(getScreenSize());
                }
            }
        });
        activity.setContentView(root);
    }

    public Activity getActivity() {
        return activity;
    }

    public FooterBar getFooterBar() {
        return footerBar;
    }

    /** The size of the scroll view, or of the display before the first layout. */
    public Size getScreenSize() {
        if (scrollView.getWidth() > 0) {
            return new Size(scrollView.getWidth(), scrollView.getHeight());
        }
        return new Size(activity.getResources().getDisplayMetrics().widthPixels,
                activity.getResources().getDisplayMetrics().heightPixels);
    }

    /** Leaves the current screen and shows the new one with the focus its model asks for. */
    public void showScreen(BaseScreenView screenView, FocusStateModel focusState) {
        if (current != null) {
            current.cleanup();
        }
        scrollView.removeAllViews();
        current = screenView;
        scrollView.addView(screenView);
        screenView.onScreenDisplayed();
        screenView.focusFirstField();
        screenView.restoreFocus(focusState);
    }

    /** OK: a screen whose input is valid sends its pending value, and the container ends it. */
    public void onOkPressed() {
        if (current.validateInput()) {
            container.endScreen(current.getEventData());
        }
    }

    @Override
    public void scrollTo(int y) {
        scrollView.scrollTo(0, y);
    }
}
