/*
 * Checks that a folder tree returned by the system folder picker is stored and shown. The activity
 * starts with no folders and shows its empty note. The test then delivers a picker result straight
 * to onActivityResult and checks the stored storage roots, the adapter count and the note's
 * visibility.
 */
package com.ixvivio.bpcommon.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.musicplayer.blackplayerfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.ui4.TagEditorFragment;

/** F4: a music folder picked through the storage access framework is kept and listed. */
@RunWith(RobolectricTestRunner.class)
public class AddFolderSAFActivityTest {

	@Test
	public void pickedTreeIsKeptAndListedAndTheEmptyNoteHides() {
		ActivityController<AddFolderSAFActivity> controller = Robolectric.buildActivity(AddFolderSAFActivity.class).setup();
		AddFolderSAFActivity screen = controller.get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_no_folders).getVisibility());

		// The system folder picker ("ADD FOLDER", request 435) answers with the chosen tree.
		Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AMusic");
		// The result carries the read and write grant flags, as the picker's result would.
		Intent result = new Intent().setData(tree)
				.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		screen.onActivityResult(435, Activity.RESULT_OK, result);

		assertEquals(1, TagEditorFragment.getSdCardRoots(screen).size());
		// The stored root is the tree URI with its document path appended: tree +
		// /document/primary%3AMusic.
		assertEquals(tree + "/document/primary%3AMusic", TagEditorFragment.getSdCardRoots(screen).get(0).getUri().toString());
		assertEquals(1, screen.adapter.getCount());
		assertEquals(View.GONE, screen.findViewById(R.id.tv_no_folders).getVisibility());
	}
}
