/*
 * Checks that the two web look-ups in BPUtils start the right intents. The image search opens a
 * view intent whose query holds the artist name. The video search sends a search intent to the
 * video app with a query made of the track's artist and title.
 */
package com.ixvivio.bpcommon.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.media.Track;

/** S3: the web look-ups hand the search to the browser and to the video app. */
@RunWith(RobolectricTestRunner.class)
public class WebLookupTest {

	@Test
	public void imageAndVideoSearchesCarryTheArtistAndTitle() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

		BPUtils.searchImages(activity, "The Band");
		Intent images = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, images.getAction());
		// The space in the name is encoded as a plus sign in the query string.
		assertTrue(images.getDataString().startsWith("https://www.google.com/search?tbm=isch&as_q=The+Band"));

		BPUtils.searchVideo(activity, new Track(1, "/music/a.mp3", "Morning", "The Band", 180000, "First Light", 2, 1));
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals("android.intent.action.SEARCH", video.getAction());
		assertEquals("com.google.android.youtube", video.getPackage());
		// The query is artist first, then title, joined by a space.
		assertEquals("The Band Morning", video.getStringExtra("query"));
	}
}
