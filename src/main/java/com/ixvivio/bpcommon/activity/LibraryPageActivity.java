/*
 * Lets the user pick which library pages are enabled and in what order, and saves both choices to
 * default shared preferences. onCreate reads a comma-separated list of enabled page names and a
 * full comma-separated ordering, choosing the custom or default pair of keys by
 * LibraryDatabase.useCustomPages. From them it builds a TrackInfo array that backs a drag-sortable
 * list. Row taps flip a page's enabled flag and drops reorder that same array in place. onPause
 * serializes the array back under the same keys, so the adapter's item array is the state all
 * handlers share.
 */
package com.ixvivio.bpcommon.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.musicplayer.blackplayerfree.R;

import com.mobeta.android.dslv.DragSortController;

import java.util.ArrayList;

import app.data.LibraryDatabase;
import app.library.TypefaceLoader;
import app.ui4.BaseSlidingActivity;
import app.ui4.ListItemAdapter;
import app.ui4.TrackInfo;

/**
 * The activity is its own close-button click listener, list item click listener and drag-sort drop
 * listener.
 */
public class LibraryPageActivity extends BaseSlidingActivity implements AdapterView.OnItemClickListener, View.OnClickListener, DragSortListView.DropListener
{
	public DragSortListView listView;
	public ImageView closeButton;
    public ListItemAdapter pageAdapter;
	
    @Override
	public final int getLayoutResId() {
        return R.layout.activity_playlist;
    }

    @Override
	public final void refreshState() {
    }

	public void onClick(View v)
	{
		if (v == closeButton)
			finish();
	}
	
	/**
	 * Fallback ordering of the 12 non-custom pages, used when the stored ordering does not split
	 * into exactly 12 names.
	 */
	public static final String[] defaultPageNames = new String[] {
	        "TRACKS",
	        "FOLDERS",
	        "ARTISTS",
	        "ALBUMS",
	        "GENRES",
	        "BOOKMARK",
	        "PODCASTS",
	        "PLAYLISTS",
	        "FAVORITES",
	        "RECENTLY ADDED",
	        "MOST PLAYED",
	        "RECENTLY PLAYED"
	        };
	
    /**
     * Fallback ordering of the 16 custom pages, used when the stored custom ordering does not
     * split into exactly 16 names.
     */
    public static final String[] customPageNames = new String[] {
            "PLAY NOW",
            "TRACKS",
            "FOLDERS",
            "ARTISTS",
            "ALBUMS",
            "GENRES",
            "ALBUM ARTISTS",
            "COMPOSERS",
            "YEARS",
            "BOOKMARK",
            "PODCASTS",
            "PLAYLISTS",
            "FAVORITES",
            "RECENTLY ADDED",
            "MOST PLAYED",
            "RECENTLY PLAYED"
            };
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		closeButton = (ImageView) findViewById(R.id.btn_playlistactivity_close);
		
		closeButton.setOnClickListener(this);
		applyBackIcon(closeButton);
		applyTextColorById(R.id.tv_album_title);
		
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        boolean useCustom = LibraryDatabase.useCustomPages(this);
        String prefName = useCustom ? "library_pages_custom" : "library_pages";
        String defText = useCustom ?
                "PLAY NOW,TRACKS,FOLDERS,ARTISTS,ALBUMS,GENRES"
                : "TRACKS,FOLDERS,ARTISTS,ALBUMS,GENRES";
        String pageText = prefs.getString(prefName, defText);
        // TextUtils.split returns an empty array for an empty string, so an all-disabled save
        // reloads as no enabled pages.
        final String[] enabledPages = TextUtils.split(pageText, ",");
        
