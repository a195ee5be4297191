/*
 * Material button that leaves its constructor with an accent-based stroke color, bold typeface and
 * accent background color.
 */
package com.ixvivio.bpcommon.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import app.ui2.AccentColorUtils;

import com.google.android.material.button.MaterialButton;
import com.ixvivio.bpcommon.util.BPUtils;

import app.util.DialogUtils;

import app.ui4.MainActivityBase;

import app.library.TypefaceLoader;

/**
 * Outline button styled with the accent color, extending the material button
 */
public class BPOutlineButton extends MaterialButton {

	public BPOutlineButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		Context c = getContext();
		int accentColor;

		// With no context, a fixed fallback color is used for the stroke.
		if(c == null){
			accentColor = -14671840;
		} else {
			// Inside a MainActivityBase the activity's accent color is used, and elsewhere the
			// general one. Either is then combined with a fixed color through addColors before it
			// becomes the stroke.
			accentColor = c instanceof MainActivityBase ? DialogUtils.getActivityAccentColor(
					c) : DialogUtils.getAccentColor(
					c);
			boolean sdkAtLeast22 = BPUtils.sdkAtLeast22;
			accentColor = AccentColorUtils.addColors(accentColor, -15198184);
		}

		setStrokeColor(ColorStateList.valueOf(accentColor));

		setTypeface(TypefaceLoader.getBoldTypeface(getContext()));
		// The background uses the plain accent color, not the combined stroke color.
		setBackgroundColor(DialogUtils.getAccentColor(getContext()));
	}

}
