/*
 * Opens the main screen while two WAV tracks play and drives its equalizer and sound effect pages,
 * checking the audio effects held by PlaybackController and, after restartService, that a new
 * service session gets them back from saved settings. playAndOpenMainScreen starts the service,
 * starts the list and only then builds ViewPagerActivity, draining background work and playing 10
 * ms between steps. Pages are chosen with onPageSelected2 and a page number and read back with
 * MainScreen.shownPage. deviceEqualizer is called after playback starts and gives the controller's
 * equalizer a level range; drag imitates a finger so the pages' touch callbacks fire.
 */
package com.ixvivio.blackplayerfree.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.library.LibraryHelper;
import app.library.PlaybackController;
import app.media.Track;
import app.ui5.EqualizerFragment;
import app.ui5.SoundEffectsFragment;

import com.ixvivio.blackplayerfree.MusicService;
import com.ixvivio.blackplayerfree.WavLibrary;
import com.musicplayer.blackplayerfree.R;

/** The equalizer and sound effect pages of the main screen, applied to the playing music. */
@RunWith(RobolectricTestRunner.class)
public class EqualizerTest {
	private Application app;
	private PlaybackController pc;
	private ArrayList<Track> tracks;
	private ServiceController<MusicService> service;
	private ActivityController<ViewPagerActivity> screen;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		WavLibrary.setUp(app);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first_started", true).commit();
		pc = PlaybackController.INSTANCE;
		tracks = WavLibrary.addAll(app, "One", "Two");
	}

	@After
	public void tearDown() {
		if (screen != null) {
			// The screen is null when a test never opened it or when restartService already
			// destroyed it.
			screen.pause().stop().destroy();
		}
	}

	private ViewPagerActivity playAndOpenMainScreen() throws Exception {
		service = Robolectric.buildService(MusicService.class, new Intent(app, MusicService.class))
				.create().startCommand(0, 1);
		WavLibrary.drainBackground();
		LibraryHelper.playTrackList(app, tracks, false);
		WavLibrary.play(10);
		WavLibrary.drainBackground();
		screen = Robolectric.buildActivity(ViewPagerActivity.class, new Intent(app, ViewPagerActivity.class)).setup();
		WavLibrary.play(10);
		return screen.get();
	}

	/** The main screen's sound effects page (40), with the music playing. */
	private SoundEffectsFragment openSoundEffects() throws Exception {
		ViewPagerActivity activity = playAndOpenMainScreen();
		activity.onPageSelected2(40);
		WavLibrary.play(10);
		return (SoundEffectsFragment) MainScreen.shownPage(activity);
	}

	/**
	 * A device equalizer of -15..+15 dB on the player's session. Robolectric's equalizer has no
	 * range and keeps no combined property block, so the levels are saved per band
	 * (equalizer_fix_leave, a playback setting).
	 */
	private Equalizer deviceEqualizer() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("equalizer_fix_leave", true).commit();
		Equalizer eq = pc.getEqualizer();
		// setParameter on AudioEffect is not public, so it is called by reflection to store the
		// range -1500..1500 millibels on the equalizer.
		ReflectionHelpers.callInstanceMethod(AudioEffect.class, eq, "setParameter",
				ClassParameter.from(int[].class, new int[] {Equalizer.PARAM_LEVEL_RANGE}),
				ClassParameter.from(short[].class, new short[] {-1500, 1500}));
		return eq;
	}

	/** Drags a seek bar to the value, as a finger does. */
	private static void drag(SeekBar bar, int progress) {
		SeekBar.OnSeekBarChangeListener listener = Shadows.shadowOf(bar).getOnSeekBarChangeListener();
		// Start and stop of tracking wrap setProgress so the listener sees a whole user drag; a
		// setProgress alone reaches only onProgressChanged, and not as a user change.
		listener.onStartTrackingTouch(bar);
		bar.setProgress(progress);
		listener.onStopTrackingTouch(bar);
	}

	/** The service starts again, as in a new process, and restores the queue and the effects. */
	private void restartService() throws Exception {
		// Same reset as a new process: screen and service destroyed, background work drained,
		// controller released and its context and track cache cleared, so the new service must
		// rebuild the effects from saved settings.
		screen.pause().stop().destroy();
		screen = null;
		service.destroy();
		WavLibrary.drainBackground();
		pc.releaseAll();
		pc.context = null;
		LibraryHelper.trackCache.clear();
		service = Robolectric.buildService(MusicService.class, new Intent(app, MusicService.class))
				.create().startCommand(0, 1);
		WavLibrary.drainBackground();
		WavLibrary.play(10);
	}

	@Test
	public void equalizerPageSetsBandLevelsOfThePlayingMusic() throws Exception {
		ViewPagerActivity activity = playAndOpenMainScreen();
		Equalizer eq = deviceEqualizer();
		activity.onPageSelected2(16);
		WavLibrary.play(10);
		EqualizerFragment page = (EqualizerFragment) MainScreen.shownPage(activity);
		// The equalizer starts off, and the band bars stay disabled until the box is checked.
		assertFalse(page.enableCheckBox.isChecked());
		assertFalse(page.bandSeekBar1.isEnabled());

		page.enableCheckBox.performClick();
		assertTrue(eq.getEnabled());
		assertTrue(page.bandSeekBar2.isEnabled());
		// The bar spans the 3000 millibels from -1500 to +1500, so progress p gives level p -
		// 1500.
		assertEquals(3000, page.bandSeekBar2.getMax());
		drag(page.bandSeekBar2, 2100);
		// Progress 2100 gives 2100 - 1500 = 600 millibels on band index 1, shown as +6 dB.
		assertEquals(600, eq.getBandLevel((short) 1));
		assertEquals("+6 dB", page.bandLevelLabels[1].getText().toString());
		drag(page.bandSeekBar5, 1100);
		// Progress 1100 gives 1100 - 1500 = -400 millibels on band index 4, the fifth bar, shown
		// as -4 dB.
		assertEquals(-400, eq.getBandLevel((short) 4));
		assertEquals("-4 dB", page.bandLevelLabels[4].getText().toString());

		// Leaving the page stores the levels; the next session gets them back.
		restartService();
		Equalizer next = pc.equalizer;
		assertNotNull(next);
		// A different Equalizer object shows the levels were applied to a new effect and not kept
		// in memory.
		assertTrue(next != eq);
		assertTrue(next.getEnabled());
		assertEquals(600, next.getBandLevel((short) 1));
		assertEquals(-400, next.getBandLevel((short) 4));
	}

	@Test
	public void turningTheEqualizerOffDisablesItAndKeepsItOffAfterARestart() throws Exception {
		ViewPagerActivity activity = playAndOpenMainScreen();
		Equalizer eq = deviceEqualizer();
		activity.onPageSelected2(16);
		EqualizerFragment page = (EqualizerFragment) MainScreen.shownPage(activity);
		page.enableCheckBox.performClick();
		// Progress 2000 sets band 0 to 2000 - 1500 = 500 millibels before the equalizer is turned
		// off again.
		drag(page.bandSeekBar1, 2000);
		page.enableCheckBox.performClick();
		assertFalse(eq.getEnabled());
		assertFalse(page.bandSeekBar1.isEnabled());
		// The default of true makes this check fail if the enable_equalizer setting was never
		// written.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("enable_equalizer", true));

		restartService();
		Equalizer next = pc.equalizer;
		// Either the new session makes no equalizer or it makes one that is disabled; both pass.
		assertTrue(next == null || !next.getEnabled());
	}

	@Test
	public void soundEffectsPageSetsReverbAndLoudnessOfThePlayingMusic() throws Exception {
		SoundEffectsFragment page = openSoundEffects();

		Spinner reverb = (Spinner) page.getView().findViewById(R.id.spinner_soundeffects_reverb);
		// Spinner position 3 must give PRESET_LARGEROOM, as the assertion below checks.
		reverb.setSelection(3);
		WavLibrary.play(10);
		PresetReverb room = pc.getPresetReverb();
		assertTrue(room.getEnabled());
		assertEquals(PresetReverb.PRESET_LARGEROOM, room.getPreset());

		CompoundButton loudOn = (CompoundButton) page.getView().findViewById(R.id.chbx_equalizer_enable_loudness);
		SeekBar loudness = (SeekBar) page.getView().findViewById(R.id.progress_loudness);
		loudOn.performClick();
		assertTrue(loudness.isEnabled());
		// The drag value 1200 becomes the target gain, compared with a 0.5 tolerance since
		// getTargetGain returns a float.
		drag(loudness, 1200);
		LoudnessEnhancer louder = pc.getLoudnessEnhancer();
		assertTrue(louder.getEnabled());
		assertEquals(1200f, louder.getTargetGain(), 0.5f);

		// The next session gets the effects back.
		restartService();
		// After the restart the reverb and loudness fields must both be set and enabled, with the
		// same preset and gain as before.
		assertTrue(pc.presetReverb != null && pc.presetReverb.getEnabled());
		assertEquals(PresetReverb.PRESET_LARGEROOM, pc.presetReverb.getPreset());
		assertTrue(pc.loudnessEnhancer != null && pc.loudnessEnhancer.getEnabled());
		assertEquals(1200f, pc.loudnessEnhancer.getTargetGain(), 0.5f);
	}

	@Test
	public void aSavedLoudnessAboveTheBarsDefaultMaxShowsOnTheBar() throws Exception {
		// A gain of 1200 is saved under loudness_gain2 before the page opens, and the bar must
		// show exactly that value when it opens.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putFloat("loudness_gain2", 1200f).commit();
		SeekBar loudness = (SeekBar) openSoundEffects().getView().findViewById(R.id.progress_loudness);
		assertEquals(1200, loudness.getProgress());
	}

	@Test
	public void bassBoostBarReachesFullStrength() throws Exception {
		SoundEffectsFragment page = openSoundEffects();
		page.getView().findViewById(R.id.chbx_equalizer_enablebassboost).performClick();
		SeekBar bass = (SeekBar) page.getView().findViewById(R.id.progress_bassboost);
		// Progress 1000 is full strength: the label reads 100 % and the bass boost strength is
		// 1000, the top of its range.
		drag(bass, 1000);
		assertEquals(1000, bass.getProgress());
		assertEquals("100 %", ((TextView) page.getView().findViewById(R.id.tv_soundeffects_bassboost_percent)).getText().toString());
		assertEquals(1000, pc.getBassBoost().getRoundedStrength());
	}

	@Test
	public void withTheStockEqualizerTheSystemPanelOpensOnThePlayersSession() throws Exception {
		// With the Stock Equalizer type, opening the equalizer page starts the system panel
		// activity instead.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("equalizer_type", "Stock Equalizer").commit();
		ViewPagerActivity activity = playAndOpenMainScreen();
		activity.onPageSelected2(16);
		Intent panel = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, panel.getAction());
		// The panel intent carries the player's audio session id and the music content type.
		assertEquals(pc.getAudioSessionId(), panel.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -1));
		assertEquals(AudioEffect.CONTENT_TYPE_MUSIC, panel.getIntExtra(AudioEffect.EXTRA_CONTENT_TYPE, -1));

		// The service opened the session for the system equalizer when playback started.
		Intent opened = null;
		// The last matching broadcast is kept; it must name the player's session and the app's
		// package.
		for (Intent sent : Shadows.shadowOf(app).getBroadcastIntents()) {
			if (AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION.equals(sent.getAction())) {
				opened = sent;
			}
		}
		assertNotNull(opened);
		assertEquals(pc.getAudioSessionId(), opened.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -1));
		assertEquals(app.getPackageName(), opened.getStringExtra(AudioEffect.EXTRA_PACKAGE_NAME));
	}
}
