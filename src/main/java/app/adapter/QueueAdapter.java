/*
 * Adapts a list of queued tracks to rows with drag handles, marking the row at playingIndex with
 * the playing typefaces, colors and highlight background. Each row is created once with a
 * TrackHolder tag and then rebound. The holder's selected flag and album id let a recycled row
 * change its style or art only when they differ. songs must be set before the list asks for a
 * count, since getCount reads it directly. moveItem reorders songs in place and refreshes the
 * list.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.ixvivio.blackplayer.util.view.SongTextView;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.util.List;

import app.drawable.FilteredBitmapDrawable;
import app.media.Track;
import util.checksum.ArtLoader;

public final class QueueAdapter extends DurationFormatter {
    public List songs;
    public ArtLoader artLoader;
    public FilteredBitmapDrawable dragIcon;
    public int rowHeight;
    public int playingIndex;
    public int highlightColor;

    public QueueAdapter(FragmentActivity context) {
        super(context);
    }

    @Override
    public final int getCount() {
        return songs.size();
    }

    @Override
    public final long getItemId(int position) {
        // Ids are positions, so they change whenever moveItem reorders the list.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TrackHolder holder;
        if (convertView == null) {
            // Layout mode 3 uses the standard layout. Other modes use the card layout, whose
            // corners are rounded when roundedCorners is set.
            if (this.layoutMode == 3) {
                convertView = this.inflater.inflate(R.layout.listitem_song_drag_right_standard, null);
            } else {
                convertView = this.inflater.inflate(R.layout.listitem_song_drag_right, null);
                if (this.roundedCorners) {
                    ((CardView) convertView.findViewById(R.id.layout_songlist_cardview)).setRadius(this.cornerRadius);
                }
            }
            // -1 is MATCH_PARENT; every row gets the fixed rowHeight.
            convertView.setLayoutParams(new LinearLayout.LayoutParams(-1, this.rowHeight));
            holder = new TrackHolder();
            holder.titleView = (SongTextView)convertView.findViewById(R.id.tv_singlesong_title);
            holder.titleView.setTypefaces(normalTypeface, artistTypeface);
            holder.titleView.setColors(textColor, subtextColor);
            holder.artView = (ImageView)convertView.findViewById(R.id.img_songlist_art);
            ((ImageView) convertView.findViewById(R.id.drag)).setImageDrawable(dragIcon);
            convertView.setTag(holder);
        } else {
            holder = (TrackHolder) convertView.getTag();
        }
        // Positions outside songs leave the recycled view unchanged.
        if (position < songs.size() && position != -1) {
            Track item = (Track) songs.get(position);
            if (item != null) {
                // Style changes only on a mismatch. Example: a view styled as playing at position
                // 4 and reused for position 9, while playingIndex is still 4, takes the second
                // branch and drops the highlight.
                if (position == playingIndex && !holder.selected) {
                    holder.titleView.setTypefaces(playingTypeface, playingTypeface);
                    holder.titleView.setColors(playingColor, playingTint);
                    convertView.setBackgroundColor(highlightColor);
                    holder.selected = true;
                } else if (position != playingIndex && holder.selected) {
                    holder.titleView.setTypefaces(normalTypeface, artistTypeface);
                    holder.titleView.setColors(textColor, subtextColor);
                    convertView.setBackgroundDrawable(null);
                    holder.selected = false;
                }
                // Compact rows show the artist alone; other rows put the duration from formatTime
                // and a middle dot before it.
                if (compact) {
                    holder.titleView.setTexts(item.title, item.artist);
                } else {
                    holder.titleView.setTexts(item.title, formatTime(item.duration) + " · " + item.artist);
                }
                // Art is reloaded only when this view last showed another album, and the earlier
                // task is cancelled first.
                if (holder.itemId != item.albumId) {
                    if (holder.artTask != null) {
                        holder.artTask.cancel();
                    }
                    holder.artTask = artLoader.loadCachedImage(holder.artView, item.albumId);
                    holder.itemId = item.albumId;
                }
            }
        }
        return convertView;
    }

    @Override
    public final Track getItem(int position) {
        try {
            // A position past the end gives null, and any exception, such as one from a negative
            // index, also gives null.
            return position < songs.size() ? (Track) songs.get(position) : null;
        } catch (Exception exc) {
            return null;
        }
    }

    /**
     * to is an index after the removal: moving 0 to 2 in [A, B, C] gives [B, C, A]. Bad indexes
     * are reported, not thrown.
     */
    public final void moveItem(int from, int to) {
        try {
            Track item = (Track) songs.remove(from);
            if (item != null) {
                songs.add(to, item);
                notifyDataSetChanged();
            }
        } catch (Exception ex) {
            BPUtils.reportError(ex);
        }
    }
}
