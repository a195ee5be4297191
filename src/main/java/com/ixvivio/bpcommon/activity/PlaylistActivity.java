/*
 * Shows the tracks of one list in a screen with a collapsing header. The int "type" extra selects
 * either a user playlist (0, which also needs a serialized "Playlist" extra) or one of several
 * generated lists. onCreate sizes the header, picks the adapter class for the type and starts
 * PlaylistLoadTask to fill it; reloadTracks runs that task again after edits. For a user playlist,
 * drops, removals, undo and sorting change the database first and then mirror the change in
 * songAdapter.songs. Drops, additions and removals set listChanged so onDestroy can write the
 * playlist back when sync is on. Scrolling drives the header collapse animation and, on a dark
 * theme, the system bars.
 */
package com.ixvivio.bpcommon.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;

import app.adapter.FolderAdapter;
import app.adapter.GridSelectionAdapter;
import app.adapter.MostPlayedAdapter;
import app.adapter.SongSelectionAdapter;
import app.adapter.TrackListAdapter;

import app.ui2.DefaultArtCache;

import com.ixvivio.bpcommon.util.BPUtils;
import com.mobeta.android.dslv.DragSortListView;
import com.musicplayer.blackplayerfree.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import app.data.LibraryDatabase;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import app.util.DialogUtils;

import dragsort.SwipeSortController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import app.library.ActivityLauncher;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.MediaDialogs;
import app.library.PlaybackController;
import app.library.Prefs;
import app.library.RemoveListener;
import app.library.TypefaceLoader;

import app.media.Playlist;
import app.media.Track;

import app.widget.Snackbar2;

import app.ui4.BaseSlidingActivity;
import app.ui4.MultiChoiceCallback;
import app.ui4.PlaylistMenuListener3;
import app.ui4.PlaylistLoadTask;
import app.ui4.PlaylistMenuListener;
import app.ui4.PlaylistMenuListener2;

/**
 * Handles its own list click, long-click, drop, remove and scroll callbacks. It also acts as the
 * RemoveListener that the track dialog calls to delete an entry. darkTheme, slidingPanel and the
 * default colors used below are inherited from BaseSlidingActivity.
 */
