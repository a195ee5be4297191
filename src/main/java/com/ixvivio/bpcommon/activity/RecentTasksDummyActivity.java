package com.ixvivio.bpcommon.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Closes itself as soon as it is created.
 */
public class RecentTasksDummyActivity extends Activity {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
