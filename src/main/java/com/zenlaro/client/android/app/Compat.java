package com.zenlaro.client.android.app;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Platform calls whose names changed between API levels, made with the current names.
 */
public final class Compat {

    private Compat() {
    }

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }

    public static void removeGlobalLayoutListener(ViewTreeObserver observer,
                                                  ViewTreeObserver.OnGlobalLayoutListener listener) {
        observer.removeOnGlobalLayoutListener(listener);
    }
}
