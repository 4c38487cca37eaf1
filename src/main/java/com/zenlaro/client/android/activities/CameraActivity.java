/*
 * Runs a full-screen camera screen: a live preview sits behind a row made of a left button bar, a
 * transparent spacer and a right capture bar. Buttons open option panels for flash, focus, zoom,
 * brightness and resolution, switch the aspect ratio, or start a capture through the shared
 * handler. onCreate sizes the bars from the screen and standard preview sizes and removes buttons
 * for features the camera manager reports as unsupported. A Timer and TimeoutTask pair posts a
 * timeout to the handler two seconds after a panel opens, and every click cancels it first.
 * onPause releases the camera and onResume reopens it only after a pause, while an orientation
 * sensor drives rotation of the button images.
 */
package com.zenlaro.client.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenlaro.client.android.app.vestas.construction.R;
import com.zenlaro.client.android.device.camera.CameraManager;
import com.zenlaro.client.android.hardware.sensor.Orientation;
import com.zenlaro.client.android.hardware.sensor.OrientationListener;
import com.zenlaro.client.android.hardware.sensor.OrientationSensor;
import com.zenlaro.client.android.ui.multimedia.camera.CameraPreview;
import com.zenlaro.client.android.ui.multimedia.camera.CameraSurfaceBorder;
import com.zenlaro.client.android.ui.multimedia.camera.OptionsPanel;
import com.zenlaro.client.android.ui.util.Size;
import com.zenlaro.client.android.ui.util.SizeCalculator;
import com.zenlaro.client.android.util.graphics.DrawableDimensions;
import com.zenlaro.client.android.util.timer.TimeoutTask;

import java.util.Timer;

public final class CameraActivity extends Activity implements View.OnClickListener, View.OnTouchListener, OrientationListener {

    /**
     * Set to true by the first capture click so later clicks on the capture button are ignored;
     * nothing in this class sets it back to false.
     */
    boolean capturing = false;
    /**
     * Set by onPause; onResume reopens the camera only when this is true, so the first onResume
     * after onCreate skips open().
     */
    private boolean paused = false;
    /**
     * Receives the auto-focus, picture and options-timeout callbacks, since it is handed to
     * requestAutoFocus, takePicture and every TimeoutTask.
     */
    final Handler handler = new CameraHandler(this);
    /**
     * Assigned only when the preview reports the camera available; otherwise it stays null and the
     * activity finishes from onCreate.
     */
    CameraManager cameraManager;
    private FrameLayout mainFrame = null;
    private CameraPreview cameraPreview = null;
    CameraSurfaceBorder viewfinder;

    /**
     * minBarWidth is the pixel width of the flash icon, and barBackgroundColor is the translucent
     * grey used for the bars in wide format.
     */
    private int barBackgroundColor, minBarWidth;
    private LinearLayout buttonsView, leftButtonBar, rightButtonBar, captureButton,
            spacer, flashButton, autoFocusButton,  zoomButton,  brightnessButton,
            resolutionButton, switchRatioButton;
    private ImageView captureButtonImage, flashButtonImage, autoFocusButtonImage,
            zoomButtonImage, brightnessButtonImage, resolutionButtonImage, switchRatioButtonImage;
    private DisplayMetrics displayMetrics;
    private Size screenSize;

    /**
     * Widths of the left bar, spacer and right bar; together they always add up to the screen
     * width.
     */
    private Size leftBarSize, centerSize, rightBarSize;
    private Camera.Size previewSize;
    /**
     * Option labels read from the intent and passed to CameraPreview; a missing extra leaves a
     * null entry.
     */
    private String[] flashTexts, autoFocusTexts;

    String pendingFlashText = null;
    boolean restoreRequired = false;
    String pendingResultText = null;

