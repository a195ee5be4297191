/*
 * Builds the tag viewer over a two-track library. It filters the list by typing into its search
 * field and taps the remaining row. It then checks that the dialog's message holds the tags
 * Shelf.fill wrote into the file.
 */
package com.ixvivio.bpcommon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.musicplayer.blackplayerfree.R;

/** The tag viewer (T3): lists the library, filters it, and shows the tag read from a file. */
@RunWith(RobolectricTestRunner.class)
public class TagViewerActivityTest {

	@Before
	public void setUp() throws Exception {
		Shelf.fill("One|Zed|Alpha|Rock", "Two|Abe|Beta|Jazz");
	}

	@After
	public void tearDown() {
		Shelf.close();
	}

	@Test
	public void tappingATrackShowsTheTagReadFromItsFile() throws Exception {
		// The viewer loads the library in the background, so idle must run before the adapter is
		// read.
		TagViewerActivity screen = Robolectric.buildActivity(TagViewerActivity.class).setup().get();
		Shelf.idle();
		assertEquals(Arrays.asList("One", "Two"), Shelf.titles(screen.adapter));

		((EditText) screen.findViewById(R.id.tv_addplaylisttracks_search)).setText("Tw");
		Shelf.idle();
		assertEquals(Arrays.asList("Two"), Shelf.titles(screen.adapter));

		ListView list = screen.findViewById(R.id.list_songs);
		// A null view is enough because the click is dispatched by position.
		list.performItemClick(null, 0, 0);
		Shelf.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		// The message is passed as the failure text, so a mismatch shows the whole tag dump.
		assertTrue(message, message.startsWith("TITLE: Two\nARTIST: Abe\nALBUM: Beta\n"));
		assertTrue(message, message.contains("GENRE: Jazz\n"));
	}
}
