/*
 * Starts the mobile ads SDK after the consent form is dismissed, but only if the activity's
 * consent information allows ads. Any error, including the form's own, does not stop the flow, and
 * failures during initialization are reported instead of thrown.
 */
package app.ui3;

import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;
import com.ixvivio.blackplayerfree.activities.ViewPagerActivity;
import com.ixvivio.bpcommon.util.BPUtils;

import app.ads.AdsConfig;

public final class AdsInitializer implements ConsentForm.OnConsentFormDismissedListener {
    public final ViewPagerActivity activity;

    public AdsInitializer(ViewPagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConsentFormDismissed(FormError formError) {
        final ViewPagerActivity activity = this.activity;
        if (activity.consentInformation.canRequestAds()) {
            try {
            	 MobileAds.initialize(activity, new AdsConfig(0));
            } catch (Throwable t) {
                BPUtils.reportError(t);
            }
        }
    }
}
