package app.dispatch;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.ixvivio.blackplayerfree.activities.ViewPagerActivity;

import app.ui3.AdsInitializer;

/**
 * One adapter object serving single-method interfaces. The cases that only called bundled library
 * internals were taken out; the app's consent-update callback stays. target is cast to whatever
 * type the called method expects, so a target of the wrong type fails with ClassCastException at
 * call time.
 */
public final class DispatchingAdapter implements ConsentInformation.OnConsentInfoUpdateSuccessListener {
    public final int kind;
    public final Object target;

    /**
     * The kind must match a case of the method that will be called; any other value falls through
     * to that method's default branch.
     */
    public DispatchingAdapter(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onConsentInfoUpdateSuccess() {
        ViewPagerActivity viewPagerActivity = (ViewPagerActivity) this.target;
        int state = ViewPagerActivity.adState;
        AdsInitializer adsInitializer = new AdsInitializer(viewPagerActivity);
        // When ads may already be requested, ads start at once and no consent form is loaded.
        // Otherwise the form is loaded, and its dismissal reaches the same initializer.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(viewPagerActivity, adsInitializer);
    }
}
