/*
 * Static helpers that copy one item's values from the screen models into existing views, each
 * taking the item's index into the model. The text bindings share bindText, which hides a view
 * that has no text, so empty captions and empty secondary or tertiary texts take no space. The
 * date binding routes all values through the view's setup with the screen and input styles and
 * then removes key input.
 */
package com.zenlaro.client.android.ui.items;

import android.content.Context;
import android.view.View;

import com.movilitas.util.StringUtils;
import com.movilitas.zenlaro.client.container.RxContainerInterface;
import com.movilitas.zenlaro.client.core.screens.models.MultiTextScreenModel;
import com.movilitas.zenlaro.client.core.screens.models.api.SecondaryTextModel;
import com.movilitas.zenlaro.client.core.screens.models.api.TertiaryTextModel;
import com.movilitas.zenlaro.client.core.style.Font;
import com.movilitas.zenlaro.client.core.style.InputStyle;
import com.movilitas.zenlaro.client.core.style.ScreenStyle;
import com.zenlaro.client.android.ui.commons.signature.SignatureItemView;
import com.zenlaro.client.android.ui.commons.text.ItemTextView;
import com.zenlaro.client.android.ui.textitem.widget.DateItemView;
import com.zenlaro.client.android.ui.util.ViewStyles;

/**
 * Fills item views from the screen model.
 */
public final class ItemViewBinder {

    private ItemViewBinder() {
    }

    public static SignatureItemView createSignatureView(Context context, MultiTextScreenModel model, int index) {
        SignatureItemView view = new SignatureItemView(context);
        view.update(model, index);
        return view;
    }

    /**
     * The caption in its font and size; hidden when empty, and for image (14) and icon button (30)
     * items, whose widget shows the caption itself.
     */
    public static void bindPrimaryText(ItemTextView view, MultiTextScreenModel model, byte itemType, int index) {
        Font font = model.getCaptionFont(index);
        ViewStyles.applyCaptionStyle(view, font, model.getCaptionSize(index), font.style);
        // Passing null makes bindText hide the view for these two types, even when a caption
        // exists.
        bindText(view, itemType == 14 || itemType == 30 ? null : model.getCaption(index));
    }

    public static void bindSecondaryText(ItemTextView view, SecondaryTextModel model, int index) {
        bindText(view, model.getSecondaryText(index));
    }

    public static void bindTertiaryText(ItemTextView view, TertiaryTextModel model, int index) {
        bindText(view, model.getTertiaryText(index));
    }

    private static void bindText(ItemTextView view, String text) {
        view.setText(text);
        // Null counts as empty here, since the caption binding passes null on purpose to hide the
        // view.
        view.setVisibility(StringUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Sets the date item up from the model value; keys do not type into it.
     */
    public static void bindDateItem(DateItemView view, MultiTextScreenModel model, byte itemType, int index,
                                    ScreenStyle style, InputStyle inputStyle, RxContainerInterface container) {
        view.setup(itemType, model.isEditable(index), model.isHighlighted(index), model.getHighlightColor(index),
                model.getValue(index), model.getFont(index), model.getAlignment(index), style, inputStyle, false,
                null, model.getClientSettings());
        // Runs after setup so it has the last word on key input; without it the keyboard could
        // edit the date text directly.
        view.setKeyListener(null);
    }
}
