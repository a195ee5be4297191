package com.ixvivio.bpcommon.view;

import android.content.Context;
import android.util.AttributeSet;

import com.ixvivio.blackplayer.util.view.CachedImageView;

public class MaxSquareCachedImageView extends CachedImageView {

	public MaxSquareCachedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Compares raw measure specs, mode bits included, not just sizes.
		final int maxSize = Math.min(widthMeasureSpec, heightMeasureSpec);
	    
		// Measure this image view to be a square no matter what.
	    super.onMeasure(maxSize, maxSize);
	}
}