public class PlaylistActivity extends BaseSlidingActivity implements
        AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener,
        DragSortListView.DropListener, DragSortListView.RemoveListener, View.OnClickListener, RemoveListener,
        AbsListView.OnScrollListener {

    public DragSortListView listView;
    public TrackListAdapter songAdapter;
    /**
     * Chooses both the data source and the adapter class. By the titles onCreate assigns: 0 user
     * playlist, 1 and 2 most played, 3 favorites, 4 never played, 5 recently added, 6 recently
     * played, 7 instant mix, 8 top rated. onCreate closes the screen for any other value.
     */
    public int listType = 0;
    public ProgressBar loadingBar;
    public static final int DEFAULT_TYPE = 0;

    public ActionMode actionMode;
    public Snackbar2 snackbar;
    public View foregroundView;
	public TextView albumTitleView;
    public TextView durationView, sizeView;
    public ImageView headerImage;
	public ImageView closeButton;
    public ImageView addButton;
    public ImageView moreButton;
    /**
     * Created only for type 0, where it provides drag sorting and swipe removal; it stays null for
     * every other type.
     */
    public SwipeSortController dragSortController;
	/**
	 * actionBarSize is the theme's action bar height in pixels and stays 0 if the theme has no
	 * such attribute. scrollRange is how many pixels the first row travels before the header is
	 * fully collapsed.
	 */
	public int actionBarSize, scrollRange;

    /**
     * Handed to startActionMode by startMultiSelect while rows are being multi-selected.
     */
    public final MultiChoiceCallback actionModeCallback = new MultiChoiceCallback(this, 2);
    
    /**
     * Sets only the "type" extra. A type 0 playlist also needs a "Playlist" extra, so without it
     * onCreate shows "not found" and finishes.
     */
    public static void launch(int type, FragmentActivity act) {
        Intent i = new Intent(act, PlaylistActivity.class);
        i.putExtra("type", type);
        act.startActivity(i);
    }

    /**
     * Set by drop, the add button and a successful remove. It is read only in onDestroy, to decide
     * whether the synced playlist file or document must be rewritten.
     */
    public boolean listChanged = false;
    /**
     * First visible position and that row's top offset. setSelectionFromTop uses them to restore
     * the scroll after an adapter swap.
     */
    public int savedFirstPosition,savedTop;
    /**
     * A single undo slot holding the last removed track, its play order and its list position;
     * each new removal overwrites it.
     */
    public Track removedSong;
    public int removedIndex, removedPosition;

    @Override
    public final void updateSystemUi() {
        boolean alphaset = false;
        // The custom handling applies only on API 23+ with the panel collapsed, a dark theme and a
        // list present. In every other case the base class decides.
        if (BPUtils.sdkAtLeast23 && slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED && darkTheme && listView != null) {
            float f = 1;
            // Once the first row has scrolled out of view, f stays 1 (header fully collapsed). A
            // missing child view counts as fully expanded (0).
            if (listView.getFirstVisiblePosition() == 0) {
                View v = listView.getChildAt(0);
                if (v != null) {
                    int top = v.getTop();
                    // For example, with scrollRange 300 and the first row's top at 60, f = 240/300
                    // = 0.8. A top of 0 or less leaves f at 1.
                    if (top > 0)  f = (scrollRange - top) / (float) scrollRange;
                } else f = 0;
            }
            // Past half collapsed the header is a solid bar, so the system bars switch style; at
            // exactly 0.5 they still show the expanded style.
            if (f > 0.5f) {
                hideSystemUi();
                alphaset = true;
            } else {
                showSystemUi();
                alphaset = true;
            }
        }
        if (!alphaset) super.updateSystemUi();
    }
    
    @Override
    public final boolean hasTransparentStatusBar() {
    	return true;
    }

	@Override
	public final boolean canUpdateNowPlaying() {
		return true;
	}
	
	@Override
	public final boolean hasAlbumLayout() {
		return true;
	}
	
	@Override
	public final int getLayoutResId() {
		return R.layout.activity_playlist_np2;
	}
	
	/**
	 * Invoked by DragSortListView when a dragged row is dropped. Row 0 is the play-all row and can
	 * be neither moved nor a target. Playlist play orders are list positions minus one, so a drag
	 * from row 3 to row 1 moves play order 2 to 0.
	 */
	@Override
    public final void drop(int original, int insert) {
        if (original == 0 || insert == 0) return;
        listChanged = true;
        Track mediaa1 = songAdapter.getItem(original), media2 = songAdapter
                .getItem(insert);
        // The in-memory list is touched only if the database move succeeded, so the two cannot
        // drift apart on failure.
        if (LibraryQueries.moveTrack(this, mediaa1, media2, playlist.id,
                original - 1, insert - 1)) {
            try {
                List<Track> items = songAdapter.songs;
                // songs is indexed like the list rows, so the moved track is removed by object and
                // reinserted at the drop position. Any exception is swallowed and leaves the list
                // as it was.
                if (items != null && items.remove(mediaa1)) {
                    songAdapter.songs.add(insert, mediaa1);
                    songAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Band 1 only redraws the rows. For the favorites list (type 3), band 9 reloads the whole
     * list. The base class always sees the change.
     */
    @Override
    public final void onBandChanged(int newBand) {
        if (newBand == 1) {
            songAdapter.notifyDataSetChanged();
        } else if (listType == 3 && newBand == 9) {
            reloadTracks();
        }
        super.onBandChanged(newBand);
    }

    public Playlist playlist;

    /**
     * Walks the adapter's selection array and keeps keys whose value is true, skipping positions
     * that have no track. Returns null when the adapter has no selection array and an empty list
     * when nothing is checked.
     */
    public final List<Track> getCheckedSongs() {
        SparseBooleanArray checked = songAdapter.getSelectedPositions();
        if (checked == null || songAdapter == null)
            return null;

        ArrayList<Track> checkedSongs = new ArrayList<Track>();
        for (int i = 0; i < checked.size(); i++) {

            int key = checked.keyAt(i);
            boolean v = checked.get(key);
            if (v) {
                Track song = songAdapter.getItem(key);
                if (song != null)
                    checkedSongs.add(song);
            }
        }

        return checkedSongs;
    }

    public AsyncTask<?, ?, ?> reloadTask;
    /**
     * A pending load is cancelled without interrupting it, so its results are not delivered and
     * only the newest load fills the adapter. Unlike onCreate, this run uses AsyncTask's default
     * executor.
     */
    public final void reloadTracks() {
        if (reloadTask != null)
            reloadTask.cancel(false);
        reloadTask = new PlaylistLoadTask(this, this).execute((Void[]) null);
    }

    /**
     * Must run before setAdapter, because installing a new adapter resets the list's scroll.
     * Failures are ignored and leave the previous values.
     */
    public final void saveScrollPosition() {
        try {
            // Save scroll position
            savedFirstPosition = listView.getFirstVisiblePosition();
            View v = listView.getChildAt(0);
            savedTop = (v == null) ? 0 : v.getTop();
        } catch (Throwable e) {
        }
    }

	/**
	 * Redraws rows and the title from the current playlist. An id of -1 closes the screen with
	 * RESULT_OK, and the base refresh still runs after finish().
	 */
	@Override
    public final void refreshState() {

        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
        TextView view2 = (TextView) findViewById(R.id.tv_album_title);
        if (view2 != null && playlist != null) {
            view2.setText(playlist.title);
        }

        if (playlist != null && playlist.id == -1) {
            this.setResult(RESULT_OK);
            this.finish();
        } 
        
        super.refreshState();
    }

    /**
     * Leaves multi-select: it ends the action mode, clears the selection and installs a fresh
     * adapter of the same class over the same songs list, then restores the saved scroll.
     */
    public final void resetAdapter() {
        if (actionMode != null)
            actionMode.finish();

        if (songAdapter != null) {
            SparseBooleanArray checked = songAdapter.getSelectedPositions();
            if (checked != null)
                checked.clear();

            // This type-to-adapter mapping is repeated in startMultiSelect and onCreate; all three
            // copies must agree.
            if (listType == 0) {
                SongSelectionAdapter adapter = new SongSelectionAdapter(
                        this,
                        songAdapter.songs);
                adapter.unselectedColor = defaultPrimaryColor;
                songAdapter = adapter;
            } else if (listType == 1 || listType == 2) {
                MostPlayedAdapter adapter = new MostPlayedAdapter(
                        this,
                        songAdapter.songs);
                adapter.normalColor = defaultPrimaryColor;
                songAdapter = adapter;
            } else if (listType == 8) {
                GridSelectionAdapter adapter = new GridSelectionAdapter(
                        this,
                        songAdapter.songs);
                adapter.unselectedColor = defaultPrimaryColor;
                songAdapter = adapter;
            } else {
                FolderAdapter adapter = new FolderAdapter(
                        this,
                        songAdapter.songs);
                adapter.normalColor = defaultPrimaryColor;
                songAdapter = adapter;
            }

            listView.setAdapter(songAdapter);
        }

        // Runs even when there is no adapter, using whatever position was last saved.
        listView.setSelectionFromTop(savedFirstPosition, savedTop);
    }

    /**
     * Sorts by rewriting the playlist rather than reordering in place. It collects the real
     * tracks, removes all of them from the playlist, adds them back in comparator order and
     * reloads the list. Any failure, thrown or reported, shows "Failed to sort".
     */
    public static void sortTracks(PlaylistActivity activity, Comparator<Track> comp) {
        try {
            if (activity.songAdapter == null || activity.songAdapter.isEmpty())
                return;

            List<Track> tracks = new ArrayList<Track>(activity.songAdapter.songs.size());
            List<Long> ids = new ArrayList<Long>(activity.songAdapter.songs.size());
            // Null entries and entries with id -1 are skipped, so they are neither removed nor
            // re-added.
            for (Track s : (List<Track>) activity.songAdapter.songs) {
                if (s != null && s.id != -1) {
                    tracks.add(s);
                    ids.add(s.id);
                }
            }

            boolean success;
            // With the library database on, the whole playlist is cleared. Otherwise only the
            // collected ids are removed through LibraryQueries. In both paths, sorting and
            // re-adding happen only after the removal succeeds.
            if (LibraryDatabase.isEnabled(activity)) {
                success = LibraryDatabase.clearPlaylist(activity,
                        activity.playlist);
                if (success) {
                    for (Track song : tracks) {
                        String title = song.title;
                    }
                    Collections.sort(tracks, comp);
                    LibraryQueries.addTracks(activity, tracks, activity.playlist, true);
                    activity.reloadTracks();
                }
            } else {
                success = LibraryQueries.removeTracks(activity,
                        ids.toArray(new Long[ids.size()]), activity.playlist);
                if (success) {
                    Collections.sort(tracks, comp);
                    LibraryQueries.addTracks(activity, tracks, activity.playlist, true);
                    activity.reloadTracks();
                }
            }

            if (!success) {
                Crouton.cancelAllCroutons();
                Crouton.showText(activity, "Failed to sort", Style.ALERT);
            }

            // Every collected track has its sortKey reset to null, whether or not the sort
            // succeeded.
            for (Track song : tracks) {
                song.sortKey = null;
            }
            
        } catch (Throwable e) {
            BPUtils.reportError(e);
            Crouton.cancelAllCroutons();
            Crouton.showText(activity, "Failed to sort", Style.ALERT);
        }
    }

    /**
     * Acts as a toggle: when an action mode is already active, the call leaves multi-select
     * instead. Nothing happens while the list is empty or not yet built.
     */
    public final void startMultiSelect() {
        if (actionMode != null) {
            resetAdapter();
            return;
        }

        if (listView == null || songAdapter == null
                || songAdapter.isEmpty())
            return;

        BPUtils.vibrate2(this);

        SparseBooleanArray checked = songAdapter.getSelectedPositions();
        if (checked != null)
            checked.clear();

        // A new adapter of the same class over the same songs list gives the selection a clean
        // start.
        saveScrollPosition();

        if (listType == 0) {
            SongSelectionAdapter adapter = new SongSelectionAdapter(
                    this, songAdapter.songs);
            adapter.unselectedColor = defaultPrimaryColor;
            songAdapter = adapter;
        } else if (listType == 1 || listType == 2) {
            MostPlayedAdapter adapter = new MostPlayedAdapter(
                    this, songAdapter.songs);
            adapter.normalColor = defaultPrimaryColor;
            songAdapter = adapter;
        } else if (listType == 8) {
            GridSelectionAdapter adapter = new GridSelectionAdapter(
                    this, songAdapter.songs);
            adapter.unselectedColor = defaultPrimaryColor;
            songAdapter = adapter;
        } else {
            FolderAdapter adapter = new FolderAdapter(
                    this, songAdapter.songs);
            adapter.normalColor = defaultPrimaryColor;
            songAdapter = adapter;
        }


        // Multiple choice mode must be set and old choices cleared before the adapter is
        // installed, so that setItemChecked in onItemClick tracks the new selection.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        listView.clearChoices();
        listView.setAdapter(songAdapter);

        actionMode = startActionMode(actionModeCallback);
        listView.setSelectionFromTop(savedFirstPosition, savedTop);
    }
    
	/**
	 * Request 290 reloads the tracks after a returning screen. Request 13 delivers a picked image
	 * for the playlist header. The base class always receives the result as well.
	 */
	@Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 290) {
            if (songAdapter != null) {
                reloadTracks();
            }
        } else if (requestCode == 13) {
            if (data == null || data.getData() == null) {
                return;
            }
            Objects.toString(data.getData());
            try {
                // The previous image is cleared before the new one is read. If reading fails, the
                // playlist is left without a stored image.
                LibraryDatabase.clearPlaylistImage(this, playlist);

                Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                        getContentResolver(), data.getData());

                // If no directory is available, the labelled break skips saving, but the picked
                // bitmap is still shown in the header below.
                pathChecking:
                if (bitmap != null) {
                    File directory = BPUtils.getArtistsDirectory();
                    if (directory == null)
                        break pathChecking;
                    String path = directory.getAbsolutePath()
                            + File.separator + System.currentTimeMillis()
                            + ".jpeg";

                    // The file name is the current time in milliseconds with a .jpeg suffix inside
                    // the artists directory, written at full JPEG quality.
                    FileOutputStream out = new FileOutputStream(
                            path);
                    boolean success = bitmap.compress(
                            Bitmap.CompressFormat.JPEG, 100, out);

                    // The path is stored under "image_full" only when compression succeeded, so a
                    // failed write never becomes the playlist's image.
                    if (success) {
                        LibraryDatabase.setPlaylistValue(
                                this, playlist, "image_full", path);
                    }
                    out.close();
                }

                headerImage.setImageBitmap(bitmap);

            } catch (IOException e) {
                BPUtils.showUnknownError(this);
            } catch (Throwable e) {
                BPUtils.showUnknownError(this);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Skips the base implementation and closes with its own exit slide; 0 means the returning
     * screen gets no enter animation.
     */
    @Override
    public void onBackPressed() {
    	finish();
    	overridePendingTransition(0, R.anim.text_slide_right2);
    }

	@SuppressLint("NewApi")
	@Override
    public void onClick(View v) {

        if (v == closeButton) {
            finish();
        	overridePendingTransition(0, R.anim.text_slide_right2);
        } else if (v == addButton) {
            // listChanged is set at once so that tracks added through the picker are included when
            // onDestroy writes the synced playlist.
            ActivityLauncher.addToPlaylist(this, playlist);
            listChanged = true;
        } else if (v == moreButton) {
            PopupMenu popup = new PopupMenu(this, v);
            Menu m = popup.getMenu();

            // User playlists get the full menu. Type 4 gets a show-all toggle plus multi-select,
            // and every other type gets only multi-select.
            if (listType == 0) {
                boolean useMS = LibraryDatabase.isEnabled(this);
                SubMenu submenu = m.addSubMenu(R.string.sort_tracks);
                MenuItem sort_title = submenu
                        .add(R.string.sort_Title_AZ);
                MenuItem sort_title_desc = submenu
                        .add(R.string.sort_Title_ZA);

                MenuItem sort_album_number = submenu.add(R.string.sort_album_track_number);
                MenuItem sort_album_artist = submenu.add(R.string.sort_album_artist);
                MenuItem sort_artist_asc = submenu.add(R.string.sort_artist_asc);

                // Sorting by date added or play count needs the library database, so those items
                // exist only when it is enabled; absent items are passed on as null.
                MenuItem sort_date_added = useMS ? submenu.add(R.string.sort_date_added_desc) : null;
                MenuItem sort_most_played = useMS ? submenu
                        .add(R.string.sort_most_played_all_time) : null;
                // On API 29+ without the library database, the menu is cleared, which drops the
                // whole sort submenu added above.
                if (BPUtils.sdkAtLeast29 && !useMS) m.clear();
                
                // Sync is offered only for a database-backed playlist that has a file path.
                MenuItem sync_item = useMS && playlist.path != null ? m
                        .add(R.string.synchronize_playlist) : null;
                if (sync_item != null) {
                    sync_item.setCheckable(true);
                    boolean isSynced = false;

                    long playlistId = playlist.id;
                    Cursor playlistCursor = null;
                    try {
                        SQLiteOpenHelper dbh = LibraryDatabase
                                .getHelper(this);
                        if (dbh != null) {
                            // Reads is_synchronized for this playlist id; the item is checked only
                            // when the stored value is 1. A missing row or a failed query leaves
                            // it unchecked, and the cursor is always closed.
                            playlistCursor = dbh
                                    .getReadableDatabase()
                                    .query("audio_playlists",
                                            new String[]{"is_synchronized"},
                                            "id = " + playlistId,
                                            null, null, null, null);
                            if (playlistCursor != null
                                    && playlistCursor.getCount() != 0) {
                                playlistCursor.moveToFirst();
                                isSynced = playlistCursor.getInt(0) == 1;
                            }
                        }
                    } catch (Throwable e) {
                        BPUtils.reportError(e);
                    } finally {
                        if (playlistCursor != null)
                            playlistCursor.close();
                    }


                    sync_item.setChecked(isSynced);

                }

                MenuItem swipe_remove_item = m.add(R.string.swipe_remove);
                swipe_remove_item.setCheckable(true);
                swipe_remove_item.setChecked(Prefs.isPlaylistSwipeRemove(this));

                MenuItem playback_item = listType == DEFAULT_TYPE ? m
                        .add(R.string.show_play_and_queue_buttons) : null;
                if (playback_item != null) {
                    playback_item.setCheckable(true);
                    playback_item.setChecked(Prefs
                            .showPlaylistButton(this));
                }
                MenuItem delete_duplicates_item = m
                        .add(R.string.remove_duplicates);
                MenuItem changeImageItem = useMS ? m
                        .add(R.string.playlist_change_image) : null;
                MenuItem play_count_item = useMS ? m
                        .add(R.string.artist_reset) : null;

                MenuItem multi_select_item = m
                        .add(R.string.multi_select);
                MenuItem add_playlist_item = m.add(R.string.Rename);
                MenuItem delete_item = m.add(R.string.Delete);

                // PlaylistMenuListener2 identifies the chosen item by these references, so any
                // item left null above simply never matches.
                popup.setOnMenuItemClickListener(new PlaylistMenuListener2(
                        this, sort_title, sort_title_desc, sort_album_number, sort_album_artist,
                        sort_artist_asc, sort_most_played, sort_date_added,
                        add_playlist_item, sync_item, 
                        swipe_remove_item, delete_item, 
                        delete_duplicates_item, multi_select_item,
                        play_count_item, changeImageItem, playback_item));

            } else if (listType == 4) {
                // Here multi holds the checkable show-all-audio-files item and show_all holds the
                // multi-select item.
                MenuItem multi = m.add(R.string.show_all_audio_files);
                MenuItem show_all = m.add(R.string.multi_select);
                multi.setCheckable(true);
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                // The stored preference "playlist_all_neverplayed" defaults to true on API 28 and
                // later, false before.
                boolean set = sp.getBoolean("playlist_all_neverplayed", BPUtils.sdkAtLeast28);
                multi.setChecked(set);
                popup.setOnMenuItemClickListener(new PlaylistMenuListener3(
                        this, show_all, multi, 
                        sp, set));
            } else {
                MenuItem multi = m.add(R.string.multi_select);
                popup.setOnMenuItemClickListener(new PlaylistMenuListener(
                        this, multi));
            }

            popup.show();
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run first so the views looked up below exist.
        super.onCreate(savedInstanceState);

        listView = ((DragSortListView)findViewById(R.id.list_songs));
        closeButton = ((ImageView)findViewById(R.id.btn_playlistactivity_close));
        addButton = ((ImageView)findViewById(R.id.btn_playlistactivity_add));
        moreButton = ((ImageView)findViewById(R.id.btn_playlistactivity_more));
        loadingBar = ((ProgressBar) findViewById(R.id.progress_songlistloading));
        durationView = (TextView) findViewById(R.id.tv_playlistactivity_duration);
        sizeView = (TextView) findViewById(R.id.tv_playlistactivity_size);
        foregroundView = findViewById(R.id.img_playlistforeground);
        foregroundView.setBackgroundColor(defaultSecondaryColor);
        final Intent intent = getIntent();
        // A missing extra means type 0, a user playlist.
        listType = intent.getIntExtra("type", 0);

        Typeface tfp = TypefaceLoader.getRegularTypeface(this);
        durationView.setTypeface(tfp);
        sizeView.setTypeface(tfp);

        headerImage = (ImageView) findViewById(R.id.img_playlistheader);
        Bitmap bm = BPUtils.getBitmapFromDrawable(DefaultArtCache.loadAlbumSmallArt(this));
        // The default album art, blurred with radius 14, serves as the header until the base class
        // or a picked image replaces it.
        bm = BPUtils.blurBitmapSafely(bm, this, 14);
        headerImage.setImageBitmap(bm);

        // Only user playlists can be reordered, swiped or added to. Other types hide the add
        // button and install no drag controller.
        if (listType == 0) {
            dragSortController = new SwipeSortController(listView, 1);
            dragSortController.removeEnabled = Prefs.isPlaylistSwipeRemove(this);
            // Drag sorting follows "playlist_drag_sort" when preferences are available and
            // defaults to on otherwise.
            dragSortController.sortEnabled = Prefs.ensurePrefs(this)? Prefs.prefs.getBoolean("playlist_drag_sort", true) : true;
            dragSortController.removeMode = 0;
            listView.setFloatViewManager(dragSortController);
            listView.setOnTouchListener(dragSortController);
            listView.setDropListener(this);
            listView.setRemoveListener(this);
            addButton.setOnClickListener(this);
        } else {
        	addButton.setVisibility(View.GONE);
        }
        
        closeButton.setOnClickListener(this);
        if (darkTheme) {
        	closeButton.setImageResource(R.drawable.ic_back_black);
        	moreButton.setImageResource(R.drawable.ic_more_black);
        	addButton.setImageResource(R.drawable.ic_add_black);
        }
        
        TypedValue tv = new TypedValue();
	    // In immersive mode the content starts at the very top. Otherwise each header element is
	    // pushed down, or grown, by the status bar height.
	    int padding = Prefs.isImmersiveMode(this) ? 0 : BPUtils.getStatusBarHeight(this);
		View shadow = findViewById(R.id.img_playlistshadow);
		if (padding > 0) {
			BPUtils.addHeight(padding, foregroundView);
			BPUtils.addHeight(padding, headerImage);
			BPUtils.addTopMargin(padding, shadow);
		}
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
			actionBarSize = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
	    
		albumTitleView = (TextView) findViewById(R.id.tv_album_title);
		BPUtils.addTopMargin(padding, findViewById(R.id.layout_actionbardwa));
		BPUtils.addTopMargin(padding, albumTitleView);
		BPUtils.addTopMargin(padding, listView);
		BPUtils.addTopMargin(padding, durationView);
		BPUtils.addTopMargin(padding, sizeView);

		// Type 0 needs the Playlist extra. Without it the screen closes, and the return skips the
		// rest of setup, so no load task starts.
		if (listType == 0) {
            Playlist playlist1 = (Playlist) intent.getSerializableExtra("Playlist");
            this.playlist = playlist1;
            if (playlist1 == null) {
                Toast.makeText(getApplicationContext(),
                        R.string.Playlist_not_found, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            
            albumTitleView.setText(playlist1.title);
            
        } else if (listType == 3) {
            albumTitleView.setText(R.string.Favorites_uppercase);
        } else if (listType == 5) {
        	albumTitleView.setText(R.string.Recently_added_uppercase);
        } else if (listType == 6) {
        	albumTitleView.setText(R.string.Recently_played_uppercase);
        } else if (listType == 4) {
        	albumTitleView.setText(R.string.never_played_uppercase);
        } else if (listType == 8) {
        	albumTitleView.setText(R.string.top_rated_uppercase);
        } else if (listType == 1) {
            albumTitleView.setText(R.string.Most_Played_uppercase);
        } else if (listType == 7) {
        	albumTitleView.setText("INSTANT MIX");
        } else if (listType == 2) {
        	albumTitleView.setText(R.string.Most_Played_uppercase);
        } else {
            // Unknown types close the screen before any adapter or load task is created.
            Toast.makeText(getApplicationContext(), R.string.Error_unknown, Toast.LENGTH_SHORT)
                    .show();
            finish();
            return;
        }
		albumTitleView.setTypeface(TypefaceLoader.getHeaderTypeface(this));
		applyTextColors(albumTitleView);

        if (loadingBar != null)
            loadingBar.setVisibility(View.GONE);

        // Starts with an empty list; PlaylistLoadTask fills it in the background.
        if (listType == 0) {
            SongSelectionAdapter adapter = new SongSelectionAdapter(this,
                    new ArrayList<Track>(0));
            adapter.unselectedColor = defaultPrimaryColor;
            songAdapter = adapter;
        } else if (listType == 1 || listType == 2) {
            MostPlayedAdapter adapter = new MostPlayedAdapter(this,
                    new ArrayList<Track>(0));
            adapter.normalColor = defaultPrimaryColor;
            songAdapter = adapter;
        } else if (listType == 8) {
            GridSelectionAdapter adapter = new GridSelectionAdapter(this,
                    new ArrayList<Track>(0));
            adapter.unselectedColor = defaultPrimaryColor;
            songAdapter = adapter;
        } else {
            FolderAdapter adapter = new FolderAdapter(this,
                    new ArrayList<Track>(0));
            adapter.normalColor = defaultPrimaryColor;
            songAdapter = adapter;
        }

        listView.setAdapter(songAdapter);
        listView.setSmoothScrollbarEnabled(true);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setDividerHeight(0);
        listView.setDrawSelectorOnTop(true);
        // Measured before setPadding below replaces the top padding, so it uses the layout's
        // padding minus the action bar height.
        scrollRange = listView.getPaddingTop() - actionBarSize;
		// Leaves 156dp of room above the first row, less the action bar. At density 3 with a 168px
		// bar, that is 468 - 168 = 300px.
		listView.setPadding(0, BPUtils.dpToPixelsInt(this, 156) - actionBarSize, 0, 0);
		listView.setOnScrollListener(this);
		
        reloadTask = new PlaylistLoadTask(
                this, this).executeOnExecutor(
                BPUtils.backgroundExecutor, null);
        moreButton.setOnClickListener(this);

        // Cancelled is the default result; refreshState switches it to RESULT_OK when the
        // playlist's id becomes -1.
        setResult(RESULT_CANCELED);
    }

    @Override
    public final void onDestroy() {
        // Cancelling stops the pending load from delivering into a destroyed activity.
        if (reloadTask != null)
            reloadTask.cancel(false);
        reloadTask = null;

        if (songAdapter != null) songAdapter.release();
        if (snackbar != null) {
        	snackbar.dismiss(3);
        	snackbar = null;
        }

        // The playlist is written back only for a user playlist with sync enabled, a change during
        // this visit, a file path and a loaded adapter. A document URI takes precedence over a
        // plain file.
        if (listType == DEFAULT_TYPE
                && playlist != null && LibraryQueries.isPlaylistSyncEnabled(this)) {
            if (listChanged && playlist.path != null
                    && songAdapter != null) {
                if (playlist.hasDocumentUri()) {
                    try {
                        LibraryQueries.savePlaylistToDocument(
                                this, songAdapter.songs,
                                playlist.getDocumentUri(), playlist, false);
                    } catch (Throwable e) {
                        BPUtils.reportError(e);
                    }
                } else {
                    LibraryQueries.savePlaylistToFile(this,
                            songAdapter.songs, playlist, false);
                }
            }
        }

        // Clears any Crouton messages still queued for this activity.
        Crouton.cancelAllCroutons();
        super.onDestroy();
    }

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In multi-select a tap toggles the row in both the adapter's selection array (which
        // drives drawing) and the list's checked state (which drives the count in the title).
        if (actionMode != null) {
            SparseBooleanArray sp = songAdapter.getSelectedPositions();
            if (sp != null) {
                boolean checked = !sp.get(position);

                if (checked) {
                    sp.put(position, true);
                } else {
                    sp.delete(position);
                }

                listView.setItemChecked(position, checked);
                songAdapter.notifyDataSetChanged();
            }
            if (actionMode != null) {
                actionMode.setTitle(getString(
                        R.string.X_selected,
                        String.valueOf(listView.getCheckedItemCount())));
            }
        } else {
            // Row 0 plays every track; any other row goes to the shared track click handler.
            if (position == 0) {
                LibraryHelper.playAllTracks(this, songAdapter, true);
            } else {
                LibraryHelper.handleClick(this,
                        songAdapter, position, 1);
            }
        }

    }

	@Override
    public final boolean onItemLongClick(AdapterView<?> parent,
                                   View view, int position, long id) {
        if (position == 0) LibraryHelper.playAllTracks(this, songAdapter, false);
        else {
            Track song = songAdapter.getItem(position);
            // Only user playlists and favorites pass this activity as the remove callback, so only
            // those dialogs can delete the track from the list.
            MediaDialogs.showTrackDialog(song, this, listType == 0 || listType == 3 ? this : null);
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

	@Override
    public void onPause() {
        // The playback listener is registered only while the screen is in the foreground; onResume
        // adds it back.
        PlaybackController.instance.removeListener(this);
        super.onPause();
    }

    @Override
    public void onRemove(Track mediaItem) {
        if (songAdapter != null && !songAdapter.isEmpty()) {
            remove(songAdapter.songs.indexOf(mediaItem));
        }
    }

    @Override
    public void onResume() {
        PlaybackController.instance.addListener(this);
        if (songAdapter != null)
            songAdapter.notifyDataSetChanged();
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
	
    /**
     * Shared by swipe removal and onRemove. Row 0 is never removed; redrawing restores it after a
     * swipe.
     */
    @Override
    public final void remove(int index) {
        if (index == 0) {
            songAdapter.notifyDataSetChanged();
            return;
        }

        Track mediaItem = songAdapter.getItem(index);
        if (mediaItem == null || playlist == null)
            return;

        // The database entry is located by track id and playlist id, and its play order is kept
        // for undo.
        int playOrder = LibraryQueries.getPlaylistPlayOrder(this,
                getContentResolver(), mediaItem.id,
                playlist.id);
        boolean success = LibraryQueries.removeAtPlayOrder(this, playOrder,
                playlist);

        if (success) {
            listChanged = true;

            // Only one undo snackbar is shown at a time; the previous one is dismissed and its
            // undo slot overwritten below.
            if (snackbar != null)
            	snackbar.dismiss(3);

            snackbar = Snackbar2.make(listView,
                	getString(R.string.X_Removed, mediaItem.title), 0);

            DialogUtils.styleSnackbar(snackbar, this);

            snackbar.setAction(
                    R.string.undo_uppercase, undoListener);
            snackbar.show();

            this.removedSong = mediaItem;
            this.removedIndex = playOrder;
            this.removedPosition = index;

            TrackListAdapter adapter = songAdapter;
            // The row is dropped only when the index is in range, and the adapter is notified even
            // if the removal throws.
            if (!adapter.songs.isEmpty() && index >= 0 && index < adapter.songs.size()) {
                try {
                    adapter.songs.remove(index);
                } finally {
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            // The database removal failed, so the swiped row is redrawn and stays in the list.
            songAdapter.notifyDataSetChanged();
        }
        
    }

    /**
     * Restores the last removed track at its saved play order in the database and then at its
     * saved row in the list. An error is shown instead if the database insert fails.
     */
    public final View.OnClickListener undoListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (removedSong != null) {
                boolean success = LibraryQueries.insertTrack(
                        getApplicationContext(),
                		removedSong, removedIndex,
                		playlist, true);
                if (!success) {
                    BPUtils.showUnknownError(PlaylistActivity.this);
                } else {
                    songAdapter.songs.add(removedPosition, removedSong);
                    songAdapter.notifyDataSetChanged();
                }
            }

        }
    };

	/**
	 * Left empty; only onScroll is needed from this listener.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	/**
	 * Maps the first row's position to x, from 0 (header expanded) to 1 (collapsed), the same way
	 * updateSystemUi computes f, and moves every header element by it.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		float x = 1;
		if (firstVisibleItem == 0) {
			View v = view.getChildAt(0);
			if (v == null) x = 0;
			else {
				int top = v.getTop();
				if (top > 0) x = (scrollRange - top) / (float) scrollRange;
			}
		}
		// y is the expanded share. The title scales from 0.8 at y=0 to 1.0 at y=1, so at y=0.5 it
		// is 0.9.
		float y = 1 - x;
		int textHeight = albumTitleView.getHeight();
		// Before layout the title has no height yet, so 26dp is assumed.
		if (textHeight == 0) textHeight = BPUtils.dpToPixelsInt(this, 26);
		float pivotY = textHeight / 2f;
		// Interpolates the title's offset between centering it in the action bar (y=0) and
		// centering it over bar plus scroll range (y=1). With bar 168, range 300 and height 78,
		// that runs from 45 to 195, and y=0.5 gives 120.
		float textTransY = (actionBarSize / 2f - pivotY) + y * (((scrollRange + actionBarSize) / 2f - pivotY) - (actionBarSize / 2f - pivotY)); 
		albumTitleView.setPivotY(pivotY);
		albumTitleView.setPivotX(0);
		albumTitleView.setScaleX(y * 0.2f + 0.8f);
		albumTitleView.setScaleY(y * 0.2f + 0.8f);
		albumTitleView.setTranslationY(textTransY);
		foregroundView.setAlpha(x);
		// The header image slides up by one action bar height at full collapse, while the
		// foreground overlay fades in.
		headerImage.setTranslationY(-x * actionBarSize);
		durationView.setAlpha(y);
		sizeView.setAlpha(y);
		// Duration and size fade out and rise 1.25 bar heights at full collapse, which is -210px
		// for a 168px bar.
		durationView.setTranslationY(x * -1.25f * actionBarSize);
		sizeView.setTranslationY(x * -1.25f * actionBarSize);
		// Keeps the system bar style in step with the same half-collapsed threshold used by
		// updateSystemUi.
		if (BPUtils.sdkAtLeast23 && darkTheme)
			if (x > 0.5f) hideSystemUi();
			else showSystemUi();
	}
}
