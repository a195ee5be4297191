/*
 * Static wrappers that each make one call on a platform builder for media metrics, content info or
 * notifications, plus one package checksum request, with the target object passed as the first
 * argument. Most pass their arguments through unchanged and return nothing or the builder call's
 * own result. Three of them supply fixed values instead, as noted at each.
 */
package app.compat;

import android.app.Notification;
import android.content.ClipData;
import android.content.pm.PackageManager;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.TrackChangeEvent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;

import com.google.android.gms.internal.ads.zzatc;

import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;

public abstract class MediaApiHelper {

    public static void setContentInfoExtras(ContentInfo.Builder builder, Bundle extras) {
        builder.setExtras(extras);
    }

    public static PlaybackMetrics.Builder setPlayerVersion(PlaybackMetrics.Builder builder) {
        // The caller cannot choose the version: this fixed literal is always set, and the method
        // returns whatever setPlayerVersion returns.
        return builder.setPlayerVersion("1.0.0-rc02");
    }

    public static TrackChangeEvent.Builder createTrackChangeEventBuilder(int trackType) {
        return new TrackChangeEvent.Builder(trackType);
    }

    public static ContentInfo.Builder createContentInfoBuilder(ClipData clip, int source) {
        return new ContentInfo.Builder(clip, source);
    }

    public static void setActionAuthenticationRequired(Notification.Action.Builder builder, boolean required) {
        builder.setAuthenticationRequired(required);
    }

    public static void setNotificationForegroundBehavior(Notification.Builder builder, int behavior) {
        builder.setForegroundServiceBehavior(behavior);
    }

    public static void requestPackageChecksums(PackageManager pm, String packageName, ArrayList result, zzatc callback) throws PackageManager.NameNotFoundException, CertificateEncodingException {
        // The list goes in the trusted-installers position, splits are excluded, and the
        // required-types mask is fixed at 8. The callback receives the checksums, and an unknown
        // package surfaces as NameNotFoundException.
        pm.requestChecksums(packageName, false, 8, result, callback);
    }

    public static void setTrackStateNone(TrackChangeEvent.Builder builder) {
        // Always writes 0 as the track state; no other value can be set through this method.
        builder.setTrackState(0);
    }

    public static void setTrackVideoFrameRate(TrackChangeEvent.Builder builder, float frameRate) {
        builder.setVideoFrameRate(frameRate);
    }

    public static void setTrackLanguageRegion(TrackChangeEvent.Builder builder, String region) {
        builder.setLanguageRegion(region);
    }

    public static void setContentInfoFlags(ContentInfo.Builder builder, int flags) {
        builder.setFlags(flags);
    }

    public static void setContentInfoLinkUri(ContentInfo.Builder builder, Uri uri) {
        builder.setLinkUri(uri);
    }
}
