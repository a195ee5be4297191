/*
 * Turns a binder into a typed creator proxy, with the creator kind fixed at construction. A null
 * binder yields null for either kind. A binder whose local object is already the matching proxy
 * type is returned as it is rather than wrapped again.
 */
package ads.client;

import android.os.IBinder;
import android.os.IInterface;

import dynamic.RemoteCreatorBase;

// Kind 0 resolves the settings manager creator, any other kind the ad loader builder creator.
public final class RemoteCreatorFactory extends RemoteCreatorBase {
    public final int creatorKind;

    public RemoteCreatorFactory(String descriptor, int kind) {
        super(descriptor);
        this.creatorKind = kind;
    }

    @Override
    public final Object getRemoteCreator(IBinder binder) {
        int kind = this.creatorKind;
        // Each branch checks for null itself before calling queryLocalInterface, since calling it
        // on a null binder would throw NullPointerException.
        if (kind != 0) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("com.google.android.gms.ads.internal.client.IAdLoaderBuilderCreator");
            return local instanceof AdLoaderBuilderCreatorProxy ? (AdLoaderBuilderCreatorProxy) local : new AdLoaderBuilderCreatorProxy(binder);
        }
        if (binder == null) {
            return null;
        }
        IInterface localSettings = binder.queryLocalInterface("com.google.android.gms.ads.internal.client.IMobileAdsSettingManagerCreator");
        return localSettings instanceof SettingManagerCreatorProxy ? (SettingManagerCreatorProxy) localSettings : new SettingManagerCreatorProxy(binder);
    }
}
