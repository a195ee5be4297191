/*
 * Measures CachedImageView with the width spec in place of the height spec, so both dimensions
 * follow the width the parent offers.
 */
package com.ixvivio.bpcommon.view;

import android.content.Context;
import android.util.AttributeSet;

import com.ixvivio.blackplayer.util.view.CachedImageView;

public class SquareCachedImageView extends CachedImageView {

	public SquareCachedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

}
