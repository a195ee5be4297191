/*
 * Tests the main screen's mini player and now playing panel against a three-track library from
 * MainScreen.library, with the playback service started in setUp and the screen started by each
 * test through start, so any setting written first is in place when the screen opens. play selects
 * the tracks page and taps the row of a title; openNowPlaying selects the now playing page and
 * checks that the sliding panel expanded. Tests then press buttons or send touches, idle, and
 * check PlaybackController.instance, the views, the music volume, the window flags or the lyrics
 * read from the tag or an .lrc file. tearDown closes the screen and the service through
 * MainScreen.close.
 */
package com.ixvivio.blackplayerfree.activities;

import static com.ixvivio.blackplayerfree.activities.MainScreen.idle;
import static com.ixvivio.blackplayerfree.activities.MainScreen.shownPage;
import static com.ixvivio.blackplayerfree.activities.MainScreen.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.ixvivio.blackplayerfree.MusicService;
import com.ixvivio.bpcommon.activity.Shelf;
import com.ixvivio.bpcommon.fragment.QueueFragment;
import com.musicplayer.blackplayerfree.R;

import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import app.data.LibraryDatabase;
import app.library.LibraryQueries;
import app.library.PlaybackController;
import app.library.Prefs;
import app.media.Playlist;
import app.media.Track;
import app.ui5.NowPlayingFragment;
import app.ui5.PlayQueue;

