/*
 * Tests typed and spoken searches on the search screen against a three-track library that Shelf
 * builds before each test. Every test opens the screen through the launcher's own intent, drives
 * the search field or buttons, and then lets Shelf.idle run the looper and executors so results
 * can load. The results are read back from the screen's adapter. Only Track rows are compared, so
 * any other kinds of result rows the adapter holds are left out of the comparison. Shelf.close in
 * tearDown releases the database and service, so each test starts from an empty shared state.
 */
package com.ixvivio.bpcommon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import com.musicplayer.blackplayerfree.R;

import app.library.ActivityLauncher;
import app.media.MediaItem2;
import app.media.Track;

/** Searching the library from the search screen, typed and spoken (S1, S2). */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	/**
	 * Rebuilt by every call to open(), so after a settings change a test reads the new screen and
	 * not the old one.
	 */
	private SearchActivity screen;

	@Before
	public void setUp() throws Exception {
		// The first two tracks share artist and album and differ only in title, so a title query
		// such as "tw" matches exactly one track.
		Shelf.fill("One|Zed|Alpha|Rock", "Two|Zed|Alpha|Rock", "Three|Abe|Beta|Jazz");
		open();
	}

	/**
	 * Builds a plain host and lets ActivityLauncher.openSearch start the screen from it. The
	 * started intent is then fed back into a real SearchActivity, so the screen sees the same
	 * extras a user's launch would give it.
	 */
	private void open() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ActivityLauncher.openSearch(host);
		screen = Robolectric.buildActivity(SearchActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		Shelf.idle();
	}

	@After
	public void tearDown() {
		Shelf.close();
	}

	/**
	 * Non-Track rows are dropped before the titles are taken, so an empty list means no track
	 * matched even if other rows are shown.
	 */
	private List<String> trackResults() {
		List<Object> tracks = new ArrayList<>();
		for (int i = 0; i < screen.searchAdapter.getCount(); i++) {
			MediaItem2 item = screen.searchAdapter.getItem(i);
			if (item instanceof Track) {
				tracks.add(item);
			}
		}
		return Shelf.titles(tracks);
	}

	@Test
	public void typedQueryListsMatchesAndPlaysTheTappedTrack() throws Exception {
		// The service must be running before the tap, or playing the tapped track has no
		// controller to fill the queue.
		Shelf.startService();
		screen.searchEditText.setText("tw");
		Shelf.idle();
		assertEquals(Arrays.asList("Two"), trackResults());
		// Ends on the last Track row, or stays -1 if no track row exists, so a missing result
		// fails at the click.
		int row = -1;
		for (int i = 0; i < screen.searchAdapter.getCount(); i++) {
			if (screen.searchAdapter.getItem(i) instanceof Track) {
				row = i;
			}
		}
		// The view argument is null because no row has been laid out, and the id is simply the
		// position.
		screen.onItemClick(screen.listView, null, row, row);
		Shelf.idle();
		assertEquals(Arrays.asList("Two"), Shelf.queue());
	}

	@Test
	public void queryWithoutMatchesShowsTheEmptyState() throws Exception {
		screen.searchEditText.setText("zzqq");
		Shelf.idle();
		assertTrue(trackResults().isEmpty());
		assertEquals(View.VISIBLE, screen.emptyIcon.getVisibility());
	}

	@Test
	public void spokenQueryFillsTheFieldAndSearches() throws Exception {
		// Voice search is off with fresh preferences, so the button starts hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.btn_searchmusic_voice).getVisibility());
		Shelf.tapInSettings("voice_search");
		// The screen reads the setting when it is created, so it must be opened again to show the
		// button.
		open();
		assertEquals(View.VISIBLE, screen.voiceButton.getVisibility());
		screen.voiceButton.performClick();
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.getAction());
		Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<>(Arrays.asList("three")));
		// Stands in for the speech recognizer: the first result, "three", should become the query.
		shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, result);
		Shelf.idle();
		assertEquals("three", screen.searchEditText.getText().toString());
		assertEquals(Arrays.asList("Three"), trackResults());
	}

	/** The search options button that shows the given text. */
	private static View button(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = button(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void filterButtonsToggleTheirOwnSections() throws Exception {
		View tracks = button(screen.searchOptionsView, screen.getString(R.string.Tracks_uppercase));
		View playlists = button(screen.searchOptionsView, screen.getString(R.string.Playlists_uppercase));
		tracks.performClick();
		playlists.performClick();
		// The toggles change the static DEFAULT_SEARCH_OPTIONS, which outlives this screen, so the
		// finally block taps both buttons again to return them to their start state before the
		// next test runs.
		try {
			assertTrue(SearchActivity.DEFAULT_SEARCH_OPTIONS.showPlaylists);
			screen.searchEditText.setText("tw");
			Shelf.idle();
			assertTrue(trackResults().isEmpty());
		} finally {
			tracks.performClick();
			playlists.performClick();
		}
	}
}
