/*
 * Screen that lists the library's tracks with a search box. Tapping a track opens its tag details
 * and long-pressing opens the media info view. Every edit to the search text cancels the running
 * MediaLoadTask and starts a new one for the current text, and that task fills the shared adapter.
 * While the activity is resumed it is registered with PlaybackController, so playback changes
 * refresh the list.
 */
package com.ixvivio.bpcommon.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ui2.MediaLoadTask;

import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import app.tree.ItemClickListener;

import app.ui4.BaseSlidingActivity;
import app.ui4.ViewModeAdapter;

import app.media.Track;

import app.library.TypefaceLoader;
import app.library.MediaDialogs;
import app.library.PlaybackController;

public class TagViewerActivity extends BaseSlidingActivity implements AdapterView.OnItemLongClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Holds only the latest load so that the next search edit or onDestroy can cancel it.
	 */
	public AsyncTask loadTask;

	public ViewModeAdapter adapter;

	public ProgressBar loadingBar;

	public TextView infoText;

	@Override
	public final boolean isMinimalWidget() {
		return true;
	}

	@Override
	public final int getLayoutResId() {
		return R.layout.activity_addplaylisttracks;
	}

	@Override
	public final void onBandChanged(int band) {
		if (band == 1) {
			// Only band 1 triggers a redraw of the list.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void refreshState() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Starts with no data; rows arrive once the load task fills this adapter.
		adapter = new ViewModeAdapter(this, null, null);

		infoText = (TextView) findViewById(R.id.tv_addplaylisttracks_info);
		infoText.setTypeface(TypefaceLoader.getRegularTypeface(this));

		TextView titleView = (TextView) findViewById(R.id.tv_album_title);
		titleView.setTypeface(TypefaceLoader.getHeaderTypeface(this));
		titleView.setText("ID3 TAG VIEWER");
		applyTextColors(titleView);

		ListView listView = (ListView) findViewById(R.id.list_songs);

		ImageButton closeBtn = (ImageButton) findViewById(R.id.btn_playlistactivity_close);

		closeBtn.setBackgroundResource(R.drawable.selector_slidingmenuitems);
		closeBtn.setOnClickListener(new ItemClickListener(this, 16));
		applyBackIcon(closeBtn);

		View moreButton = (View) findViewById(R.id.btn_playlistactivity_more);
		if (moreButton != null) {
			moreButton.setVisibility(View.GONE);
		}

		TextView searchField = (EditText) findViewById(R.id.tv_addplaylisttracks_search);
		searchField.setTypeface(TypefaceLoader.getRegularTypeface(this));
		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			} @Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			} @Override
			public void afterTextChanged(Editable s) {
				// Reloads the list for the new search text; the older load is cancelled first.
				if (loadTask != null) {
					// cancel(false) lets a background step already running finish, but AsyncTask
					// then calls onCancelled instead of onPostExecute, so stale results are not
					// delivered.
					loadTask.cancel(false);
				}
				// Load type 4 is passed the same way for the first load in onCreate.
				loadTask = new MediaLoadTask(TagViewerActivity.this, s.toString(), 4).execute((Void[]) null);
			}
		});

		this.loadingBar = (ProgressBar) findViewById(R.id.progress_songlistloading);

		listView.setAdapter(adapter);
		listView.setSmoothScrollbarEnabled(false);
		listView.setFastScrollEnabled(true);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		// The first load uses an empty search string.
		this.loadTask = new MediaLoadTask(this, "", 4).execute((Void[]) null);

		// The result is set to OK as soon as the screen opens, whatever the user does later.
		setResult(RESULT_OK);
	}



	@Override
	public final void onDestroy() {
		if (loadTask != null) {
			// Here the running load is cancelled with interruption, since the activity is going
			// away.
			loadTask.cancel(true);
		}
		Crouton.cancelAllCroutons();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions without a track return null and are ignored.
		Track track = adapter.getItem(position);
		if (track == null) {
			return;
		}
		MediaDialogs.showTrackTagInfo(this, track);
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Track track = adapter.getItem(position);
		if (track == null) {
			// Returning false leaves the long press unconsumed when there is no track.
			return false;
		}
		MediaDialogs.showMediaInfoFragment(this, track);
		return true;
	}

	@Override
	public void onPause() {
		// Paired with the addListener call in onResume, so the activity only gets playback
		// callbacks while it is resumed.
		PlaybackController.instance.removeListener(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		PlaybackController.instance.addListener(this);
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
