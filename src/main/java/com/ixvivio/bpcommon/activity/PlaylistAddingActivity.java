/*
 * Lets the user add tracks to, and remove them from, the playlist passed in the launching intent,
 * using a searchable track list. Each edit of the search box cancels the previous MediaLoaderTask
 * and starts a new one with the current text. Tapping a row calls LibraryQueries to add or remove
 * that track, updates the adapter's selectedItems to match, and reports the outcome in a Crouton.
 * The activity is registered with PlaybackController as a listener only between onResume and
 * onPause.
 */
package com.ixvivio.bpcommon.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import app.ui4.PlaylistMenuClickListener;
import app.ui4.MediaLoaderTask;
import app.ui4.BaseSlidingActivity;

import app.adapter.PlaylistAddingAdapter;

import app.media.Playlist;
import app.media.Track;

import app.library.TypefaceLoader;
import app.library.MediaDialogs;
import app.library.PlaybackController;
import app.library.LibraryQueries;

import app.ads.banner.BaseSettingOption;

public class PlaylistAddingActivity extends BaseSlidingActivity implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, View.OnClickListener {

	@Override
	public final int getLayoutResId() {
		return R.layout.activity_addplaylisttracks;
	}

	@Override
	public final void onBandChanged(int band) {
		// Only a band value of 1 redraws the list; any other value is ignored.
		if(band == 1) {
			trackAdapter.notifyDataSetChanged();
		}
	}

	public EditText searchBox;
	public ImageView moreButton;
	public ImageView closeButton;
	public TextView infoText;

	public ProgressBar loadingProgress;
	
	public PlaylistAddingAdapter trackAdapter;
	public Playlist playlist;
	/**
	 * Set to true on creation and again on every resume.
	 */
	public boolean refreshPending;
	
