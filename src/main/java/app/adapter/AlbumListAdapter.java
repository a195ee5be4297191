/*
 * Shows an array of Genre objects as list rows, choosing the row layout from viewType: 3 and 2
 * inflate genre layouts with a GenreDrawableView, and 1 inflates a song-style row with fixed
 * playlist art and only a title. The public fields are set from outside before the list asks for
 * views. A GenreViewHolder is created once per inflated row and kept in its tag. For art rows,
 * each bind replaces the holder's ArtworkTask with a new one run on BPUtils.backgroundExecutor.
 */
package app.adapter;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.library.AlbumArtCollector;
import app.media.Genre;
import app.ui2.ArtworkTask;
import app.ui2.DefaultArtCache;

import com.ixvivio.bpcommon.util.BPUtils;
import com.ixvivio.bpcommon.view.GenreDrawableView;
import com.musicplayer.blackplayerfree.R;

public final class AlbumListAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public Genre[] genres;
    public FragmentActivity context;
    public Typeface typeface;
    public int viewType;
    public AlbumArtCollector genreLoader;
    
    @Override
    public final int getCount() {
        return genres.length;
    }
    
    
    @Override
    public final Object getItem(int position) {
        // Positions at or past genres.length give null instead of throwing.
        Genre[] genres = this.genres;
        if (position < genres.length)
            return genres[position];
        return null;
    }
    
    
    @Override
    public final long getItemId(int position) {
        // The id is just the position, so ids change when genres is replaced or reordered.
        return position;
    }
    
    
    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        Typeface typeface;
        typeface = this.typeface;
        LayoutInflater layoutInflater = inflater;
        int viewType = this.viewType;
        
        GenreViewHolder holder;
        
        
        final ArtworkTask artworkTask;
        
        // Rows are inflated only when there is no view to recycle; with a null parent, the layout
        // root's layout_ attributes are not applied.
        if (view == null) {
            if (viewType == 3) {
                view = layoutInflater.inflate(R.layout.listitem_genrebig, null);
            } else if (viewType == 2) {
                view = layoutInflater.inflate(R.layout.listitem_genre, null);
            } else if (viewType == 1) {
                view = layoutInflater.inflate(R.layout.listitem_song_noduration, null);
            }
            
            // Held views
            holder = new GenreViewHolder();
            
            if (viewType != 1) {
                Object v = view.findViewById(R.id.tv_newgenre_title);
                holder.title = (TextView) v;
                
                v = view.findViewById(R.id.img_newgenre_art);
                GenreDrawableView gen = (GenreDrawableView) v;
                holder.art = gen;
                
                holder.title.setTypeface(typeface);
            } else {
                Object s = view.findViewById(R.id.tv_singlesong_title);
                holder.title = (TextView) s;
                holder.title.setTypeface(typeface);
                
                s = view.findViewById(R.id.img_songlist_art);
                // The song-style row gets its art once, at inflate time, and it is never changed
                // on later binds.
                Drawable media = DefaultArtCache.getPlaylistArt(context);
                ((ImageView) s).setImageDrawable(media);
            }
            
            view.setTag(holder);
        } else {
            holder = (GenreViewHolder) view.getTag();
        }
        
        // Data
        Genre genre = genres[position];
        
        if (viewType != 1) {
            // A recycled row may still have a load running for the genre it showed before; that
            // task is flagged cancelled and its payload dropped before the new task replaces it.
            if (holder.loadTask != null) {
                artworkTask = holder.loadTask;
                artworkTask.cancelled = true;
                artworkTask.payload = null;
            }
            
            String title = genre.title;
            holder.title.setText(title);
            
            // Art
            AlbumArtCollector target = genreLoader;
            
            GenreDrawableView dr = holder.art;
            
            // Clearing the albums, hiding the view and stopping any fade keeps the previous
            // genre's art off screen while the new task loads.
            dr.setAlbums(null);
            dr.setAlpha(0.0F);
            dr.animate().cancel();
            
            ArtworkTask loadTask =
                    new ArtworkTask(target, genre, dr);
            
            BPUtils.backgroundExecutor.execute(loadTask);
            // Keeping the task in the holder is what lets the next bind of this row cancel it.
            holder.loadTask = loadTask;
            return view;
        } else {
            String title = genre.title;
            holder.title.setText(title);
            return view;
        }
    }
}
