/*
 * Font-load callback whose behaviour depends on callbackType, with the owner cast to match: type 0
 * treats the owner as a TextWidthCache, and any other type treats it as a Chip when a font loads.
 */
package com.google.android.material.internal;

import android.graphics.Typeface;

import chips.ChipContent;
import app.helpers.M3uFormatter;

import com.google.android.material.chip.Chip;

public final class TypefaceCallback extends M3uFormatter {
    public final int callbackType;
    public final Object owner;

    public TypefaceCallback(Object obj, int type) {
        super();
        this.callbackType = type;
        this.owner = obj;
    }

    private void onFontChanged(int value) {
    }

    @Override
    public final void onFontLoadFailed(int reason) {
        // For type 0, a failed load still marks the width dirty and notifies the drawable if it is
        // still reachable; other types ignore failures.
        switch(this.callbackType) {
            case 0: {
                ((TextWidthCache)this.owner).widthDirty = true;
                QueueEntry drawable = (QueueEntry)((TextWidthCache)this.owner).viewRef.get();
                if(drawable != null) {
                    drawable.onTextSizeChange();
                }

                return;
            }
            default: {
                return;
            }
        }
    }

    @Override
    public final void onFontLoaded(Typeface typeface, boolean isSynchronous) {
        switch(this.callbackType) {
            case 0: {
                // A synchronous delivery is ignored; only an asynchronous load marks the width
                // dirty and calls onTextSizeChange.
                if(isSynchronous) {
                    return;
                }

                ((TextWidthCache)this.owner).widthDirty = true;
                QueueEntry drawable = (QueueEntry)((TextWidthCache)this.owner).viewRef.get();
                if(drawable == null) {
                    return;
                }

                drawable.onTextSizeChange();
                return;
            }
            default: {
                // Sets the chip's text again, using chipContent.text when useOwnText is set and
                // otherwise the chip's current text, then requests layout and a redraw.
                Chip chip = (Chip)this.owner;
                ChipContent chipContent = chip.c;
                chip.setText((chipContent.useOwnText ? chipContent.text : chip.getText()));
                chip.requestLayout();
                chip.invalidate();
            }
        }
    }
}
