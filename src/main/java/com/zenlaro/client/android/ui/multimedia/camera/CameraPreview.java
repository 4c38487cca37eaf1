package com.zenlaro.client.android.ui.multimedia.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenlaro.client.android.device.camera.CameraManager;

/**
 * The camera preview. Creating it opens the camera; available tells whether that worked, and a failed
 * open releases the camera again. It is as
 * high as its parent, as wide as the current preview size's ratio asks, centred, and starts the
 * preview whenever its surface is (re)created or changed.
 */
public final class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private final String logTag = CameraPreview.class.getSimpleName();

    public boolean available;

    public CameraPreview(Context context, String[] flashTexts, String[] autoFocusTexts) {
        super(context);
        getHolder().addCallback(this);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        try {
            CameraManager.getInstance().open(context, flashTexts, autoFocusTexts);
            available = true;
        } catch (Exception e) {
            Log.w(logTag, "Camera not available", e);
            CameraManager.getInstance().release();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Camera.Size size = CameraManager.getInstance().previewSize;
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(size.width * height / size.height, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // surfaceChanged always follows and starts the preview
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        CameraManager cameraManager = CameraManager.getInstance();
        cameraManager.stopPreview();
        cameraManager.startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        CameraManager.getInstance().surfaceDestroyed();
    }
}
