package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Stand-in for the Google Mobile Ads SDK entry point. There are no ad networks to start: initialize
 * completes at once, with no adapters.
 */
public final class MobileAds {

	private static InitializationStatus initializationStatus;

	private MobileAds() {
	}

	public static void initialize(Context context, OnInitializationCompleteListener listener) {
		InitializationStatus status;
		synchronized (MobileAds.class) {
			if (initializationStatus == null) {
				initializationStatus = new InitializationStatus() {
				};
			}
			status = initializationStatus;
		}
		if (listener != null) {
			// The listener runs before initialize returns, whereas the SDK calls it later, once
			// its adapters have started.
			listener.onInitializationComplete(status);
		}
	}

	/** Null until initialize has been called. */
	public static synchronized InitializationStatus getInitializationStatus() {
		return initializationStatus;
	}

	/** Stand-in only: back to not initialized, for tests. */
	public static synchronized void reset() {
		initializationStatus = null;
	}
}
