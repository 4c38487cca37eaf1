/*
 * Two Robolectric runs that drive an activity to its resumed state and print its visible view
 * tree. Each view gets one line with its class, id and text, indented two spaces per level. The
 * camera run registers a back camera and presses capture. It then feeds the shadow camera a
 * successful focus callback and prints the result code and extras.
 */
package com.zenlaro.client.android;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlaro.client.android.activities.CameraActivity;
import com.zenlaro.client.android.activities.LauncherActivity;
import com.zenlaro.client.android.app.vestas.construction.R;
import com.zenlaro.client.android.device.camera.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: Robolectric is the host. It launches an activity as a user would and
 * prints what the screen shows. Not part of the test suite (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void launcher() {
        // setup() takes the activity through create, start and resume, so the printed tree is the
        // one a user would see.
        Activity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        System.out.println("title: " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "");
    }

    /** CameraActivity with sample texts and a back camera (Robolectric's shadow); then a capture. */
    @Test
    @Config(qualifiers = "w800dp-h480dp-land")
    public void camera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera 0 as facing back, for the activity to find when it opens a camera.
        ShadowCamera.addCameraInfo(0, info);
        Intent intent = new Intent();
        for (String option : new String[] {"Flash", "FlashOff", "FlashAuto", "FlashOn", "AutoFocus", "AutoFocusOn",
                "AutoFocusOff", "Zoom", "Brightness", "Resolution"}) {
            // Each option's label is its own name, e.g. cameraOptionsZoomText = "Zoom", so the
            // printout shows which extra fed which label.
            intent.putExtra("cameraOptions" + option + "Text", option);
        }
        Activity activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        print(activity.getWindow().getDecorView(), "");
        activity.findViewById(R.id.captureButton).performClick();
        // Reads the camera that CameraManager holds, through its private field, to reach that
        // camera's shadow.
        Camera camera = ReflectionHelpers.getField(CameraManager.getInstance(), "camera");
        shadowOf(camera).invokeAutoFocusCallback(true, camera); // the device reports the focus
        // Runs the work posted to the main looper after the focus callback, before the result is
        // read.
        ShadowLooper.idleMainLooper();
        System.out.println("result: " + shadowOf(activity).getResultCode() + " "
                + shadowOf(activity).getResultIntent().getExtras());
    }

    static void print(View view, String indent) {
        // An invisible view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Ids above 0xFFFF are printed by their resource entry name; smaller ids are printed as
        // plain numbers.
        String id = view.getId() == View.NO_ID ? "" : " id=" + (view.getId() > 0xFFFF
                ? view.getResources().getResourceEntryName(view.getId()) : String.valueOf(view.getId()));
        // Any TextView subclass, such as a button or an input, adds its text in quotes.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