        // The array size matches the length enforced on pageNames below, so the loop fills every
        // slot and never writes past the end.
        final int pageCount = LibraryDatabase.useCustomPages(this) ? 16 : 12;
        final TrackInfo[] trackInfos = new TrackInfo[pageCount];
        boolean useCustomDef = LibraryDatabase.useCustomPages(this);
        String sortPrefName = useCustomDef ?
                "library_pages_sorted_custom" :
                    "library_pages_sorted";
        String sortDefText = useCustomDef ?
                "PLAY NOW,TRACKS,FOLDERS,ARTISTS,ALBUMS,GENRES,ALBUM ARTISTS,COMPOSERS,YEARS,BOOKMARK,PODCASTS,PLAYLISTS,FAVORITES,RECENTLY ADDED,MOST PLAYED,RECENTLY PLAYED"
                : "TRACKS,FOLDERS,ARTISTS,ALBUMS,GENRES,BOOKMARK,PODCASTS,PLAYLISTS,FAVORITES,RECENTLY ADDED,MOST PLAYED,RECENTLY PLAYED";
        String sortText = prefs.getString(sortPrefName, sortDefText);
        // A stored ordering with the wrong count is dropped whole for the constant order. For
        // example, "TRACKS,FOLDERS" has length 2 and is replaced by defaultPageNames, while the
        // enabled list is still read from its own key.
        String[] pageNames = TextUtils.split(sortText, ",");
        if (useCustomDef) {
            if (pageNames.length != 16)
                pageNames = customPageNames;
        } else {
            if (pageNames.length != 12)
                pageNames = defaultPageNames;
        }
        int m = 0;
        for (String pageName : pageNames) {
            // is page enabled?
            boolean valid = enabledPages != null && enabledPages.length != 0;
            boolean enabled = false;
            if (valid) {
                for (String element : enabledPages)
                    if (element != null && element.equals(pageName)) {
                        enabled = true;
                        break;
                    }
            }
            // Any name matched by no branch keeps the Tracks label as its default.
            int resName = R.string.Tracks_uppercase;
            if ("TRACKS".equals(pageName)) {
                resName = R.string.Tracks_uppercase;
            } else if ("FOLDERS".equals(pageName)) {
                resName = R.string.Folders_uppercase;
            } else if ("ARTISTS".equals(pageName)) {
                resName = R.string.Artists_uppercase;
            } else if ("ALBUMS".equals(pageName)) {
                resName = R.string.Albums_uppercase;
            } else if ("GENRES".equals(pageName)) {
                resName = R.string.Genres_uppercase;
            } else if ("BOOKMARK".equals(pageName)) {
                resName = R.string.Bookmark_uppercase;
            } else if ("PODCASTS".equals(pageName)) {
                resName = R.string.PodcastMixes_uppercase;
            } else if ("BOOKMARKS".equals(pageName)) {
                resName = R.string.Bookmarks_uppercase;
            } else if ("ARTIST ALBUMS".equals(pageName)) {
                resName = R.string.Artist_Albums_uppercase;
            } else if ("PLAYLISTS".equals(pageName)) {
                resName = R.string.Playlists_uppercase;
            } else if ("FAVORITES".equals(pageName)) {
                resName = R.string.Favorites_uppercase;
            } else if ("RECENTLY ADDED".equals(pageName)) {
                resName = R.string.Recently_added_uppercase;
            } else if ("MOST PLAYED".equals(pageName)) {
                resName = R.string.Most_Played_uppercase;
            } else if ("RECENTLY PLAYED".equals(pageName)) {
                resName = R.string.Recently_played_uppercase;
            } else if ("ALBUM ARTISTS".equals(pageName)) {
                resName = R.string.Album_Artists_uppercase;
            } else if ("COMPOSERS".equals(pageName)) {
                resName = R.string.Composers_uppercase;
            } else if ("YEARS".equals(pageName)) {
                resName = R.string.Years_uppercase;
            } else if ("PLAY NOW".equals(pageName)) {
                resName = R.string.play_now_uppercase;
            }

            TrackInfo ti = new TrackInfo();
            ti.name = pageName;
            ti.enabled = enabled;
            // The count field carries the string resource id of the page label here, not a number
            // of items.
            ti.count = resName;
            // m can reach at most pageCount, because pageNames was forced to that exact length
            // above.
            trackInfos[m++] = ti;
        }
		
		ListItemAdapter adapter = new ListItemAdapter(3);
		adapter.mAccentColor = -1052689;
		// No row starts selected, and onItemClick later sets this to the tapped row.
		adapter.mSelectedPos = -1;
		adapter.mExtra = this;
		adapter.mInflater = LayoutInflater.from(this);
		adapter.mFont = TypefaceLoader.getHeaderTypeface(this);
		// The adapter holds this same array, so onItemClick and drop change what it shows
		// directly.
		adapter.mItems = trackInfos;
		adapter.mArtSource = getResources().getDrawable(R.drawable.ic_action_check);
		pageAdapter = adapter;
		
		listView = (DragSortListView) findViewById(R.id.list_songs);
		
		listView.setAdapter(pageAdapter);
		listView.setOnItemClickListener(this);
		
