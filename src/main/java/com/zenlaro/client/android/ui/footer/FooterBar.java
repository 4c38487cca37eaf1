/*
 * Shows one full-width OK button. A click first marks the button pressed and then hands the OK
 * action to the screen handler; setOkButtonPressed lets others set or clear that pressed look.
 */
package com.zenlaro.client.android.ui.footer;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenlaro.client.android.app.vestas.construction.R;
import com.zenlaro.client.android.screens.ScreenHandler;

/**
 * The bar below the screen with its OK button.
 */
public class FooterBar extends LinearLayout {

    public final Button okButton;

    public FooterBar(Context context, final ScreenHandler screenHandler) {
        super(context);
        okButton = new Button(context);
        okButton.setText(R.string.ok);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOkButtonPressed(true);
                screenHandler.onOkPressed();
            }
        });
        // Match-parent width with weight 1 lets the button fill the whole bar.
        addView(okButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setOkButtonPressed(boolean pressed) {
        okButton.setPressed(pressed);
    }
}
