/*
 * Shows one camera option as a label and a value text taken from CameraManager, with - and +
 * buttons only when maxIndex is above 0. A button click moves index by one within 0..maxIndex,
 * pushes the new index through setOption and refreshes the text from valueText, so the camera and
 * the panel stay in step. The rotation animations turn the panel as the device turns; a panel
 * created in portrait plays the portrait one at once.
 */
package com.zenlaro.client.android.ui.multimedia.camera;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlaro.client.android.app.vestas.construction.R;
import com.zenlaro.client.android.device.camera.CameraManager;
import com.zenlaro.client.android.hardware.sensor.Orientation;

/**
 * A panel for one camera option (type 0 flash, 1 autofocus, 2 zoom, 3 brightness, 4 resolution):
 * the option's text, its current value and, when there is more than one value, - and + buttons that
 * step the value from 0 to maxIndex and apply it to the camera. It turns with the device.
 */
public final class OptionsPanel extends LinearLayout implements View.OnClickListener {

    /**
     * Highest valid index; values run from 0 up to it, so 0 means a single value and no buttons.
     */
    private final int maxIndex;
    private final int type;
    /**
     * Current value index: starts at selectedIndex and changes only in onClick, within range.
     */
    private int index;
    private final TextView valueView;

    public OptionsPanel(Context context, String text, int maxIndex, int selectedIndex, int type,
                        Orientation orientation) {
        super(context);
        this.maxIndex = maxIndex;
        this.index = selectedIndex;
        this.type = type;
        setBackgroundResource(R.color.camera_options_background);

        addView(label(text, R.id.camera_option_text));
        valueView = label(CameraManager.getInstance().valueText(type, selectedIndex), R.id.camera_option_value);
        addView(valueView);
        if (maxIndex > 0) {
            LinearLayout controls = new LinearLayout(context);
            controls.setGravity(Gravity.CENTER);
            controls.addView(button("-", R.id.camera_option_minus));
            controls.addView(button("+", R.id.camera_option_plus));
            addView(controls);
        }
        if (orientation == Orientation.PORTRAIT) {
            onPortraitOrientation();
        }
    }

    private TextView label(String text, int id) {
        TextView view = new TextView(getContext());
        view.setId(id);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(20);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private Button button(String text, int id) {
        Button button = new Button(getContext());
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(this);
        return button;
    }

    @Override
    public void onClick(View view) {
        // Any clicked view other than plus counts as minus. For example, at index 2 with maxIndex
        // 2, + gives 3 and is ignored, while - gives 1.
        int next = index + (view.getId() == R.id.camera_option_plus ? 1 : -1);
        // An out-of-range step is dropped rather than clamped, so neither the camera nor the text
        // changes.
        if (next < 0 || next > maxIndex) {
            return;
        }
        index = next;
        CameraManager cameraManager = CameraManager.getInstance();
        cameraManager.setOption(type, index);
        valueView.setText(cameraManager.valueText(type, index));
    }

    public void onLandscapeOrientation() {
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate_buttons_back));
    }

    public void onPortraitOrientation() {
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate_buttons));
    }
}
