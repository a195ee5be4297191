/*
 * Exercises how artist images are picked, downloaded in bulk and shown, against a local web server
 * that serves the files of a "web" folder in the app's files directory. setUp fills three tracks
 * by Yon, Zed and "Zed & Friends", and places a 64-pixel-wide Zed.jpg as the only image the server
 * holds. It points the "webservices.url" system property at that server and empties
 * ArtworkLoader's static memory cache and pending set, so no image from another test is reused.
 * tearDown undoes each piece: the settings screen, the property, the server, the static
 * ArtistImageCache and the library. The helpers open the settings, the manual artist list and the
 * picker in the same order the app does, idling after each step.
 */
package com.ixvivio.bpcommon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;


import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.ixvivio.blackplayerfree.activities.AdArtistImagePickerActivity;
import com.ixvivio.blackplayerfree.activities.SettingsActivity;
import com.ixvivio.bpcommon.musicbrainz.MusicBrainzService;
import com.musicplayer.blackplayerfree.R;

import app.data.ArtistImageCache;
import app.library.ArtworkLoader;
import app.library.CachedImage;
import app.library.RecyclableBitmapDrawable;
import app.ui4.CollageDrawable;
import webservices.LocalWebServices;

/** T6: an artist's image picked from the web search, downloaded in bulk and shown in the artist list. */
@RunWith(RobolectricTestRunner.class)
public class ArtistImageTest {

