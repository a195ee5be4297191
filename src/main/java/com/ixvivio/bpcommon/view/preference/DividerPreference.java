/*
 * Subclasses PreferenceCategory with no changes, passing context and attributes straight to its
 * constructor.
 */
package com.ixvivio.bpcommon.view.preference;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;

public class DividerPreference extends PreferenceCategory {

	public DividerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

}
