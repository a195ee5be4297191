package com.google.android.ump;

import android.app.Activity;

/**
 * Stand-in for the User Messaging Platform's consent state: a device with no consent service to
 * ask. The status starts as NOT_REQUIRED; an update reports it unchanged, and only a test's own
 * call (setConsentStatus) changes it.
 */
public final class StandInConsentInformation implements ConsentInformation {

	static final StandInConsentInformation instance = new StandInConsentInformation();

	private int consentStatus = ConsentStatus.NOT_REQUIRED;

	@Override
	public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
			OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
		// Succeeds at once and never calls onFailure; the SDK asks a server and can fail.
		onSuccess.onConsentInfoUpdateSuccess();
	}

	/** Ads may be requested once consent is not required or has been obtained. */
	@Override
	public synchronized boolean canRequestAds() {
		return consentStatus == ConsentStatus.NOT_REQUIRED || consentStatus == ConsentStatus.OBTAINED;
	}

	/** Stand-in only: sets the status the consent service would report, for tests. */
	public synchronized void setConsentStatus(int status) {
		consentStatus = status;
	}
}
