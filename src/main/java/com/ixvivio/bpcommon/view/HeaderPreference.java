/*
 * Preference bound as a screen header: it colors the row with the header color and raises it by 6
 * dp. When that color is light, the title and back icon switch to dark versions. The bound row is
 * kept so applyBackground can recolor it after binding.
 */
package com.ixvivio.bpcommon.view;

import android.content.Context;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import app.ui2.AccentColorUtils;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import app.util.DialogUtils;

import app.library.TypefaceLoader;

/**
 * Preference shown as a colored screen header
 */
public class HeaderPreference extends Preference {

	public View headerView;

	public HeaderPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void applyBackground() {
		// Does nothing until the row has been bound.
		if (headerView != null) {
			headerView.setBackgroundColor(DialogUtils.getHeaderColor(getContext()));
			ViewCompat.setElevation(headerView, BPUtils.dpToPixelsInt(getContext(), 6));
		}
	}

	@Override
	public final void onBindView(View view) {
		super.onBindView(view);

		headerView = view;
		applyBackground();

		// The title is looked up by the app's own id, not android.R.id.title.
		TextView titleView = (TextView) view.findViewById(R.id.title);

		Context context = getContext();
		// When the header color is not dark, the title turns black and the back icon gets its
		// black version; a dark header keeps the layout's own colors.
		if (context != null && !AccentColorUtils.isDarkColor(DialogUtils.getHeaderColor(context))) {
			titleView.setTextColor(Color.BLACK);
			ImageView imageView = (ImageView) view.findViewById(R.id.icon);
			if (imageView != null) {
				imageView.setImageResource(R.drawable.ic_back_black);
			}
		}
		if (titleView != null) {
			// A nonzero title resource wins over the title string.
			final int titleRes = getTitleRes();
			if (titleRes != 0) {
				titleView.setText(titleRes);
			} else {
				titleView.setText(getTitle());
			}

			TypefaceLoader.applyRegularTypeface(titleView, getContext());
		}
	}

	@Override
	public final View onCreateView(ViewGroup parent) {
		return super.onCreateView(parent);
	}

}
