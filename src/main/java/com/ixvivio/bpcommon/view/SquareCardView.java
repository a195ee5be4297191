/*
 * A CardView measured with the height spec for both dimensions, so its width is driven by the
 * height constraint.
 */
package com.ixvivio.bpcommon.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

public class SquareCardView extends CardView {

	public SquareCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, heightMeasureSpec);
	}

}
