/*
 * Album list adapter built on SectionedListAdapter that shows each album's title, a subtitle and
 * cached cover art through ArtLoader. The subtitle gives the track count, plus either the artist
 * or the merge count. Both constructors do the same setup from preferences and the activity; they
 * differ only in the data type passed to the superclass and whether merged counts are shown. When
 * the overflow button is enabled, each row gets one ClickHandler, and its item is rebound to the
 * current album on every getView.
 */
package app.adapter;

import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.ixvivio.blackplayer.util.view.SongTextView;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.util.ArrayList;

import app.data.LibraryDatabase;
import app.library.Prefs;
import app.library.SparseArrayHolder;
import app.library.TypefaceLoader;
import app.media.Album;
import app.ui2.DefaultArtCache;
import app.ui4.MainActivityBase;
import util.checksum.ArtLoader;

public class SongListAdapter extends SectionedListAdapter {

	public final Typeface titleTypeface;
	public final Typeface subtitleTypeface;
	public final boolean showArtist;
	public final boolean showMerged;
	public final String singleTrackLabel;
	public final String tracksSuffix;
	/**
	 * Packed ARGB ints passed to SongTextView.setColors. secondaryColor is replaced in the
	 * constructor when the activity is in translucent mode.
	 */
	public final int primaryColor = -1052689;
	public int secondaryColor = -9276814;
	
	/**
	 * Density in dpi. titleTypeface is used for the title only at DENSITY_XHIGH or above.
	 */
	public final int screenDensity;
	
	public final ArtLoader artLoader;
	
	public final boolean showOverflow;
	
	public final boolean roundedCards;
	public int cardRadius;
	
	public SongListAdapter(FragmentActivity activity, ArrayList<Album> albums, boolean showMerged) {
		super(activity, albums);
		this.showArtist = LibraryDatabase.isShowArtist(activity);
		this.showMerged = showMerged;
		this.titleTypeface = TypefaceLoader.getLightTypeface(activity);
		// Lower-cased singular label; for example, resource text "Track" gives "1 track".
		this.singleTrackLabel = "1 " + activity.getString(R.string.Track).toLowerCase();
		this.tracksSuffix = " " + activity.getString(R.string.tracks_lowercase);
		// The small album placeholder goes into the inherited fastScroller field, and the same
		// drawable is handed to ArtLoader.
		this.fastScroller = DefaultArtCache.loadAlbumSmallArt(activity);
		artLoader = new ArtLoader(activity, fastScroller);
		subtitleTypeface = TypefaceLoader.getRegularTypeface(activity);
		screenDensity = activity.getResources().getDisplayMetrics().densityDpi;
		if(activity instanceof MainActivityBase && ((MainActivityBase)activity).isTranslucentMode())
			secondaryColor = -2130706433;
		showOverflow = Prefs.showTrackOverflow(activity);
		if(showOverflow) {
			// Here the inherited placeholder field holds the overflow icon that each row's
			// overflow button displays.
			placeholder = activity.getResources().getDrawable(R.drawable.ic_action_more);
		}
		roundedCards = Prefs.isTrackRoundCorners(activity);
		// Converts 5 dp to pixels, for example 10 px on a 2x screen. When rounded cards are off,
		// cardRadius stays 0 and rows skip setRadius.
		if(roundedCards)
			cardRadius = BPUtils.dpToPixelsInt(activity, 5);
	}
	
