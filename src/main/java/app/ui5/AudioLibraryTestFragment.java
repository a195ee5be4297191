/*
 * Screen for switching between the system media store and the app's own audio library database,
 * and for managing that library. On creation it reads the saved choice, checks the matching radio
 * button, greys out the drop, scan and clean buttons when the custom library is off, wires
 * listeners to those views, and fills a text view with row counts from the library tables. The two
 * static methods empty the playback, library and artwork caches so lists and artwork are rebuilt
 * from the chosen source; resetLibrary also wipes the database first. A bound scanner service
 * connection is released on destroy.
 */
package app.ui5;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.collection.LruCache;

import app.adapter.ClickHandler;
import app.data.AlbumArtworkCache;
import app.data.LibraryDatabase;
import app.library.AlbumArtHelper;
import app.library.LibraryHelper;
import app.library.PlaybackController;
import app.ui4.BoundServiceConnection;
import app.ui4.NowPlayingBaseActivity;

import com.ixvivio.bpcommon.ScannerService;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

public class AudioLibraryTestFragment extends BaseFragment {
	public ScannerService scanner;
	/**
	 * onDestroy reads this flag to decide whether the service connection must be unbound, then
	 * drops the scanner reference.
	 */
	public boolean bound = false;
	public final BoundServiceConnection serviceConnection = new BoundServiceConnection(this, 2);
	public LibraryDatabase libraryHelper;
	
	public Button dropButton;
	public Button scanButton;
	public Button cleanButton;
	
	public RadioButton mediaStoreRadio;
	public RadioButton customLibraryRadio;
	
	/**
	 * Wipes the custom library tables, then clears the playback, library and artwork caches in
	 * turn so nothing still refers to rows that no longer exist. Any throwable along the way is
	 * reported and a generic error shown, and the steps after the failing one are skipped.
	 */
	public static void resetLibrary(Activity context) {
		try {
			LibraryDatabase.getInstance(context).clearLibrary(context);
			PlaybackController.instance.resetCache();
			LibraryHelper.clearCache();
			// Either artwork LRU cache may be unset, so each is evicted only when present.
			LruCache cache = AlbumArtHelper.thumbnailCache;
			if (cache != null) {
				cache.evictAll();
			}
			cache = AlbumArtHelper.albumArtCache;
			if (cache != null) {
				cache.evictAll();
			}
			AlbumArtHelper.coverFlags.clear();
			AlbumArtHelper.clearCaches();
			AlbumArtworkCache artworkCache = AlbumArtworkCache.getInstance(context);
			if (artworkCache != null) {
				artworkCache.deleteAllArtwork();
			}
		} catch (Throwable e) {
			BPUtils.reportError(e);
			BPUtils.showUnknownError(context);
		}

	}
	
	/**
	 * Disabled buttons are also dimmed to 40% alpha so the greyed-out state is visible, not just
	 * unresponsive.
	 */
	public final void setButtonsEnabled(boolean enabled) {
		if (dropButton != null) {
			dropButton.setEnabled(enabled);
		}
		scanButton.setEnabled(enabled);
		cleanButton.setEnabled(enabled);
		
		scanButton.setAlpha(enabled ? 1 : 0.4f);
		dropButton.setAlpha(enabled ? 1 : 0.4f);
		cleanButton.setAlpha(enabled ? 1 : 0.4f);
	}
	
