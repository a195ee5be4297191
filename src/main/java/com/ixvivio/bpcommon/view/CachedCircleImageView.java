/*
 * Circle image view that keeps a RecyclableBitmapDrawable's acquire and release calls balanced as
 * the view attaches, detaches and receives new drawables. mReleasedOnDetach records that detaching
 * already released the current drawable. Attaching then acquires it again, and replacing it does
 * not release it a second time.
 */
package com.ixvivio.bpcommon.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import de.hdodenhof.circleimageview.CircleImageView;

import app.library.RecyclableBitmapDrawable;

/**
 * Replacement for {@link de.hdodenhof.circleimageview.CircleImageView} which reference counts.
 */
public class CachedCircleImageView extends CircleImageView {

	public CachedCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean mReleasedOnDetach;

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mReleasedOnDetach && getDrawable() instanceof RecyclableBitmapDrawable) {
			((RecyclableBitmapDrawable) getDrawable()).acquire();
		}
		mReleasedOnDetach = false;
	}

	@Override
	public final void onDetachedFromWindow() {
		if (!mReleasedOnDetach && getDrawable() != null && getDrawable() instanceof RecyclableBitmapDrawable) {
			((RecyclableBitmapDrawable) getDrawable()).release();
			mReleasedOnDetach = true;
		}
		super.onDetachedFromWindow();
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		// The old drawable is released only if detaching has not already done so; the new one is
		// acquired before the parent takes it.
		if (!mReleasedOnDetach && getDrawable() != null && getDrawable() instanceof RecyclableBitmapDrawable) {
			((RecyclableBitmapDrawable) getDrawable()).release();
		}
		mReleasedOnDetach = false;
		if (drawable != null && drawable instanceof RecyclableBitmapDrawable) {
			((RecyclableBitmapDrawable) drawable).acquire();
		}
		super.setImageDrawable(drawable);
	}

	@Override
	public final void requestLayout() {
		// Only mark this view for layout instead of requesting a layout pass
		forceLayout();
	}
}
