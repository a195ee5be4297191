/*
 * ProgressBar subclass with no added state or behavior; its constructor only forwards its
 * arguments.
 */
package com.ixvivio.bpcommon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AccentedProgressBar extends ProgressBar {

	public AccentedProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
