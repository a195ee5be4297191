/*
 * Serves an artist biography and image from a local web service and checks how the artist pages
 * show, keep and let the user edit them. setUp writes Zed.txt and Zed.jpg into a folder that the
 * LocalWebServices instance serves and points the app at it through the webservices.url system
 * property. It also fills the library with artists Zed and Abe; Abe has no files, so the server
 * knows nothing of him. Under Robolectric, ActivityLauncher.showArtist only records a start
 * intent, so the test builds the named activity from that intent itself. tearDown clears the
 * property, stops the server and drops the ArtistImageCache singleton, so the next test starts
 * with nothing stored.
 */
package app.ui5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.ixvivio.bpcommon.activity.ArtistActivity;
import com.ixvivio.bpcommon.activity.ArtistActivity2;
import com.ixvivio.bpcommon.activity.Shelf;
import com.musicplayer.blackplayerfree.R;

import app.data.ArtistImageCache;
import app.library.ActivityLauncher;
import app.library.LibraryQueries;
import app.library.MediaDialogs;
import app.ui2.DefaultArtCache;
import webservices.LocalWebServices;

/** T7: the artist page's biography, fetched from the web service, and the user's own edit of it. */
@RunWith(RobolectricTestRunner.class)
public class ArtistBioTest {

	/**
	 * The exact text served for Zed; tests compare the shown biography to it character for
	 * character.
	 */
	private static final String BIO = "Zed is a band from the test folder.";

