/*
 * Static one-call wrappers over platform media, notification and view APIs. They build video
 * performance points, create a media session with extra session info, set flags on notification
 * and action builders, and save styleable attribute data on a CoordinatorLayout. Apart from the
 * fixed values noted at each method, they pass their arguments straight through.
 */
package app.compat;

import android.app.Notification;
import android.content.Context;
import android.content.res.TypedArray;
import android.media.MediaCodecInfo;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class PlatformHelper {

    public static MediaCodecInfo.VideoCapabilities.PerformancePoint createDefaultPerformancePoint() {
        // A fixed point of 1280 by 720 pixels at 60 frames per second.
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(1280, 720, 60);
    }

    public static MediaCodecInfo.VideoCapabilities.PerformancePoint createPerformancePoint(int width, int height, int fps) {
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, fps);
    }

    public static MediaSession createMediaSession(Context context, String tag, Bundle sessionInfo) {
        return new MediaSession(context, tag, sessionInfo);
    }

    /**
     * Does nothing and has no side effects.
     */
    public static void noOp() {
    }

    public static void setActionContextual(Notification.Action.Builder builder, boolean isContextual) {
        builder.setContextual(isContextual);
    }

    public static void setBubbleMetadata(Notification.Builder builder, Notification.BubbleMetadata metadata) {
        builder.setBubbleMetadata(metadata);
    }

    public static void setAllowSystemGeneratedContextualActions(Notification.Builder builder, boolean allow) {
        builder.setAllowSystemGeneratedContextualActions(allow);
    }

    public static void saveStyleableAttributeData(CoordinatorLayout layout, Context context, int[] attrs, AttributeSet set, TypedArray a, int visibilityAttr) {
        // Passes 0 as the default style attribute and visibilityAttr as the default style
        // resource; the reversed method swaps these two positions.
        layout.saveAttributeDataForStyleable(context, attrs, set, a, 0, visibilityAttr);
    }

    public static void saveStyleableAttributeDataReversed(CoordinatorLayout layout, Context context, int[] attrs, AttributeSet set, TypedArray a, int visibilityAttr) {
        // Here visibilityAttr becomes the default style attribute and the default style resource
        // is 0.
        layout.saveAttributeDataForStyleable(context, attrs, set, a, visibilityAttr, 0);
    }
}
