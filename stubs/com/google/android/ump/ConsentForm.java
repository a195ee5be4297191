package com.google.android.ump;

/** Stand-in for the User Messaging Platform's ConsentForm: its dismissal callback. */
public interface ConsentForm {

	public interface OnConsentFormDismissedListener {
		void onConsentFormDismissed(FormError formError);
	}
}
