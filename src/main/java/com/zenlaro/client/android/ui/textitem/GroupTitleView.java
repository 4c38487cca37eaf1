/*
 * Builds a group header row from an optional icon, a caption that takes all spare width, and a
 * marker text showing whether the group is open. The group id has to be set as this view's tag, as
 * a Byte, before any click, because the click handler casts it for the container's toggleGroup and
 * then calls the listener with this view and a null value. The click does not change expanded
 * itself; setExpanded updates the field and the marker.
 */
package com.zenlaro.client.android.ui.textitem;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.movilitas.zenlaro.client.container.RxContainerInterface;
import com.movilitas.zenlaro.client.core.screens.models.listeners.ItemValueChangeListener;
import com.movilitas.zenlaro.client.core.style.Font;
import com.zenlaro.client.android.screens.ScreenInputHandler;
import com.zenlaro.client.android.ui.util.ViewStyles;
import com.zenlaro.client.android.util.bitmap.BitmapUtils;

/**
 * Title of a vertical group: icon, caption and an expand marker. A click asks the container to
 * toggle the group (whose id is this view's tag) and then reports the new state.
 */
public class GroupTitleView extends LinearLayout {

    public final TextView titleView;

    public final ImageView iconView;

    public boolean expanded;

    private final TextView markerView;

    public GroupTitleView(Context context, String caption, Font captionFont, byte captionSize, Bitmap image,
                          boolean expanded, final RxContainerInterface eventHandler,
                          final ItemValueChangeListener listener, ScreenInputHandler inputHandler,
                          boolean hasBackgroundColor, int backgroundColor) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        iconView = new ImageView(context);
        if (image != null) {
            // scaled as the screen does on updates
            Bitmap scaled = BitmapUtils.scale(image, 0.75F);
            iconView.setImageBitmap(scaled);
            // Uses the scaled width, so the icon column keeps room for the icon as shown.
            iconView.setMinimumWidth(scaled.getWidth());
        }
        titleView = new TextView(context);
        titleView.setText(caption);
        ViewStyles.applyCaptionStyle(titleView, captionFont, captionSize, captionFont.style);
        markerView = new TextView(context);
        addView(iconView);
        // Width 0 with weight 1 gives the caption the rest of the row and pushes the marker to the
        // end.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(markerView);
        // Called here so the marker matches the initial state from the start.
        setExpanded(expanded);
        if (hasBackgroundColor)
            setBackgroundColor(backgroundColor);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventHandler.toggleGroup((Byte) getTag());
                listener.onValueChanged(GroupTitleView.this, null);
            }
        });
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // One marker text for expanded and another for collapsed.
        markerView.setText(expanded ? "\u25BE" : "\u25B8");
    }
}
