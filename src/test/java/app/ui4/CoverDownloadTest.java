/*
 * Serves one image from a local web server and points the app at it through the webservices.url
 * system property. It then runs the cover jobs from the album menu and the settings screen,
 * checking album cover paths, toasts and the artwork cache table. setUp clears the static cover
 * caches and the artwork cache instance, since these outlive a test in one JVM. tearDown closes
 * any settings activity it opened, removes the property and stops the server. The jobs run in the
 * background, so Shelf.idle is called before any result is read.
 */
package app.ui4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.database.Cursor;
import android.preference.Preference;

import androidx.fragment.app.FragmentActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.ixvivio.blackplayerfree.activities.SettingsActivity;
import com.ixvivio.bpcommon.activity.Shelf;
import com.musicplayer.blackplayerfree.R;

import app.data.AlbumArtworkCache;
import app.data.LibraryDatabase;
import app.library.AlbumArtHelper;
import app.library.LibraryQueries;
import app.library.MediaDialogs;
import app.media.Album;
import app.media.Track;
import app.ui2.DefaultArtCache;
import webservices.LocalWebServices;

/** T5: covers downloaded from the web services for albums without one, covers repaired, the image cache cleaned. */
@RunWith(RobolectricTestRunner.class)
public class CoverDownloadTest {

