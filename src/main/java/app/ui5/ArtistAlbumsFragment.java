/*
 * Lists an artist's tracks, filled by a background LoadTask and optionally topped by a header that
 * shows total duration and track count. The adapter field outlives view recreation: the first
 * creation builds it and starts a load, and later creations only rebind it. Click positions are
 * shifted past any header so they match adapter indexes, where index 0 plays everything and other
 * rows go to LibraryHelper. While resumed, the fragment listens to PlaybackController and redraws
 * rows when band 1 changes.
 */
package app.ui5;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import app.adapter.TrackListAdapter;
import app.callbacks.BandListener;
import app.data.LibraryDatabase;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.MediaDialogs;
import app.library.PlaybackController;
import app.library.TypefaceLoader;
import app.sort.SortOption;
import app.media.Artist;
import app.media.Track;
import app.scanner.LoadTask;
import app.ui2.OnOverflowClickListener;
import app.ui4.MainActivityBase;
import app.ui4.MenuActionListener;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

public class ArtistAlbumsFragment extends BaseFragment implements
		AdapterView.OnItemLongClickListener, OnOverflowClickListener, AdapterView.OnItemClickListener, BandListener {

	public TrackListAdapter adapter;
	public Artist artist;
	public ProgressBar progressBar;
	public ListView listView;
	public AsyncTask loadTask;
	public boolean pendingLoad;
	
	public View headerView;
	public int trackCount;
	/**
	 * Totals drawn by updateHeader; this class only reads them.
	 */
	public int totalDuration;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
		return inflater.inflate(R.layout.fragment_albums, container, false);
	}


	@Override
	public void onActivityCreated(Bundle b) {
		listView = (ListView) getView().findViewById(R.id.list_albums);
		// Without an Artist argument there is nothing to list, so the host activity is closed and
		// setup stops before any view wiring.
		artist = (Artist) getArguments().getSerializable("Artist");
		if (artist == null) {
			getActivity().finish();
			return;
		}
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The header is added only when this preference is on (default true); otherwise headerView
		// stays null, updateHeader does nothing and getHeaderViewsCount returns 0.
		if (prefs.getBoolean("artist_tracks_show_duration", true)) {
			  headerView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_header_artistsongs, null);
			  listView.addHeaderView(headerView);
		}
		
		progressBar = (ProgressBar) getView().findViewById(R.id.progress_albumloading);
		// A non-null adapter means data is already loaded, so no new load starts: the spinner is
		// hidden, the adapter's listener is set to this fragment and the header is redrawn from
		// the stored totals.
		if (adapter == null) {
			adapter = new TrackListAdapter(getActivity(), null, this);
			loadAlbums();
		} else {
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
			adapter.setListener(this);
			updateHeader();
		}

		pendingLoad = false;
		// The header is added before setAdapter, which older ListView versions require for
		// addHeaderView.
		listView.setAdapter(adapter);
		listView.setFastScrollEnabled(true);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		super.onActivityCreated(b);
	}

	public final void updateHeader() {
		if (headerView != null) {
			Typeface typefaceRegular = TypefaceLoader.getRegularTypeface(getActivity());
			TextView albumCount = (TextView) headerView.findViewById(R.id.tv_artisttrack_num);
			albumCount.setTypeface(typefaceRegular);
			// Produces text of the form "<formatted duration>   -   12 tracks", faded to 32%
			// opacity.
			albumCount.setText(BPUtils.formatDuration(totalDuration) + "   -   " + trackCount + " " + getString(R.string.tracks_lowercase));
			albumCount.setAlpha(0.32f);
		}
	}

	/**
	 * Any earlier load is cancelled without interrupting its thread; with cancel(false) AsyncTask
	 * skips onPostExecute for it, so only the newest load delivers results.
	 */
	public final void loadAlbums() {
		if(loadTask != null) {
			loadTask.cancel(false);
		}		
		
		loadTask = new LoadTask(11, this, false)
				.executeOnExecutor(BPUtils.backgroundExecutor, (Void) null);
	}


	@Override
	public void refresh() {
		loadAlbums();
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(loadTask != null) {
			loadTask.cancel(false);
		}
	}
	
	@Override
	public void onResume() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
		// Registered here and removed in onPause, so band events reach the fragment only while it
		// is resumed.
		PlaybackController.instance.addListener(this);
		super.onResume();
	}
	
	@Override
	public void onPause() {
		PlaybackController.instance.removeListener(this);
		super.onPause();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,
			long id) {
		// Converts the list position to an adapter index; with a header, tapping the header gives
		// -1.
		int index = pos - listView.getHeaderViewsCount();
		// Neither the header (-1) nor the play-all row (0) is a track, so those long clicks are
		// left unconsumed.
		if (index != -1 && index != 0) {
			Track t = adapter.getItem(index);
			MediaDialogs.showTrackDialog(t, getActivity(), null);
			return true;
		} 
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		pos = pos - listView.getHeaderViewsCount();
		if (pos == -1) return;
		// If playback started and the host is not the main activity, the standalone artist screen
		// is closed.
		if (pos == 0) {		
			// Play all
			boolean started = LibraryHelper.playAllTracks(getActivity(), adapter, true);
			if (started && !(getActivity() instanceof MainActivityBase))
				getActivity().finish();
		} else {
			LibraryHelper.handleClick(getActivity(), adapter, pos, 1);
		}
	}
	
	
	@Override
	public void onOverflowClick(View view) {
		if(getActivity() == null)
			return;

		SortOption[] menu;
		// A library setting decides whether track or album sort options are offered; each becomes
		// a popup entry handled by MenuActionListener with action 5.
		if (LibraryDatabase.useTrackSortOptions(getActivity())) {
			menu = LibraryQueries.getTrackSortOptions();
		} else {
			menu = LibraryQueries.getAlbumSortOptions();
		}
		PopupMenu popUpMenu = new PopupMenu(getActivity(), view);
		Menu menuList = popUpMenu.getMenu();
		for (SortOption mi : menu) {
			menuList.add(mi.title).setOnMenuItemClickListener(
					new MenuActionListener(this, mi, 5));
		}
		popUpMenu.show();
	}

	
	@Override
	public void onBandChanged(int band) {
		// Only band 1 triggers a row redraw; other bands are ignored.
		if (band == 1)
			adapter.notifyDataSetChanged();
	}
}