		// One controller serves as both float view manager and touch listener. Removal is off,
		// sorting is on, and a drag can begin as soon as a row is touched down.
		DragSortController mDragController = new DragSortController(listView);
		mDragController.setRemoveEnabled(false);
		mDragController.setSortEnabled(true);
		mDragController.setDragInitMode(DragSortController.ON_DOWN);
		listView.setFloatViewManager(mDragController);
		listView.setOnTouchListener(mDragController);
		listView.setDropListener(this);
		
		// These views may be absent from the shared layout, so each is hidden only when found.
		View progress = findViewById(R.id.progress_songlistloading);
		if(progress != null)
			progress.setVisibility(View.GONE);
		
		View more = findViewById(R.id.btn_playlistactivity_more);
		if(more != null)
			more.setVisibility(View.GONE);
		
		View add = findViewById(R.id.btn_playlistactivity_add);
		if(add != null)
			add.setVisibility(View.GONE);
		
		TextView tv = (TextView) findViewById(R.id.tv_album_title); 
		TypefaceLoader.applyHeaderTypeface(tv, this);
		tv.setText(R.string.LibraryPages_uppercase);
		// The result is set to OK up front, so the caller gets it even if nothing is changed.
		setResult(Activity.RESULT_OK);
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    ListItemAdapter adapter = pageAdapter;
	    ((TrackInfo[]) adapter.mItems)[position].enabled ^= true;
	    adapter.mSelectedPos = position;
	    adapter.notifyDataSetChanged();
    }
	
    @Override
    public final void onPause() {
        // Save pages
        TrackInfo[] trackInfos = ((TrackInfo[])pageAdapter.mItems);
        // Each alreadyMoved flag records whether a name has been written yet, so commas go only
        // between names. For example, enabled TRACKS and ALBUMS give "TRACKS,ALBUMS", while the
        // order string lists every page.
        boolean alreadyMoved = false;
        StringBuilder sbBuilder = new StringBuilder();
        // Sort
        StringBuilder sb2Builder = new StringBuilder();
        boolean alreadyMoved2 = false;
        // The order string follows the array's current order, which holds any drag moves made in
        // drop.
        for (TrackInfo trackInfo : trackInfos) {
            boolean enabled = trackInfo.enabled;
            String name = trackInfo.name;
            if (enabled) {
                if (alreadyMoved) {
                    sbBuilder.append(",").append(name);
                } else {
                    alreadyMoved = true;
                    sbBuilder.append(name);
                }
            }
            // Sort
            if (alreadyMoved2) {
                sb2Builder.append(",").append(name);
            } else {
                alreadyMoved2 = true;
                sb2Builder.append(name);
            }
        }
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        boolean useCustom = LibraryDatabase.useCustomPages(this);
        String prefName = useCustom ?
                "library_pages_custom" : "library_pages";
        // commit writes synchronously, so the new values are stored before super.onPause runs. The
        // key follows the same custom/default choice that onCreate used when reading.
        prefs.edit().putString(prefName, sbBuilder.toString()).commit();
        
        String sortPrefName = useCustom ?
                "library_pages_sorted_custom" :
                    "library_pages_sorted";
        // Every page name is written to the order key, so the next onCreate sees the full count
        // and keeps this order instead of the fallback.
        prefs.edit().putString(sortPrefName, sb2Builder.toString()).commit();
        
        super.onPause();
    }

	// Moves the dragged page from one position to another
	@Override
    public final void drop(int fromPosition, int toPosition) {
		ListItemAdapter adapter = pageAdapter;
		TrackInfo[] items = (TrackInfo[]) adapter.mItems;
		// The array is copied into a list so one remove followed by one insert can shift the rows
		// in between.
		ArrayList<TrackInfo> list = new ArrayList<>(items.length);
		for (TrackInfo item : items) {
			list.add(item);
		}
		// The row is removed first and then inserted at toPosition in the shortened list. For
		// example, from 0 to 2 turns [A,B,C,D] into [B,C,A,D].
		list.add(toPosition, list.remove(fromPosition));
		int i = 0;
		// The result is copied back into the same array the adapter holds, rather than into a new
		// one, so the adapter and onPause see the new order.
		for (TrackInfo item : list) {
			items[i++] = item;
		}
		adapter.notifyDataSetChanged();
		// OK is set again after each reorder.
		setResult(Activity.RESULT_OK);
    }
}
