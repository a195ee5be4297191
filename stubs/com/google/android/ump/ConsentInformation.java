package com.google.android.ump;

import android.app.Activity;

/**
 * Stand-in for the User Messaging Platform (consent SDK) ConsentInformation: the members the app
 * calls. The stand-in's answer comes from StandInConsentInformation.
 */
public interface ConsentInformation {

	/** Consent status values of the consent SDK. */
	public @interface ConsentStatus {
		int UNKNOWN = 0;
		int NOT_REQUIRED = 1;
		int REQUIRED = 2;
		int OBTAINED = 3;
	}

	public interface OnConsentInfoUpdateSuccessListener {
		void onConsentInfoUpdateSuccess();
	}

	public interface OnConsentInfoUpdateFailureListener {
		void onConsentInfoUpdateFailure(FormError formError);
	}

	void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
			OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure);

	boolean canRequestAds();
}
