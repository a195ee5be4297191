package com.ixvivio.bpcommon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.jaudiotagger.audio.AudioFileIO;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.data.LibraryDatabase;
import app.library.ActivityLauncher;
import app.library.AlbumArtHelper;
import app.media.Album;
import app.media.Track;

/** Changing an album's cover from a picked image, and its web search (T4). */
@RunWith(RobolectricTestRunner.class)
public class AlbumCoverTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Shelf.fill("One|Zed|Alpha|Rock", "Two|Zed|Alpha|Rock", "Three|Zed|Beta|Rock");
	}

	@After
	public void tearDown() {
		Shelf.close();
	}

	@Test
	public void aPickedImageBecomesTheAlbumCoverAndIsEmbeddedInItsTracks() throws Exception {
		File picked = new File(app.getFilesDir(), "picked.png");
		ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", picked);
		Album alpha = LibraryDatabase.getAlbum(app, "Alpha");

		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ActivityLauncher.launchAlbumArtSettings(host, alpha);
		Intent change = shadowOf(host).getNextStartedActivity();
		AlbumArtChangeActivity changer = Robolectric.buildActivity(AlbumArtChangeActivity.class, change).setup().get();
		changer.gallery.performClick();
		ShadowActivity.IntentForResult pick = shadowOf(changer).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(changer).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		Intent confirm = shadowOf(changer).getNextStartedActivity();
		AlbumArtConfirmActivity confirmer = Robolectric.buildActivity(AlbumArtConfirmActivity.class, confirm).setup().get();
		Shelf.idle();
		confirmer.okButton.performClick();
		Shelf.idle();

		assertEquals(Activity.RESULT_OK, shadowOf(confirmer).getResultCode());
		String cover = AlbumArtHelper.getCoverPath(app, alpha.id, true);
		assertNotNull(cover);
		assertTrue(cover, new File(cover).isFile());
		for (Track t : LibraryDatabase.getAlbumTracks(app, alpha.id)) {
			assertNotNull(t.title, AudioFileIO.read(new File(t.path)).getTag().getFirstArtwork());
		}
		Album beta = LibraryDatabase.getAlbum(app, "Beta");
		assertEquals(null, AlbumArtHelper.getCoverPath(app, beta.id, true));
	}

	@Test
	public void webSearchLooksUpImagesOfTheAlbumAndArtist() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ActivityLauncher.launchAlbumArtSettings(host, LibraryDatabase.getAlbum(app, "Alpha"));
		AlbumArtChangeActivity changer = Robolectric.buildActivity(AlbumArtChangeActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		changer.bws.performClick();
		// The change screen hands the search to the browser's image search.
		Intent search = shadowOf(changer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, search.getAction());
		assertEquals("https://www.google.com/search?tbm=isch&as_q=Alpha+Zed", search.getDataString());
	}
}
