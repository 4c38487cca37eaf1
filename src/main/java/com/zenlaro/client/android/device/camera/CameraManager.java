package com.zenlaro.client.android.device.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;

import com.zenlaro.client.android.app.vestas.construction.R;
import com.zenlaro.client.android.ui.util.Size;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The device's back camera. It reads what the camera supports (flash modes, autofocus, zoom,
 * exposure range as brightness, standard 4:3 and wide 16:9 picture and preview sizes), keeps the
 * chosen indexes and applies them to the camera, again when it is reopened. Focus and picture reports
 * go to a handler as the messages R.id.camera_auto_focus_done and R.id.camera_picture_taken (the JPEG
 * bytes as obj).
 */
public final class CameraManager {

    /** Flash modes in the order of the caller's flash texts. */
    private static final List<String> FLASH_MODES = Arrays.asList(Camera.Parameters.FLASH_MODE_OFF,
            Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON,
            Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_RED_EYE);

    private static CameraManager instance;

    private final String logTag = CameraManager.class.getSimpleName();

    private Camera camera;
    private SurfaceHolder holder;
    private Context context;
    private String[] flashTexts, autoFocusTexts;

    public List<String> flashModes;
    public boolean flashSupported, autoFocusSupported, autoFocusEnabled, zoomSupported, brightnessSupported;
    public int flashIndex, maxZoom, zoomIndex, maxBrightness, brightnessIndex, resolutionIndex;
    private int minBrightness;
    public List<Camera.Size> standardResolutions, wideResolutions;
    public Camera.Size previewSize, standardPreviewSize;
    private Camera.Size widePreviewSize;
    public boolean wideFormat = false;

    private CameraManager() {
    }

    public static synchronized CameraManager getInstance() {
        if (instance == null) {
            instance = new CameraManager();
        }
        return instance;
    }

    /**
     * Opens the back camera. Texts given mean a fresh start: what the camera supports is read and the
     * indexes start from its current settings. Null texts (a reopen) keep the earlier texts and indexes,
     * and start the preview again on a surface that outlived the pause, as no surface callback follows.
     *
     * @throws IOException if the device has no back camera
     */
    public void open(Context context, String[] flashTexts, String[] autoFocusTexts) throws IOException {
        camera = Camera.open(backCameraId());
        this.context = context;
        Camera.Parameters parameters = camera.getParameters();
        if (flashTexts != null) {
            this.flashTexts = flashTexts;
            this.autoFocusTexts = autoFocusTexts;
            readSupported(parameters);
        }
        apply(parameters);
        if (flashTexts == null && holder != null) {
            startPreview(holder);
        }
    }

    private static int backCameraId() throws IOException {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        throw new IOException("No back camera");
    }

    private void readSupported(Camera.Parameters parameters) {
        List<String> supportedFlash = parameters.getSupportedFlashModes();
        flashModes = new ArrayList<String>();
        for (String mode : FLASH_MODES) {
            if (supportedFlash != null && supportedFlash.contains(mode)) {
                flashModes.add(mode);
            }
        }
        flashSupported = flashModes.size() > 1;
        flashIndex = Math.max(0, flashModes.indexOf(parameters.getFlashMode()));

        List<String> focusModes = parameters.getSupportedFocusModes();
        autoFocusSupported = focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
        autoFocusEnabled = autoFocusSupported;

        zoomSupported = parameters.isZoomSupported();
        maxZoom = zoomSupported ? parameters.getMaxZoom() : 0;
        zoomIndex = zoomSupported ? parameters.getZoom() : 0;

        minBrightness = parameters.getMinExposureCompensation();
        maxBrightness = parameters.getMaxExposureCompensation() - minBrightness;
        brightnessSupported = maxBrightness > 0;
        brightnessIndex = parameters.getExposureCompensation() - minBrightness;

        standardResolutions = sizes(parameters.getSupportedPictureSizes(), 4, 3);
        wideResolutions = sizes(parameters.getSupportedPictureSizes(), 16, 9);
        standardPreviewSize = largest(sizes(parameters.getSupportedPreviewSizes(), 4, 3));
        widePreviewSize = largest(sizes(parameters.getSupportedPreviewSizes(), 16, 9));
        wideFormat = false;
        resolutionIndex = standardResolutions.size() - 1;
    }

