/*
 * Exercises the album cover screens end to end on a three-track library: album Alpha has two
 * tracks and Beta one, all by artist Zed. Each flow starts from ActivityLauncher or the settings
 * screen, takes the started intent from the shadow activity and builds the next activity from it.
 * It then checks the stored cover path from AlbumArtHelper, the artwork embedded in the track
 * files and the result code the screen sets. chooseCover sets up an existing cover without the
 * screens. openChanger and openCoverList reach the screens under test, and tapAlbum clicks a row
 * by title.
 */
package com.ixvivio.bpcommon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceScreen;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;

import com.ixvivio.blackplayerfree.activities.SettingsActivity;

import app.data.LibraryDatabase;
import app.library.ActivityLauncher;
import app.library.AlbumArtHelper;
import app.media.Album;
import app.media.Track;

import com.musicplayer.blackplayerfree.R;

/** Changing an album's cover: picked image, web search, reset, remove, and the cover list (T4). */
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
		// Writes a 64×64 PNG that the gallery result will point to.
		ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", picked);
		Album alpha = LibraryDatabase.getAlbum(app, "Alpha");

		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ActivityLauncher.launchAlbumArtSettings(host, alpha);
		Intent change = shadowOf(host).getNextStartedActivity();
		AlbumArtChangeActivity changer = Robolectric.buildActivity(AlbumArtChangeActivity.class, change).setup().get();
		// The gallery button must start an ACTION_PICK activity for a result; the result is fed
		// back with a file URI to the image.
		changer.gallery.performClick();
		ShadowActivity.IntentForResult pick = shadowOf(changer).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(changer).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		// Receiving the picked image makes the change screen open the confirm screen, whose intent
		// is taken here.
		Intent confirm = shadowOf(changer).getNextStartedActivity();
		AlbumArtConfirmActivity confirmer = Robolectric.buildActivity(AlbumArtConfirmActivity.class, confirm).setup().get();
		// Idling lets posted work finish before the OK button is pressed and again before the
		// results are read.
		Shelf.idle();
		confirmer.okButton.performClick();
		Shelf.idle();

		assertEquals(Activity.RESULT_OK, shadowOf(confirmer).getResultCode());
		String cover = AlbumArtHelper.getCoverPath(app, alpha.id, true);
		assertNotNull(cover);
		assertTrue(cover, new File(cover).isFile());
		// Every Alpha track must now carry embedded artwork, while Beta below keeps no cover.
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
		// Album title then artist, with + joining the words as query encoding does for a space.
		assertEquals("https://www.google.com/search?tbm=isch&as_q=Alpha+Zed", search.getDataString());
	}

	/** The album's cover as the confirm screen leaves it: an image file, also embedded in the tracks. */
	private File chooseCover(Album album) throws Exception {
		File chosen = new File(app.getFilesDir(), "chosen.png");
		ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "png", chosen);
		// The return value is asserted as 2, so a change in how the state is recorded shows up
		// here.
		assertEquals(2, AlbumArtHelper.updateCoverState(app, album, chosen.getPath()));
		// Embedding the artwork in each track lets the delete tests check that it is removed from
		// the files.
		for (Track t : LibraryDatabase.getAlbumTracks(app, album.id)) {
			AudioFile file = AudioFileIO.read(new File(t.path));
			file.getTagOrCreateAndSetDefault().setField(ArtworkFactory.createArtworkFromFile(chosen));
			file.commit();
		}
		return chosen;
	}

	private AlbumArtChangeActivity openChanger(Album album) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ActivityLauncher.launchAlbumArtSettings(host, album);
		return Robolectric.buildActivity(AlbumArtChangeActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
	}

	@Test
	public void resetFindsTheCoverAgainFromTheAlbumFolder() throws Exception {
		Album alpha = LibraryDatabase.getAlbum(app, "Alpha");
		chooseCover(alpha);
		String track = LibraryDatabase.getAlbumTracks(app, alpha.id).get(0).path;
		File folderCover = new File(new File(track).getParentFile(), "cover.jpg");
		// A 40×30 JPEG named cover.jpg beside the track is what reset is expected to find.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", folderCover);

		AlbumArtChangeActivity changer = openChanger(alpha);
		changer.reset.performClick();

		assertEquals(folderCover.getPath(), AlbumArtHelper.getCoverPath(app, alpha.id, true));
		assertEquals(Activity.RESULT_OK, shadowOf(changer).getResultCode());
		TextView details = changer.findViewById(R.id.tv_cover_current_details);
		// The details line shows the path and then the image size, here 40 x 30 px from the image
		// written above.
		assertEquals(folderCover.getPath() + "\n40 x 30 px", details.getText().toString());
	}

	@Test
	public void removeLeavesTheAlbumWithoutCover() throws Exception {
		Album alpha = LibraryDatabase.getAlbum(app, "Alpha");
		chooseCover(alpha);

		AlbumArtChangeActivity changer = openChanger(alpha);
		changer.remove.performClick();

		assertEquals(null, AlbumArtHelper.getCoverPath(app, alpha.id, true));
		assertEquals(Activity.RESULT_OK, shadowOf(changer).getResultCode());
		assertTrue(changer.isFinishing());
	}

	/** Taps the settings entry that lists the album covers (or the one that deletes them). */
	private AlbumArtActivity openCoverList(boolean delete) throws Exception {
		SettingsActivity settings = Shelf.openSettings().get();
		// The preference's performClick that takes the PreferenceScreen is called through
		// Robolectric's reflection helper, which is how a tap on the entry reaches it.
		ReflectionHelpers.callInstanceMethod(settings.findPreference(delete ? "manual_albumcover_delete" : "manual_albumcover"),
				"performClick", ReflectionHelpers.ClassParameter.from(PreferenceScreen.class, settings.getPreferenceScreen()));
		// The activity the preference started is taken and used to build the cover list.
		Intent intent = shadowOf(settings).getNextStartedActivity();
		AlbumArtActivity list = Robolectric.buildActivity(AlbumArtActivity.class, intent).setup().get();
		Shelf.idle();
		return list;
	}

	private void tapAlbum(AlbumArtActivity list, String title) throws Exception {
		ListView songs = list.findViewById(R.id.list_songs);
		// Searches the adapter rows by title and clicks the first match through the ListView, so
		// its item-click listener runs. A missing title fails with the list of titles present.
		for (int row = 0; row < list.adapter.getCount(); row++) {
			if (title.equals(list.adapter.getItem(row).title)) {
				// getView builds the row view that performItemClick passes to the listener.
				songs.performItemClick(list.adapter.getView(row, null, songs), row, songs.getItemIdAtPosition(row));
				Shelf.idle();
				return;
			}
		}
		throw new AssertionError(title + " not in " + Shelf.titles(list.adapter));
	}

	@Test
	public void coverListOpensTheChangeScreenOfTheTappedAlbum() throws Exception {
		AlbumArtActivity list = openCoverList(false);
		tapAlbum(list, "Beta");

		ShadowActivity.IntentForResult change = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(AlbumArtChangeActivity.class.getName(), change.intent.getComponent().getClassName());
		// The tapped album travels in the Album serializable extra.
		assertEquals("Beta", ((Album) change.intent.getSerializableExtra("Album")).title);
	}

	@Test
	public void coverListInDeleteModeDeletesTheCoverFileAndTheEmbeddedArt() throws Exception {
		Album alpha = LibraryDatabase.getAlbum(app, "Alpha");
		File chosen = chooseCover(alpha);
		AlbumArtActivity list = openCoverList(true);
		assertEquals(View.VISIBLE, list.findViewById(R.id.btn_playlistactivity_more).getVisibility());

		tapAlbum(list, "Alpha");
		// Deleting asks for confirmation first; the positive button confirms it.
		Shelf.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Shelf.idle();

		// Both the image file and the art embedded in every Alpha track must be gone.
		assertFalse(chosen.exists());
		for (Track t : LibraryDatabase.getAlbumTracks(app, alpha.id)) {
			assertEquals(t.title, null, AudioFileIO.read(new File(t.path)).getTag().getFirstArtwork());
		}
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
	}

	@Test
	public void deletingAnEmbeddedCoverStripsTheTagsAndKeepsTheTracks() throws Exception {
		Album beta = LibraryDatabase.getAlbum(app, "Beta");
		File track = new File(LibraryDatabase.getAlbumTracks(app, beta.id).get(0).path);
		File art = new File(app.getFilesDir(), "art.png");
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", art);
		AudioFile audio = AudioFileIO.read(track);
		audio.getTagOrCreateAndSetDefault().setField(ArtworkFactory.createArtworkFromFile(art));
		audio.commit();
		// The scanner records an embedded cover as the track's own path (type 1).
		LibraryDatabase.repairAlbumCovers(app, null);
		assertEquals(track.getPath(), AlbumArtHelper.getCoverPath(app, beta.id, false));

		AlbumArtActivity list = openCoverList(true);
		tapAlbum(list, "Beta");
		Shelf.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Shelf.idle();

		// The track file survives; only its artwork is cleared.
		assertTrue(track.isFile());
		assertEquals(null, AudioFileIO.read(track).getTag().getFirstArtwork());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
	}

	@Test
	public void deletingWhereThereIsNoCoverFails() throws Exception {
		AlbumArtActivity list = openCoverList(true);
		tapAlbum(list, "Beta");
		Shelf.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		ViewGroup content = list.findViewById(android.R.id.content);
		// The failure notice is added as the last child of the content view, so it is read from
		// there.
		TextView crouton = (TextView) content.getChildAt(content.getChildCount() - 1);
		assertEquals(app.getString(R.string.album_cover_delete_failed), crouton.getText().toString());
		// With nothing deleted, the list reports RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
	}
}
