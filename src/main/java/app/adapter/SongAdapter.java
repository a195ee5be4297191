/*
 * Binds a List of MediaItem2 to rows of two kinds. Items whose getType is not 3 are cast to
 * PlaceholderItem and get a freshly inflated, untagged divider row showing their title. Type 3
 * items are cast to Album and use a recyclable row whose SongViewHolder2 sits in the view tag.
 * That row shows the title with a track-count line and loads art for the album id through
 * ArtLoader, cancelling the row's earlier load first. All fields are public and must be set before
 * the list asks for views.
 */
package app.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.media.Album;
import app.media.MediaItem2;

import com.ixvivio.blackplayer.util.view.SongTextView;
import com.musicplayer.blackplayerfree.R;

import java.util.List;

import util.checksum.ArtLoader;

public final class SongAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public String countSuffix;
    public Typeface regularTypeface;
    public Typeface boldTypeface;
    public List items;
    public FragmentActivity context;
    public ProgressBar loadingBar;
    public ArtLoader artLoader;
    public String one_song;
    
    public int textHeight;
    public int textWidth;
    public int textColor;
    public int thumb;
    
    @Override
    public final MediaItem2 getItem(int i) {
        if (i < items.size())
            return (MediaItem2) items.get(i);
        return null;
    }
    
    
    @Override
    public final long getItemId(int position) {
        return position;
    }
    
    
    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        LayoutInflater layoutInflater = inflater;
        String countSuffix = this.countSuffix;
        Typeface regularTypeface = this.regularTypeface;
        
        final int i = position;
        
        MediaItem2 mediaItem = (MediaItem2) items.get(i);
        
        
        // A null entry returns whatever view the list passed in, which may itself be null.
        if (mediaItem == null)
            return view;
        
        
        if (mediaItem.getType() != 3) {
            // Divider rows are inflated on every call and never tagged.
            view = layoutInflater.inflate(R.layout.listitem_songdivider_artist_album, null);
            PlaceholderItem placeholderItem = (PlaceholderItem) mediaItem;
            
            TextView textView = view.findViewById(R.id.tv_singlesong_title);
            textView.setTextColor(textColor);
            textView.setTypeface(regularTypeface);
            
            String title = placeholderItem.title;
            textView.setText(title);
            
            return view;
        }
        
        SongViewHolder2 holder;
        
        
        
        // Checking the tag as well as null stops an untagged divider row from being reused as an
        // album row.
        if (view == null || view.getTag() == null) {
            // Layout
            view = layoutInflater.inflate(R.layout.listitem_song_butter, null);
            
            // Held views
            holder = new SongViewHolder2();
            
            holder.title = (SongTextView) view.findViewById(R.id.tv_singlesong_title);
            holder.title.setColors(textWidth, textHeight);
            
            holder.art = (ImageView) view.findViewById(R.id.img_songlist_art);
            
            // The bold typeface is passed as the second typeface only when thumb is at least 320;
            // below that, both are regular.
            if (thumb >= 320)
                holder.title.setTypefaces(regularTypeface, boldTypeface);
            else
                holder.title.setTypefaces(regularTypeface, regularTypeface);
            
            view.setTag(holder);
            
        } else
            holder = (SongViewHolder2) view.getTag();
        
        
        // Data
        Album album = (Album) mediaItem;
        
        // With one track the second text is one_song; otherwise it is the count followed by
        // countSuffix, e.g. 12 tracks give "12" plus countSuffix.
        if (album.getTrackCount() == 1) {
            String track = album.title;
            String one_song = this.one_song;
            holder.title.setTexts(track, one_song);
            
        } else {
            String track = album.title;
            int trackNum = album.getTrackCount();
            String numberOfTracks = "" + trackNum + countSuffix;
            holder.title.setTexts(track, numberOfTracks);
        }
        
        
        long art = album.id;
        
        // Cancelling the old load keeps art for the album this row showed before from landing on
        // the new row; loadCachedImage returns the task kept for the next bind.
        if (holder.loadTask != null)
            holder.loadTask.cancel();
        
        ArtLoader artLoader = this.artLoader;
        ImageView view2 = holder.art;
        
        holder.loadTask = artLoader.loadCachedImage(view2, art);
        
        return view;
    }
    
    
    
    
    @Override
    public final int getCount() {
        return items.size();
    }
}
