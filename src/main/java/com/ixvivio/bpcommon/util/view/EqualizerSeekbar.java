/*
 * Turns the parent seek bar vertical: it swaps width and height when measuring and sizing, rotates
 * the canvas before drawing, and maps touch Y to progress itself, with the maximum at the top. It
 * keeps its own reference to the change listener so that touch handling can send the start and
 * stop tracking callbacks.
 */
package com.ixvivio.bpcommon.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ixvivio.bpcommon.view.AccentedSeekBar;

public class EqualizerSeekbar extends AccentedSeekBar {

    public EqualizerSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public final void onDraw(Canvas c) {
        // The canvas is rotated -90° and then translated by minus the height, mapping the parent's
        // horizontal drawing into the vertical view; the translate runs in rotated coordinates.
        c.rotate(-90f);
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }

    @Override
    public final synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The specs are swapped going in and the results swapped coming out, so the parent
        // measures as if it were horizontal.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    public OnSeekBarChangeListener changeListener;
    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        changeListener = l;
        super.setOnSeekBarChangeListener(l);
    }

    @Override
    public void setProgress(int progress) {
        super.setProgress(progress);
        // Calls onSizeChanged again with the current size after each progress change, which passes
        // swapped dimensions to the parent.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The top of the view maps to max and the bottom to 0; with max 100 and height
                // 400, y = 100 gives 75. A touch outside the view yields a value outside 0 to max
                // before setProgress receives it.
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                if(changeListener != null){
                    changeListener.onStartTrackingTouch(this);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                if(changeListener != null){
                    changeListener.onStopTrackingTouch(this);
                }
                break;

            // Cancel ends tracking without changing the progress.
            case MotionEvent.ACTION_CANCEL:
                if(changeListener != null){
                    changeListener.onStopTrackingTouch(this);
                }
                break;
        }
        return true;
    }
}
