package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK's ad request (no targeting is used). */
public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
