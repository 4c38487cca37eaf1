package com.zenlaro.client.android.ui.textitem.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.movilitas.util.StringUtils;
import com.movilitas.zenlaro.client.core.screens.models.listeners.ItemValueChangeListener;
import com.movilitas.zenlaro.client.core.style.Font;
import com.zenlaro.client.android.ui.util.ViewStyles;

/**
 * The image item (type 14): an image above its caption. Pressing an editable one reports the
 * caption as value.
 */
public class ImageItemView extends LinearLayout implements View.OnClickListener {

    public ItemValueChangeListener valueListener;

    private final ImageView imageView;

    private final TextView captionView;

    public ImageItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        imageView = new ImageView(context);
        captionView = new TextView(context);
        addView(imageView);
        addView(captionView);
    }

    /**
     * imageSize is a square box in dp (0 = the image's own size); scaling 0 shows the image at
     * most at its own size inside the box, any other value stretches it to fit the box.
     */
    public void setup(Bitmap image, byte scaling, byte imageSize, Font captionFont, byte captionSize,
                      String caption, boolean editable) {
        imageView.setImageBitmap(image);
        imageView.setScaleType(scaling == 0 ? ImageView.ScaleType.CENTER_INSIDE : ImageView.ScaleType.FIT_CENTER);
        int size = imageSize > 0
                ? Math.round(imageSize * getResources().getDisplayMetrics().density) : LayoutParams.WRAP_CONTENT;
        imageView.setLayoutParams(new LayoutParams(size, size));
        captionView.setText(caption);
        ViewStyles.applyCaptionStyle(captionView, captionFont, captionSize, captionFont.style);
        captionView.setVisibility(StringUtils.isEmpty(caption) ? GONE : VISIBLE);
        setOnClickListener(editable ? this : null);
        setClickable(editable);
    }

    @Override
    public void onClick(View v) {
        valueListener.onValueChanged(this, captionView.getText().toString());
    }
}
