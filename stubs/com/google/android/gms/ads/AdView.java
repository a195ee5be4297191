package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the Google Mobile Ads SDK's banner view: an empty frame. No ad network answers, so
 * a load fills nothing and the banner stays empty.
 */
public final class AdView extends FrameLayout {

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Unlike the SDK's loadAd, no ad request is sent.
	 */
	public void loadAd(AdRequest request) {
		// No fill: nothing is added to the view.
	}
}
