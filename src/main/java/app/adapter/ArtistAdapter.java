/*
 * Feeds a ListView one artist row per entry of items, and answers a fast scroller through
 * SectionIndexer with three structures taken over from an IndexedItemHolder. Each row is inflated
 * once and reused through an ArtistRowHolder kept as the view's tag. Each bind rewrites the two
 * text lines, points the row's overflow handler at the new artist and swaps the pending artwork
 * load for a fresh one. Colours, labels and the overflow preference are fixed when the adapter is
 * built, so changing any of them needs a new adapter.
 */
package app.adapter;

import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;

import androidx.fragment.app.FragmentActivity;

import app.library.ArtworkLoader;
import app.library.IndexedItemHolder;
import app.library.Prefs;
import app.library.TypefaceLoader;
import app.media.Artist;
import app.ui2.DefaultArtCache;
import app.ui4.MainActivityBase;

import com.ixvivio.blackplayer.util.view.SongTextView;
import com.musicplayer.blackplayerfree.R;

/**
 * Artist list: one row per artist with its image, name, track and album counts and an optional
 * overflow menu. Sections come from the IndexedItemHolder for the fast scroller.
 */
public class ArtistAdapter extends BaseAdapter implements SectionIndexer {

	public final FragmentActivity activity;
	public final LayoutInflater inflater;
	/**
	 * Never null after construction: a null input becomes an empty array, so getCount returns 0
	 * instead of failing.
	 */
	public Artist[] items;
	public Object[] sections;
	/**
	 * Maps a section index to its first position; the next field maps a position back to its
	 * section index. SparseIntArray.get returns 0 for a missing key, so with the empty maps every
	 * section points at position 0 and every position belongs to section 0.
	 */
	public SparseIntArray sectionPositions;
	public SparseIntArray positionSections;
	public final ArtworkLoader imageLoader;
	public final boolean showOverflow;
	/**
	 * Built once with their spacing, so a bind needs only one concatenation. With the strings
	 * "tracks" and "albums", 12 tracks in 3 albums read "12 tracks, 3 albums".
	 */
	public final String tracksLabel, albumsLabel;
	// Packed ARGB colours as in the album list; the subtitle is translucent in translucent mode.
	public final int primaryColor = -1052689;
	public int secondaryColor = -9276814;

	public ArtistAdapter(FragmentActivity activity, IndexedItemHolder data) {
		// Chains to the array constructor first, then swaps in the holder's section data. A null
		// holder leaves an empty list with no sections.
		this(activity, data != null ? data.items : null);
		if (data != null) {
			sections = data.sections;
			sectionPositions = data.sectionStart;
			positionSections = data.itemSection;
		}
	}

	/** Without an index the list has no sections. */
	public ArtistAdapter(FragmentActivity activity, Artist[] artists) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.items = artists != null ? artists : new Artist[0];
		this.sections = new Object[0];
		this.sectionPositions = new SparseIntArray(0);
		this.positionSections = new SparseIntArray(0);
		this.imageLoader = new ArtworkLoader(activity, DefaultArtCache.getArtistGridArt(activity), false);
		// Read once here, so a changed preference only shows in a newly built adapter.
		this.showOverflow = Prefs.showTrackOverflow(activity);
		this.tracksLabel = " " + activity.getString(R.string.tracks_lowercase) + ", ";
		this.albumsLabel = " " + activity.getString(R.string.albums_lowercase);
		// Only the subtitle colour changes in translucent mode, which is why secondaryColor is not
		// final. Rows copy the colour only when they are inflated, so it has to be set before the
		// first getView.
		if (activity instanceof MainActivityBase && ((MainActivityBase) activity).isTranslucentMode())
			secondaryColor = -2130706433;
	}

	/** The selected rows; null here, the selection adapter keeps its own. */
	public SparseBooleanArray getCheckedPositions() {
		return null;
	}

	@Override
	public final int getCount() {
		return items.length;
	}

	/** Returns null past the end. */
	@Override
	public final Artist getItem(int position) {
		return position < items.length ? items[position] : null;
	}

	@Override
	public final long getItemId(int position) {
		// Ids equal positions, so an id names a row slot rather than a particular artist.
		return position;
	}

	@Override
	public final int getPositionForSection(int section) {
		// A section with no entry gives 0, so it scrolls to the top.
		return sectionPositions.get(section);
	}

	@Override
	public final int getSectionForPosition(int position) {
		return positionSections.get(position);
	}

	@Override
	public final Object[] getSections() {
		return sections;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ArtistRowHolder holder;
		if (convertView == null) {
			// Colours, typefaces and the overflow listener are set only here, at inflation. A
			// recycled row keeps them, and only its texts, menu item and image change on each
			// bind.
			convertView = inflater.inflate(R.layout.listitem_song_butter, null);
			holder = new ArtistRowHolder();
			holder.title = (SongTextView) convertView.findViewById(R.id.tv_singlesong_title);
			holder.title.setColors(primaryColor, secondaryColor);
			holder.title.setTypefaces(TypefaceLoader.getRegularTypeface(activity), TypefaceLoader.getLightTypeface(activity));
			holder.art = (ImageView) convertView.findViewById(R.id.img_songlist_art);
			holder.art.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// With the preference off, the button is hidden and holder.overflow stays null, which
			// the bind step checks.
			ImageView more = (ImageView) convertView.findViewById(R.id.img_songlist_overflow);
			if (showOverflow) {
				// Kind 2 shows the artist popup menu; its item is reset on every bind.
				holder.overflow = new ClickHandler(activity, null, 2);
				more.setOnClickListener(holder.overflow);
			} else {
				more.setVisibility(View.GONE);
			}
			convertView.setTag(holder);
		} else {
			holder = (ArtistRowHolder) convertView.getTag();
		}

		Artist artist = items[position];
		// A recycled row keeps its single ClickHandler, which is pointed at the artist now shown
		// so its menu acts on that artist.
		if (holder.overflow != null)
			holder.overflow.item = artist;
		holder.title.setTexts(artist.title, artist.trackCount + tracksLabel + artist.albumCount + albumsLabel);
		// The previous image load is cancelled so it cannot land in this recycled row. Binding
		// again after notifyDataSetChanged shows a newly set artist image.
		if (holder.loader != null) {
			holder.loader.cancel();
		}
		// The returned task is kept so that the next bind of this row can cancel it.
		holder.loader = imageLoader.display(artist, holder.art, true, null);
		return convertView;
	}
}
