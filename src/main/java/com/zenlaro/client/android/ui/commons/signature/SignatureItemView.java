/*
 * Records a hand-drawn signature: touches on an editable view extend one Path, which onDraw
 * strokes in black on white. The start and end of each stroke go to the nearest ancestor that
 * implements SignatureListener. update takes editability from the model and clears the path only
 * when the model value is empty, so a non-empty value keeps what was drawn.
 */
package com.zenlaro.client.android.ui.commons.signature;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.movilitas.util.StringUtils;
import com.movilitas.zenlaro.client.core.screens.models.MultiTextScreenModel;
import com.zenlaro.client.android.ui.signature.SignatureListener;

/**
 * The signature item (type 9): records the strokes drawn on it as a path and tells the nearest
 * {@link SignatureListener} above it when a stroke starts and ends.
 */
public class SignatureItemView extends View {

    private final Path path = new Path();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean editable;

    public SignatureItemView(Context context) {
        super(context);
        // Sizes are in dp scaled by density, so at density 2 the 3 dp pen is 6 px and the 150 dp
        // minimum height is 300 px.
        float density = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * density);
        paint.setColor(Color.BLACK);
        setBackgroundColor(Color.WHITE);
        setMinimumHeight(Math.round(150 * density));
    }

    /** Takes the item's editable flag; an empty value clears the strokes. */
    public void update(MultiTextScreenModel model, int index) {
        editable = model.isEditable(index);
        if (StringUtils.isEmpty(model.getValue(index))) {
            path.reset();
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editable) {
            // Returning false leaves touches on a read-only signature to the parent.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // keep a scrolling parent from taking over the stroke
                getParent().requestDisallowInterceptTouchEvent(true);
                path.moveTo(event.getX(), event.getY());
                listener().onSignatureStarted();
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(event.getX(), event.getY());
                listener().onSignatureFinished();
                break;
            default:
                break;
        }
        // Every handled event redraws, and returning true keeps the following move and up events
        // coming to this view.
        invalidate();
        return true;
    }

    private SignatureListener listener() {
        ViewParent parent = getParent();
        // Walks up from the direct parent until a listener is found, so the view has to sit under
        // one.
        while (!(parent instanceof SignatureListener)) {
            parent = parent.getParent();
        }
        return (SignatureListener) parent;
    }
}