	/**
	 * Each line is the row count of one library table, e.g. Tracks from audio and Albums from
	 * albums_info. Returns without changing anything when the database helper or the target view
	 * is missing.
	 */
	public final void showLibraryCounts(TextView info) {
		if (libraryHelper == null || info == null)
			return;
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("BlackPlayer Audio Library\n\n");
		sb.append("Tracks:\t\t").append(libraryHelper.countRows("audio"));
		sb.append("\nArtists:\t\t").append(libraryHelper.countRows("artists_info"));
		sb.append("\nAlbum Artists:\t\t").append(libraryHelper.countRows("albumartists_info"));
		sb.append("\nAlbums:\t\t").append(libraryHelper.countRows("albums_info"));
		sb.append("\nGenres:\t\t").append(libraryHelper.countRows("audio_genres"));
		sb.append("\nComposers:\t\t").append(libraryHelper.countRows("composers"));
		sb.append("\nFolders:\t\t").append(libraryHelper.countRows("folders"));
		sb.append("\nPlaylists:\t\t").append(libraryHelper.countRows("audio_playlists"));
		info.setText(sb.toString());
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The database helper must be set before showLibraryCounts runs at the end, or no counts
		// are shown.
		libraryHelper = LibraryDatabase.getInstance(getActivity());
		
		TextView info = (TextView) this.getView().findViewById(R.id.tv_libtest_count);
		dropButton = (Button) this.getView().findViewById(R.id.btn_libtest_drop);
		scanButton = (Button) this.getView().findViewById(R.id.btn_libtest_scan);
		cleanButton = (Button) this.getView().findViewById(R.id.btn_libtest_clean);
		
		mediaStoreRadio = (RadioButton) this.getView().findViewById(R.id.rdBtn_mediastore);
		customLibraryRadio = (RadioButton) this.getView().findViewById(R.id.rdBtn_customlibrary);
		
		// With the custom library off, the buttons that act on it start disabled.
		boolean useCustomLibrary = LibraryDatabase.isCustomLibraryEnabled(getActivity());
		
		if (!useCustomLibrary)
			setButtonsEnabled(false);
		
		mediaStoreRadio.setChecked(!useCustomLibrary);
		customLibraryRadio.setChecked(useCustomLibrary);
		
		// The index passed to each shared listener class picks its behaviour: 0 for the
		// custom-library radio and 1 for the media store radio, and likewise 0 for clean and 1 for
		// scan.
		customLibraryRadio.setOnCheckedChangeListener(new ToggleCheckedListener(this, 0));
		mediaStoreRadio.setOnCheckedChangeListener(new ToggleCheckedListener(this, 1));
		
		cleanButton.setOnClickListener(new ScanClickListener(this, 0));
		
		scanButton.setOnClickListener(new ScanClickListener(this, 1));
				
		// The drop handler is handed the count view as well as this fragment.
		dropButton.setOnClickListener(new ClickHandler(this, info, 4));

		showLibraryCounts(info);
	}
	
	/**
	 * Saves the chosen source and clears the same caches as resetLibrary, without touching the
	 * database, then signals that the library changed. commit() writes the preference
	 * synchronously, so code run after this call reads the new value. A null context skips only
	 * the preference write.
	 */
	public static void setUseCustomLibrary(Context context, boolean useCustomLibrary) {
		String[] columns = LibraryDatabase.trackColumns;
		if (context != null) {
			PreferenceManager.getDefaultSharedPreferences(context)
			.edit().putBoolean("use_custom_audio_lib", useCustomLibrary).commit();
		}
		PlaybackController.instance.resetCache();
		LibraryHelper.clearCache();
		LruCache cache = AlbumArtHelper.thumbnailCache;
		if (cache != null) {
			cache.evictAll();
		}
		cache = AlbumArtHelper.albumArtCache;
		if (cache != null) {
			cache.evictAll();
		}
		AlbumArtHelper.coverFlags.clear();
		AlbumArtHelper.clearCaches();
		AlbumArtworkCache artworkCache = AlbumArtworkCache.getInstance(context);
		if (artworkCache != null) {
			artworkCache.deleteAllArtwork();
		}
		LibraryDatabase.notifyLibraryChanged(context);
		// Cached folder listings came from the previous source too.
		FolderFragment.cachedItems = null;
		// Only a now-playing activity has a track list to refresh here; other contexts get just
		// the change notification above.
		if (context instanceof NowPlayingBaseActivity) {
			((NowPlayingBaseActivity) context).refreshTrackList();
		}

	}

	@Override
	public void onDestroy() {
		// Unbinds only when a binding was recorded, and clears the flag so the connection is not
		// unbound twice.
		if (bound) {
			getActivity().unbindService(serviceConnection);
			bound = false;
		}
		scanner = null;
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so no container layout parameters are applied to the root view.
		View root = inflater.inflate(R.layout.fragment_audiolibrary_test, null);

		return root;
	}
}
