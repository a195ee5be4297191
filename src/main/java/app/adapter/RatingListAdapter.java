/*
 * Shows a song list where each row has a title, artist, optional duration, cached album art and a
 * star rating. An optional header row sits at position 0. The inflater, typefaces, colors, corner
 * settings and art loader come from TrackListAdapter, and only getView is overridden. Rows are
 * recycled through a SongRatingHolder tag. The holder's checked flag marks the row of the playing
 * track, so the playing styles are swapped only when that changes.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import app.data.LibraryDatabase;
import app.library.PlaybackController;

import com.musicplayer.blackplayerfree.R;

import app.media.RatedItem;
import app.media.Track;

import java.util.List;

public class RatingListAdapter extends TrackListAdapter {

	public final boolean showHeader;
	
	/**
	 * The third superclass argument is passed as null, and showHeader stays fixed for the
	 * adapter's lifetime.
	 */
	public RatingListAdapter(FragmentActivity context, List songs, boolean showHeader) {
		super(context, songs, null);
		this.showHeader = showHeader;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With showHeader set, position 0 always returns the view from createHeaderView, and
		// convertView is ignored.
		if(position == 0 && showHeader)
			return createHeaderView();
		
		boolean compact = this.compact;
        SongRatingHolder holder;
        // A recycled view is reused only when it carries a tag. Otherwise a rating row is
        // inflated, and its views are looked up and styled once here.
        if (convertView != null && convertView.getTag() != null) {
                holder = (SongRatingHolder) convertView.getTag();
        } else {
                convertView = this.inflater.inflate(R.layout.listitem_song_rating, null);
                if (roundedCorners) {
                        CardView cardView = (CardView) convertView.findViewById(R.id.layout_songlist_cardview);
                        cardView.setRadius(cornerRadius);
                }
                holder = new SongRatingHolder();

                holder.titleView = (TextView) convertView.findViewById(R.id.tv_singlesong_title);
                holder.artistView = (TextView) convertView.findViewById(R.id.tv_singlesong_artist);
                holder.durationView = (TextView) convertView.findViewById(R.id.tv_singlesong_duration);
                holder.artView = (ImageView) convertView.findViewById(R.id.img_songlist_art);
                holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rating_songlist);

                holder.titleView.setTextColor(textColor);
                holder.artistView.setTextColor(subtextColor);
                holder.titleView.setTypeface(normalTypeface);
                holder.artistView.setTypeface(artistTypeface);
                holder.durationView.setTypeface(normalTypeface);
                
                // In compact mode the duration view is hidden at inflation, and its text is never
                // set below.
                if (compact)
        			holder.durationView.setVisibility(View.GONE);
                convertView.setTag(holder);
        }
        // With the header shown, position 0 never reaches this line, so songs must hold a
        // placeholder entry at index 0.
        Track song = (Track) songs.get(position);
        // A null entry returns the row as it is, so a recycled view keeps the previous song's
        // contents.
        if(song == null)
        	return convertView;

        long playingId = PlaybackController.state.currentTrackId;
        // Example: the playing id is 42. A holder last styled for song 7 (checked false) that is
        // bound to song 42 takes the playing style and sets checked. Binding it back to song 7
        // restores the normal style.
        if ((song.id == playingId) && !holder.checked) {
            holder.titleView.setTypeface(playingTypeface);
            holder.artistView.setTypeface(playingTypeface);
            holder.durationView.setTypeface(playingTypeface);
            holder.titleView.setTextColor(playingColor);
            holder.durationView.setTextColor(playingTint);
            holder.artistView.setTextColor(playingTint);
            holder.checked = true;
        } else if ((song.id != playingId) && holder.checked) {
            holder.titleView.setTypeface(normalTypeface);
            holder.artistView.setTypeface(artistTypeface);
            holder.durationView.setTypeface(normalTypeface);
            holder.durationView.setTextColor(subtextColor);
            holder.artistView.setTextColor(subtextColor);
            holder.titleView.setTextColor(textColor);
            holder.checked = false;
        }

        holder.titleView.setText(song.title);
        holder.artistView.setText(song.artist);
        
        // A RatedItem carries its own rating. Any other track is looked up in LibraryDatabase on
        // every bind.
        if(song instanceof RatedItem) {
        	holder.ratingBar.setRating(((RatedItem) song).rating);
        } else {
        	holder.ratingBar.setRating(LibraryDatabase.getRating(activity, song));
        }

        if (!compact)
        	holder.durationView.setText(DurationFormatter.formatTime(song.duration));
        
        // Cancel previous load
        if (holder.artLoader != null) {
                holder.artLoader.cancel();
        }
        // Load art
        holder.artLoader = artLoader.loadCachedImage(holder.artView, song.albumId);

        return convertView;
	}
}
