/*
 * Binds a preference category row by setting its title text again and giving it the bold app
 * typeface.
 */
package com.ixvivio.bpcommon.view;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.library.TypefaceLoader;

/**
 * A PreferenceCategory which applies the app typeface to its title
 */
public class BPCategoryPreference extends PreferenceCategory {

	public BPCategoryPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final void onBindView(View view) {
		super.onBindView(view);

		TextView titleView = (TextView) view.findViewById(android.R.id.title);

		if (titleView != null) {
			final int titleRes = getTitleRes();
			// A nonzero title resource wins over the title string; a row layout without the
			// android title view is left as the parent bound it.
			if (titleRes != 0) {
				titleView.setText(titleRes);
			} else {
				titleView.setText(getTitle());
			}

			TypefaceLoader.applyBoldTypeface(titleView, getContext());
		}
	}

}
