/*
 * Grid adapter for playlists that also serves as a SectionIndexer for fast scrolling. The caller
 * replaces items and fills the two section maps and the sections array, which the indexer methods
 * return as stored. selectedPositions marks highlighted cells. Each cell shows the title, a
 * subtitle with the track count or file path, and album art from PlaylistAlbumLoader. The art load
 * restarts only when the playlist id held by the cell's holder changes.
 */
package app.adapter;

import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import androidx.fragment.app.FragmentActivity;

import com.ixvivio.blackplayer.util.view.GridTextView;
import com.ixvivio.bpcommon.view.PlaylistDrawableView;
import com.musicplayer.blackplayerfree.R;

import java.util.Collections;
import java.util.List;

import app.library.Prefs;
import app.library.PlaylistAlbumLoader;
import app.library.TypefaceLoader;
import app.media.Playlist;

final public class PlaylistGridAdapter extends ThemedBaseAdapter implements SectionIndexer {
	
	public static final int defaultFlag = 0;
	
	public List<Playlist> items;
	
	public final boolean rounded;
	public final Typeface typeface;
	public final PlaylistAlbumLoader artLoader;

	/**
	 * Positions set to true get a translucent grey background in getView. Positions that are
	 * absent read as false.
	 */
	public final SparseBooleanArray selectedPositions;
	public final String tracksSuffix;
	
	public boolean showSubtitle;
	
	// sections 
	public SparseIntArray sectionStartPositions = new SparseIntArray(0);
	/**
	 * SparseIntArray.get returns 0 for missing keys, so an unknown section or position maps to 0.
	 */
	public SparseIntArray positionSections 	 = new SparseIntArray(0);
	public Object[] sections;

	
	public PlaylistGridAdapter(FragmentActivity activity) {
		super(activity);
		showSubtitle = Prefs.showPlaylistPath(activity);
		// Starts as an immutable empty list, so getCount and getItem work before any data arrives.
		items = Collections.emptyList();
		// Rounded cells are on unless the preference is explicitly false.
		rounded = activity == null ? false : PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("playlist_grid_rounded", true);
		this.typeface = TypefaceLoader.getRegularTypeface(activity);
		this.artLoader = new PlaylistAlbumLoader(activity, true);
		this.selectedPositions = new SparseBooleanArray();
		// Appended after the count; for example, with the resource text "tracks", a count of 8
		// shows "8 tracks".
		this.tracksSuffix = " " + activity.getString(R.string.tracks_lowercase);
	}

	@Override
	public Playlist getItem(int position) {
		// Returns null past the end. Negative positions are not guarded.
		if(position < items.size())
			return items.get(position);
		return null;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getPositionForSection(int sectionIndex) {
		return sectionStartPositions.get(sectionIndex);
	}

	@Override
	public int getSectionForPosition(int position) {
		return positionSections.get(position);
	}

	@Override
	public Object[] getSections() {
		return this.sections;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridItemHolder2 holder;
	    	
    	// A view without a tag is rebuilt as well, so a view never set up here is not cast to
    	// GridItemHolder2.
    	if (convertView == null || convertView.getTag() == null) {
            // The layout choice depends on a value read once at construction, so a preference
            // change needs a new adapter.
            if(rounded) {
            	convertView = inflater.inflate(R.layout.listitem_grid_playlist_rounded, null);
            }
            else
            	convertView = inflater.inflate(R.layout.listitem_grid_playlist, null);
            holder = new GridItemHolder2();
            holder.titleView = (GridTextView)convertView.findViewById(R.id.tv_grid_title);
            holder.subtitleView = (GridTextView)convertView.findViewById(R.id.tv_grid_subtitle);
            holder.artView = (PlaylistDrawableView)convertView.findViewById(R.id.img_grid_art);
        	holder.titleView.setTypeface(typeface);
        	holder.titleView.setTextColor(textColor);
        	holder.titleView.setTextSize(15);
        	holder.subtitleView.setTextSize(11);
        	holder.subtitleView.setTypeface(typeface);
        	holder.subtitleView.setTextColor(subtextColor);
            convertView.setTag(holder);
        }
        else {
            holder = (GridItemHolder2) convertView.getTag();
        }
        
        // The background is reset on every bind because recycled views keep their last colour:
        // translucent grey when selected, transparent (0) otherwise.
        if(selectedPositions.get(position))
        	convertView.setBackgroundColor(0x66666666);
        else 
        	convertView.setBackgroundColor(0);
        
        final Playlist playlist = items.get(position);
        // A null entry clears both texts and sets itemId to -1. The next real playlist then
        // triggers an art load unless its id is also -1.
        if(playlist == null) {
    		holder.itemId = -1;
    		holder.titleView.setText(null);
    		holder.subtitleView.setText(null);
        	return convertView;
        }
        
        if(showSubtitle) {
        	String playlistPath = playlist.path;
        	// Paths under "/storage/emulated/0" are shown from character 19 on, which is that
        	// prefix's length. For example, a count of 8 and the path
        	// "/storage/emulated/0/Music/a.m3u" give "8 - .../Music/a.m3u".
        	if(playlistPath != null && playlistPath.startsWith("/storage/emulated/0"))
	        	holder.subtitleView.setText(playlist.trackCount + " - ..." +
	        			(playlist.path != null ? playlistPath.substring(19) : "No Playlist file found."));
        	else
        		holder.subtitleView.setText(playlist.trackCount + tracksSuffix);
        } else
        	holder.subtitleView.setText(playlist.trackCount + tracksSuffix);
        holder.titleView.setText(playlist.title);
        // Rebinding the same playlist id keeps the existing load. Only a different id cancels it
        // and starts a new one.
        if(playlist.id != holder.itemId) {
        	if(holder.loadTask != null) {
        		// The old task is flagged cancelled rather than stopped directly.
        		holder.loadTask.cancelled = true;
        	}
        	holder.loadTask = artLoader.loadAlbums(holder.artView, playlist);
        	holder.itemId = playlist.id;
        }
        

        return convertView;
	}
}
