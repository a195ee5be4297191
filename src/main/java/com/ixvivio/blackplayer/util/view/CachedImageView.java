/*
 * ImageView that keeps a RecyclableBitmapDrawable's acquire and release calls balanced across
 * drawable changes and window attach and detach. Its layout requests mark only itself and are not
 * passed to its parent.
 */
package com.ixvivio.blackplayer.util.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.library.RecyclableBitmapDrawable;

public class CachedImageView extends ImageView {
	public CachedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	@Override
    public final void requestLayout() {
        // forceLayout only marks this view for the next layout pass.
        forceLayout();
    }
	
	/**
	 * True after detach has released the drawable, so a later setImageDrawable or detach does not
	 * release it a second time.
	 */
	private boolean mReleasedOnDetach;
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Re-acquires the drawable that detach released.
		if (mReleasedOnDetach && getDrawable() instanceof RecyclableBitmapDrawable) {
			((RecyclableBitmapDrawable)getDrawable()).acquire();
		}
		mReleasedOnDetach = false;
	}
	
	@Override
	public final void onDetachedFromWindow() {
		
		if (getDrawable() != null && !mReleasedOnDetach) {
			if (getDrawable() instanceof RecyclableBitmapDrawable) {
				((RecyclableBitmapDrawable)getDrawable()).release();
				mReleasedOnDetach = true;
			} 
		}
		
		super.onDetachedFromWindow();
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		// The outgoing drawable is released unless detach has already released it.
		if (getDrawable() != null && !mReleasedOnDetach) {
			if (getDrawable() instanceof RecyclableBitmapDrawable) {
				((RecyclableBitmapDrawable)getDrawable()).release();
			} 
		}
		
		if (drawable != null) {
			if (drawable instanceof RecyclableBitmapDrawable) {
				((RecyclableBitmapDrawable)drawable).acquire();
			}
		}
		mReleasedOnDetach = false;
		
		super.setImageDrawable(drawable);
	}
	
}
