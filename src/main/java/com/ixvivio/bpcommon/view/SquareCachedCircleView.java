/*
 * Passes the width spec as both dimensions to CachedCircleImageView, so the height is measured
 * exactly like the width.
 */
package com.ixvivio.bpcommon.view;

import android.content.Context;
import android.util.AttributeSet;

public class SquareCachedCircleView extends CachedCircleImageView {

	public SquareCachedCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
