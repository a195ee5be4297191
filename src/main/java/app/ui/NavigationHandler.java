/*
 * Handles a navigation to a path, but only when the click tracker or the tracking configuration
 * enables it. It either hands the path to the tracker or opens each configured URL template with
 * the path filled in. shouldSkipNavigation applies the same enabling test.
 */
package app.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.internal.ads.zzbth;
import com.google.android.gms.internal.ads.zzbwp;

import app.core.AppConstants;

import java.util.Collections;
import java.util.List;

public final class NavigationHandler {
    public final zzbwp clickTracker;
    public final Context context;
    public boolean handled;
    public final zzbth trackingConfig;

    public NavigationHandler(Context context, zzbwp webView) {
        this.context = context;
        this.clickTracker = webView;
        this.trackingConfig = new zzbth(false, Collections.EMPTY_LIST);
    }

    public final void handleNavigation(String path) {
        zzbth config = this.trackingConfig;
        zzbwp tracker = this.clickTracker;
        // Nothing happens unless the tracker exists with tracker.zza().zzf true, or
        // trackingConfig.zza is true. A null path becomes the empty string.
        if ((tracker != null && tracker.zza().zzf) || config.zza) {
            if (path == null) {
                path = "";
            }
            // A present tracker takes priority: its zzd receives the path and no configured URL is
            // opened.
            if (tracker != null) {
                tracker.zzd(path, null, 3);
            } else if (config.zza) {
                List urls = config.zzb;
                if (urls != null) {
                    for (String url : (List<String>) urls) {
                        if (!TextUtils.isEmpty(url)) {
                            // Example: template "a={NAVIGATION_URL}" with path "b c" opens
                            // "a=b%20c"; empty templates are skipped.
                            String replace = url.replace("{NAVIGATION_URL}", Uri.encode(path));
                            AppConstants constants = ActivityHolder.instance.constants;
                            AppConstants.openUrl(this.context, "", replace);
                        }
                    }
                }
            }
        }
    }

    public final boolean shouldSkipNavigation() {
        zzbwp tracker = this.clickTracker;
        if ((tracker != null && tracker.zza().zzf) || this.trackingConfig.zza) {
            // When navigation is enabled this returns the handled flag; when it is disabled, the
            // result is always true.
            return this.handled;
        }
        return true;
    }
}
