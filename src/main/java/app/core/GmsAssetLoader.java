/*
 * Adds a shortcut in front of the zzalr request path: for a request whose zza() is 0, whose zzk()
 * string matches the regex in the zzbbf.zzed flag, and for which utils.zzs accepts the context
 * with 13400000, it asks a new zzbjy for the response. A null response, or any failed check, falls
 * back to super.zza.
 */
package app.core;

import android.content.Context;

import app.client.AdsGlobals;
import app.client.AdsRegistry;

import com.google.android.gms.internal.ads.zzaky;
import com.google.android.gms.internal.ads.zzalc;
import com.google.android.gms.internal.ads.zzall;
import com.google.android.gms.internal.ads.zzalr;
import com.google.android.gms.internal.ads.zzamd;
import com.google.android.gms.internal.ads.zzbbf;
import com.google.android.gms.internal.ads.zzbjy;

import java.util.regex.Pattern;

public final class GmsAssetLoader extends zzalr {
    public final Context context;

    public GmsAssetLoader(Context context, zzamd serverPool) {
        super(serverPool);
        this.context = context;
    }

    @Override
    public final zzaky zza(zzalc request) throws zzall {
        if (request.zza() == 0) {
            // Pattern.matches needs the whole zzk() string to match the pattern, not just part of
            // it.
            if (Pattern.matches((String) AdsGlobals.instance.flags.zzb(zzbbf.zzed), request.zzk())
                && AdsRegistry.instance.utils.zzs(this.context, 13400000)) {
                final zzaky assetResponse = new zzbjy(context).zza(request);
                if (assetResponse != null) {
                    AdsLogger.debug("Got gmscore asset response: " + request.zzk());
                    return assetResponse;
                }
                AdsLogger.debug("Failed to get gmscore asset response: " + request.zzk());
            }
        }

        return super.zza(request);
    }
}