    /**
     * The panel currently shown inside optionsContainer, or null when none is open; hideOptions
     * clears it.
     */
    private OptionsPanel optionsPanel;
    private LinearLayout optionsContainer;
    private TimeoutTask timeoutTask;
    private Timer timer;
    /**
     * Side length of the square options container, four fifths of the screen height.
     */
    private int optionsHeight;

    private String flashText, autoFocusText, zoomText, brightnessText, resolutionText;
    private OrientationSensor orientationSensor;
    private boolean hasOrientationSensor = false;
    /**
     * Starts as LANDSCAPE, is set from the display in onCreate, and is then kept current by the
     * sensor callbacks so they only react to real changes.
     */
    Orientation orientation = Orientation.LANDSCAPE;
    /**
     * True when the display rotation and its actual shape disagree, such as rotation 0 on a screen
     * that is wider than tall; passed to the sensor on start.
     */
    private boolean orientationSwapped = false;

    /** Called when the activity is first created. */

    @Override
    public final void onCreate(Bundle icicle) {

        super.onCreate(icicle);

        // Keep the window from dimming
        Window window = getWindow();

        // requestWindowFeature must run before setContentView; the platform throws if a window
        // feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Screen-on keeps the display awake for as long as this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.camera_activity);

        // The metrics give the current pixel width and height, and the rotation is compared with
        // them below.
        displayMetrics = new DisplayMetrics();

        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        int rotation = display.getRotation();

        // Bars are never narrower than the flash icon, so the buttons fit even when the preview
        // leaves little room at the sides.
        minBarWidth = DrawableDimensions.forResource(getBaseContext(), R.drawable.co_flash).width;
        // Alpha 64 out of 255 is about 25 percent opacity, so the preview stays visible under the
        // bars in wide format.
        barBackgroundColor = Color.argb(64, Color.red(Color.LTGRAY), Color.green(Color.LTGRAY), Color.blue(Color.LTGRAY));

        // At rotation 0 or 180 a screen that is wider than tall has a landscape natural
        // orientation, so orientationSwapped is set. At 90 or 270 the same holds for a screen
        // taller than wide, which is treated as portrait and also marked swapped.
        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
                    orientation = Orientation.LANDSCAPE;
                    orientationSwapped = true;
                } else {
                    orientation = Orientation.PORTRAIT;
                }

                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                if (displayMetrics.heightPixels > displayMetrics.widthPixels) {
                    orientation = Orientation.PORTRAIT;
                    orientationSwapped = true;
                } else {
                    orientation = Orientation.LANDSCAPE;
                }
                break;
            default:
                break;
        }

        mainFrame = (FrameLayout) findViewById(R.id.CameraActivityMainFrameLayout);
        viewfinder = (CameraSurfaceBorder) findViewById(R.id.CameraActivityViewfinderView);

        // Flash labels in index order off, auto, on, torch, red-eye; the two focus labels follow
        // in the order on, off.
        flashTexts = new String[5];
        flashTexts[0] = getIntent().getStringExtra("cameraOptionsFlashOffText");
        flashTexts[1] = getIntent().getStringExtra("cameraOptionsFlashAutoText");
        flashTexts[2] = getIntent().getStringExtra("cameraOptionsFlashOnText");
        flashTexts[3] = getIntent().getStringExtra("cameraOptionsFlashTorchText");
        flashTexts[4] = getIntent().getStringExtra("cameraOptionsFlashRedEyeText");

        autoFocusTexts = new String[2];
        autoFocusTexts[0] = getIntent().getStringExtra("cameraOptionsAutoFocusOnText");
        autoFocusTexts[1] = getIntent().getStringExtra("cameraOptionsAutoFocusOffText");

        cameraPreview = new CameraPreview(this, flashTexts, autoFocusTexts);
        // Without a camera the caller gets RESULT_CANCELED with error=true. The else branch skips
        // the rest of the setup, so the views and the timer stay null.
        if (!cameraPreview.available) {
            Intent intent = new Intent();
            intent.putExtra("error", true);

            setResult(Activity.RESULT_CANCELED, intent);
            finish();

        } else {
            cameraManager = CameraManager.getInstance();
            // Index 0 puts the preview under every other child of the frame.
            mainFrame.addView(cameraPreview, 0);
            screenSize = cameraManager.getScreenSize();
            // Stored in the field; the local variable below shadows it and uses the standard size
            // for the bar layout.
            previewSize = cameraManager.previewSize;

            // Verwantwortlich für horizontaler Balken links und rechts vom Preview (Schwarze Balken)

            buttonsView = (LinearLayout)findViewById(R.id.CameraActivityButtonsView);

            Camera.Size previewSize = cameraManager.standardPreviewSize; // use standard size
            // The cast forces float division. With a 720 px screen height and a 480 px preview
            // height the factor is 1.5, while integer division would give 1.
            float scaleFactor = (float) screenSize.height / previewSize.height;
            Size calculatedSize = SizeCalculator.calculate(previewSize.width, previewSize.height, scaleFactor);

            // For example, a calculated width of 960 on a 1280 px screen gives a 160 px bar on
            // each side. A preview wider than the screen would make this negative, and the minimum
            // check raises it to minBarWidth.
            int barWidth = (screenSize.width - calculatedSize.width) / 2;
            if (barWidth < minBarWidth) {
                barWidth = minBarWidth; // Mindestbreite für linken und rechten Balken
            }
            leftBarSize = new Size(barWidth, screenSize.height);
            rightBarSize = new Size(barWidth, screenSize.height);
            // The spacer takes the remainder: 1280 - 2 * 160 = 960, or less if the bars were
            // widened to the minimum.
            centerSize = new Size(screenSize.width - 2 * barWidth, screenSize.height);

            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated with a null parent, so the sizes must be set here through explicit
            // LayoutParams.
            leftButtonBar = (LinearLayout) inflater.inflate(R.layout.camera_view_left_button_bar, null);
            leftButtonBar.setLayoutParams(new LinearLayout.LayoutParams(leftBarSize.width, leftBarSize.height));
            leftButtonBar.setGravity(Gravity.LEFT);
            leftButtonBar.setHorizontalGravity(Gravity.FILL_HORIZONTAL);

            // In wide format the preview reaches under the bars, so they are translucent; in
            // standard format they are solid black.
            if (cameraManager.isWideFormat()) {
                leftButtonBar.setBackgroundColor(barBackgroundColor);
            } else {
                leftButtonBar.setBackgroundColor(Color.BLACK);
            }

            // Each optional button is removed from the bar and its field set to null when the
            // feature is unsupported; equals(null) is false, so onClick and onTouch can then never
            // match it.
            flashButton = (LinearLayout) leftButtonBar.findViewById(R.id.flashButton);
            flashButtonImage = (ImageView) leftButtonBar.findViewById(R.id.flashButtonImage);
            if (cameraManager.flashSupported) {
                flashButton.setOnClickListener(CameraActivity.this);
                flashButton.setOnTouchListener(CameraActivity.this);
            } else {
                leftButtonBar.removeView(flashButton);
                flashButton = null;
            }

            autoFocusButton = (LinearLayout) leftButtonBar.findViewById(R.id.autoFocusButton);
            autoFocusButtonImage = (ImageView) leftButtonBar.findViewById(R.id.autoFocusButtonImage);
            if (cameraManager.autoFocusSupported) {
                autoFocusButton.setOnClickListener(CameraActivity.this);
                autoFocusButton.setOnTouchListener(CameraActivity.this);
            } else {
                leftButtonBar.removeView(autoFocusButton);
                autoFocusButton = null;
            }

            zoomButton = (LinearLayout)  leftButtonBar.findViewById(R.id.zoomButton);
            zoomButtonImage = (ImageView) leftButtonBar.findViewById(R.id.zoomButtonImage);
            if (cameraManager.zoomSupported) {
                zoomButton.setOnClickListener(CameraActivity.this);
                zoomButton.setOnTouchListener(CameraActivity.this);
            } else {
                leftButtonBar.removeView(zoomButton);
                zoomButton = null;
            }

            brightnessButton = (LinearLayout) leftButtonBar.findViewById(R.id.brightnessButton);
            brightnessButtonImage = (ImageView) leftButtonBar.findViewById(R.id.brightnessButtonImage);
            if (cameraManager.brightnessSupported) {
                brightnessButton.setOnClickListener(CameraActivity.this);
                brightnessButton.setOnTouchListener(CameraActivity.this);
            } else {
                leftButtonBar.removeView(brightnessButton);
                brightnessButton = null;
            }

            // Resolution is offered on every device, so this button is never removed.
            resolutionButton = (LinearLayout) leftButtonBar.findViewById(R.id.resolutionButton);
            resolutionButtonImage = (ImageView) leftButtonBar.findViewById(R.id.resolutionButtonImage);
            resolutionButton.setOnClickListener(CameraActivity.this);
            resolutionButton.setOnTouchListener(CameraActivity.this);

            switchRatioButton = (LinearLayout) leftButtonBar.findViewById(R.id.switchRatioButton);
            switchRatioButtonImage = (ImageView) leftButtonBar.findViewById(R.id.switchRatioButtonImage);

            if (cameraManager.supportsWideFormat()) {
                switchRatioButton.setOnClickListener(CameraActivity.this);
                switchRatioButton.setOnTouchListener(CameraActivity.this);
            } else {
                leftButtonBar.removeView(switchRatioButton);
                switchRatioButton = null;
            }

            // The children are added in the order left bar, spacer, right bar, matching the three
            // computed widths.
            buttonsView.addView(leftButtonBar);

            spacer = new LinearLayout(this);
            spacer.setLayoutParams(new LinearLayout.LayoutParams(centerSize.width, centerSize.height));
            // Transparent so the preview shows through the middle of the button row.
            spacer.setBackgroundResource(R.color.transparent);
            buttonsView.addView(spacer);

            rightButtonBar = (LinearLayout) inflater.inflate(R.layout.camera_view_right_button_bar, null);
            rightButtonBar.setLayoutParams(new LinearLayout.LayoutParams(rightBarSize.width, rightBarSize.height));
            rightButtonBar.setGravity(Gravity.RIGHT);
            rightButtonBar.setHorizontalGravity(Gravity.FILL_HORIZONTAL);

            if (cameraManager.isWideFormat()) {
                rightButtonBar.setBackgroundColor(barBackgroundColor);
            } else {
                rightButtonBar.setBackgroundColor(Color.BLACK);
            }

            captureButton = (LinearLayout) rightButtonBar.findViewById(R.id.captureButton);
            captureButtonImage = (ImageView) rightButtonBar.findViewById(R.id.captureButtonImage);
            captureButton.setOnClickListener(CameraActivity.this);
            captureButton.setOnTouchListener(CameraActivity.this);

            buttonsView.addView(rightButtonBar);

            // Created here so the first click has a timer to cancel; startOptionsTimeout replaces
            // it with a new one.
            timer = new Timer();

            optionsContainer = (LinearLayout) findViewById(R.id.CameraActivityOptionsViewContent);
            // For example, a 720 px screen height gives a 576 x 576 container; the height is used
            // for both dimensions.
            optionsHeight = screenSize.height * 4 / 5;
            optionsContainer.setLayoutParams(new LinearLayout.LayoutParams(optionsHeight, optionsHeight));

            this.orientationSensor = new OrientationSensor(this);

            hasOrientationSensor = orientationSensor.hasSensor();
            // The sensor is started only when present, and onDestroy stops it under the same flag.
            if (hasOrientationSensor) {
                orientationSensor.start(orientationSwapped, this);
            }

            // Titles for the option panels, read from the intent; a missing extra gives null.
            flashText = getIntent().getStringExtra("cameraOptionsFlashText");
            autoFocusText = getIntent().getStringExtra("cameraOptionsAutoFocusText");
            zoomText = getIntent().getStringExtra("cameraOptionsZoomText");
            brightnessText = getIntent().getStringExtra("cameraOptionsBrightnessText");
            resolutionText = getIntent().getStringExtra("cameraOptionsResolutionText");

            // The icon shows the format the button would switch to: wide format shows the standard
            // icon and the reverse.
            if (cameraManager.isWideFormat()) {
                setButtonImage(switchRatioButtonImage, R.drawable.co_ratio_standard);
            } else {
                setButtonImage(switchRatioButtonImage, R.drawable.co_ratio_wide);
            }
        }
    }

    /**
     * Rotates every button image that is present, with one Animation instance shared by all of
     * them: rotate_buttons for portrait and rotate_buttons_back for landscape. The setDuration
     * call sets the time to 250 ms with a linear speed.
     */
    private void rotateButtons(Orientation orientation) {

        Animation animation;
        if (orientation.equals(Orientation.PORTRAIT)) {
            animation = AnimationUtils.loadAnimation(this,
                    R.anim.rotate_buttons);
            animation.setInterpolator(new LinearInterpolator());
            animation.setDuration(250);

            if (captureButtonImage != null) { captureButtonImage.startAnimation(animation); }
            if (flashButtonImage != null) { flashButtonImage.startAnimation(animation); }
            if (autoFocusButtonImage != null) { autoFocusButtonImage.startAnimation(animation); }
            if (zoomButtonImage != null) { zoomButtonImage.startAnimation(animation); }
            if (brightnessButtonImage != null) { brightnessButtonImage.startAnimation(animation); }
            if (resolutionButtonImage != null) { resolutionButtonImage.startAnimation(animation); }
            if (switchRatioButtonImage != null) { switchRatioButtonImage.startAnimation(animation); }

        } else if (orientation.equals(Orientation.LANDSCAPE)) {
            animation = AnimationUtils.loadAnimation(this,
                    R.anim.rotate_buttons_back);
            animation.setInterpolator(new LinearInterpolator());
            animation.setDuration(250);

            if (captureButtonImage != null) { captureButtonImage.startAnimation(animation); }
            if (flashButtonImage != null) { flashButtonImage.startAnimation(animation); }
            if (autoFocusButtonImage != null) { autoFocusButtonImage.startAnimation(animation); }
            if (zoomButtonImage != null) { zoomButtonImage.startAnimation(animation); }
            if (brightnessButtonImage != null) { brightnessButtonImage.startAnimation(animation); }
            if (resolutionButtonImage != null) { resolutionButtonImage.startAnimation(animation); }
            if (switchRatioButtonImage != null) { switchRatioButtonImage.startAnimation(animation); }
        }
    }

    @Override
    protected final void onResume() {

        super.onResume();

        // Reopens the camera only after onPause has released it. If the open fails, the caller
        // gets RESULT_CANCELED with error=true, and the return leaves paused set.
        if (paused) {
            try {
                cameraManager.open(getBaseContext(), null, null);
            } catch (Exception e) {
                Intent intent = new Intent();
                intent.putExtra("error", true);

                setResult(Activity.RESULT_CANCELED, intent);
                finish();

                return;

            }
            paused = false;
        }
    }

    @Override
    protected final void onPause() {
        super.onPause();

        // The preview is stopped before release so the camera is not freed while it is still
        // streaming.
        cameraManager.stopPreview();
        cameraManager.release();

        paused = true;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean keyHandled = true;
        Intent intent;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back reports RESULT_CANCELED with error=false, which tells a user cancel apart
                // from the camera failure reported with error=true.
                Log.i("Screeen", "onKeyDown KEYCODE_BACK called");
                intent = new Intent();
                intent.putExtra("error", false);
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
                break;
            case KeyEvent.KEYCODE_SPACE:
                // Space acts exactly like a tap on the capture button, guard included.
                onClick(captureButton);
                break;
            default:
                // Returning false for other keys leaves them to the platform's default handling.
                keyHandled = false;
                break;

        }

        return keyHandled;

    }

    @Override
    public final void onClick(View view) {

        // Every click first drops any pending options timeout. A cancelled Timer cannot be reused,
        // which is why startOptionsTimeout makes a new one.
        cancelPendingTimers();

        if (view.equals(captureButton)) {
            // The guard makes capture run once: the flag goes up and the viewfinder switches to
            // capture state. Both bars are emptied so no button can be pressed during the capture.
            if (!capturing) {
                hideOptions();

                capturing = true;

                viewfinder.setCapturing(capturing);
                viewfinder.setCaptureMode(true);
                viewfinder.invalidate();

                leftButtonBar.removeAllViews();
                rightButtonBar.removeAllViews();

                leftButtonBar.invalidate();
                rightButtonBar.invalidate();

                // With auto-focus on, focusing is requested first and the handler gets the result;
                // otherwise the picture is taken at once.
                if (cameraManager.autoFocusEnabled) {
                    cameraManager.requestAutoFocus(handler);
                } else {
                    cameraManager.takePicture(handler);
                }
            }
        } else if (view.equals(switchRatioButton)) {
            hideOptions();

            // The preview is stopped before the ratio changes and restarted on the same surface
            // holder afterwards. The bar colours are updated to the new format, and forceLayout
            // makes the preview measure itself again on the next pass.
            cameraManager.stopPreview();
            cameraManager.switchRatio();
            if (cameraManager.isWideFormat()) {
                leftButtonBar.setBackgroundColor(barBackgroundColor);
                rightButtonBar.setBackgroundColor(barBackgroundColor);
            } else {
                leftButtonBar.setBackgroundColor(Color.BLACK);
                rightButtonBar.setBackgroundColor(Color.BLACK);
            }
            viewfinder.invalidate();
            cameraManager.startPreview(cameraPreview.getHolder());
            cameraPreview.forceLayout();

        } else if (view.equals(optionsContainer)) {
            // A tap on the options area closes the open panel.
            hideOptions();

        } else if (view.equals(flashButton)) {
            hideOptions();

            // The panel receives the highest index, not the count: for five flash modes it gets 4
            // with indices 0 to 4. The fifth constructor argument is 0 here, 1 for focus, 2 for
            // zoom, 3 for brightness and 4 for resolution.
            int selectedIndex = cameraManager.flashIndex;
            int count = cameraManager.flashModes.size();

            optionsPanel = new OptionsPanel(this, flashText, count - 1, selectedIndex, 0, orientation);
            optionsPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            optionsPanel.setOrientation(LinearLayout.VERTICAL);
            optionsPanel.setGravity(Gravity.CENTER);

            optionsContainer.removeAllViews();
            optionsContainer.addView(optionsPanel);

            optionsContainer.invalidate();

            // The container is refilled with the new panel first, then the two-second timeout is
            // started.
            startOptionsTimeout();

        } else if (view.equals(autoFocusButton)) {
            hideOptions();

            // A click toggles auto-focus at once; the panel only shows the new state, 0 for on and
            // 1 for off, matching the order of autoFocusTexts.
            cameraManager.setAutoFocus(!cameraManager.autoFocusEnabled);

            int selectedIndex = cameraManager.autoFocusEnabled ? 0 : 1;
            optionsPanel = new OptionsPanel(this, autoFocusText, 0, selectedIndex, 1, orientation);
            optionsPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            optionsPanel.setOrientation(LinearLayout.VERTICAL);
            optionsPanel.setGravity(Gravity.CENTER);

            optionsContainer.removeAllViews();
            optionsContainer.addView(optionsPanel);

            optionsContainer.invalidate();

            startOptionsTimeout();

        } else if (view.equals(zoomButton)) {
            hideOptions();

            int selectedIndex = cameraManager.zoomIndex;
            // maxZoom is passed as it stands, unlike the flash and resolution branches, which
            // subtract 1 from a list size.
            int count = cameraManager.maxZoom;

            optionsPanel = new OptionsPanel(this, zoomText, count, selectedIndex, 2, orientation);
            optionsPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            optionsPanel.setOrientation(LinearLayout.VERTICAL);
            optionsPanel.setGravity(Gravity.CENTER);

            optionsContainer.removeAllViews();
            optionsContainer.addView(optionsPanel);

            optionsContainer.invalidate();

            startOptionsTimeout();

        } else if (view.equals(brightnessButton)) {
            hideOptions();

            int selectedIndex = cameraManager.brightnessIndex;
            int count = cameraManager.maxBrightness;

            optionsPanel = new OptionsPanel(this, brightnessText, count, selectedIndex, 3, orientation);
            optionsPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            optionsPanel.setOrientation(LinearLayout.VERTICAL);
            optionsPanel.setGravity(Gravity.CENTER);

            optionsContainer.removeAllViews();
            optionsContainer.addView(optionsPanel);

            optionsContainer.invalidate();

            startOptionsTimeout();

        } else if (view.equals(resolutionButton)) {
            hideOptions();

            int selectedIndex = cameraManager.resolutionIndex;
            // The resolution list depends on the current format, so the count and the selected
            // index refer to the wide list or the standard list.
            int count = (cameraManager.wideFormat ? cameraManager.wideResolutions : cameraManager.standardResolutions).size();

            optionsPanel = new OptionsPanel(this, resolutionText, count - 1, selectedIndex, 4, orientation);
            optionsPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            optionsPanel.setOrientation(LinearLayout.VERTICAL);
            optionsPanel.setGravity(Gravity.CENTER);

            optionsContainer.removeAllViews();
            optionsContainer.addView(optionsPanel);

            optionsContainer.invalidate();

            startOptionsTimeout();
        }
    }

    /**
     * The null checks cover the case where onCreate finished early and never made the timer;
     * onDestroy also calls this.
     */
    public final void cancelPendingTimers() {
        if (timer != null) {
            timer.cancel();
        }

        if (timeoutTask != null) {
            timeoutTask.cancel();
        }
    }

    public final void startOptionsTimeout() {

        // Capture mode is off while a panel is shown; hideOptions turns it back on.
        viewfinder.setCaptureMode(false);

        // a cancelled timer and task cannot be scheduled again
        timeoutTask = new TimeoutTask(handler, R.id.camera_options_timeout);
        timer = new Timer();

        // A new TimeoutTask carrying the handler and the R.id.camera_options_timeout id is
        // scheduled to run once after 2000 ms.
        timer.schedule(timeoutTask, 2000);
    }

    public final void hideOptions() {
        if (optionsPanel != null) {
            // The panel is hidden and dropped, and the container is emptied even when no panel was
            // set, so no stale view stays behind.
            optionsPanel.setVisibility(View.GONE);
            optionsPanel = null;
        }

        optionsContainer.removeAllViews();
        viewfinder.setCaptureMode(true);
    }

    private void setButtonImage(ImageView imageView, int r) {
        // A new bitmap is decoded from the resource on every call, including every touch down and
        // up.
        imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), r));
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {

        // ACTION_DOWN swaps in the pressed _neg image and ACTION_UP restores the normal one; other
        // actions such as move leave the image unchanged.
        if (view.equals(captureButton)) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setButtonImage(captureButtonImage, R.drawable.co_capture_neg);
                    break;
                case MotionEvent.ACTION_UP:
                    setButtonImage(captureButtonImage, R.drawable.co_capture);
                    break;
            }
            captureButtonImage.invalidate();
        } else if (view.equals(flashButton)) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setButtonImage(flashButtonImage, R.drawable.co_flash_neg);
                    break;
                case MotionEvent.ACTION_UP:
                    setButtonImage(flashButtonImage, R.drawable.co_flash);
                    break;
            }
            flashButtonImage.invalidate();
        } else if (view.equals(autoFocusButton)) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setButtonImage(autoFocusButtonImage, R.drawable.co_focus_neg);
                    break;
                case MotionEvent.ACTION_UP:
                    setButtonImage(autoFocusButtonImage, R.drawable.co_focus);
                    break;
            }
            autoFocusButtonImage.invalidate();
        } else if (view.equals(resolutionButton)) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setButtonImage(resolutionButtonImage, R.drawable.co_resolution_neg);
                    break;
                case MotionEvent.ACTION_UP:
                    setButtonImage(resolutionButtonImage, R.drawable.co_resolution);
                    break;
            }
            resolutionButtonImage.invalidate();
        } else if (view.equals(zoomButton)) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setButtonImage(zoomButtonImage, R.drawable.co_zoom_neg);
                    break;
                case MotionEvent.ACTION_UP:
                    setButtonImage(zoomButtonImage, R.drawable.co_zoom);
                    break;
            }
            zoomButtonImage.invalidate();
        } else if (view.equals(brightnessButton)) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setButtonImage(brightnessButtonImage, R.drawable.co_brightness_neg);
                    break;
                case MotionEvent.ACTION_UP:
                    setButtonImage(brightnessButtonImage, R.drawable.co_brightness);
                    break;
            }
            brightnessButtonImage.invalidate();
        } else if (view.equals(switchRatioButton)) {
            switch (event.getAction()) {

                // The pressed image is the _neg variant of the icon for the format the button
                // would switch to.
                case MotionEvent.ACTION_DOWN:
                    Log.i("mytag", "onTouch called");
                    if (cameraManager.isWideFormat()) {
                        setButtonImage(switchRatioButtonImage, R.drawable.co_ratio_standard_neg);
                    } else {
                        setButtonImage(switchRatioButtonImage, R.drawable.co_ratio_wide_neg);
                    }
                break;

                // ACTION_UP reaches this listener before the click callback switches the ratio, so
                // the icon chosen from the current format fits the format onClick is about to
                // switch to.
                case MotionEvent.ACTION_UP:
                    if (cameraManager.isWideFormat()) {
                        setButtonImage(switchRatioButtonImage, R.drawable.co_ratio_wide);
                    } else {
                        setButtonImage(switchRatioButtonImage, R.drawable.co_ratio_standard);
                    }
                    break;
            }
            switchRatioButtonImage.invalidate();
        }
        // Returning false lets the view go on handling the touch, so the click listener still
        // fires.
        return false;
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();

        // Cancelling the timers keeps a pending options timeout from reaching the handler after
        // the activity is destroyed.
        cancelPendingTimers();

        if (hasOrientationSensor) {
            orientationSensor.stop();
        }
    }

    @Override
    public final void onLandscapeOrientation() {
        // The sensor callbacks act only on a real change: they animate the buttons, record the new
        // orientation and forward it to an open panel.
        if (!orientation.equals(Orientation.LANDSCAPE)) {
            rotateButtons(Orientation.LANDSCAPE);
            orientation = Orientation.LANDSCAPE;

            if (optionsPanel != null) {
                optionsPanel.onLandscapeOrientation();
            }
        }
    }

    @Override
    public final void onPortraitOrientation() {
        if (!orientation.equals(Orientation.PORTRAIT)) {
            rotateButtons(Orientation.PORTRAIT);
            orientation = Orientation.PORTRAIT;

            if (optionsPanel != null) {
                optionsPanel.onPortraitOrientation();
            }
        }
    }
}
