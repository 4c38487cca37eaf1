package com.movilitas.util.types;

/**
 * Facts about item types.
 */
public final class ItemTypes {

    private ItemTypes() {
    }

    /** Output items whose value is the text they show. */
    public static boolean hasTextValue(byte type) {
        switch (type) {
            case 8:
            case 13:
            case 15:
            case 16:
            case 25:
            case 26:
            case 27:
            case 36:
                return true;
            default:
                return false;
        }
    }
}
