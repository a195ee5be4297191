/*
 * Completion listener with an empty callback. The kind passed in is stored and the initialization
 * status is ignored, so completion triggers nothing here.
 */
package app.ads;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Completion callback of the ads start-up (AdsInitializer passes kind 0). Nothing waits on it:
 * each banner sends its own request when it is inflated.
 */
public final class AdsConfig implements OnInitializationCompleteListener {
	public final int kind;

	public AdsConfig(int kind) {
		this.kind = kind;
	}

	@Override
	public void onInitializationComplete(InitializationStatus status) {
	}
}
