package com.movilitas.zenlaro.client.logic.focus;

import com.movilitas.util.types.ItemTypes;

/**
 * Which items can take the focus.
 */
public final class FocusRules {

    private FocusRules() {
    }

    /** Editable items that take input; text outputs, images and group headers never do. */
    public static boolean isFocusable(boolean editable, byte itemType) {
        return editable && !ItemTypes.hasTextValue(itemType) && itemType != 12 && itemType != 19
                && itemType != 22 && itemType != 33;
    }
}
