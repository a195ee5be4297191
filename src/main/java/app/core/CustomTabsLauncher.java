/*
 * When zza is invoked through zzbce, it opens the stored URI in a Custom Tab: the intent is built
 * from helper.zza(), pinned to the package zzgzd.zza returns for the context, launched, and then
 * the context is handed to helper.zzf.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

import com.google.android.gms.internal.ads.zzbce;
import com.google.android.gms.internal.ads.zzbcg;
import com.google.android.gms.internal.ads.zzgzd;

/**
 * Browser tab launcher
 */
public final class CustomTabsLauncher implements zzbce {
    public final zzbcg helper;
    public final Context context;
    public final Uri uri;

    public CustomTabsLauncher(zzbcg helper, Context context, Uri uri) {
        this.helper = helper;
        this.context = context;
        this.uri = uri;
    }

    @Override
    public final void zza() {
        final zzbcg helper = this.helper;
        final CustomTabsIntent intent = new CustomTabsIntent.Builder(helper.zza()).build();
        intent.intent.setPackage(zzgzd.zza(context));
        intent.launchUrl(context, uri);
        // The cast requires the stored context to be an Activity, or this call throws after the
        // tab has already launched.
        helper.zzf((Activity) context);
    }
}
