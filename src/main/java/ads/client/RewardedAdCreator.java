/*
 * Creates a rewarded ad for one ad unit in three ways: directly through zzbvw, through a remote
 * client API with the context wrapped, or as a no-op fallback after a report.
 */
package ads.client;

import android.content.Context;

import com.google.android.gms.internal.ads.zzbnq;
import com.google.android.gms.internal.ads.zzbvw;

import dynamic.WrappedObject;

public final class RewardedAdCreator extends AdClientCall {
    public final Context context;
    public final String adUnitId;
    public final zzbnq adapterCreator;

    public RewardedAdCreator(Context context, String adUnitId, zzbnq adapterCreator) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.adapterCreator = adapterCreator;
    }

    @Override
    public final Object createAd() {
        return zzbvw.zza(this.context, this.adUnitId, this.adapterCreator);
    }

    @Override
    public final Object createRemote(RemoteClientApi api) {
        // The context is wrapped in a WrappedObject before being passed to newRewardedAd together
        // with the unit id and the adapter creator.
        WrappedObject wrapper = new WrappedObject(this.context);
        zzbnq creator = this.adapterCreator;
        return api.newRewardedAd(wrapper, this.adUnitId, creator, 231004000);
    }

    @Override
    public final Object validateRewarded() {
        // The fallback is reported under the label "rewarded", then a NoOpRewardedAd is returned
        // in place of a real ad.
        FallbackReporter.report(this.context, "rewarded");
        return new NoOpRewardedAd();
    }
}
