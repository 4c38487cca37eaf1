package com.zenlaro.client.android.app;

import android.content.Context;

/**
 * The application's context and the width that an input field may take, set once at the start.
 */
public final class AppContext {

    private static AppContext instance;

    public final Context context;
    private final int availableFieldWidth;

    private AppContext(Context context, int availableFieldWidth) {
        this.context = context;
        this.availableFieldWidth = availableFieldWidth;
    }

    public static void init(Context context, int availableFieldWidth) {
        instance = new AppContext(context, availableFieldWidth);
    }

    public static AppContext getInstance() {
        return instance;
    }

    public int getAvailableFieldWidth() {
        return availableFieldWidth;
    }
}
