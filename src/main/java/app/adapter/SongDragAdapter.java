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

/**
 * Track list for the reorderable queue; every row carries a drag handle, and row height is fixed
 * at 64dp.
 */
public class SongDragAdapter extends TrackListAdapter {

	public final int itemHeight;
	public final FilteredBitmapDrawable dragIcon;
	
	public SongDragAdapter(FragmentActivity context, List<? extends Track> tracklist) {
		super(context, tracklist, null);
		dragIcon = DefaultArtCache.getDragIcon(context);
		itemHeight = DurationFormatter.dpToPx(context, 64);
	}	
	
	@Override
	public final boolean isDraggable() {
		return true;
	}
	
	@Override
	public View getView(int position, View row, ViewGroup parent) {
        // Position 0 is always the header, so the position != 0 checks further down always hold.
        if(position == 0)
        	return getHeaderView();
		
		SongCellHolder holder;
		if(showOverflow) {
			// A recycled view without a tag is rebuilt, because a header view may be handed back
			// as a row.
			boolean needInflate = (row == null || row.getTag() == null);
			if (needInflate) {
				row = inflater.inflate(R.layout.listitem_song_drag_left_butter, null);
	        	if(isFreeVersion) {
	        		CardView t = (CardView) row.findViewById(R.id.layout_songlist_cardview);
	        		t.setRadius(cornerRadius);
	        	} 
				holder = new SongCellHolder();
				holder.text = (SongTextView) row.findViewById(R.id.tv_singlesong_title);
				row.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						itemHeight));
		        holder.art = (ImageView) row.findViewById(R.id.img_songlist_art);
		        holder.dragHandle = (ImageView) row.findViewById(R.id.drag);
		        holder.dragHandle.setImageDrawable(dragIcon);
				holder.text.setTextColors(textColor, subtextColor);
				holder.text.setTypefaces(regularTypeface, lightTypeface);
				
				ImageView o = (ImageView) row.findViewById(R.id.img_songlist_overflow);
				o.setVisibility(View.VISIBLE);
				o.setImageDrawable(overflowIcon);
				holder.clickHandler = new ClickHandler();
				holder.clickHandler.target = activity;

				// Below API 23 the overflow button is forced fully opaque.
				if(!BPUtils.sdkAtLeast23) {
					o.setAlpha(1f);
				}
				
				o.setOnClickListener(holder.clickHandler);
				
				row.setTag(holder);
			} else {
				holder = (SongCellHolder) row.getTag();
			}
			
