/*
 * One integer box of an interval entry; the entry's validate sets valid and validated, and its
 * setup sets editable.
 */
package com.zenlaro.client.android.ui.textitem.widget;

import android.content.Context;
import android.widget.EditText;

import com.zenlaro.client.android.app.vestas.construction.R;

/**
 * One number box of an {@link IntervalEntryView}.
 */
public class IntervalInputBox extends EditText {

    public boolean editable;

    public boolean valid = true;

    /**
     * True once the entry's validate has checked this box.
     */
    public boolean validated;

    public IntervalInputBox(Context context) {
        super(context);
    }

    public void showValidationError() {
        setError(getContext().getString(R.string.invalid_input));
    }
}
