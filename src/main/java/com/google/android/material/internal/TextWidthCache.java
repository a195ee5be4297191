/*
 * Caches the measured width of text drawn with a TextPaint and keeps that paint in step with a
 * TextStyle, holding the owning QueueEntry only weakly. applyAppearance and the TypefaceCallback
 * both mark the width dirty and notify the QueueEntry, and measureText re-measures only after
 * that.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.text.TextPaint;

import styles.TextStyle;

import java.lang.ref.WeakReference;

public final class TextWidthCache {
    public TextStyle appearance;
    public final TypefaceCallback callback;
    public final TextPaint paint;
    public float textWidth;
    public boolean widthDirty;
    public WeakReference viewRef;

    public TextWidthCache(QueueEntry drawable) {
        this.paint = new TextPaint(1);
        // Type 0 makes the callback treat this object as its owner.
        this.callback = new TypefaceCallback(this, 0);
        this.widthDirty = true;
        this.viewRef = new WeakReference(null);
        this.viewRef = new WeakReference(drawable);
    }

    // Returns the cached width and measures again only when it was marked dirty
    public final float measureText(String text) {
        // While the cache is clean, the stored width is returned whatever text is passed, so a
        // text change must set widthDirty first.
        if(!this.widthDirty) {
            return this.textWidth;
        }

        float width;
        // Null text measures as 0, and that 0 is cached too.
        if(text == null) {
            width = 0f;
        }
        else {
            width = this.paint.measureText(text, 0, text.length());
        }

        this.textWidth = width;
        this.widthDirty = false;
        return width;
    }

    public final void applyAppearance(TextStyle textStyle, Context context) {
        // Passing the current style again does nothing. Passing null clears the style and leaves
        // the paint unchanged, but still notifies the drawable.
        if(this.appearance != textStyle) {
            this.appearance = textStyle;
            if(textStyle != null) {
                textStyle.updateMeasureState(context, this.paint, this.callback);
                QueueEntry drawable = (QueueEntry)this.viewRef.get();
                if(drawable != null) {
                    // The drawable's state is copied between the measure and draw updates, so the
                    // draw update reads it.
                    this.paint.drawableState = drawable.getState();
                }

                textStyle.updateDrawState(context, this.paint, this.callback);
                this.widthDirty = true;
            }

            QueueEntry drawable = (QueueEntry)this.viewRef.get();
            if(drawable != null) {
                drawable.onTextSizeChange();
                drawable.onStateChange(drawable.getState());
            }
        }
    }
}
