/*
 * Shows the queue screen and adds custom animations: a slide-in when it is first created and a
 * slide-out when it finishes. Pending Croutons are cancelled when it is destroyed.
 */
package com.ixvivio.bpcommon.activity;

import android.os.Bundle;

import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import app.ui4.BaseSlidingActivity;

public class QueueActivity extends BaseSlidingActivity {

	@Override
	public final int getLayoutResId() {
		return R.layout.activity_queue;
	}

	@Override
	public final void onBandChanged(int band) {

	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// A null state means a fresh launch rather than a recreation, so the slide-in does not
		// replay after a configuration change.
		if(savedInstanceState == null) {
			overridePendingTransition(R.anim.slide_enter, R.anim.do_nothing);
		} 
	}

	@Override
	public final void finish() {
		super.finish();
		// The exit animation must be set right after finish() to take effect.
		overridePendingTransition(0, R.anim.slide_exit);
	}

	@Override
	public final void onDestroy() {
		Crouton.cancelAllCroutons();
		super.onDestroy();
	}
}
