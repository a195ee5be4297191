package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the User Messaging Platform (Google's consent SDK) entry point. There is no consent
 * service: the consent state is StandInConsentInformation's, and no consent form can be loaded.
 */
public final class UserMessagingPlatform {

	private UserMessagingPlatform() {
	}

	public static ConsentInformation getConsentInformation(Context context) {
		// The context is ignored; every call shares one state.
		return StandInConsentInformation.instance;
	}

	/**
	 * When ads may be requested the listener is called at once with no error. Otherwise a form
	 * would be needed, and none loads without the service: the listener gets an internet error.
	 */
	public static void loadAndShowConsentFormIfRequired(Activity activity,
			ConsentForm.OnConsentFormDismissedListener listener) {
		if (StandInConsentInformation.instance.canRequestAds()) {
			listener.onConsentFormDismissed(null);
			return;
		}
		listener.onConsentFormDismissed(new FormError(FormError.ErrorCode.INTERNET_ERROR,
				"The consent form could not be loaded: no consent service."));
	}
}
