package com.zenlaro.client.android.ui.multimedia.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The viewfinder over the preview: in capture mode a frame marks the picture's centre, white while
 * aiming and green while a picture is being taken. No frame is drawn outside capture mode.
 */
public final class CameraSurfaceBorder extends View {

    private final Paint paint = new Paint();
    private boolean capturing = false;
    private boolean captureMode = true;

    public CameraSurfaceBorder(Context context, AttributeSet attributes) {
        super(context, attributes);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    public void setCapturing(boolean capturing) {
        this.capturing = capturing;
        invalidate();
    }

    public void setCaptureMode(boolean captureMode) {
        this.captureMode = captureMode;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!captureMode) {
            return;
        }
        paint.setColor(capturing ? Color.GREEN : Color.WHITE);
        float width = getWidth();
        float height = getHeight();
        canvas.drawRect(width * 0.3f, height * 0.2f, width * 0.7f, height * 0.8f, paint);
    }
}
