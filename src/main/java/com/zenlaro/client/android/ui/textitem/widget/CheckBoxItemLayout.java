package com.zenlaro.client.android.ui.textitem.widget;

import android.content.Context;
import android.view.View;

import com.zenlaro.client.android.ui.commons.checkbox.CheckBoxView;

/**
 * The check box widget of a check box item (type 11).
 */
public class CheckBoxItemLayout extends CheckBoxView {

    public CheckBoxItemLayout(Context context) {
        super(context);
    }

    /** Shows the check without reporting it; a read-only box can't be toggled. */
    public void setState(boolean checked, boolean editable) {
        checkBox.setChecked(checked);
        checkBox.setEnabled(editable);
        setSelected(checked);
    }

    /** The view that takes the item's highlight colour. */
    public View getHighlightCheckBoxItemLayout() {
        return this;
    }
}
