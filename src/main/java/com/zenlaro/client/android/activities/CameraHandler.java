package com.zenlaro.client.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlaro.client.android.app.vestas.construction.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Handles the camera screen's messages on the main thread: the options timeout hides the panel, the
 * focus report takes the picture, and the JPEG is saved in the app's files and returned to the caller
 * (RESULT_OK, error=false and its path as "picturePath").
 */
final class CameraHandler extends Handler {

    private final CameraActivity activity;

    CameraHandler(CameraActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.camera_options_timeout) {
            activity.hideOptions();
        } else if (message.what == R.id.camera_auto_focus_done) {
            activity.cameraManager.takePicture(this);
        } else if (message.what == R.id.camera_picture_taken) {
            returnPicture((byte[]) message.obj);
        }
    }

    private void returnPicture(byte[] jpeg) {
        Intent intent = new Intent();
        File file = new File(activity.getFilesDir(), "picture_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(jpeg);
            } finally {
                out.close();
            }
            intent.putExtra("error", false);
            intent.putExtra("picturePath", file.getAbsolutePath());
            activity.setResult(Activity.RESULT_OK, intent);
        } catch (IOException e) {
            intent.putExtra("error", true);
            activity.setResult(Activity.RESULT_CANCELED, intent);
        }
        activity.finish();
    }
}
