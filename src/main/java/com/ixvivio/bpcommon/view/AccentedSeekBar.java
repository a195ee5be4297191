/*
 * SeekBar subclass whose two constructors only forward to the parent; it adds no state, drawing or
 * input handling.
 */
package com.ixvivio.bpcommon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class AccentedSeekBar extends SeekBar {

	public AccentedSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		getContext();
	}


	public AccentedSeekBar(Context context) {
		super(context);
	}
}
