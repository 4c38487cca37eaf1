package com.zenlaro.client.android.ui.util;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zenlaro.client.android.app.AppContext;
import com.zenlaro.client.android.app.vestas.construction.R;
import com.zenlaro.client.android.screens.views.BaseScreenView;

/**
 * Shows and hides the soft keyboard and handles the keyboard settings and editor actions.
 */
public final class KeyboardUtils {

    /** Setting of the keyboard mode: 0 no automatic focus, 1 all text inputs, 2 numeric inputs only. */
    public static final String KEYBOARD_MODE = "keyboardMode";

    private static boolean keyboardVisible = false;

    private KeyboardUtils() {
    }

    private static InputMethodManager inputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static int getKeyboardMode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEYBOARD_MODE, 1);
    }

    /** Shows the invalid input's error message on it. */
    public static void markInvalid(View view, byte itemType) {
        if (view instanceof TextView) {
            ((TextView) view).setError(view.getContext().getString(
                    itemType == 2 || itemType == 5 ? R.string.invalid_number : R.string.invalid_input));
        }
    }

    public static boolean isKeyboardVisible(Context context) {
        return keyboardVisible;
    }

    public static void showKeyboardFor(View view) {
        inputMethodManager(view.getContext()).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        keyboardVisible = true;
    }

    /** Shows the keyboard for the focused view of the activity. */
    public static void showKeyboard() {
        View focused = ((Activity) AppContext.getInstance().context).getCurrentFocus();
        if (focused != null) {
            showKeyboardFor(focused);
        }
    }

    public static void hideKeyboardFrom(View view) {
        inputMethodManager(view.getContext()).hideSoftInputFromWindow(view.getWindowToken(), 0);
        keyboardVisible = false;
    }

    public static void hideKeyboard() {
        hideKeyboardFrom(((Activity) AppContext.getInstance().context).getWindow().getDecorView());
    }

    /** NEXT moves the focus to the next input of the screen; other actions are not handled. */
    public static boolean handleEditorAction(BaseScreenView screenView, int actionId) {
        if (actionId != EditorInfo.IME_ACTION_NEXT) {
            return false;
        }
        View focused = screenView.findFocus();
        if (focused != null) {
            screenView.focusNext(focused);
        }
        return true;
    }
}