	@Override
	public final void refreshState() {
		if(trackAdapter != null) {
			trackAdapter.notifyDataSetChanged();
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		if(v == closeButton) {
			this.finish();
		} else if(v == moreButton) {
			PopupMenu popupMenu = new PopupMenu(this, v);
			Menu menu = popupMenu.getMenu();
			MenuItem add = menu.add(this.getString(R.string.Add_All));
			MenuItem remove = menu.add(this.getString(R.string.Remove_All));
			popupMenu.setOnMenuItemClickListener(new PlaylistMenuClickListener(this, add, remove));
			popupMenu.show();
		}
	}

	/**
	 * Holds the most recently started load so it can be cancelled when a newer query starts or
	 * when the activity is destroyed.
	 */
	public AsyncTask loadTask;
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		trackAdapter = new PlaylistAddingAdapter(this);
		
		refreshPending = true;
		// The playlist arrives as the serializable extra "Playlist"; without it the activity
		// finishes at once and skips all view setup.
		playlist = (Playlist) getIntent().getSerializableExtra("Playlist");
		if(playlist == null) {
			finish();
			return;
		}
		infoText = (TextView) findViewById(R.id.tv_addplaylisttracks_info);
		moreButton = (ImageView) findViewById(R.id.btn_playlistactivity_more);
		closeButton = (ImageView) findViewById(R.id.btn_playlistactivity_close);
		TextView title = (TextView) findViewById(R.id.tv_album_title);
		infoText.setTypeface(TypefaceLoader.getRegularTypeface(this));
		moreButton.setOnClickListener(this);
		// The more button gets its click listener here but starts hidden.
		moreButton.setVisibility(View.GONE);
		applyTextColors(title);
		
		title.setTypeface(TypefaceLoader.getHeaderTypeface(this));
		
		// With the dark theme, both header buttons switch to their black icon variants.
		if(darkTheme) {
			moreButton.setImageResource(R.drawable.ic_more_black);
			closeButton.setImageResource(R.drawable.ic_check_black);
		} 
		
		final ListView trackList = (ListView) findViewById(R.id.list_songs);
		closeButton.setOnClickListener(this);
		
		searchBox = (EditText) findViewById(R.id.tv_addplaylisttracks_search);
		searchBox.setTypeface(TypefaceLoader.getRegularTypeface(this));
		searchBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			} @Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			} @Override
			public void afterTextChanged(Editable s) {
				// Reload the track list for the new search text
				if(loadTask != null) {
					// cancel(false) does not interrupt a load that is already running, but it
					// marks the task as cancelled, so AsyncTask skips onPostExecute for it.
					loadTask.cancel(false);
				}
				loadTask = new MediaLoaderTask(s.toString(), 0, PlaylistAddingActivity.this).execute((Void) null);
			}
		});
		
		loadingProgress = (ProgressBar) findViewById(R.id.progress_songlistloading);
		trackList.setAdapter(trackAdapter);
		trackList.setFastScrollEnabled(true);
		trackList.setOnItemClickListener(this);
		trackList.setOnItemLongClickListener(this);
		
		// The banner is attached only in portrait; any throwable is reported and swallowed so the
		// screen still opens without it.
		if(BPUtils.isPortrait(getResources())) {
			try {
				BaseSettingOption.attachBannerToLayout(this, (RelativeLayout) trackList.getParent(), trackList);
			} catch(Throwable t) {
				BPUtils.reportError(t);
			}
		}
		
		// The first load uses an empty query, the same one that clearing the search box sends.
		loadTask = new MediaLoaderTask("", 0, this).execute((Void) null);
		// RESULT_OK is set up front, so the caller receives it however the activity ends, whether
		// through the close button or back.
		setResult(Activity.RESULT_OK);
	}

	@Override
	public final void onDestroy() {
		if(loadTask != null) {
			loadTask.cancel(false);
		}
		// Clearing the playlist here means a click that arrives late hits the null check in
		// onItemClick.
		playlist = null;
		Crouton.cancelAllCroutons();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Track clickedItem = trackAdapter.getItem(position);
		if(clickedItem == null ||  playlist == null) {
			Crouton.cancelAllCroutons();
			Crouton.showText(this, "Error adding Track", Style.ALERT);
			return;
		}
		
		// Items with id -1 are ignored without any message.
		if(clickedItem.id == -1L) {
			return;
		}
		
		// A row already in selectedItems is removed from the playlist; otherwise it is appended.
		// selectedItems changes only after the database call succeeds, so the row marks stay in
		// step with the stored playlist.
		if(trackAdapter.selectedItems.contains(clickedItem)) {
			if(LibraryQueries.removeSongFromPlaylist(this, playlist, clickedItem)) {
				// remove is repeated until it returns false, so no duplicate entry of the track
				// stays selected.
				while(trackAdapter.selectedItems.remove(clickedItem)) {}
				trackAdapter.notifyDataSetChanged();
				Crouton.cancelAllCroutons();
				Crouton.showText(this, getString(R.string.X_Removed, clickedItem.title), Style.QUICKREMOVE);
			} else {
				Crouton.cancelAllCroutons();
				Crouton.showText(this, "Failed to remove track from playlist.", Style.ALERT);
			}
			
		} else {
			if(LibraryQueries.addTrackToPlaylistEnd(this, playlist, clickedItem)) {
				trackAdapter.selectedItems.add(clickedItem);
				trackAdapter.notifyDataSetChanged();
				Crouton.cancelAllCroutons();
				Crouton.showText(this, getString(R.string.X_Added, clickedItem.title), Style.QUICKQUEUE);
			} else {
				Crouton.cancelAllCroutons();
				Crouton.showText(this, "Failed to add track to playlist.", Style.ALERT);
			}
		}
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A long press on the first row is not consumed and returns false. Any other row opens the
		// track dialog.
		if(position == 0) {
			return false;
		}
		MediaDialogs.showTrackDialog(trackAdapter.getItem(position), this, null);
		return true;
	}
	
	@Override
	public void onPause() {
		// This call pairs with the registration in onResume, so playback listener callbacks reach
		// this activity only while it is in the foreground.
		PlaybackController.instance.unregisterListener(this);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		this.refreshPending = true;
		PlaybackController.instance.registerListener(this);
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
