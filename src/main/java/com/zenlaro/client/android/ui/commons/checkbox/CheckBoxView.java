package com.zenlaro.client.android.ui.commons.checkbox;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.zenlaro.client.android.ui.commons.CheckBoxValueListener;

/**
 * A layout holding one check box. Its selected state mirrors the check; a toggle by the user is
 * told to the {@link CheckBoxValueListener} with the view id as item index.
 */
public class CheckBoxView extends LinearLayout implements View.OnClickListener {

    public CheckBoxValueListener checkBoxListener;

    protected final CheckBox checkBox;

    public CheckBoxView(Context context) {
        super(context);
        checkBox = new CheckBox(context);
        checkBox.setOnClickListener(this);
        addView(checkBox);
    }

    /** A click has already toggled the box, so only user toggles are reported. */
    @Override
    public void onClick(View v) {
        boolean checked = checkBox.isChecked();
        setSelected(checked);
        checkBoxListener.onCheckBoxChanged(getId(), !checked);
    }
}
