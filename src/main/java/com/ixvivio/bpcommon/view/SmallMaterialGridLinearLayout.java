/*
 * A LinearLayout measured with the width spec plus the BPUtils.dpToPixelsInt value for 48 as its
 * height spec. This adds that many pixels to the width's size while keeping its mode.
 */
package com.ixvivio.bpcommon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ixvivio.bpcommon.util.BPUtils;

public class SmallMaterialGridLinearLayout extends LinearLayout {

	public SmallMaterialGridLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec + BPUtils.dpToPixelsInt(getContext(), 48));
	}
}
