package com.ixvivio.bpcommon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View.MeasureSpec;

import com.ixvivio.blackplayer.util.view.CachedImageView;

public class MaxSquareCachedImageView extends CachedImageView {

	public MaxSquareCachedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Picks the spec with the smaller size, ignoring an unspecified dimension.
		final int maxSize = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
				|| (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
				&& MeasureSpec.getSize(widthMeasureSpec) <= MeasureSpec.getSize(heightMeasureSpec))
				? widthMeasureSpec : heightMeasureSpec;
	    
		// Measure this image view to be a square no matter what.
	    super.onMeasure(maxSize, maxSize);
	}
}
