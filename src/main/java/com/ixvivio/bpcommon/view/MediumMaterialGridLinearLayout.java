/*
 * LinearLayout whose height spec is built from its width spec plus 58 dp.
 */
package com.ixvivio.bpcommon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ixvivio.bpcommon.util.BPUtils;

public class MediumMaterialGridLinearLayout extends LinearLayout {

	public MediumMaterialGridLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		// Adding pixels to the packed width spec keeps its mode and raises its size: exact 300 px
		// at 2x density becomes an exact height of 416 px.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec + BPUtils.dpToPixelsInt(getContext(), 58));
	}
	
}
