/*
 * Lists playlists from the items list, one row per entry, showing its title, a track-count line
 * and artwork drawn by a PlaylistAlbumLoader. Rows keep a holder tagged on the view. Artwork
 * reloads only when the playlist id in the holder changes, and the previous task is flagged
 * cancelled first. Positions set in the selected array get a grey tint. Section lookups read two
 * SparseIntArrays that start empty, so every lookup returns 0 until they are filled.
 */
package app.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;

import androidx.fragment.app.FragmentActivity;

import com.ixvivio.blackplayer.util.view.SongTextView;
import com.ixvivio.bpcommon.view.PlaylistDrawableView;
import com.musicplayer.blackplayerfree.R;

import java.util.Collections;
import java.util.List;

import app.library.PlaylistAlbumLoader;
import app.library.Prefs;
import app.library.TypefaceLoader;
import app.media.Playlist;
import app.ui2.ArtworkTask;

public final class PlaylistAdapter extends ThemedBaseAdapter implements SectionIndexer {

	/**
	 * A space followed by the localized lowercase word for tracks, appended straight after the
	 * count.
	 */
	public final String tracksSuffix; 
	public final Typeface titleFont, subtitleFont;
	
	public List items;
	public final int screenDensity;
	public final PlaylistAlbumLoader imageLoader;
	public Drawable overflowIcon;
	
	/** Whether to show the overflow menu and the playlist file path */
	public final boolean hasOverflow, showPlaylistPath;
	
	public final FragmentActivity activity;
	
	public final SparseBooleanArray selected;
    public Object[] sections;
	public SparseIntArray sectionPositions, positionSections;
	
	public PlaylistAdapter(FragmentActivity context) {
		super(context);
		this.activity = context;
		showPlaylistPath = Prefs.showPlaylistPath(context);
		items = Collections.emptyList();
		titleFont = TypefaceLoader.getLightTypeface(context);
		subtitleFont = TypefaceLoader.getRegularTypeface(context);
		screenDensity = context.getResources().getDisplayMetrics().densityDpi;
		imageLoader = new PlaylistAlbumLoader(context, false);
		selected = new SparseBooleanArray();
		String tracksStr = context.getString(R.string.tracks_lowercase);
		tracksSuffix = " " + tracksStr;
		hasOverflow = Prefs.showTrackOverflow(context);
		if(hasOverflow) {
			overflowIcon = context.getResources().getDrawable(R.drawable.ic_action_more);
		}
		sectionPositions = new SparseIntArray(0);
		positionSections = new SparseIntArray(0);
	}
	
	@Override
	public Playlist getItem(int position) {
		// Positions past the end give null instead of throwing; negative positions still reach
		// items.get.
		if(position < items.size())
			return (Playlist) items.get(position);
		else return null;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list order changes.
		return position;
	}
	
	@Override
	public int getPositionForSection(int section) {
		return sectionPositions.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return positionSections.get(position);
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlaylistRowHolder h;

		// A recycled view without a holder tag is inflated anew rather than cast.
		if(convertView != null && convertView.getTag() != null) {
			h = (PlaylistRowHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.listitem_playlist, null);
			h = new PlaylistRowHolder();
			h.titleView = (SongTextView) convertView.findViewById(R.id.tv_singlesong_title);
			h.playlistIcon = (PlaylistDrawableView) convertView.findViewById(R.id.img_songlist_art);

			// At 320 dpi or more the second typeface slot gets the light font; lower densities use
			// the regular font for both slots.
			if (screenDensity >= 320)
				h.titleView.setTypefaces(subtitleFont, titleFont);
			else h.titleView.setTypefaces(subtitleFont, subtitleFont);
			h.titleView.setColors(textColor, subtextColor);
			if (hasOverflow) {
				ImageView overflowButton = (ImageView) convertView
						.findViewById(R.id.img_songlist_overflow);
				overflowButton.setImageDrawable(overflowIcon);
				h.menuHolder = new ClickHandler();
				h.menuHolder.target = activity;
				overflowButton.setOnClickListener(h.menuHolder);
                overflowButton.setVisibility(View.VISIBLE);
			}
			convertView.setTag(h);
		}

		// Selection is keyed by list position, not by playlist id, so the tint stays on a position
		// even if the entry there changes.
		if(selected.get(position)) {
			convertView.setBackgroundColor(0x66666666);
		} else convertView.setBackgroundColor(Color.TRANSPARENT);

		final Playlist entry = (Playlist) items.get(position);
		if(h.menuHolder != null) 
			h.menuHolder.item = entry;
		
		if (entry != null) {
			if (showPlaylistPath) {
				final String path = entry.path;
				// Paths on the primary storage root lose their 19-character prefix: a path under
				// that root ending in /Music/a.m3u, with 12 tracks, shows "12 - .../Music/a.m3u".
				// Other paths, and a null path, show the plain track count.
				if(path != null && path.startsWith("/storage/emulated/0")) { // Main folder, hide it
					h.titleView.setTexts(entry.title, entry.trackCount + " - ..." + (entry.path != null ? entry.path.substring(19) : "No Playlist file found."));
				} else {
					h.titleView.setTexts(entry.title, entry.trackCount + tracksSuffix);
				}
			} else {
				h.titleView.setTexts(entry.title, entry.trackCount + tracksSuffix);
			}

			// Art reloads only for a new playlist id. The old task is only flagged as cancelled,
			// not waited on.
			if (entry.id != h.playlistId) {
				// Cancel the previous art load
				final ArtworkTask being_done = h.playlist;
				if (being_done != null) {
					being_done.cancelled = true;
				}
				h.playlist = imageLoader.loadAlbums(h.playlistIcon, entry);
				h.playlistId = entry.id;
			}
		} else {
			// Resetting to -1 makes the next non-null entry reload its art, unless its id is also
			// -1.
			h.playlistId = -1;
			h.titleView.setTexts(null, null);
		}

		return convertView;
	}

}