	private Application app;
	private SharedPreferences prefs;
	private File web;
	/**
	 * Replaced in one test after being stopped, so tearDown always stops a running instance.
	 */
	private LocalWebServices server;
	/**
	 * Set only by tapSetting; tearDown destroys it only when a test opened the settings.
	 */
	private ActivityController<SettingsActivity> settings;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		Shelf.fill("One|Zed|Alpha|Rock", "Two|Yon|Beta|Rock", "Three|Zed & Friends|Gamma|Rock");
		web = new File(app.getFilesDir(), "web");
		web.mkdirs();
		writeImage(new File(web, "Zed.jpg"), 64);
		server = new LocalWebServices(web);
		// Every web request in these tests goes to this server. The property is cleared in
		// tearDown so it does not carry into other tests.
		System.setProperty("webservices.url", server.url());
		// ArtworkLoader keeps its cache and pending requests in static fields, which outlive a
		// single test.
		ArtworkLoader.memoryCache = null;
		ArtworkLoader.pending.clear();
	}

	@After
	public void tearDown() {
		if (settings != null) {
			settings.pause().stop().destroy();
		}
		System.clearProperty("webservices.url");
		server.stop();
		// The cache is held in a static field. Closing it and nulling the field keeps this test's
		// stored images from reaching the next test.
		if (ArtistImageCache.instance != null) {
			ArtistImageCache.instance.close();
		}
		ArtistImageCache.instance = null;
		Shelf.close();
	}

	/** Opens the settings as the drawer does and taps one of its entries. */
	private SettingsActivity tapSetting(String key) throws Exception {
		settings = Shelf.openSettings();
		Preference p = settings.get().findPreference(key);
		// Invokes the entry's click listener directly, as a tap would, without going through the
		// preference list.
		p.getOnPreferenceClickListener().onPreferenceClick(p);
		Shelf.idle();
		return settings.get();
	}

	/** The settings entry "set artist images manually", with its list laid out and loaded. */
	private ListView openArtistList() throws Exception {
		Intent open = shadowOf(tapSetting("manual_artistimage")).getNextStartedActivity();
		ArtistImageActivity artists = Robolectric.buildActivity(ArtistImageActivity.class, open).setup().get();
		Shelf.idle();
		ListView list = (ListView) artists.findViewById(R.id.list_songs);
		// Measuring and laying out the list creates its child rows, which art() reads. A list that
		// has not been laid out has no children.
		list.measure(1000, 2000);
		list.layout(0, 0, 1000, 2000);
		Shelf.idle();
		return list;
	}

	/** Taps an artist of that list and opens the image picker it starts. */
	private AdArtistImagePickerActivity pickFor(ListView list, int row) throws Exception {
		tapRow(list, row);
		// The row tap starts the picker for a result. The picker is built by hand from the intent
		// that tap started.
		ShadowActivity.IntentForResult pick = shadowOf((Activity) list.getContext()).getNextStartedActivityForResult();
		assertEquals(AdArtistImagePickerActivity.class.getName(), pick.intent.getComponent().getClassName());
		AdArtistImagePickerActivity picker = Robolectric.buildActivity(AdArtistImagePickerActivity.class, pick.intent).setup().get();
		Shelf.idle();
		return picker;
	}

	private static void tapRow(AdapterView<?> list, int row) throws Exception {
		// Builds a fresh view for the position and clicks it, with the position also serving as
		// the id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		Shelf.idle();
	}

	private static Drawable art(ListView list, int row) {
		// getChildAt counts visible children, so the index matches the adapter position only while
		// the first row is visible, which the tall layout used here allows.
		return ((ImageView) list.getChildAt(row).findViewById(R.id.img_songlist_art)).getDrawable();
	}

	private String storedImage(String artist) {
		CachedImage image = ArtistImageCache.getInstance(app).getImage(artist);
		// Returns the stored file path, or null when the cache has no entry for the artist.
		return image == null ? null : image.filePath;
	}

	private static void writeImage(File file, int width) throws Exception {
		file.getParentFile().mkdirs();
		// Writes a blank JPEG 48 pixels high. The width is what the list test checks to recognise
		// the served file.
		ImageIO.write(new BufferedImage(width, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
	}

	@Test
	public void anArtistsImageIsPickedFromTheWebSearch() throws Exception {
		// Automatic look-ups are off, so only the pick sets the image.
		prefs.edit().putBoolean("enable_metadata", false).commit();
		ListView list = openArtistList();
		// The rows are in name order, not fill order, so Zed is row 1.
		assertEquals(Arrays.asList("Yon", "Zed", "Zed & Friends"), Shelf.titles(list.getAdapter()));

		AdArtistImagePickerActivity picker = pickFor(list, 1);
		// The picker shows results either in a grid or in a list, depending on its own flag.
		// Either way, the server has exactly one image for Zed.
		AdapterView<?> results = picker.useGridLayout ? picker.gridView : picker.listView;
		assertEquals(1, results.getAdapter().getCount());
		tapRow(results, 0);
		// The pick asks for confirmation in a dialog, and the positive button accepts it.
		Shelf.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Shelf.idle();

		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		String stored = storedImage("Zed");
		assertNotNull(stored);
		assertTrue(stored, new File(stored).isFile());
		// Only the picked artist gets a cache entry.
		assertNull(storedImage("Yon"));
		assertNull(storedImage("Zed & Friends"));

		// Back in the list, the row shows the new image.
		shadowOf((Activity) list.getContext()).receiveResult(picker.getIntent(), Activity.RESULT_OK, null);
		list.measure(1000, 2000);
		list.layout(0, 0, 1000, 2000);
		Shelf.idle();
		assertTrue(art(list, 1) instanceof RecyclableBitmapDrawable);
		// "Zed & Friends" keeps its album collage because look-ups are off.
		assertTrue(art(list, 2) instanceof CollageDrawable);
	}

	@Test
	public void aGalleryImageBecomesTheArtistsImage() throws Exception {
		prefs.edit().putBoolean("enable_metadata", false).commit();
		File picked = new File(app.getFilesDir(), "gallery/yon.jpg");
		writeImage(picked, 64);
		AdArtistImagePickerActivity picker = pickFor(openArtistList(), 0);
		// The gallery button starts an ACTION_PICK request for a result. The test answers it with
		// a file URI to the JPEG it wrote itself.
		picker.externalArtButton.performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(picker).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Shelf.idle();

		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		String stored = storedImage("Yon");
		assertNotNull(stored);
		assertTrue(stored, new File(stored).isFile());
	}

	@Test
	public void thePickerSaysWhenNothingIsFoundOrTheServiceIsDown() throws Exception {
		prefs.edit().putBoolean("enable_metadata", false).commit();
		AdArtistImagePickerActivity picker = pickFor(openArtistList(), 0);
		// The server has no image for Yon, so the first search shows the no-result text with the
		// name filled in.
		assertEquals(app.getString(R.string.No_Result_Found_For_X, "Yon"), picker.messageText.getText().toString());
		// With the server stopped, a new search cannot connect, and the message switches to the
		// service error.
		server.stop();
		picker.search("Zed");
		Shelf.idle();
		assertEquals(app.getString(R.string.error_contact_image_service), picker.messageText.getText().toString());
		// A new server over the same folder gives tearDown a running one to stop.
		server = new LocalWebServices(web);
	}

	@Test
	public void bulkDownloadFillsMissingImagesAndCutsLongNames() throws Exception {
		tapSetting("artist_image_download");
		// The count is 2: Zed is found directly, "Zed & Friends" is found through its first word,
		// and Yon is not found.
		assertEquals(app.getString(R.string.Artist_Image_X_new, "2"), ShadowToast.getTextOfLatestToast());
		// The progress dialog field is null again once the run has ended.
		assertNull(settings.get().artistProgressDialog);
		assertNotNull(storedImage("Zed"));
		// "Zed & Friends" is not known; its first word is.
		assertNotNull(storedImage("Zed & Friends"));
		assertNull(storedImage("Yon"));

		// A second run leaves the artists that have an image alone.
		Preference p = settings.get().findPreference("artist_image_download");
		// Clicking again runs a second download, which skips the artists that already have an
		// image.
		p.getOnPreferenceClickListener().onPreferenceClick(p);
		Shelf.idle();
		assertEquals(app.getString(R.string.Artist_Image_X_new, "0"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theArtistListFetchesMissingImagesAndFallsBackToACollage() throws Exception {
		ListView list = openArtistList();
		// The extra idle lets the look-ups started while the rows were bound finish.
		Shelf.idle();
		// Zed's image comes from the web and is kept; Yon has none, so its albums make a collage.
		assertTrue(art(list, 1) instanceof RecyclableBitmapDrawable);
		// A width of 64 shows that this is the served Zed.jpg and not a collage.
		assertEquals(64, ((RecyclableBitmapDrawable) art(list, 1)).bitmap.getWidth());
		assertNotNull(storedImage("Zed"));
		// "Zed & Friends" is looked up again without its last words.
		assertTrue(art(list, 2) instanceof RecyclableBitmapDrawable);
		assertTrue(art(list, 0) instanceof CollageDrawable);
		// A look-up that found nothing is stored as "NO_IMAGE" rather than left without an entry.
		assertEquals("NO_IMAGE", storedImage("Yon"));
	}

	@Test
	public void musicBrainzGivesTheImageOfAKnownArtistOnly() {
		// The web folder holds only Zed.jpg, so Zed yields one thumbnail address of width 650
		// under the server's URL, and an unknown name yields an empty list.
		assertEquals(Collections.singletonList(server.url() + "/w/thumb.php?width=650&f=Zed.jpg"),
				MusicBrainzService.getArtistImages("Zed"));
		assertTrue(MusicBrainzService.getArtistImages("Nobody").isEmpty());
	}
}