    /** The sizes of the given ratio, smallest first. */
    private static List<Camera.Size> sizes(List<Camera.Size> all, int width, int height) {
        List<Camera.Size> result = new ArrayList<Camera.Size>();
        for (Camera.Size size : all) {
            if (Math.abs((float) size.width / size.height - (float) width / height) < 0.05f) {
                result.add(size);
            }
        }
        Collections.sort(result, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size first, Camera.Size second) {
                return first.width * first.height - second.width * second.height;
            }
        });
        return result;
    }

    private static Camera.Size largest(List<Camera.Size> sizes) {
        return sizes.isEmpty() ? null : sizes.get(sizes.size() - 1);
    }

    private void apply(Camera.Parameters parameters) {
        if (flashSupported) {
            parameters.setFlashMode(flashModes.get(flashIndex));
        }
        if (zoomSupported) {
            parameters.setZoom(zoomIndex);
        }
        if (brightnessSupported) {
            parameters.setExposureCompensation(brightnessIndex + minBrightness);
        }
        Camera.Size picture = (isWideFormat() ? wideResolutions : standardResolutions).get(resolutionIndex);
        parameters.setPictureSize(picture.width, picture.height);
        previewSize = isWideFormat() ? widePreviewSize : standardPreviewSize;
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        camera.setParameters(parameters);
    }

    /** Sets the value of an option panel's type (0 flash, 2 zoom, 3 brightness, 4 resolution). */
    public void setOption(int type, int index) {
        switch (type) {
            case 0:
                flashIndex = index;
                break;
            case 2:
                zoomIndex = index;
                break;
            case 3:
                brightnessIndex = index;
                break;
            case 4:
                resolutionIndex = index;
                break;
            default:
                return;
        }
        apply(camera.getParameters());
    }

    /** The text an option panel of the given type shows for a value index. */
    public String valueText(int type, int index) {
        switch (type) {
            case 0:
                return flashTexts[FLASH_MODES.indexOf(flashModes.get(index))];
            case 1:
                return autoFocusTexts[index];
            case 2:
                return String.valueOf(index);
            case 3:
                return String.format("%+d", index + minBrightness);
            default:
                Camera.Size size = (isWideFormat() ? wideResolutions : standardResolutions).get(index);
                return size.width + "x" + size.height;
        }
    }

    public Size getScreenSize() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }

    public boolean isWideFormat() {
        return wideFormat;
    }

    public boolean supportsWideFormat() {
        return !wideResolutions.isEmpty() && widePreviewSize != null;
    }

    /** Changes between standard and wide format, choosing the largest picture size of the new one. */
    public void switchRatio() {
        wideFormat = !wideFormat;
        resolutionIndex = (isWideFormat() ? wideResolutions : standardResolutions).size() - 1;
        apply(camera.getParameters());
    }

    public void setAutoFocus(boolean enabled) {
        autoFocusEnabled = enabled;
    }

    public void startPreview(SurfaceHolder holder) {
        this.holder = holder;
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.w(logTag, "Preview not started", e);
        }
    }

    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /** The preview's surface is gone: the preview stops, and a reopen waits for a new surface. */
    public void surfaceDestroyed() {
        holder = null;
        stopPreview();
    }

    public void release() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public void requestAutoFocus(final Handler handler) {
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera focusedCamera) {
                handler.obtainMessage(R.id.camera_auto_focus_done, success ? 1 : 0, 0).sendToTarget();
            }
        });
    }

    public void takePicture(final Handler handler) {
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera pictureCamera) {
                handler.obtainMessage(R.id.camera_picture_taken, data).sendToTarget();
            }
        });
    }
}
