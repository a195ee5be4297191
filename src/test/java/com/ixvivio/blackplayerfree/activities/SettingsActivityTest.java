/*
 * Exercises the settings screen opened through Shelf, which seeds a one-track library before each
 * test and is closed after it. The tests change a preference and check its effect on the shared
 * PlaybackController, pick from the accent colour and typeface dialogs, and confirm that paid
 * entries are disabled and labelled. They also walk the whole preference tree for entries that do
 * nothing, and count openings up to the rating prompt. What each action saved is read back from
 * the default shared preferences.
 */
package com.ixvivio.blackplayerfree.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.ixvivio.bpcommon.activity.Shelf;
import com.musicplayer.blackplayerfree.R;

import app.library.PlaybackController;
import app.library.TypefaceLoader;
import app.ui2.AccentColorUtils;
import app.util.DialogUtils;

/** The settings screen: a setting's effect, the accent colour, and what the free edition keeps locked (G1, G3, A4). */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	private Application app;
	private SharedPreferences prefs;
	private ActivityController<SettingsActivity> controller;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Shelf.fill("One|Zed|Alpha|Rock");
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	@After
	public void tearDown() {
		// Only tests that opened the screen set controller, so a test that failed before opening
		// still reaches Shelf.close.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		Shelf.close();
	}

	/** Opens the settings as the drawer and menu key do. */
	private SettingsActivity open() throws Exception {
		controller = Shelf.openSettings();
		return controller.get();
	}

	@Test
	public void choosingRepeatOneSetsThePlayersRepeatMode() throws Exception {
		// Starting from mode 1 makes the switch to 2 visible; if the controller already held 2,
		// the test could pass without the preference doing anything.
		PlaybackController.INSTANCE.setRepeatMode(1);
		SettingsActivity settings = open();
		ListPreference repeat = (ListPreference) settings.findPreference("repeat_mode");
		repeat.setValue("Repeat One");
		Shelf.idle();
		assertEquals(2, PlaybackController.INSTANCE.repeatMode);
		assertEquals("Repeat One", prefs.getString("repeat_mode", null));
	}

	@Test
	public void freeAccentColourIsSavedAndPremiumColourRefused() throws Exception {
		SettingsActivity settings = open();
		Preference accent = settings.findPreference("color_accent_pref");
		settings.onPreferenceClick(accent);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// Row 1 is a free colour (10), row 2 a premium one (18).
		shadowOf(picker).clickOnItem(1);
		Shelf.idle();
		assertEquals(10, prefs.getInt("color_accent", -1));
		// The summary must show the name for colour 10, so choosing a row also updates the
		// preference's own text and not only the stored int.
		assertEquals(AccentColorUtils.getColorName(10, settings), accent.getSummary().toString());

		settings.onPreferenceClick(accent);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Shelf.idle();
		// After the premium pick, the stored value is still 10 and the Buy_Ex toast appears, so a
		// refusal leaves the earlier choice in place.
		assertEquals(10, prefs.getInt("color_accent", -1));
		assertEquals(app.getString(R.string.Buy_Ex), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chosenTypefaceLoadsFromTheAssets() throws Exception {
		SettingsActivity settings = open();
		Typeface before = TypefaceLoader.getRegularTypeface(settings);
		settings.onPreferenceClick(settings.findPreference("main_typeface"));
		// The dialog rows follow typefaceNames, so the index of "Ubuntu" in that list is the row
		// to click.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(TypefaceLoader.typefaceNames.indexOf("Ubuntu"));
		Shelf.idle();
		Typeface chosen = TypefaceLoader.getRegularTypeface(settings);
		assertEquals("fonts/Ubuntu-Regular.ttf", shadowOf(chosen).getFontDescription().getFamilyName());
		// The typeface fetched before the choice still reports the roboto asset, so the new choice
		// yields a different object rather than changing the earlier one.
		assertEquals("fonts/roboto-regular.ttf", shadowOf(before).getFontDescription().getFamilyName());
	}

	@Test
	public void paidEditionSettingsStayLocked() throws Exception {
		SettingsActivity settings = open();
		for (String key : new String[] { "settings_import", "adaptive_main_background", "enable_blacklisting_fake",
				"enable_cast_fake", "notification_favorite_fake", "manage_pages_fake" }) {
			Preference locked = settings.findPreference(key);
			// The key is passed as the assertion message so that a failure names the entry at
			// fault.
			assertFalse(key, locked.isEnabled());
			assertTrue(key, locked.getSummary().toString().contains(app.getString(R.string.Buy_Ex)));
		}
		// Cast and the notification button are offered only as these locked entries; a tap changes nothing.
		assertNull(settings.findPreference("enable_cast"));
		assertNull(settings.findPreference("notification_favorite"));
		// Tapping the disabled checkbox must leave it unchecked and must store no enable_cast
		// value.
		Shelf.tap(settings, "enable_cast_fake");
		assertFalse(((CheckBoxPreference) settings.findPreference("enable_cast_fake")).isChecked());
		assertFalse(prefs.getBoolean("enable_cast", false));
	}

	@Test
	public void everyPlainEntryDoesSomethingWhenTappedOrIsLocked() throws Exception {
		List<String> idle = new ArrayList<>();
		collectIdleEntries(open().getPreferenceScreen(), idle);
		// Comparing with an empty list, rather than asserting isEmpty, prints every offending key
		// when the test fails.
		assertEquals(Collections.emptyList(), idle);
	}

	/**
	 * Recurses through categories and sub-screens. A leaf counts as idle only when its class is
	 * exactly Preference, so subclasses such as CheckBoxPreference and ListPreference never count.
	 * It must also be enabled and have neither an intent nor a click listener. Disabled entries
	 * are skipped, since those are the locked ones checked elsewhere.
	 */
	private static void collectIdleEntries(PreferenceGroup group, List<String> idle) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference entry = group.getPreference(i);
			if (entry instanceof PreferenceGroup) {
				collectIdleEntries((PreferenceGroup) entry, idle);
			} else if (entry.getClass() == Preference.class && entry.isEnabled() && entry.getIntent() == null
					&& entry.getOnPreferenceClickListener() == null) {
				idle.add(entry.getKey());
			}
		}
	}

	@Test
	public void textAnimationChosenFromItsListStopsTheSlide() throws Exception {
		SettingsActivity settings = open();
		ListPreference animation = (ListPreference) settings.findPreference("text_animation");
		// The animator must exist by default, so its disappearing after "None" shows the choice
		// took effect.
		assertTrue(DialogUtils.getTextAnimator(settings) != null);
		Shelf.tap(settings, "text_animation");
		// findIndexOfValue maps the "None" value to its dialog row, so the test does not depend on
		// the order of the entries.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(animation.findIndexOfValue("None"));
		Shelf.idle();
		assertEquals("None", animation.getSummary().toString());
		assertNull(DialogUtils.getTextAnimator(settings));
	}

	@Test
	public void ratingPromptShowsOnTheTenthOpening() throws Exception {
		// Each opening raises the stored count. Seeded at 8, the first open makes 9 with no
		// prompt, and the second open is the tenth, which shows the prompt.
		prefs.edit().putInt("settings_started", 8).commit();
		open();
		assertEquals(9, prefs.getInt("settings_started", 0));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
		// The first activity is destroyed before reopening so the second open is a fresh start;
		// open() then replaces controller, and tearDown closes only the second.
		controller.pause().stop().destroy();
		open();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.rate_blackplayer), shadowOf(prompt).getTitle().toString());
		// "Later" starts the count again.
		prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Shelf.idle();
		assertEquals(0, prefs.getInt("settings_started", -1));
	}
}
