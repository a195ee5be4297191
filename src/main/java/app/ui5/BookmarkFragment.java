/*
 * Shows either the tracks of a saved bookmark or a search box for choosing one. The bookmark lives
 * in default shared preferences as type, title and id, with -1 meaning none, and onActivityCreated
 * picks the mode from those values. In bookmark mode the tracks come from
 * LibraryHelper.cachedGenreList when it holds a non-empty list; otherwise a background LoadTask is
 * started and the progress bar shown. In search mode a SearchAdapter reruns the search on every
 * text change. Band changes are only listened for between onResume and onPause.
 */
package app.ui5;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.adapter.ListSettings;
import app.adapter.SearchAdapter;
import app.adapter.TrackListAdapter;
import app.callbacks.BandListener;
import app.library.LibraryHelper;
import app.library.MediaDialogs;
import app.library.PlaybackController;
import app.library.TypefaceLoader;
import app.scanner.LoadTask;

import app.tree.ItemClickHandler;
import app.tree.ItemClickListener;

import com.musicplayer.blackplayerfree.R;

import java.util.ArrayList;
import java.util.List;

import app.ui4.MainActivityBase;

import app.media.MediaItem2;
import app.media.Track;

public class BookmarkFragment extends Fragment implements AdapterView.OnItemLongClickListener,
AdapterView.OnItemClickListener, BandListener {

	public TrackListAdapter adapter;
	public SearchAdapter searchAdapter;
	public ProgressBar loadingBar;
	
	/**
	 * Search results include genres, artists, tracks and folders, but not albums or playlists.
	 */
	public static final ListSettings listSettings = new ListSettings();
	static {
		listSettings.showGenres = true;
		listSettings.showArtists = true;
		listSettings.showAlbums = false;
		listSettings.showTracks = true;
		listSettings.showPlaylists = false;
		listSettings.showFolders = true;
	}
	
	public TextView footerView;
	public AsyncTask loadTask;
	
	/**
	 * Passing null removes the bookmark by writing -1 sentinels and dropping the cached bookmark
	 * track list, so the next load does not show stale tracks. commit() writes synchronously, so
	 * reloadCurrentPage then reads the new values.
	 */
	public static void saveBookmark(BookmarkFragment fragment, MediaItem2 bookmark) {
		if (bookmark != null) {
			PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).edit()
			.putInt("bookmark_type", bookmark.getType())
			.putString("bookmark_title", bookmark.title)
			.putLong("bookmark_id", bookmark.id)
			.commit();
		} else {
			PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).edit()
			.putInt("bookmark_type", -1)
			.putString("bookmark_title", null)
			.putLong("bookmark_id", -1)
			.commit();
			if (LibraryHelper.cachedGenreList != null)
				LibraryHelper.cachedGenreList.clear();
		}
		
		if (fragment.getActivity() instanceof MainActivityBase)
			((MainActivityBase)fragment.getActivity()).reloadCurrentPage();
	}
	
	@Override
	public void onBandChanged(int band) {
		// Only band 1 changes need the track rows redrawn.
		if (band == 1 && adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		ListView listView = (ListView) this.getView().findViewById(R.id.list_songs);
		loadingBar = (ProgressBar) this.getView().findViewById(R.id.progress_songlistloading);
		
		EditText et = (EditText) this.getView().findViewById(R.id.tv_bookmark_search);
		
		et.setTypeface(TypefaceLoader.getRegularTypeface(getActivity()));
		
		// Bookmark mode needs both id and type set; if either one is still -1, the fragment falls
		// through to search mode.
		if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getLong("bookmark_id", -1) != -1 &&
				PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("bookmark_type", -1) != -1) {
			et.setVisibility(View.GONE);
			
			adapter = new TrackListAdapter(getActivity(), new ArrayList<Track>(0), null);
			// The footer is built once per fragment instance and reused when the view is created
			// again.
			if (footerView == null) {
				footerView = new TextView(getActivity());
				footerView.setTypeface(TypefaceLoader.getRegularTypeface(getActivity()));
				footerView.setGravity(Gravity.CENTER);
				footerView.setText("Remove bookmark");
				footerView.setBackgroundResource(R.drawable.selector_controllerbuttons);
				footerView.setTextSize(18f);
				footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			}
			listView.setOnItemClickListener(this);
			listView.setOnItemLongClickListener(this);
			
			listView.addFooterView(footerView);
			
			listView.setAdapter(adapter);
			
			// Loads in the background when the cache holder is missing, holds no list, or holds an
			// empty list; otherwise the cached tracks are shown at once.
			if (LibraryHelper.cachedGenreList == null || 
					LibraryHelper.cachedGenreList.get() == null ||
					((List) LibraryHelper.cachedGenreList.get()).isEmpty()) {
				
				if (loadingBar != null)
					loadingBar.setVisibility(View.VISIBLE);
				
				loadTask = new LoadTask(12, this, false).execute(new Void[]{null});
			} else {
				adapter.setSongs((List) LibraryHelper.cachedGenreList.get());
				
				if (loadingBar != null)
					loadingBar.setVisibility(View.GONE);
				
				footerView.setOnClickListener(new ItemClickListener(this, 20));
			}
		} else {
			// Leaving bookmark mode drops any cached bookmark tracks and removes any footer left
			// from an earlier bookmark view.
			if (LibraryHelper.cachedGenreList != null)
				LibraryHelper.cachedGenreList.clear();
			
			et.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);
			if (footerView != null)
				listView.removeFooterView(footerView);

			searchAdapter = new SearchAdapter(getActivity(), null, listView, listSettings);
			
			et.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				} @Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				} @Override
				public void afterTextChanged(Editable s) {
					// Each edit searches again; the adapter drops the search still running.
					searchAdapter.search(s.toString());
				}
			});
			
			// An initial search with the current text fills the list before any typing.
			searchAdapter.search(et.getText().toString());
			
			listView.setAdapter(searchAdapter);
			
			listView.setOnItemClickListener(new ItemClickHandler(this, 6));
			// Long presses in search mode are left unconsumed.
			listView.setOnItemLongClickListener(new IgnoreLongClickListener());
		}
		
		
		
		listView.setSmoothScrollbarEnabled(true);
		listView.setFastScrollEnabled(true);
		listView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_start));
		
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_bookmark, container, false);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// cancel(false) does not interrupt a running load, but onCancelled then runs in place of
		// onPostExecute, so its result is not delivered.
		if (loadTask != null)
			loadTask.cancel(false);
		
		if (adapter != null)
			adapter.release();
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is handled as a play-all request on the adapter's tracks; any other position
		// goes to LibraryHelper.handleClick.
		if (position == 0) {
			LibraryHelper.playAllTracks(getActivity(), adapter, true);
		} else {
			LibraryHelper.handleClick(getActivity(), adapter, position, 1);
		}
	}
	
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (adapter == null)
			return false;
		
		// A missing adapter or position 0 opens no dialog and leaves the long press unconsumed.
		if (position == 0)
			return false;
		
		Track t = adapter.getItem(position);
		
		MediaDialogs.showTrackDialog(t, getActivity(), null);
		
		return true;
	}
	
	@Override
	public void onPause() {
		// Registered only while resumed, so band updates do not reach a paused fragment.
		PlaybackController.instance.removeBandListener(this);
		super.onPause();
	}
	@Override
	public void onResume() {
		PlaybackController.instance.addBandListener(this);
		super.onResume();
	}
}
