/*
 * Lays out a captioned group of item views in horizontal rows. The caption is always child 0, and
 * every later child is a row built by update. Because update moves each item view out of its
 * current parent, the same item views can be laid out again whenever the cells change.
 */
package com.zenlaro.client.android.ui.commons;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.movilitas.util.StringUtils;
import com.movilitas.zenlaro.client.core.screens.HorizontalGroupCell;
import com.movilitas.zenlaro.client.core.style.Font;
import com.zenlaro.client.android.ui.util.ViewStyles;

import java.util.List;

/**
 * Horizontal group: its caption, then its members in rows of cells of given widths.
 */
public class HorizontalGroupView extends LinearLayout {

    public HorizontalGroupView(Context context, HorizontalGroupCell[][] cells, Font captionFont, String caption,
                               byte captionSize) {
        super(context);
        setOrientation(VERTICAL);
        TextView captionView = new TextView(context);
        captionView.setText(caption);
        ViewStyles.applyCaptionStyle(captionView, captionFont, captionSize, captionFont.style);
        // GONE for a null or empty caption, so it takes no space, but it stays child 0.
        captionView.setVisibility(StringUtils.isEmpty(caption) ? GONE : VISIBLE);
        addView(captionView);
    }

    /**
     * Replaces the rows by the given ones, moving each cell's item view into its row.
     */
    public void update(HorizontalGroupCell[][] cells, List<View> itemViews) {
        // Keeps the caption at index 0 and drops the old rows: with a caption and two rows, 2
        // children are removed from index 1.
        removeViews(1, getChildCount() - 1);
        for (HorizontalGroupCell[] rowCells : cells) {
            // A LinearLayout defaults to horizontal, so the cells of a row sit side by side.
            LinearLayout row = new LinearLayout(getContext());
            for (HorizontalGroupCell cell : rowCells) {
                View view = itemViews.get(cell.itemIndex);
                // A view can have only one parent, so it is detached from its old row or container
                // before it is added here.
                if (view.getParent() != null)
                    ((ViewGroup) view.getParent()).removeView(view);
                // The cell width sets the view's width, while its height follows its content.
                row.addView(view, new LayoutParams(cell.width, LayoutParams.WRAP_CONTENT));
            }
            addView(row);
        }
    }
}
