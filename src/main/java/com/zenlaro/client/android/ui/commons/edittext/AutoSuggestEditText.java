package com.zenlaro.client.android.ui.commons.edittext;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import com.movilitas.zenlaro.client.core.style.Font;
import com.movilitas.zenlaro.client.core.style.InputStyle;
import com.movilitas.zenlaro.client.core.style.ScreenStyle;
import com.zenlaro.client.android.screens.ScreenInputHandler;
import com.zenlaro.client.android.ui.textitem.widget.TextItemEditText;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Input that offers the suggestions matching the typed text in a popup list (suggest mode 0:
 * those starting with it, else those containing it); choosing one sets the text and reports it.
 * A strict box accepts only a suggestion.
 */
public class AutoSuggestEditText extends TextItemEditText {

    private final ListPopupWindow popup;

    private String[] suggestions;

    private byte suggestMode;

    private boolean strictSuggest;

    public AutoSuggestEditText(Context context) {
        super(context);
        popup = new ListPopupWindow(context);
        popup.setAnchorView(this);
        // the popup hands its listener to the list only when it first builds it, so it is set once
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                setText((String) parent.getItemAtPosition(position));
                report();
            }
        });
    }

    public void setup(byte itemType, boolean editable, boolean highlighted, int highlightColor, String value,
                      Font font, byte alignment, ScreenStyle style, InputStyle inputStyle, boolean secure,
                      ScreenInputHandler inputHandler, String[] suggestions, byte suggestMode,
                      boolean strictSuggest, Hashtable<String, String> clientSettings) {
        this.suggestions = suggestions;
        this.suggestMode = suggestMode;
        this.strictSuggest = strictSuggest;
        super.setup(itemType, editable, highlighted, highlightColor, value, font, alignment, style, inputStyle,
                secure, inputHandler, clientSettings);
    }

    @Override
    protected String[] suggestions() {
        return strictSuggest ? suggestions : new String[0];
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // popup is null while the super constructor sets the first text
        if (popup == null || !hasFocus() || !editable)
            return;
        String typed = text.toString().toLowerCase();
        List<String> matches = new ArrayList<String>();
        for (String suggestion : suggestions) {
            String s = suggestion.toLowerCase();
            if (!typed.isEmpty() && !s.equals(typed) && (suggestMode == 0 ? s.startsWith(typed) : s.contains(typed)))
                matches.add(suggestion);
        }
        if (matches.isEmpty()) {
            popup.dismiss();
            return;
        }
        popup.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, matches));
        popup.show();
    }

    @Override
    public void release() {
        popup.dismiss();
        super.release();
    }
}
