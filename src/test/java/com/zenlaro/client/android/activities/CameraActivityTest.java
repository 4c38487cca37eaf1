/*
 * Robolectric tests of the camera screen in an 800x480 landscape configuration. Before each test a
 * back camera is registered and its Parameters object is kept. A test can therefore preset
 * supported sizes before launch and later read back the flash, exposure and size settings the
 * activity writes. build() fills the option-label extras and keeps the controller for later pause
 * and resume. camera() reaches the open Camera through CameraManager, so its shadow can fire focus
 * callbacks or report previewing and release. Results are checked through the activity's finishing
 * state, result code and error extra.
 */
package com.zenlaro.client.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlaro.client.android.app.vestas.construction.R;
import com.zenlaro.client.android.device.camera.CameraManager;
import com.zenlaro.client.android.hardware.sensor.Orientation;
import com.zenlaro.client.android.ui.multimedia.camera.CameraPreview;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/** Camera screen tests, each started from CameraActivity with the caller's Intent and a shadow back camera. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class CameraActivityTest {

    /**
     * The shared parameters of camera 0: tests change them before launch or read what the activity
     * set.
     */
    private Camera.Parameters parameters;
    /**
     * Set by build(), so pause and resume act on the activity the test last built.
     */
    private ActivityController<CameraActivity> controller;

    @Before
    public void addBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        // Opened only to get the parameters, then released before any activity opens the camera.
        Camera camera = Camera.open(0);
        parameters = camera.getParameters(); // every later open of camera 0 shares these parameters
        camera.release();
    }

    private ActivityController<CameraActivity> build() {
        Intent intent = new Intent();
        // Pairs of option key and label; the loop turns each pair into an extra such as
        // cameraOptionsFlashOffText = "Off".
        String[] extras = {"FlashOff", "Off", "FlashAuto", "Auto", "FlashOn", "On", "FlashTorch", "Torch",
            "FlashRedEye", "Red eye", "AutoFocusOn", "AF on", "AutoFocusOff", "AF off", "Flash", "Flash",
            "AutoFocus", "Focus", "Zoom", "Zoom", "Brightness", "Brightness", "Resolution", "Resolution"};
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra("cameraOptions" + extras[i] + "Text", extras[i + 1]);
        }
        return controller = Robolectric.buildActivity(CameraActivity.class, intent);
    }

    private CameraActivity launch() {
        // setup() runs create, start and resume, so the preview and buttons exist when the test
        // body starts.
        return build().setup().get();
    }

    private static Camera camera() {
        // Null once CameraManager has released its camera.
        return ReflectionHelpers.getField(CameraManager.getInstance(), "camera");
    }

    private static int shownResource(Activity activity, int imageId) {
        ImageView image = activity.findViewById(imageId);
        // The shadow bitmap keeps the resource id it was decoded from; the cast fails unless the
        // image holds a BitmapDrawable.
        return shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    private static void touch(CameraActivity activity, int buttonId, int action) {
        // Calls the activity's touch handler directly, bypassing view dispatch, with a synthetic
        // event at time 0 and position 0,0.
        activity.onTouch(activity.findViewById(buttonId), MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    private static String text(View panel, int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    private static void assertResult(Activity activity, int code, boolean error) {
        assertTrue(activity.isFinishing());
        assertEquals(code, shadowOf(activity).getResultCode());
        // The default is the opposite of the expected value, so a missing error extra fails the
        // check either way. A null result intent fails with an exception.
        assertEquals(error, shadowOf(activity).getResultIntent().getBooleanExtra("error", !error));
    }

    private static ViewGroup bars(Activity activity) {
        return activity.findViewById(R.id.CameraActivityButtonsView);
    }

    private static void emitSurfaceChanged(Activity activity) {
        ViewGroup main = activity.findViewById(R.id.CameraActivityMainFrameLayout);
        // The preview is the main frame's first child; a 640x480 surface change is emitted on its
        // fake holder.
        shadowOf((CameraPreview) main.getChildAt(0)).getFakeSurfaceHolder().emitSurfaceChanged(0, 640, 480);
    }

    @Test
    public void opensPreviewBetweenBarsWithSupportedButtons() {
        CameraActivity activity = launch();
        ViewGroup bars = bars(activity);
        assertEquals(80, bars.getChildAt(0).getLayoutParams().width); // (800 - 640) / 2
        // The preview column is 4:3 of the 480 height.
        assertEquals(640, bars.getChildAt(1).getLayoutParams().width);
        assertEquals(80, bars.getChildAt(2).getLayoutParams().width);
        // In the standard format the right bar is opaque black; after a ratio switch the bars turn
        // translucent grey.
        assertEquals(Color.BLACK, ((ColorDrawable) bars.getChildAt(2).getBackground()).getColor());
        assertNotNull(activity.findViewById(R.id.flashButton));
        assertNull(activity.findViewById(R.id.zoomButton)); // the default shadow camera has no zoom
        assertNull(activity.findViewById(R.id.switchRatioButton)); // nor wide sizes

        emitSurfaceChanged(activity);
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    @Test
    @Config(qualifiers = "w660dp-h480dp-land")
    public void barsAreAtLeastAsWideAsTheFlashIcon() {
        ViewGroup bars = bars(launch());
        // Half the spare width would be (660 - 640) / 2 = 10, so each bar takes the flash icon's
        // 48 instead and the preview column narrows to 564.
        assertEquals(48, bars.getChildAt(0).getLayoutParams().width);
        assertEquals(660 - 2 * 48, bars.getChildAt(1).getLayoutParams().width);
    }

    @Test
    public void noBackCameraEndsWithError() {
        parameters.set("preview-size-values", "1280x720,640x360"); // no 4:3 preview size: set-up fails
        // Only create() is run, since the failure already finishes the activity with the error
        // result.
        assertResult(build().create().get(), Activity.RESULT_CANCELED, true);
        assertNull(camera()); // released: CameraManager.release() releases the camera, then forgets it
        ShadowCamera.clearCameraInfo();
        // With no camera info at all, opening fails and the same error result follows.
        assertResult(build().create().get(), Activity.RESULT_CANCELED, true);
    }

    @Test
    public void captureFocusesThenReturnsThePicture() {
        CameraActivity activity = launch();
        activity.findViewById(R.id.captureButton).performClick();
        // The click only starts focusing; nothing is returned until the focus callback arrives.
        assertFalse(activity.isFinishing());

        shadowOf(camera()).invokeAutoFocusCallback(true, camera());
        // Runs what the callback posted to the main looper before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertResult(activity, Activity.RESULT_OK, false);
        String path = shadowOf(activity).getResultIntent().getStringExtra("picturePath");
        // The returned path must name a file that exists.
        assertTrue(new File(path).isFile());
    }

    @Test
    public void autoFocusToggleShowsStateAndSpaceThenCapturesWithoutFocus() {
        CameraActivity activity = launch();
        activity.findViewById(R.id.autoFocusButton).performClick();
        ViewGroup options = activity.findViewById(R.id.CameraActivityOptionsViewContent);
        // Turning auto focus off shows the off label in the options panel.
        assertEquals("AF off", text(options, R.id.camera_option_value));
        options.performClick();
        // A click on the panel closes it.
        assertEquals(0, options.getChildCount());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE)); // no button takes it
        shadowOf(Looper.getMainLooper()).idle();
        // The space key captures straight away, with no focus callback, since auto focus is off.
        assertResult(activity, Activity.RESULT_OK, false);
    }

    @Test
    public void flashPanelChangesTheCameraAndHidesAfterTimeout() throws InterruptedException {
        CameraActivity activity = launch();
        activity.findViewById(R.id.flashButton).performClick();
        ViewGroup options = activity.findViewById(R.id.CameraActivityOptionsViewContent);
        assertEquals("Flash", text(options, R.id.camera_option_text));
        assertEquals("Auto", text(options, R.id.camera_option_value)); // modes off, auto, on
        // Plus steps to the next mode, and the change reaches the shared parameters at once.
        options.findViewById(R.id.camera_option_plus).performClick();
        assertEquals("On", text(options, R.id.camera_option_value));
        assertEquals(Camera.Parameters.FLASH_MODE_ON, parameters.getFlashMode());

        // Polls up to 100 times at 100 ms intervals. The main looper is idled each round so the
        // hide message posted from the timer thread runs.
        for (int i = 0; i < 100 && options.getChildCount() > 0; i++) { // the timer thread fires after 2 s
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, options.getChildCount());
    }

    @Test
    public void brightnessPanelStepsFromTheLowestExposure() {
        CameraActivity activity = launch(); // shadow exposure range -6..6, current 0
        activity.findViewById(R.id.brightnessButton).performClick();
        ViewGroup options = activity.findViewById(R.id.CameraActivityOptionsViewContent);
        // The value is shown signed, so zero reads "+0".
        assertEquals("+0", text(options, R.id.camera_option_value));
        options.findViewById(R.id.camera_option_minus).performClick();
        // Minus lowers the exposure by one step from 0.
        assertEquals(-1, parameters.getExposureCompensation());
    }

    @Test
    public void switchRatioChangesFormatBarsAndIcon() {
        // Adds 16:9 picture sizes and a 16:9 preview size, so the switch ratio button appears.
        parameters.set("picture-size-values", "640x480,1280x960,1280x720,1920x1080");
        shadowOf(parameters).addSupportedPreviewSize(1280, 720);
        CameraActivity activity = launch();
        // In the standard format the button shows the wide icon.
        assertEquals(R.drawable.co_ratio_wide, shownResource(activity, R.id.switchRatioButtonImage));

        touch(activity, R.id.switchRatioButton, MotionEvent.ACTION_DOWN);
        // Press and release as a user would, before the click itself.
        touch(activity, R.id.switchRatioButton, MotionEvent.ACTION_UP);
        activity.findViewById(R.id.switchRatioButton).performClick();
        assertEquals(R.drawable.co_ratio_standard, shownResource(activity, R.id.switchRatioButtonImage));
        // 1920x1080 is the widest 16:9 picture size in the list, and 1280x720 the only 16:9
        // preview size.
        assertEquals(1920, parameters.getPictureSize().width);
        assertEquals(1280, parameters.getPreviewSize().width);
        // In the wide format the side bars turn a translucent grey with alpha 64.
        assertEquals(Color.argb(64, 204, 204, 204), ((ColorDrawable) bars(activity).getChildAt(0).getBackground()).getColor());
        // The preview is running again after the size change.
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    @Test
    public void backCancelsWithoutError() {
        CameraActivity activity = launch();
        // onKeyDown is called directly, not through key dispatch.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back cancels without the error flag, unlike a failed set-up.
        assertResult(activity, Activity.RESULT_CANCELED, false);
    }

    @Test
    public void sensorTurnsIconsAndOpenPanel() {
        // The sensor is added before launch so the activity finds an accelerometer to listen to.
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(sensor);
        CameraActivity activity = launch(); // "land" is rotation 90 of a natural-portrait device: no swap
        activity.findViewById(R.id.flashButton).performClick();
        View panel = ((ViewGroup) activity.findViewById(R.id.CameraActivityOptionsViewContent)).getChildAt(0);

        // Gravity along the y axis reads as portrait.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {0, 9.8f, 0}).build());
        assertEquals(Orientation.PORTRAIT, activity.orientation);
        // Both the button icons and the open panel turn with an animation.
        assertTrue(activity.findViewById(R.id.captureButtonImage).getAnimation() instanceof RotateAnimation);
        assertTrue(panel.getAnimation() instanceof RotateAnimation);

        // Gravity along the x axis reads as landscape again.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {9.8f, 0, 0}).build());
        assertEquals(Orientation.LANDSCAPE, activity.orientation);
    }

    @Test
    public void pauseReleasesAndResumeReopens() {
        CameraActivity activity = launch();
        emitSurfaceChanged(activity);
        // Kept to compare with the camera opened on resume.
        Camera first = camera();
        controller.pause(); // the surface stays, so no surface callback follows
        // Pausing releases the camera.
        assertTrue(shadowOf(first).isReleased());
        controller.resume();
        // Resume opens a new Camera object and previews again.
        assertNotSame(first, camera());
        assertTrue(shadowOf(camera()).isPreviewing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failedReopenEndsWithError() {
        CameraActivity activity = launch();
        controller.pause();
        // With the camera info gone, the reopen on resume fails.
        ShadowCamera.clearCameraInfo();
        controller.resume();
        assertResult(activity, Activity.RESULT_CANCELED, true);
    }

    @Test
    public void pressShowsNegIconAndReleaseTheNormalOne() {
        CameraActivity activity = launch();
        touch(activity, R.id.flashButton, MotionEvent.ACTION_DOWN);
        // Pressing shows the negative variant of the icon.
        assertEquals(R.drawable.co_flash_neg, shownResource(activity, R.id.flashButtonImage));
        touch(activity, R.id.flashButton, MotionEvent.ACTION_UP);
        // Releasing restores the normal icon.
        assertEquals(R.drawable.co_flash, shownResource(activity, R.id.flashButtonImage));
    }
}
