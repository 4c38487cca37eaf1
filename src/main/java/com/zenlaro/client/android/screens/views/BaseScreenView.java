/*
 * Base of the screen views, which keeps the state that focus and layout share between a screen and
 * the ScreenHandler. The constructor stores the model and its collaborators. Subclasses build the
 * title, header and items with the protected helpers and fill in the abstract hooks. The
 * ScreenHandler drives those hooks: it adds the view to its scroll view, calls onScreenDisplayed,
 * then focusFirstField, then restoreFocus, so a remembered focus overrides the first field. The
 * focused index is tracked in two fields, where -1 means none.
 */
package com.zenlaro.client.android.screens.views;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.movilitas.util.StringUtils;
import com.movilitas.zenlaro.client.container.RxContainerInterface;
import com.movilitas.zenlaro.client.core.commands.ItemCommand;
import com.movilitas.zenlaro.client.core.screens.ItemValue;
import com.movilitas.zenlaro.client.core.screens.ScreenModel;
import com.movilitas.zenlaro.client.core.screens.ScreenTitleModel;
import com.movilitas.zenlaro.client.core.screens.models.api.FocusStateModel;
import com.zenlaro.client.android.screens.ScreenHandler;
import com.zenlaro.client.android.screens.ScreenInputHandler;
import com.zenlaro.client.android.ui.commons.LayoutHandler;
import com.zenlaro.client.android.ui.footer.FooterBar;
import com.zenlaro.client.android.ui.util.KeyboardUtils;
import com.zenlaro.client.android.ui.util.Size;

/**
 * Base of the screen views: a vertical layout with the screen's title and header that sends its
 * commands to the container and restores the focus that the model asks for.
 */
public abstract class BaseScreenView extends LinearLayout {

    protected final boolean useActionBar;
    protected final ScreenHandler screenHandler;
    protected final RxContainerInterface containerInterface;
    /**
     * All three container fields hold the same object passed as containerInterface.
     */
    protected final RxContainerInterface eventHandler;
    protected final RxContainerInterface commandDispatcher;
    /**
     * Wired to this view, so an ENTER key released on an input calls focusNext with that input.
     */
    protected final ScreenInputHandler inputHandler;
    protected final LayoutHandler layoutHandler;
    protected final LayoutInflater inflater;
    protected final ScreenModel screenData;
    private final boolean debugMode;

    /**
     * Index of the item last focused by restoreFocus, or -1 for none.
     */
    protected int focusedItemIndex = -1;
    /**
     * Index that restoreFocus prefers over focusedItemIndex when it is 0 or more.
     */
    protected int focusTargetIndex = -1;

    protected BaseScreenView(View parentView, ScreenModel model, boolean resetFocus, ScreenHandler screenHandler,
                             LayoutHandler layoutHandler, RxContainerInterface containerInterface, boolean debugMode) {
        super(parentView.getContext());
        setOrientation(VERTICAL);
        this.screenData = model;
        this.screenHandler = screenHandler;
        this.layoutHandler = layoutHandler;
        this.containerInterface = containerInterface;
        this.eventHandler = containerInterface;
        this.commandDispatcher = containerInterface;
        this.debugMode = debugMode;
        this.inputHandler = new ScreenInputHandler(this);
        this.inflater = LayoutInflater.from(getContext());
        this.useActionBar = screenHandler.getActivity().getActionBar() != null;
        // a new screen takes the focus from the one before
        if (resetFocus) {
            parentView.clearFocus();
        }
    }

    /**
     * Only the model's title is used: it becomes the activity title, and the view argument is not
     * read.
     */
    protected void setupActionBarTitle(ScreenModel model, View view) {
        screenHandler.getActivity().setTitle(model.getScreenTitle());
    }

    /** In debug mode a bar with the title and id of the screen. */
    protected void addTitleBar(ViewGroup parent, View view, String title, ScreenModel model) {
        if (debugMode) {
            TextView bar = new TextView(getContext());
            // For a title "Order" on screen 12 this shows "Order #12".
            bar.setText(title + " #" + model.getScreenId());
            parent.addView(bar);
        }
    }

    protected void addScreenTitle(ScreenTitleModel model) {
        TextView title = new TextView(getContext());
        title.setText(model.getScreenTitle());
        title.setTypeface(Typeface.DEFAULT_BOLD);
        addView(title);
    }

    protected void addScreenHeader(ViewGroup parent) {
        // A null or empty header adds nothing to the parent.
        if (!StringUtils.isEmpty(screenData.getHeader())) {
            TextView header = new TextView(getContext());
            header.setText(screenData.getHeader());
            parent.addView(header);
        }
    }

    /** With ref values only the items they select are shown. */
    protected void applyRefValues(String refValues) {
        if (refValues != null) {
            // A null refValues leaves the current visibility of every item unchanged.
            showItems(screenData.getVisibleItemIndexes(refValues));
        }
    }

    protected ItemCommand createValueCommand(short eventId, ItemValue value) {
        return new ItemCommand(eventId, value);
    }

    protected FooterBar getFooterBar() {
        return screenHandler.getFooterBar();
    }

    /** Focuses the jump target, else the focused item of the model, and scrolls to it. */
    public void restoreFocus(FocusStateModel model) {
        // The jump target wins: target 5 with focused 2 gives 5, and target -1 with focused 2
        // gives 2.
        int index = focusTargetIndex >= 0 ? focusTargetIndex : focusedItemIndex;
        // Both indexes at -1 leaves the focus where focusFirstField put it, and nothing is
        // scrolled.
        if (index < 0) {
            return;
        }
        // The chosen index is remembered, so a later call with no target picks the same item
        // again.
        focusedItemIndex = index;
        focusItem(index);
        try {
            // getItemTop may throw before layout; the exception is swallowed, so the item keeps
            // the focus without scrolling.
            layoutHandler.scrollTo(getItemTop(getItemView(index)));
        } catch (Exception e) {
            // not laid out yet: nothing to scroll to
        }
    }

    /** Called when the screen is left. */
    public void cleanup() {
        // The ScreenHandler calls this on the old screen before it shows a new one, and the
        // container calls it when the screen ends.
        KeyboardUtils.hideKeyboardFrom(this);
    }

    /**
     * Passed to the container's endScreen on OK; a non-null result is treated there as an
     * ItemValue.
     */
    public abstract Object getEventData();

    /**
     * Only when this returns true does OK end the screen.
     */
    public abstract boolean validateInput();

    public abstract void onScreenDisplayed();

    public abstract void onJumpRequested(String selectedRefValues);

    /**
     * Called by the ScreenHandler only when the layout width changes.
     */
    public abstract void onScreenSizeChanged(Size screenSize);

    public abstract void showItems(int[] visibleItemIndexes);

    public abstract void focusFirstField();

    public abstract void focusItem(int index);

    public abstract void focusNext(View v);

    protected abstract View getItemView(int index);

    /**
     * Allowed to throw; restoreFocus then skips scrolling.
     */
    protected abstract int getItemTop(View view) throws Exception;
}
