package com.zenlaro.client.android.ui.commons.iconbutton;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import com.movilitas.zenlaro.client.core.screens.models.listeners.ItemValueChangeListener;
import com.movilitas.zenlaro.client.core.style.Font;
import com.zenlaro.client.android.ui.util.ViewStyles;

/**
 * The button of an icon button item (type 30): its caption with the icon above (icon style 0) or
 * left of it. A click on an editable one reports the caption as value.
 */
public class IconButton extends Button implements View.OnClickListener {

    public ItemValueChangeListener valueListener;

    public IconButton(Context context) {
        super(context);
    }

    /** imageSize is the icon's square size in dp, 0 = the image's own size. */
    public void setup(Bitmap image, byte iconStyle, byte imageSize, String caption, Font captionFont,
                      boolean editable) {
        setText(caption);
        ViewStyles.applyFont(this, captionFont);
        Drawable icon = null;
        if (image != null) {
            icon = new BitmapDrawable(getResources(), image);
            int size = Math.round(imageSize * getResources().getDisplayMetrics().density);
            icon.setBounds(0, 0, imageSize > 0 ? size : icon.getIntrinsicWidth(),
                    imageSize > 0 ? size : icon.getIntrinsicHeight());
        }
        setCompoundDrawables(iconStyle == 0 ? null : icon, iconStyle == 0 ? icon : null, null, null);
        setOnClickListener(editable ? this : null);
        setEnabled(editable);
    }

    @Override
    public void onClick(View v) {
        valueListener.onValueChanged(this, getText().toString());
    }
}
