/*
 * Exercises preset files on the equalizer page. Each test writes .preset files into the
 * external-storage presets folder. openEqualizerOn then starts playback, gives the shadow
 * equalizer a level range, shows the equalizer page and switches it on. presetOption taps a row's
 * options icon and picks an entry, and answerName fills the name dialog. The assertions check the
 * files on disk, the adapter's titles, the band levels and the stored preferences.
 */
package com.ixvivio.blackplayerfree.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.callbacks.Preset;
import app.library.LibraryHelper;
import app.library.PlaybackController;
import app.media.Track;
import app.ui5.EqualizerFragment;

import com.ixvivio.blackplayerfree.MusicService;
import com.ixvivio.blackplayerfree.WavLibrary;
import com.musicplayer.blackplayerfree.R;

/** Listing, choosing, renaming and deleting equalizer preset files on the equalizer page. */
@RunWith(RobolectricTestRunner.class)
public class EqualizerPresetsTest {
	private Application app;
	private ActivityController<ViewPagerActivity> screen;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		WavLibrary.setUp(app);
		// equalizer_fix_leave makes the levels be saved per band, which the shadow equalizer
		// needs.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first_started", true)
				.putBoolean("equalizer_fix_leave", true).commit();
	}

	@After
	public void tearDown() {
		if (screen != null) {
			screen.pause().stop().destroy();
		}
	}

	/** As EqualizerTest: music plays, the equalizer page is shown and switched on. */
	private EqualizerFragment openEqualizerOn() throws Exception {
		ArrayList<Track> tracks = WavLibrary.addAll(app, "One", "Two");
		Robolectric.buildService(MusicService.class, new Intent(app, MusicService.class)).create().startCommand(0, 1);
		WavLibrary.drainBackground();
		LibraryHelper.playTrackList(app, tracks, false);
		WavLibrary.play(10);
		screen = Robolectric.buildActivity(ViewPagerActivity.class, new Intent(app, ViewPagerActivity.class)).setup();
		WavLibrary.play(10);
		Equalizer eq = PlaybackController.INSTANCE.getEqualizer();
		// The shadow equalizer has no range, so one is set through the hidden setParameter. The
		// values -1500..1500 are millibels, that is -15..+15 dB.
		ReflectionHelpers.callInstanceMethod(AudioEffect.class, eq, "setParameter",
				ClassParameter.from(int[].class, new int[] {Equalizer.PARAM_LEVEL_RANGE}),
				ClassParameter.from(short[].class, new short[] {-1500, 1500}));
		// 16 is the page that shownPage then returns as the EqualizerFragment.
		screen.get().onPageSelected2(16);
		WavLibrary.play(10);
		EqualizerFragment page = (EqualizerFragment) MainScreen.shownPage(screen.get());
		page.enableCheckBox.performClick();
		// The bars' 300 ms animation to the current levels ends first.
		WavLibrary.play(400);
		return page;
	}

	private static EditText editText(View view) {
		// Depth-first search of the dialog's views. It returns the first EditText found, or null
		// when there is none.
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = editText(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Types the name into the shown name dialog and presses OK. */
	private static void answerName(String name) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		editText(dialog.getWindow().getDecorView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		WavLibrary.play(10);
	}

	/** Opens the options of a file preset row and picks Rename (0) or Delete (1). */
	private static void presetOption(EqualizerFragment page, int position, int option) {
		// getView builds a fresh row for that position, so its options icon can be clicked without
		// opening the spinner.
		View row = page.presetAdapter.getView(position, null, page.presetSpinner);
		row.findViewById(R.id.img_preset_delete).performClick();
		AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
		Shadows.shadowOf(options.getListView()).performItemClick(option);
		WavLibrary.play(10);
	}

	/** Writes a file with the given text into the app's equalizer presets folder. */
	private static File presetFile(String name, String text) throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "BlackPlayer/Equalizer Presets");
		folder.mkdirs();
		File file = new File(folder, name);
		Files.write(file.toPath(), text.getBytes());
		return file;
	}

	private static List<String> titles(EqualizerFragment page) {
		List<String> titles = new ArrayList<>();
		// Titles leave out the .preset extension, as the tests look up "Warm" for Warm.preset.
		for (Object preset : page.presetAdapter.presets) {
			titles.add(((Preset) preset).getTitle());
		}
		return titles;
	}

	@Test
	public void presetFileIsListedAppliedRenamedAndDeleted() throws Exception {
		// Semicolon-separated values. The checks below show that the second one becomes band 1's
		// level, 600.
		File warm = presetFile("Warm.preset", "0;600;0;0;0");
		EqualizerFragment page = openEqualizerOn();
		Equalizer eq = PlaybackController.INSTANCE.getEqualizer();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		int position = titles(page).indexOf("Warm");
		// Greater than zero: the file preset is listed after at least one other entry.
		assertTrue(position > 0);

		// Choosing it brings its levels to the bands.
		assertEquals(0, eq.getBandLevel((short) 1));
		page.presetSpinner.setSelection(position);
		WavLibrary.play(10);
		assertEquals(600, eq.getBandLevel((short) 1));
		assertEquals(4214, prefs.getInt("current_preset", 0));
		// The stored preset file path is what the rename below must update.
		assertEquals(warm.getAbsolutePath(), prefs.getString("preset_file", null));

		// Rename: the file, the list and the stored current preset follow.
		presetOption(page, position, 0);
		answerName("Bright");
		File bright = new File(warm.getParentFile(), "Bright.preset");
		assertFalse(warm.exists());
		assertTrue(bright.exists());
		assertTrue(titles(page).contains("Bright"));
		assertFalse(titles(page).contains("Warm"));
		assertEquals(bright.getAbsolutePath(), prefs.getString("preset_file", null));

		// Delete after confirming.
		presetOption(page, titles(page).indexOf("Bright"), 1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		WavLibrary.play(10);
		assertFalse(bright.exists());
		assertFalse(titles(page).contains("Bright"));
	}

	@Test
	public void renamingAPresetToItsOwnNameKeepsIt() throws Exception {
		File warm = presetFile("Warm.preset", "0;600;0;0;0");
		EqualizerFragment page = openEqualizerOn();

		presetOption(page, titles(page).indexOf("Warm"), 0);
		answerName("Warm");
		// Renaming to the same name must neither delete nor empty the file, so both its existence
		// and its exact contents are checked.
		assertTrue(warm.exists());
		assertEquals("0;600;0;0;0", new String(Files.readAllBytes(warm.toPath())));
		assertTrue(titles(page).contains("Warm"));
	}

	@Test
	public void presetFilesAlreadyInTheFolderAreListedByNameAfterTheDevicePresets() throws Exception {
		presetFile("rock.preset", "300;100;-200;100;300");
		presetFile("Jazz.preset", "200;0;100;0;200");
		// A .txt file in the same folder must stay unlisted; only .preset files count.
		presetFile("notes.txt", "1;2;3");
		EqualizerFragment page = openEqualizerOn();
		List<String> titles = titles(page);
		// rock is written first, yet Jazz comes before it at the end of the list. So file presets
		// follow the device presets in name order.
		assertEquals("Jazz", titles.get(titles.size() - 2));
		assertEquals("rock", titles.get(titles.size() - 1));
		assertFalse(titles.contains("notes"));
	}
}
