/*
 * Renders a draggable track list. Position 0 is always the header from createHeaderView; other
 * rows use one of three layouts, chosen by the showOverflow and compact flags. Each row's holder
 * records whether the now-playing style is applied, so typefaces and colours switch only when the
 * row's track becomes, or stops being, the one PlaybackController reports as current. Album art
 * comes from artLoader.loadCachedImage, and the row's previous load is cancelled before a new one
 * starts.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.ixvivio.blackplayer.util.view.SongTextView;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.util.List;

import app.drawable.FilteredBitmapDrawable;
import app.library.PlaybackController;
import app.media.Track;
import app.ui2.DefaultArtCache;
import app.ui2.ImageLoadTask;

public class SongDragAdapter extends TrackListAdapter {

	/**
	 * 64 dp converted to pixels once, then set as the fixed height of every inflated row.
	 */
	public final int itemHeight;
	public final FilteredBitmapDrawable dragIcon;
	
	public SongDragAdapter(FragmentActivity context, List<? extends Track> tracklist) {
		super(context, tracklist, null);
		dragIcon = DefaultArtCache.getDragIcon(context);
		itemHeight = DurationFormatter.dpToPx(context, 64);
	}	
	
	/**
	 * Always true; the adapter offers no way to turn dragging off.
	 */
	public final boolean isDraggable() {
		return true;
	}
	
	@Override
	public View getView(int position, View row, ViewGroup parent) {
        // The header is built fresh each time, and the recycled view passed in is ignored.
        if(position == 0)
        	return createHeaderView();
		
		if(showOverflow) {
			SongCellHolder holder;
			// A recycled view without a holder tag is inflated anew rather than cast.
			boolean needInflate = (row == null || row.getTag() == null);
			if (needInflate) {
				row = inflater.inflate(R.layout.listitem_song_drag_left_butter, null);
	        	// With rounded corners on, the inherited corner radius is applied to the layout's
	        	// card view.
	        	if(roundedCorners) {
	        		CardView t = (CardView) row.findViewById(R.id.layout_songlist_cardview);
	        		t.setRadius(cornerRadius);
	        	} 
				holder = new SongCellHolder();
				holder.titleView = (SongTextView) row.findViewById(R.id.tv_singlesong_title);
				row.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						itemHeight));
		        holder.artView = (ImageView) row.findViewById(R.id.img_songlist_art);
		        holder.iconView = (ImageView) row.findViewById(R.id.drag);
		        holder.iconView.setImageDrawable(dragIcon);
				holder.titleView.setColors(textColor, subtextColor);
				holder.titleView.setTypefaces(normalTypeface, artistTypeface);
				
				ImageView o = (ImageView) row.findViewById(R.id.img_songlist_overflow);
				o.setVisibility(View.VISIBLE);
				o.setImageDrawable(overflowIcon);
				// One ClickHandler per row, pointed at the bound track each time the row is
				// rebound.
				holder.menuHolder = new ClickHandler();
				holder.menuHolder.target = activity;

				// Below API 23 the overflow icon's alpha is forced to full opacity.
				if(!BPUtils.sdkAtLeast23) {
					o.setAlpha(1f);
				}
				
				o.setOnClickListener(holder.menuHolder);
				
				row.setTag(holder);
			} else {
				holder = (SongCellHolder) row.getTag();
			}
			
			Track song = null;
			// An out-of-range position is reported and the row is returned as it is, so a newly
			// inflated row stays empty.
			try {
				song = (Track) songs.get(position);
			} catch(IndexOutOfBoundsException e) {
				BPUtils.reportError(e);
				return row;
			}
			if (song != null) {
				holder.menuHolder.item = song;
				// holder.selected makes the style switch fire only on a change: a row already
				// styled as playing or as normal is left alone, which avoids repeated typeface and
				// colour calls.
				if(song.id == PlaybackController.instance.currentTrackId && !holder.selected) {
					holder.titleView.setTypefaces(playingTypeface, playingTypeface);
					holder.titleView.setColors(playingColor, playingTint);
					holder.selected = true;
				} else if (song.id != PlaybackController.instance.currentTrackId && holder.selected) {
					holder.titleView.setTypefaces(normalTypeface, artistTypeface);
					holder.titleView.setColors(textColor, subtextColor);
					holder.selected = false;
				}
				// Compact rows show only the artist under the title; full rows put the formatted
				// duration and a middle dot before it.
				if (compact) {
					holder.titleView.setTexts(song.title,
							song.artist);
				} else {
					holder.titleView.setTexts(song.title,
							DurationFormatter.formatTime(song.duration) + " · " + song.artist);
				}
		        if(position != 0) {
		        	if(holder.iconView.getVisibility() != View.VISIBLE) {
		        		holder.iconView.setVisibility(View.VISIBLE);
		        	}
		        	
					long albumId = song.albumId;	
					// The old load is cancelled first so that a slower load for the previous album
					// cannot overwrite this row's art.
					ImageLoadTask task = holder.artLoader;
					if(task != null)
						task.cancel();
					holder.artLoader = artLoader.loadCachedImage(holder.artView, albumId);
		        } else {
		        	holder.artView.setImageDrawable(placeholderArt);
		        	if(holder.iconView.getVisibility() != View.INVISIBLE)
		        		holder.iconView.setVisibility(View.INVISIBLE);
		        }
			}
			return row;
		} else if (compact) {
			SongCellHolder holder;
			boolean needInflate = (row == null || row.getTag() == null);
			if (needInflate) {
				row = inflater.inflate(R.layout.listitem_song_drag_left_butter, null);
	        	if(roundedCorners) {
	        		CardView t = (CardView) row.findViewById(R.id.layout_songlist_cardview);
	        		t.setRadius(cornerRadius);
	        	} 
				holder = new SongCellHolder();
				holder.titleView = (SongTextView) row.findViewById(R.id.tv_singlesong_title);
				row.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						itemHeight));
		        holder.artView = (ImageView) row.findViewById(R.id.img_songlist_art);
		        holder.iconView = (ImageView) row.findViewById(R.id.drag);
		        holder.iconView.setImageDrawable(dragIcon);
				holder.titleView.setColors(textColor, subtextColor);
				holder.titleView.setTypefaces(normalTypeface, artistTypeface);
				row.setTag(holder);
			} else {
				holder = (SongCellHolder) row.getTag();
			}
			
			Track song = null;
			try {
				song = (Track) songs.get(position);
			} catch(IndexOutOfBoundsException e) {
				BPUtils.reportError(e);
				return row;
			}
			if (song != null) {
				if(song.id == PlaybackController.instance.currentTrackId && !holder.selected) {
					holder.titleView.setTypefaces(playingTypeface, playingTypeface);
					holder.titleView.setColors(playingColor, playingTint);
					holder.selected = true;
				} else if (song.id != PlaybackController.instance.currentTrackId && holder.selected) {
					holder.titleView.setTypefaces(normalTypeface, artistTypeface);
					holder.titleView.setColors(textColor, subtextColor);
					holder.selected = false;
				}
				holder.titleView.setTexts(song.title,
						song.artist);
		        if(position != 0) {
		        	if(holder.iconView.getVisibility() != View.VISIBLE) {
		        		holder.iconView.setVisibility(View.VISIBLE);
		        	}
		        	
					long albumId = song.albumId;	
					ImageLoadTask task = holder.artLoader;
					if(task != null)
						task.cancel();
					holder.artLoader = artLoader.loadCachedImage(holder.artView, albumId);
		        } else {
		        	holder.artView.setImageDrawable(placeholderArt);
		        	if(holder.iconView.getVisibility() != View.INVISIBLE)
		        		holder.iconView.setVisibility(View.INVISIBLE);
		        }
			}
			return row;
		} else {
			// Full rows without overflow use separate title, artist and duration views instead of
			// a single two-line view.
			TextRowHolder holder;
			boolean needInflate = (row == null || row.getTag() == null);
			if (needInflate) {
				row = inflater.inflate(R.layout.listitem_song_drag_left, null);
	        	if(roundedCorners) {
	        		CardView t = (CardView) row.findViewById(R.id.layout_songlist_cardview);
	        		t.setRadius(cornerRadius);
	        	} 
				holder = new TextRowHolder();
				holder.titleView = (TextView) row.findViewById(R.id.tv_singlesong_title);
				holder.artistView = (TextView) row
						.findViewById(R.id.tv_singlesong_artist);
				row.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						itemHeight));
				holder.durationView = (TextView) row
						.findViewById(R.id.tv_singlesong_duration);
		        holder.artView = (ImageView) row.findViewById(R.id.img_songlist_art);
				holder.titleView.setTypeface(normalTypeface);
		        holder.iconView = (ImageView) row.findViewById(R.id.drag);
		        holder.iconView.setImageDrawable(dragIcon);
				
				holder.durationView.setTextColor(subtextColor);
				holder.artistView.setTextColor(subtextColor);
				holder.titleView.setTextColor(textColor);

				holder.artistView.setTypeface(artistTypeface);
				holder.durationView.setTypeface(normalTypeface);

				
				row.setTag(holder);
			} else {
				holder = (TextRowHolder) row.getTag();
			}
			
			// Unlike the other branches, an out-of-range position throws here; a null track
			// returns the row without binding it.
			Track song = (Track) songs.get(position);
			if (song == null)
				return row;
			// The same switch on a change of now-playing state, applied here to each of the three
			// text views.
			if(song.id == PlaybackController.instance.currentTrackId && !holder.selected) {
				holder.titleView.setTypeface(playingTypeface);
				holder.artistView.setTypeface(playingTypeface);
				holder.durationView.setTypeface(playingTypeface);

				holder.durationView.setTextColor(playingTint);

				holder.artistView.setTextColor(playingTint);
				holder.titleView.setTextColor(playingColor);
				holder.selected = true;
			} else if(song.id != PlaybackController.instance.currentTrackId && holder.selected) {
				holder.titleView.setTypeface(normalTypeface);				
				holder.artistView.setTypeface(artistTypeface);
				holder.durationView.setTypeface(normalTypeface);

				holder.titleView.setTextColor(textColor);
				holder.durationView.setTextColor(subtextColor);

				holder.artistView.setTextColor(subtextColor);
				holder.selected = false;
			}
			holder.titleView.setText(song.title);
			holder.artistView.setText(song.artist);
	        // The drag handle is made visible on every bind in this layout.
	        if(holder.iconView.getVisibility() != View.VISIBLE) {
	        	holder.iconView.setVisibility(View.VISIBLE);
	        }
			holder.durationView.setText(DurationFormatter.formatTime(song.duration));
			
			long albumId = song.albumId;	
			ImageLoadTask task = holder.artLoader;
			if(task != null)
				task.cancel();
			holder.artLoader = artLoader.loadCachedImage(holder.artView, albumId);
			
			return row;
		}
	}
}
