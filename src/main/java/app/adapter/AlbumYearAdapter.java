/*
 * List adapter that shows albums with their year, track count and cached cover art, reusing rows
 * through an AlbumYearHolder kept in each view's tag. The caller must set items, both typefaces,
 * artLoader and screenDensity before the list draws, because getView reads them without checks.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivio.blackplayer.util.view.SongTextView;
import com.musicplayer.blackplayerfree.R;

import java.util.List;

import app.media.Album;
import util.checksum.ArtLoader;

final public class AlbumYearAdapter extends ThemedBaseAdapter {

    public List items;
    public Typeface titleTypeface;
    public Typeface subtitleTypeface;
    public ArtLoader artLoader;
    /**
     * Density in dpi. At DENSITY_XHIGH (320) or above, the title line gets titleTypeface; below
     * it, both lines use the subtitle typeface.
     */
    public int screenDensity;

    public AlbumYearAdapter(Context context) {
        super(context);
    }

    @Override
    public Album getItem(int position) {
        // Returns null instead of throwing when items is unset or the position is past the end.
        // Negative positions are not guarded.
        return this.items != null && position < items.size() ? (Album) items.get(position) : null;
    }

    @Override
    public int getCount() {
        return this.items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumYearHolder holder;
        Typeface typeface = subtitleTypeface;
        long album_id;

        // A row is built and styled only once. Recycled rows go straight to their stored holder
        // and keep the styling applied here.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_album_year, null);
            holder = new AlbumYearHolder();
            holder.titleView = (SongTextView) convertView.findViewById(R.id.tv_singlesong_title);
            holder.titleView.setColors(this.textColor, this.subtextColor);
            holder.yearView = (TextView) convertView.findViewById(R.id.tv_singlesong_duration);
            holder.yearView.setTypeface(typeface);
            holder.yearView.setTextColor(subtextColor);
            holder.artView = (ImageView) convertView.findViewById(R.id.img_songlist_art);
            if (screenDensity >= DisplayMetrics.DENSITY_XHIGH)
                holder.titleView.setTypefaces(typeface, titleTypeface);
            else
                holder.titleView.setTypefaces(typeface, typeface);
            convertView.setTag(holder);

        } else {
            holder = (AlbumYearHolder) convertView.getTag();
        }

        // With items unset, the recycled view is returned still showing whatever text and art it
        // last held.
        if (items != null) {
            Album a = (Album) items.get(position);
            if (a == null)
                return convertView;

            holder.yearView.setText(a.year != null ? a.year : "");
            holder.titleView.setTexts(a.title, a.getTrackCount() + " tracks");
            album_id = a.id;

            // Cancels the load started for whatever album this recycled row showed before. The new
            // task is then kept so the next reuse can cancel it in turn.
            if (holder.artTask != null)
                holder.artTask.cancel();

            holder.artTask = artLoader.loadCachedImage(holder.artView, album_id);
        }

        return convertView;

    }

}