/** The mini player and the now playing panel of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {

	private ActivityController<ViewPagerActivity> controller;
	private ViewPagerActivity activity;
	private ServiceController<MusicService> service;

	@Before
	public void setUp() throws Exception {
		// The controller is a static instance, so its queue is cleared before the library is
		// filled.
		PlaybackController.instance.clearQueue();
		// Rows read as title, artist, album and genre: Alpha and Beta are by Band A on Rock Album,
		// Gamma is by Trio on Jazz Album.
		MainScreen.library("Alpha|Band A|Rock Album|Rock", "Beta|Band A|Rock Album|Rock", "Gamma|Trio|Jazz Album|Jazz");
		// The playback service, as the system runs it once started (no screen of the app starts it).
		service = MainScreen.playbackService();
	}

	private void start() throws Exception {
		controller = MainScreen.start(new Intent(RuntimeEnvironment.getApplication(), ViewPagerActivity.class));
		activity = controller.get();
	}

	@After
	public void tearDown() {
		MainScreen.close(controller, service);
	}

	/** Plays the tracks page's row of that title, as a tap does. */
	private void play(String title) throws Exception {
		activity.onPageSelected2(37);
		idle();
		PlayQueue tracks = (PlayQueue) shownPage(activity);
		// The tapped list position is the title's index in titles() plus one.
		MainScreen.click(tracks.listView, titles(tracks.listView.getAdapter()).indexOf(title) + 1);
	}

	private NowPlayingFragment openNowPlaying() throws Exception {
		activity.onPageSelected2(23);
		idle();
		// Page 23 is the now playing page; selecting it must expand the sliding panel.
		assertEquals(PanelState.EXPANDED, activity.slidingPanel.getPanelState());
		// The fragment is found by its type among the activity's fragments.
		return (NowPlayingFragment) activity.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof NowPlayingFragment).findFirst().get();
	}

	@Test
	public void miniPlayerShowsPlayingTrackAndItsButtonPauses() throws Exception {
		start();
		play("Beta");
		// Playing from the list leaves the panel collapsed, with the mini player showing the
		// track's title and artist.
		assertEquals(PanelState.COLLAPSED, activity.slidingPanel.getPanelState());
		assertEquals("Beta", activity.titleText.getText().toString());
		assertEquals("Band A", activity.subtitleText.getText().toString());
		assertTrue(PlaybackController.instance.playing);

		activity.playButton.performClick();
		idle();
		assertFalse(PlaybackController.instance.playing);
	}

	@Test
	public void miniPlayerShowsTrackProgressOnceTurnedOnInSettings() throws Exception {
		ActivityController<SettingsActivity> settings = Shelf.openSettings();
		((CheckBoxPreference) settings.get().findPreference("track_progressbar")).setChecked(true);
		settings.pause().stop().destroy();
		start();
		play("Beta");
		assertEquals(View.VISIBLE, activity.trackProgressBar.getVisibility());
		// The bar's maximum is 30000, the track length in milliseconds, and it must have moved
		// past 0.
		assertEquals(30000, activity.trackProgressBar.getMax());
		assertTrue(activity.trackProgressBar.getProgress() > 0);
	}

	@Test
	public void queuePanelOfTheDefaultLayoutListsTheQueueAndItsDuration() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("show_queue_duration", true).commit();
		start();
		play("Beta");
		NowPlayingFragment nowPlaying = openNowPlaying();
		ListView queue = (ListView) nowPlaying.queuePanel.findViewById(R.id.list_playqueue);
		assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), titles(queue.getAdapter()));
		// The queue fragment is the first child fragment of the now playing fragment.
		QueueFragment queueFragment = (QueueFragment) nowPlaying.getChildFragmentManager().getFragments().get(0);
		// Three 30-second tracks give a total of 1:30.
		assertEquals("1:30", queueFragment.totalTimeView.getText().toString());
	}

	@Test
	public void nowPlayingNextAndPreviousButtonsMoveThroughTheQueue() throws Exception {
		start();
		play("Alpha");
		NowPlayingFragment nowPlaying = openNowPlaying();
		assertTrue(PlaybackController.instance.playing);
		nowPlaying.nextButton.performClick();
		idle();
		assertEquals("Beta", PlaybackController.instance.getPlayingStream().title);
		nowPlaying.prevButton.performClick();
		idle();
		assertEquals("Alpha", PlaybackController.instance.getPlayingStream().title);
		nowPlaying.playButton.performClick();
		idle();
		assertFalse(PlaybackController.instance.playing);
	}

	@Test
	public void openNowPlayingIntentExpandsThePanel() throws Exception {
		start();
		play("Gamma");
		// newIntent sends the extra to the running screen; with a track playing it moves to page
		// 23 and expands the panel.
		controller.newIntent(new Intent(activity, ViewPagerActivity.class).putExtra("OPEN_NOWPLAYING", true));
		idle();
		assertEquals(23, ViewPagerActivity.currentPage);
		assertEquals(PanelState.EXPANDED, activity.slidingPanel.getPanelState());
	}

	@Test
	public void openNowPlayingIntentWithEmptyQueueStaysOnLibrary() throws Exception {
		start();
		controller.newIntent(new Intent(activity, ViewPagerActivity.class).putExtra("OPEN_NOWPLAYING", true));
		idle();
		// With an empty queue the extra changes nothing: page 17 stays and the panel stays hidden.
		assertEquals(17, ViewPagerActivity.currentPage);
		assertEquals(PanelState.HIDDEN, activity.slidingPanel.getPanelState());
	}

	@Test
	public void screenOnQuickActionKeepsTheScreenOn() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("favorite_action", 23).commit();
		start();
		play("Alpha");
		NowPlayingFragment nowPlaying = openNowPlaying();
		nowPlaying.actionButton1.performClick();
		idle();
		assertTrue(Prefs.isScreenAlwaysOn(activity));
		// Both the setting and the window's keep-screen-on flag are checked.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void doubleTapOnTheArtworkRunsTheActionChosenInSettings() throws Exception {
		ActivityController<SettingsActivity> settings = Shelf.openSettings();
		ListPreference doubleTap = (ListPreference) settings.get().findPreference("double_tap_action");
		Shelf.tap(settings.get(), "double_tap_action");
		// The dialog item whose value is 10 is clicked; a double tap must then open the sleep
		// timer.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(doubleTap.findIndexOfValue("10"));
		idle();
		settings.pause().stop().destroy();
		start();
		play("Alpha");
		NowPlayingFragment nowPlaying = openNowPlaying();
		// Earlier started activities are cleared so the next one read comes from the double tap.
		shadowOf(activity).clearNextStartedActivities();
		for (int tap = 0; tap < 2; tap++) {
			// Two down and up pairs at the same point and time make a double tap on the artwork
			// pager.
			nowPlaying.albumPager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 200, 0));
			nowPlaying.albumPager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 200, 0));
		}
		assertEquals(SleepTimerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void favoriteQuickActionAddsThePlayingTrackToFavorites() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("favorite_action", 8).commit();
		start();
		play("Beta");
		NowPlayingFragment nowPlaying = openNowPlaying();
		nowPlaying.actionButton1.performClick();
		idle();
		Playlist favorites = LibraryQueries.getFavoritesPlaylist2(activity);
		// Favorites must hold only the playing track, Beta.
		assertEquals(Arrays.asList("Beta"), Shelf.titles(LibraryQueries.getPlaylistSongs(activity, favorites.id)));
	}

	@Test
	public void volumeButtonsAndSliderSetTheMusicVolume() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("show_volume_controls", true).commit();
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// Starting at 5, one step up gives 6 and two steps down give 4.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		start();
		play("Alpha");
		NowPlayingFragment nowPlaying = openNowPlaying();
		nowPlaying.volumeUpIcon.performClick();
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		nowPlaying.volumeDownIcon.performClick();
		nowPlaying.volumeDownIcon.performClick();
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// A drag of the slider, as the user moves it.
		shadowOf(nowPlaying.volumeSeekBar).getOnSeekBarChangeListener().onProgressChanged(nowPlaying.volumeSeekBar, 2, true);
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The slider's maximum equals the music stream's maximum volume.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), nowPlaying.volumeSeekBar.getMax());
	}

	@Test
	public void volumeUpStopsAtTheMaximumAndSliderMovesFromCodeChangeNothing() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("show_volume_controls", true).commit();
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
		start();
		play("Alpha");
		NowPlayingFragment nowPlaying = openNowPlaying();
		nowPlaying.volumeUpIcon.performClick();
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// setProgress from code calls the listener with fromUser false, and the volume stays at
		// its maximum.
		nowPlaying.volumeSeekBar.setProgress(1);
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void syncedLyricsOfTheTagShowAtTheirTimes() throws Exception {
		start();
		play("Alpha");
		AudioFile file = AudioFileIO.read(new File(PlaybackController.instance.getPlayingStream().path));
		// Two timed lines, at 0 s and 20 s; the view must show the text without the bracketed
		// times.
		file.getTagOrCreateAndSetDefault().setField(FieldKey.LYRICS, "[0:00.000]la la\n[0:20.000]second line");
		// commit writes the tag into the file before the lyrics are loaded.
		file.commit();
		NowPlayingFragment nowPlaying = openNowPlaying();
		nowPlaying.setLyricsVisible(true, false);
		// idle lets the lyrics load before the view's text is read.
		idle();
		assertTrue(nowPlaying.lyricsData != null);
		assertTrue(nowPlaying.lyricsView.getText().toString().contains("la la"));
		assertFalse(nowPlaying.lyricsView.getText().toString().contains("[0:"));
	}

	@Test
	public void lyricsReadThroughTheStorageAccessFrameworkLeaveNoCopyInTheCache() throws Exception {
		start();
		play("Alpha");
		Track playing = PlaybackController.instance.getPlayingStream();
		AudioFile file = AudioFileIO.read(new File(playing.path));
		file.getTagOrCreateAndSetDefault().setField(FieldKey.LYRICS, "la la");
		file.commit();
		// Settings: tracks are read through their document uri (storage access framework).
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("use_saf", true).commit();
		Track document = LibraryDatabase.queryTrackRow(activity, playing.id);
		// The path becomes a file uri string, so with use_saf on the lyrics are read through a uri
		// and not a plain path.
		document.path = Uri.fromFile(new File(playing.path)).toString();
		assertEquals("la la", LibraryQueries.getLyrics(activity, document));
		// DocumentAudioIO.read names its cache copies with the prefix "tag", so none may remain
		// once the lyrics have been read.
		assertEquals(0, activity.getCacheDir().listFiles((dir, name) -> name.startsWith("tag")).length);
	}

	@Test
	public void plainLyricsOfTheLrcFileBesideTheTrackShow() throws Exception {
		start();
		play("Alpha");
		String path = PlaybackController.instance.getPlayingStream().path;
		// The .lrc file is the track's path up to its last dot with the extension .lrc, put beside
		// the track.
		Files.write(new File(path.substring(0, path.lastIndexOf('.')) + ".lrc").toPath(),
				"first line\nsecond line\n".getBytes(StandardCharsets.UTF_8));
		NowPlayingFragment nowPlaying = openNowPlaying();
		nowPlaying.setLyricsVisible(true, false);
		idle();
		// The file's trailing newline does not appear in the shown text.
		assertEquals("first line\nsecond line", nowPlaying.lyricsView.getText().toString());
	}

}
