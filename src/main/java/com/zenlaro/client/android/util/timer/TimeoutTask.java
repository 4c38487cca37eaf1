package com.zenlaro.client.android.util.timer;

import android.os.Handler;

import java.util.TimerTask;

/**
 * A timer task that, when it fires, sends its id as an empty message to the handler.
 */
public final class TimeoutTask extends TimerTask {

    private final Handler handler;
    private final int id;

    public TimeoutTask(Handler handler, int id) {
        this.handler = handler;
        this.id = id;
    }

    @Override
    public void run() {
        handler.sendEmptyMessage(id);
    }
}
