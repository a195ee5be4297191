/*
 * Adds three tagged WAV files to the app's own library, then finds the launcher activity through
 * the package manager's launch intent. It brings that activity up with Robolectric and checks it
 * did not finish itself. It also prints the texts of the visible views. Nothing asserts on those
 * texts; the printout only shows what the first screen holds.
 */
package app.start;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.data.LibraryDatabase;
import com.ixvivio.bpcommon.TaggedWav;

/** Starts the program as the launcher does: the manifest's MAIN/LAUNCHER activity, created and resumed. */
@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {

	@Test
	public void launcherActivityStartsAndStaysOpen() throws Exception {
		// A small library: three tagged audio files on the external storage, in the app's library.
		Application app = RuntimeEnvironment.getApplication();
		// These settings are stored before the activity starts, so its first library load reads
		// them.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use_custom_audio_lib", true)
				.putBoolean("hide_short_tracks", false).commit();
		File music = new File(Environment.getExternalStorageDirectory(), "Music");
		LibraryDatabase.getInstance(app).addFile(app, TaggedWav.write(music, "1.wav", "Morning", "The Band", "First Light"), false);
		LibraryDatabase.getInstance(app).addFile(app, TaggedWav.write(music, "2.wav", "Evening", "The Band", "First Light"), false);
		LibraryDatabase.getInstance(app).addFile(app, TaggedWav.write(music, "3.wav", "Night", "Solo", "Late"), false);
		// Resolves the MAIN/LAUNCHER activity the manifest declares, so the test follows the
		// manifest rather than naming a class. The class loaded from the component name is cast to
		// Activity so buildActivity accepts it.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertNotNull(launch);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// setup() runs create, start and resume. An activity that called finish during its start
		// would show isFinishing as true here.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
		assertFalse(controller.get().isFinishing());
		StringBuilder shown = new StringBuilder();
		collectTexts(controller.get().getWindow().getDecorView(), shown);
		System.out.println("Screen shows:" + shown);
	}

	/** The texts of the visible text views, in layout order. */
	static void collectTexts(View view, StringBuilder out) {
		// An invisible view cuts off its whole subtree, so texts inside a hidden container are
		// left out, and empty texts are skipped. Children are visited depth first in index order.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