	public SongListAdapter(FragmentActivity activity, SparseArrayHolder albums) {
		super(activity, albums);
		this.showArtist = LibraryDatabase.isShowArtist(activity);
		this.showMerged = false;
		this.titleTypeface = TypefaceLoader.getLightTypeface(activity);
		this.singleTrackLabel = "1 " + activity.getString(R.string.Track).toLowerCase();
		this.tracksSuffix = " " + activity.getString(R.string.tracks_lowercase);
		this.fastScroller = DefaultArtCache.loadAlbumSmallArt(activity);
		artLoader = new ArtLoader(activity, fastScroller);
		subtitleTypeface = TypefaceLoader.getRegularTypeface(activity);
		screenDensity = activity.getResources().getDisplayMetrics().densityDpi;
		if(activity instanceof MainActivityBase && ((MainActivityBase)activity).isTranslucentMode())
			secondaryColor = -2130706433;
		showOverflow = Prefs.showTrackOverflow(activity);
		if(showOverflow) {
			placeholder = activity.getResources().getDrawable(R.drawable.ic_action_more);
		}
		roundedCards = Prefs.isTrackRoundCorners(activity);
		if(roundedCards)
			cardRadius = BPUtils.dpToPixelsInt(activity, 5);
	}
	
	public SparseBooleanArray getCheckedItems() {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final boolean showOverflow = this.showOverflow;
		ListItemHolder holder;

		if(convertView == null) {
			convertView = this.inflater.inflate(R.layout.listitem_song_butter, null);
			if(roundedCards) {
				CardView card = (CardView)convertView.findViewById(R.id.layout_songlist_cardview);
				card.setRadius(cardRadius);
			}
			holder = new ListItemHolder();
			holder.title = (SongTextView) convertView
					.findViewById(R.id.tv_singlesong_title);
			holder.title.setColors(primaryColor, secondaryColor);
			holder.art = (ImageView) convertView.findViewById(R.id.img_songlist_art);
			if(screenDensity >= DisplayMetrics.DENSITY_XHIGH)
				holder.title.setTypefaces(subtitleTypeface, titleTypeface);
			else
				holder.title.setTypefaces(subtitleTypeface, subtitleTypeface);
			// The handler is created once per row view with a null item; the album is filled in at
			// bind time below.
			if(showOverflow) {
				ClickHandler clickHandler = new ClickHandler(0);
				clickHandler.item = null;
				holder.clickHandler = clickHandler;
				clickHandler.target = this.activity;
				ImageView imageView = (ImageView)convertView.findViewById(R.id.img_songlist_overflow);
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(placeholder);
				imageView.setOnClickListener(holder.clickHandler);
			}
			convertView.setTag(holder);

		} else {
			holder = (ListItemHolder) convertView.getTag();
		}

		Album a = (Album) items.get(position);
		// A null album leaves the recycled row showing its previous content.
		if (a == null)
			return convertView;

		// Rebinding on every call keeps the overflow click pointing at the album shown now, not
		// the one the view was first built for.
		if(showOverflow) {
			holder.clickHandler.item = a;
		}
		if(this.showMerged) {
			// The merged count includes the album itself; for example, 2 merged entries and 20
			// tracks give "3 merged albums, 20 tracks".
			if(a.mergedAlbums != null && a.mergedAlbums.size() > 0)
				holder.title.setTexts(a.title, a.mergedAlbums.size() + 1 + " merged albums, " + a.getTrackCount() + tracksSuffix);
			else 
				holder.title.setTexts(a.title, a.getTrackCount() + tracksSuffix);
			
		} else {
			// Exactly one track uses the singular label. Zero or more than one track use the count
			// with tracksSuffix.
			if(a.getTrackCount() == 1) {
				if(showArtist)
					holder.title.setTexts(a.title, a.artist + " - " + singleTrackLabel);
				else
					holder.title.setTexts(a.title, singleTrackLabel);
			}
			else {			
				if(showArtist)
					holder.title.setTexts(a.title, a.artist + " - " + a.getTrackCount() + tracksSuffix);
				else
					holder.title.setTexts(a.title, a.getTrackCount() + tracksSuffix);
			}
		}

		final long album_id = a.id;
		// Cancels the previous album's load for this recycled row before starting the next, then
		// keeps the new task for the next reuse.
		if(holder.loadTask != null)
			holder.loadTask.cancel();

		holder.loadTask =artLoader.loadCachedImage(holder.art, album_id);

		return convertView;

	}
}