			Track song = null;
			// The list can shrink while a redraw is pending; an out-of-range position is reported
			// and the row is returned as it is.
			try {
				song = (Track) tracks.get(position);
			} catch(IndexOutOfBoundsException e) {
				BPUtils.reportError(e);
				return row;
			}
			if (song != null) {
				holder.clickHandler.item = song;
				// isPlaying tracks the current styling, so typeface and colour only change when a
				// row moves into or out of the playing state.
				if(song.id == PlaybackController.instance.currentTrackId && !holder.isPlaying) {
					holder.text.setTypefaces(actColorTypeface, actColorTypeface);
					holder.text.setTextColors(activeColor, actColorTypSec);
					holder.isPlaying = true;
				} else if (song.id != PlaybackController.instance.currentTrackId && holder.isPlaying) {
					holder.text.setTypefaces(regularTypeface, lightTypeface);
					holder.text.setTextColors(textColor, subtextColor);
					holder.isPlaying = false;
				}
				if (hideDuration) {
					holder.text.setTexts(song.title,
							song.artist);
				} else {
					holder.text.setTexts(song.title,
							DurationFormatter.formatDuration(song.duration) + " · " + song.artist);
				}
		        if(position != 0) {
		        	if(holder.dragHandle.getVisibility() != View.VISIBLE) {
		        		holder.dragHandle.setVisibility(View.VISIBLE);
		        	}
		        	
					long albumId = song.albumId;	
					// The earlier art load is cancelled so a recycled row never shows another
					// track's cover.
					ImageLoadTask task = holder.loadTask;
					if(task != null)
						task.cancel();
					holder.loadTask = artLoader.loadAlbumArt(holder.art, albumId);
		        } else {
		        	holder.art.setImageDrawable(defaultArt);
		        	if(holder.dragHandle.getVisibility() != View.INVISIBLE)
		        		holder.dragHandle.setVisibility(View.INVISIBLE);
		        }
			}
			return row;
		} else if (hideDuration) {
			// Same layout as the overflow case, but with no overflow button and no duration in the
			// subtitle.
			boolean needInflate = (row == null || row.getTag() == null);
			if (needInflate) {
				row = inflater.inflate(R.layout.listitem_song_drag_left_butter, null);
	        	if(isFreeVersion) {
	        		CardView t = (CardView) row.findViewById(R.id.layout_songlist_cardview);
	        		t.setRadius(cornerRadius);
	        	} 
				holder = new SongCellHolder();
				holder.text = (SongTextView) row.findViewById(R.id.tv_singlesong_title);
				row.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						itemHeight));
		        holder.art = (ImageView) row.findViewById(R.id.img_songlist_art);
		        holder.dragHandle = (ImageView) row.findViewById(R.id.drag);
		        holder.dragHandle.setImageDrawable(dragIcon);
				holder.text.setTextColors(textColor, subtextColor);
				holder.text.setTypefaces(regularTypeface, lightTypeface);
				row.setTag(holder);
			} else {
				holder = (SongCellHolder) row.getTag();
			}
			
			Track song = null;
			try {
				song = (Track) tracks.get(position);
			} catch(IndexOutOfBoundsException e) {
				BPUtils.reportError(e);
				return row;
			}
			if (song != null) {
				if(song.id == PlaybackController.instance.currentTrackId && !holder.isPlaying) {
					holder.text.setTypefaces(actColorTypeface, actColorTypeface);
					holder.text.setTextColors(activeColor, actColorTypSec);
					holder.isPlaying = true;
				} else if (song.id != PlaybackController.instance.currentTrackId && holder.isPlaying) {
					holder.text.setTypefaces(regularTypeface, lightTypeface);
					holder.text.setTextColors(textColor, subtextColor);
					holder.isPlaying = false;
				}
				holder.text.setTexts(song.title,
						song.artist);
		        if(position != 0) {
		        	if(holder.dragHandle.getVisibility() != View.VISIBLE) {
		        		holder.dragHandle.setVisibility(View.VISIBLE);
		        	}
		        	
					long albumId = song.albumId;	
					ImageLoadTask task = holder.loadTask;
					if(task != null)
						task.cancel();
					holder.loadTask = artLoader.loadAlbumArt(holder.art, albumId);
		        } else {
		        	holder.art.setImageDrawable(defaultArt);
		        	if(holder.dragHandle.getVisibility() != View.INVISIBLE)
		        		holder.dragHandle.setVisibility(View.INVISIBLE);
		        }
			}
			return row;
		} else {
			// Default layout: title, artist and duration in separate TextViews.
			TextRowHolder holder;
			boolean needInflate = (row == null || row.getTag() == null);
			if (needInflate) {
				row = inflater.inflate(R.layout.listitem_song_drag_left, null);
	        	if(isFreeVersion) {
	        		CardView t = (CardView) row.findViewById(R.id.layout_songlist_cardview);
	        		t.setRadius(cornerRadius);
	        	} 
				holder = new TextRowHolder();
				holder.title = (TextView) row.findViewById(R.id.tv_singlesong_title);
				holder.artist = (TextView) row
						.findViewById(R.id.tv_singlesong_artist);
				row.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						itemHeight));
				holder.duration = (TextView) row
						.findViewById(R.id.tv_singlesong_duration);
		        holder.art = (ImageView) row.findViewById(R.id.img_songlist_art);
				holder.title.setTypeface(regularTypeface);
		        holder.dragHandle = (ImageView) row.findViewById(R.id.drag);
		        holder.dragHandle.setImageDrawable(dragIcon);
				
				holder.duration.setTextColor(subtextColor);
				holder.artist.setTextColor(subtextColor);
				holder.title.setTextColor(textColor);

				holder.artist.setTypeface(lightTypeface);
				holder.duration.setTypeface(regularTypeface);

				
				row.setTag(holder);
			} else {
				holder = (TextRowHolder) row.getTag();
			}
			
			// Unlike the other branches, an out-of-range position here throws instead of being
			// reported.
			Track song = (Track) tracks.get(position);
			if (song == null)
				return row;
			if(song.id == PlaybackController.instance.currentTrackId && !holder.isPlaying) {
				holder.title.setTypeface(actColorTypeface);
				holder.artist.setTypeface(actColorTypeface);
				holder.duration.setTypeface(actColorTypeface);

				holder.duration.setTextColor(actColorTypSec);

				holder.artist.setTextColor(actColorTypSec);
				holder.title.setTextColor(activeColor);
				holder.isPlaying = true;
			} else if(song.id != PlaybackController.instance.currentTrackId && holder.isPlaying) {
				holder.title.setTypeface(regularTypeface);				
				holder.artist.setTypeface(lightTypeface);
				holder.duration.setTypeface(regularTypeface);

				holder.title.setTextColor(textColor);
				holder.duration.setTextColor(subtextColor);

				holder.artist.setTextColor(subtextColor);
				holder.isPlaying = false;
			}
			holder.title.setText(song.title);
			holder.artist.setText(song.artist);
	        if(holder.dragHandle.getVisibility() != View.VISIBLE) {
	        	holder.dragHandle.setVisibility(View.VISIBLE);
	        }
			holder.duration.setText(DurationFormatter.formatDuration(song.duration));
			
			long albumId = song.albumId;	
			ImageLoadTask task = holder.loadTask;
			if(task != null)
				task.cancel();
			holder.loadTask = artLoader.loadAlbumArt(holder.art, albumId);
			
			return row;
		}
	}
}
