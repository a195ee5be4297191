/*
 * Builds the launcher activity, ViewPagerActivity, against the consent information object the
 * messaging platform returns. It then checks whether the ads SDK was initialized after the consent
 * step: a non-null initialization status means it was, and null means it was not. The status set
 * on the consent object picks the path the activity's start takes.
 */
package app.ui3;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation.ConsentStatus;
import com.google.android.ump.StandInConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.ixvivio.blackplayerfree.activities.ViewPagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.library.Prefs;

/** The consent step and the ads start that follows it, run by the launcher activity's start. */
@RunWith(RobolectricTestRunner.class)
public class AdsConsentStartTest {

	private StandInConsentInformation consent;

	@Before
	public void setUp() {
		// The static preference holders and the ads state are cleared so each test starts the
		// activity fresh inside the same JVM.
		Prefs.prefs = null;
		Prefs.preferences = null;
		consent = (StandInConsentInformation) UserMessagingPlatform.getConsentInformation(RuntimeEnvironment.getApplication());
		MobileAds.reset();
	}

	@After
	public void tearDown() {
		// Puts the status back to NOT_REQUIRED after each test. The first test sets no status, so
		// it runs with whatever the consent object holds.
		consent.setConsentStatus(ConsentStatus.NOT_REQUIRED);
		MobileAds.reset();
	}

	@Test
	public void launcherStartGathersConsentThenStartsAds() {
		ViewPagerActivity activity = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
		assertSame(consent, activity.consentInformation);
		assertNotNull(MobileAds.getInitializationStatus());
	}

	/** Consent is required and no consent form can be shown: the form's error ends the step and ads stay off. */
	@Test
	public void requiredConsentWithoutFormLeavesAdsOff() {
		consent.setConsentStatus(ConsentStatus.REQUIRED);
		Robolectric.buildActivity(ViewPagerActivity.class).setup();
		assertNull(MobileAds.getInitializationStatus());
	}

	/** Consent given earlier lets ads start without a form. */
	@Test
	public void obtainedConsentStartsAds() {
		consent.setConsentStatus(ConsentStatus.OBTAINED);
		Robolectric.buildActivity(ViewPagerActivity.class).setup();
		assertNotNull(MobileAds.getInitializationStatus());
	}
}
