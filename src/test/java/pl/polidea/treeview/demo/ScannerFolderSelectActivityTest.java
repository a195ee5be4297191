/*
 * Robolectric tests of ScannerFolderSelectActivity's folder tree, run over external storage that
 * holds one track under Rock and one under Jazz. setUp writes the tracks and points Environment's
 * Android root at a folder under the app's files; tearDown puts the host root back and closes any
 * library database left in the static field. The helpers find a folder's row by scanning the
 * adapter's items, build that row with the adapter and click it through the list, as a tap would.
 * One test checks that the chosen folder is stored and limits the next scan; the other opens
 * eleven nested folders and scrolls to the deepest one.
 */
package pl.polidea.treeview.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import com.ixvivio.bpcommon.ScanDriver;
import com.ixvivio.bpcommon.ScannerService;
import com.ixvivio.bpcommon.TaggedWav;
import com.musicplayer.blackplayerfree.R;

import app.data.LibraryDatabase;

/** Choosing scan folders in the folder tree, then the rescan that closing the screen starts. */
@RunWith(RobolectricTestRunner.class)
public class ScannerFolderSelectActivityTest {

	private Application app;
	private File root;
	private File rock;
	private File hostRoot;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Cleared so that no database left in the static field by an earlier test is reused;
		// tearDown closes it and clears it again.
		LibraryDatabase.instance = null;
		// commit, not apply, so the setting is written before the activity or the scan reads it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use_custom_audio_lib", true).commit();
		root = Environment.getExternalStorageDirectory();
		rock = new File(root, "Rock");
		TaggedWav.write(rock, "a.wav", "Alpha", "Band A", "Rock Album");
		TaggedWav.write(new File(root, "Jazz"), "c.wav", "Gamma", "Trio", "Jazz Album");
		// The screen lists the system root first, as a device always has one; the host has no /system.
		File system = new File(app.getFilesDir(), "system");
		system.mkdirs();
		// Kept so tearDown can restore it, because the static field set next would otherwise stay
		// changed for later tests in the same JVM.
		hostRoot = Environment.getRootDirectory();
		ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_ROOT", system);
	}

	@After
	public void tearDown() {
		ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_ROOT", hostRoot);
		if (LibraryDatabase.instance != null) {
			LibraryDatabase.instance.close();
		}
		LibraryDatabase.instance = null;
	}

	@Test
	public void checkingOneFolderSavesItAndTheRescanKeepsOnlyItsTracks() throws Exception {
		ScannerService.requestScan(app, false);
		ScanDriver.run(app, null);
		// The first scan has no folder choice yet, so both tracks are found.
		assertEquals(Arrays.asList("Alpha", "Gamma"), ScanDriver.titles(app));
		// The settings switch that enables the manual folder choice.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("scan_auto_select_folders", false).commit();

		ActivityController<ScannerFolderSelectActivity> controller = Robolectric.buildActivity(ScannerFolderSelectActivity.class).setup();
		ScannerFolderSelectActivity activity = controller.get();
		// Clicking the root row opens it so Rock gets a row; without it, position() throws for
		// rock.
		clickRow(activity, root);
		View rockRow = clickableRow(activity, rock);
		((CheckBox) rockRow.findViewById(R.id.demo_list_checkbox)).performClick();
		// The folders are checked only after pause, stop and destroy, so whichever of these steps
		// stores the choice is covered.
		controller.pause().stop().destroy();

		assertEquals(Collections.singleton(rock), ScannerService.getScanFolders(app));
		ScanDriver.run(app, null);
		// Gamma is gone because Jazz was left unchecked, so the rescan covers Rock alone.
		assertEquals(Collections.singletonList("Alpha"), ScanDriver.titles(app));
	}

	@Test
	public void expandingAFolderElevenLevelsDeepListsItWithoutCrashing() throws Exception {
		File folder = root;
		List<File> chain = new ArrayList<>();
		// Builds root/Deep1 up to root/Deep1/…/Deep11; chain holds all eleven, and folder ends at
		// Deep11.
		for (int level = 1; level <= 11; level++) {
			folder = new File(folder, "Deep" + level);
			chain.add(folder);
		}
		TaggedWav.write(folder, "d.wav", "Delta", "Band D", "Deep Album");

		ActivityController<ScannerFolderSelectActivity> controller = Robolectric.buildActivity(ScannerFolderSelectActivity.class).setup();
		ScannerFolderSelectActivity activity = controller.get();
		clickRow(activity, root);
		// Opens Deep1 to Deep10, which gives Deep11 a row; Deep11 itself stays closed.
		for (File open : chain.subList(0, 10)) {
			clickRow(activity, open);
		}
		activity.treeView.setSelection(position(activity, folder));
		// Idling the main looper runs the layout, so getChildAt sees the rows after the scroll.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(folder, activity.treeView.getChildAt(0).getTag());

		activity.treeView.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, activity.treeView.getFirstVisiblePosition());
		controller.pause().stop().destroy();
	}

	private static void clickRow(ScannerFolderSelectActivity activity, File folder) {
		int position = position(activity, folder);
		// A null convertView makes the adapter build a fresh row, which performItemClick then
		// hands to the list's click listener.
		View row = activity.treeAdapter.getView(position, null, activity.treeView);
		activity.treeView.performItemClick(row, position, 0);
	}

	private static View clickableRow(ScannerFolderSelectActivity activity, File folder) {
		return activity.treeAdapter.getView(position(activity, folder), null, activity.treeView);
	}

	private static int position(ScannerFolderSelectActivity activity, File folder) {
		for (int i = 0; i < activity.treeAdapter.getCount(); i++) {
			if (folder.equals(activity.treeAdapter.getItem(i))) {
				return i;
			}
		}
		// Reached only when no item equals the folder by File.equals, so the test fails with the
		// missing folder named.
		throw new AssertionError(folder + " is not shown in the tree");
	}
}