	private Application app;
	private File web;
	private LocalWebServices server;
	private ActivityController<SettingsActivity> controller;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		web = new File(app.getFilesDir(), "web");
		web.mkdirs();
		// The only image the server holds is named for artist Zed and album Alpha, and no file
		// matches Beta. Downloads can therefore find Alpha's cover but not Beta's.
		image(new File(web, "Zed - Alpha.jpg"));
		server = new LocalWebServices(web);
		System.setProperty("webservices.url", server.url());
		AlbumArtHelper.clearCaches();
		AlbumArtHelper.coverFlags.clear();
		AlbumArtworkCache.instance = null;
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		System.clearProperty("webservices.url");
		server.stop();
		Shelf.close();
	}

	private static void image(File file) throws Exception {
		file.getParentFile().mkdirs();
		// An all-black 48 by 48 JPEG is a real image file. Its parent folders are created first,
		// since ImageIO does not create them.
		ImageIO.write(new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
	}

	private void library() throws Exception {
		Shelf.fill("One|Zed|Alpha|Rock", "Two|Zed|Beta|Rock");
	}

	private String cover(String album) {
		// Returns the path of the album's stored cover, or null when it has none.
		return AlbumArtHelper.getCoverPath(app, LibraryDatabase.getAlbum(app, album).id, true);
	}

	/** Opens the settings as the drawer does. */
	private SettingsActivity settings() throws Exception {
		controller = Shelf.openSettings();
		return controller.get();
	}

	/** The album's long-press menu entry "download cover". */
	private void downloadFromAlbumMenu(String title) throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Album album = LibraryDatabase.getAlbum(app, title);
		MediaDialogs.showAlbumDialog(host, album);
		// The row clicked is the albumInfo item's index in the album menu built for that same
		// album.
		Shelf.clickRow(Shelf.dialog(), MediaDialogs.buildAlbumMenuItems(host, album).indexOf(LibraryQueries.albumInfo));
		Shelf.idle();
	}

	@Test
	public void albumMenuDownloadSavesTheServersCover() throws Exception {
		library();
		downloadFromAlbumMenu("Alpha");
		String cover = cover("Alpha");
		assertNotNull(cover);
		assertTrue(cover, new File(cover).isFile());
	}

	@Test
	public void aServerThatCannotBeReachedLeavesTheAlbumWithoutCover() throws Exception {
		library();
		// Stopping the server first makes the download fail. The album keeps no cover and the
		// no_cover_found toast is shown.
		server.stop();
		downloadFromAlbumMenu("Alpha");
		assertNull(cover("Alpha"));
		assertEquals(app.getString(R.string.no_cover_found), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadAllFillsAlbumsTheServerKnowsAndLeavesTheOthers() throws Exception {
		library();
		SettingsActivity settings = settings();
		Preference download = settings.findPreference("albumcover_download");
		// Calls the preference's click listener directly, as a tap would. The toast then reports
		// one new cover, Alpha's, and the progress dialog must be closed afterwards.
		download.getOnPreferenceClickListener().onPreferenceClick(download);
		Shelf.idle();
		assertNotNull(cover("Alpha"));
		assertNull(cover("Beta"));
		assertEquals(app.getString(R.string.Album_Cover_X_new, "1"), ShadowToast.getTextOfLatestToast());
		assertFalse(settings.coverProgressDialog.isShowing());
	}

	@Test
	public void repairFindsTheFolderImageOfAnAlbumThatHadNoCover() throws Exception {
		library();
		// A folder.jpg under shelf/Beta gives the repair job an image for Beta. Alpha has no such
		// image, and it is expected to stay without a cover even though the server holds one.
		File folderImage = new File(new File(app.getFilesDir(), "shelf/Beta"), "folder.jpg");
		image(folderImage);
		SettingsActivity settings = settings();
		settings.onPreferenceClick(settings.findPreference("albumcover_repair"));
		Shelf.idle();
		assertEquals(folderImage.getAbsolutePath(), cover("Beta"));
		assertNull(cover("Alpha"));
		assertEquals(app.getString(R.string.Album_Cover_X_new, "1"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cleanerDeletesTheCachedArtOfAnAlbumNoLongerInTheLibrary() throws Exception {
		// Both albums get a cover.jpg before the library is filled. getSmallCover below then
		// caches art for each, so both albums have rows in the artwork cache.
		image(new File(app.getFilesDir(), "shelf/Alpha/cover.jpg"));
		image(new File(app.getFilesDir(), "shelf/Beta/cover.jpg"));
		library();
		Album alpha = LibraryDatabase.getAlbum(app, "Alpha");
		Album beta = LibraryDatabase.getAlbum(app, "Beta");
		// The album lists cache the small covers they show.
		AlbumArtHelper.getSmallCover(app, alpha.id, DefaultArtCache.loadAlbumSmallArt(app));
		AlbumArtHelper.getSmallCover(app, beta.id, DefaultArtCache.loadAlbumSmallArt(app));
		List<File> alphaFiles = cached(alpha.id);
		List<File> betaFiles = cached(beta.id);
		assertFalse(alphaFiles.isEmpty());
		assertFalse(betaFiles.isEmpty());
		ArrayList<Track> betaTracks = LibraryDatabase.getAlbumTracks(app, beta.id);
		// Removing all of Beta's tracks takes Beta out of the library while its cached files stay
		// on disk, which is what the cleaner must find.
		LibraryDatabase.removeTracks(app, betaTracks.toArray(new Track[0]));

		SettingsActivity settings = settings();
		settings.onPreferenceClick(settings.findPreference("start_cleaner"));
		AlertDialog start = ShadowAlertDialog.getLatestAlertDialog();
		// The cleaner asks first. Pressing the positive button starts it, and a final dialog
		// titled Clean finished appears when it is done.
		start.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Shelf.idle();

		// Only the removed album's files and cache rows may go; every one of Alpha's files must
		// still exist.
		for (File file : betaFiles) {
			assertFalse(file.getPath(), file.exists());
		}
		for (File file : alphaFiles) {
			assertTrue(file.getPath(), file.exists());
		}
		assertTrue(cached(beta.id).isEmpty());
		AlertDialog finished = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Clean finished", shadowOf(finished).getTitle().toString());
	}

	/** The files the artwork cache holds for an album. */
	private List<File> cached(long albumId) {
		// Each cache row can name a grid image and a small image. Null columns are skipped, so a
		// row gives zero to two files.
		List<File> files = new ArrayList<>();
		Cursor c = AlbumArtworkCache.getInstance(app).getReadableDatabase().query("artworkimages",
				new String[] { "gridpath", "smallpath" }, "mediastorealbumId=?", new String[] { String.valueOf(albumId) },
				null, null, null);
		while (c.moveToNext()) {
			for (int i = 0; i < 2; i++) {
				if (c.getString(i) != null) {
					files.add(new File(c.getString(i)));
				}
			}
		}
		c.close();
		return files;
	}
}
