/*
 * Immutable request options, copied from an OptionsBuilder once in the constructor. The primitive
 * flags are fixed from then on, while videoOptions keeps the same AdVideoOptions object the
 * builder held.
 */
package app.ads;

import advertising.AdVideoOptions;

public final class NativeAdOptions {
    public final boolean returnUrlsForImageAssets;
    public final int imageOrientation;
    public final boolean shouldRequestMultipleImages;
    public final int adChoicesPlacement;
    public final int mediaAspectRatio;

    public final AdVideoOptions videoOptions;
    public final boolean customControlsRequested;

    /**
     * A null builder throws NullPointerException on the first field read.
     */
    public NativeAdOptions(OptionsBuilder builder) {
        this.shouldRequestMultipleImages = builder.shouldRequestMultipleImages;
        this.adChoicesPlacement = builder.adChoicesPlacement;
        this.mediaAspectRatio = builder.mediaAspectRatio;
        this.returnUrlsForImageAssets = builder.returnUrlsForImageAssets;
        this.imageOrientation = builder.imageOrientation;

        this.videoOptions = builder.videoOptions;
        this.customControlsRequested = builder.customControlsRequested;
    }
}