	private Application app;
	private File web;
	private LocalWebServices server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Shelf.fill("One|Zed|Alpha|Rock", "Two|Abe|Gamma|Rock");
		// The artist page with the biography tab (the older design).
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("artist_new_design", false).commit();
		web = new File(app.getFilesDir(), "web");
		web.mkdirs();
		Files.write(new File(web, "Zed.txt").toPath(), BIO.getBytes(StandardCharsets.UTF_8));
		// A 64 by 64 JPEG; the image test later measures its width to tell the fetched picture
		// from the default art.
		ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", new File(web, "Zed.jpg"));
		server = new LocalWebServices(web);
		// Set as a system property, so it must be cleared in tearDown or a later test would still
		// reach this stopped server.
		System.setProperty("webservices.url", server.url());
	}

	@After
	public void tearDown() {
		System.clearProperty("webservices.url");
		server.stop();
		// The cache is a static singleton that outlives the test. Closing and nulling it keeps
		// stored biographies and images from leaking into the next test, which also gets a new
		// application.
		if (ArtistImageCache.instance != null) {
			ArtistImageCache.instance.close();
		}
		ArtistImageCache.instance = null;
		Shelf.close();
	}

	/** Opens the artist page as the library does and returns its biography tab once loaded. */
	private ArtistBioFragment open(String name) throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ActivityLauncher.showArtist(host, LibraryQueries.getArtistByName(app, name, true));
		Intent intent = shadowOf(host).getNextStartedActivity();
		// Fails fast if the preference chose the other page design, since the cast and the pager
		// lookup below assume ArtistActivity.
		assertEquals(ArtistActivity.class.getName(), intent.getComponent().getClassName());
		ArtistActivity screen = Robolectric.buildActivity(ArtistActivity.class, intent).setup().get();
		// Lets the biography fetch and its view update finish before the pager is searched.
		Shelf.idle();
		// Scans the pager's pages in order and returns the first biography fragment; the
		// AssertionError covers a page list without one.
		for (Object page : screen.pagerAdapter.items) {
			if (page instanceof ArtistBioFragment) {
				return (ArtistBioFragment) page;
			}
		}
		throw new AssertionError("no biography tab");
	}

	private static String shown(ArtistBioFragment bio) {
		return ((TextView) bio.getView().findViewById(R.id.tv_artistbio_bio)).getText().toString();
	}

	@Test
	public void artistPageShowsTheFetchedBiography() throws Exception {
		assertEquals(BIO, shown(open("Zed")));
	}

	/** Opens the artist on the default page (artist_new_design unset) and returns its biography row's text. */
	private String shownOnDefaultPage(String name) throws Exception {
		// The key is removed rather than set, to test what happens when the user never chose a
		// design; here that launches ArtistActivity2.
		PreferenceManager.getDefaultSharedPreferences(app).edit().remove("artist_new_design").commit();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ActivityLauncher.showArtist(host, LibraryQueries.getArtistByName(app, name, true));
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(ArtistActivity2.class.getName(), intent.getComponent().getClassName());
		ArtistActivity2 screen = Robolectric.buildActivity(ArtistActivity2.class, intent).setup().get();
		Shelf.idle();
		// Row 1 is the biography row; a newly fetched text is faded in, so let that run.
		TextView row = (TextView) screen.adapter.getView(1, null, screen.songList).findViewById(R.id.tv_controller_songtitle);
		Shelf.idle();
		return row.getText().toString();
	}

	@Test
	public void defaultArtistPageShowsTheFetchedBiographyThenTheStoredOne() throws Exception {
		assertEquals(BIO, shownOnDefaultPage("Zed"));
		// The server is stopped before the second visit, so the same text can only come from what
		// the first visit stored.
		server.stop();
		assertEquals(BIO, shownOnDefaultPage("Zed"));
	}

	@Test
	public void theFirstVisitToAnArtistKeepsAndShowsItsFetchedImage() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().remove("artist_new_design").commit();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ActivityLauncher.showArtist(host, LibraryQueries.getArtistByName(app, "Zed", true));
		ArtistActivity2 screen = Robolectric.buildActivity(ArtistActivity2.class, shadowOf(host).getNextStartedActivity()).setup().get();
		Shelf.idle();

		// The first visit stores the fetched image in the cache as a file, and that file must
		// exist on disk.
		String stored = ArtistImageCache.getInstance(app).getImage("Zed").filePath;
		assertNotNull(stored);
		assertTrue(stored, new File(stored).isFile());
		Drawable art = screen.artImage.getDrawable();
		// assertNotSame compares identity, so it checks that the view holds a drawable other than
		// the shared default artist art; the width of 64 then ties it to the served JPEG.
		assertNotSame(DefaultArtCache.getArtistGridArt(app), art);
		assertEquals(64, ((BitmapDrawable) art).getBitmap().getWidth());
	}

	@Test
	public void anEditedBiographyIsKeptAndShownInsteadOfTheFetchedOne() throws Exception {
		ArtistBioFragment bio = open("Zed");
		MediaDialogs.showEditBiographyDialog(bio.getActivity(), bio.artist);
		// Confirming an empty text keeps the fetched biography, which the cache entry's thumbUrl
		// field holds, as the next line asserts.
		Shelf.confirm(Shelf.dialog(), "");
		assertEquals(BIO, ArtistImageCache.getInstance(app).getImage("Zed").thumbUrl);

		MediaDialogs.showEditBiographyDialog(bio.getActivity(), bio.artist);
		// A non-empty text replaces the biography: the open tab updates at once, and a new visit
		// shows the edit instead of the fetched text.
		Shelf.confirm(Shelf.dialog(), "My own words about Zed.");
		assertEquals("My own words about Zed.", shown(bio));

		assertEquals("My own words about Zed.", shown(open("Zed")));
	}

	@Test
	public void theStoredBiographyIsShownWithoutAskingTheServerAgain() throws Exception {
		open("Zed");
		server.stop();
		assertEquals(BIO, shown(open("Zed")));
	}

	@Test
	public void anArtistTheServerDoesNotKnowHasNoBiographyAndCannotBeEdited() throws Exception {
		ArtistBioFragment bio = open("Abe");
		assertEquals(app.getString(R.string.No_Artist_biography_found), shown(bio));

		// Reset so that getLatestDialog below sees only dialogs created after this point; null
		// means the edit dialog was never shown.
		ShadowDialog.reset();
		MediaDialogs.showEditBiographyDialog(bio.getActivity(), bio.artist);
		assertNull(ShadowDialog.getLatestDialog());
		// No fetch result means nothing is stored for Abe either.
		assertNull(ArtistImageCache.getInstance(app).getImage("Abe"));
	}

	@Test
	public void withWebMetadataOffNothingIsFetched() throws Exception {
		// With this preference off, the page shows the not-found text and stores nothing, even
		// though the server would answer for Zed.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_metadata", false).commit();
		assertEquals(app.getString(R.string.No_Artist_biography_found), shown(open("Zed")));
		assertNull(ArtistImageCache.getInstance(app).getImage("Zed"));
	}
}
