package com.zenlaro.client.android.ui.util;

import java.util.Arrays;

/**
 * Tells whether a typed text fits the input of an item type.
 */
public final class InputMatcher {

    private InputMatcher() {
    }

    /**
     * Type 2 takes an integer, 5 a decimal with comma or dot, 6 and 29 one of the suggestions
     * (any text when there are none), 65 a date, 66 a time and 67 both; other types take any text.
     */
    public static boolean matches(String text, byte itemType, boolean allowEmpty, String[] suggestions) {
        if (text.length() == 0) {
            return allowEmpty;
        }
        switch (itemType) {
            case 2:
                return text.matches("-?\\d+");
            case 5:
                return text.matches("-?\\d+([.,]\\d+)?");
            case 6:
            case 29:
                return suggestions.length == 0 || Arrays.asList(suggestions).contains(text);
            case 65:
                return text.matches("\\d{4}-\\d{2}-\\d{2}");
            case 66:
                return text.matches("\\d{2}:\\d{2}");
            case 67:
                return text.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}");
            default:
                return true;
        }
    }
}
