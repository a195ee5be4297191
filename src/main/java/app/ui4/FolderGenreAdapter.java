/*
 * Feeds a list or grid in one of two modes fixed at construction. In mode 0, dataArray holds the
 * AddFolderSAFActivity and documents holds an ArrayList of DocumentFile. Each row shows the
 * folder's name and URI path, a folder icon and a remove button bound to its position. In any
 * other mode, dataArray is a Genre array, documents is the AlbumArtCollector and typeface is the
 * title Typeface. Each genre cell's artwork is built by an ArtworkTask on the background executor.
 * Every method casts the untyped fields directly, so they must be filled to match the mode before
 * the adapter is used.
 */
package app.ui4;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.documentfile.provider.DocumentFile;

import app.adapter.GridViewHolder;
import app.adapter.ThemedBaseAdapter;
import app.library.AlbumArtCollector;
import app.media.Genre;
import app.ui2.ArtworkTask;
import app.ui2.DefaultArtCache;

import com.ixvivio.blackplayer.util.view.GridTextView;
import com.ixvivio.blackplayer.util.view.SongTextView;
import com.ixvivio.bpcommon.activity.AddFolderSAFActivity;
import com.ixvivio.bpcommon.util.BPUtils;
import com.ixvivio.bpcommon.view.GenreDrawableView;
import com.musicplayer.blackplayerfree.R;

import java.util.ArrayList;

public final class FolderGenreAdapter extends ThemedBaseAdapter {

    // Folder activity or genre array, depending on the mode
    public Object dataArray;
    /**
     * Read only in genre mode, when a cell is first inflated. Recycled cells keep the typeface
     * they got then.
     */
    public Object typeface;
    // Document list or album art collector, depending on the mode
    public Object documents;
    /**
     * Decides what the untyped fields hold: 0 is the folder list, and every other value is the
     * genre grid.
     */
    public final int mode;

	public FolderGenreAdapter(Context context, int mode) {
		super(context);
        this.mode = mode;
	}

    @Override
    public int getCount() {
        switch (this.mode) {
            case 0:
                // The folder count is the document list size, so mode 0 needs a non-null documents
                // list.
                return ((ArrayList) documents).size();
            default:
                return ((Genre[]) dataArray).length;
        }
    }

    @Override
    public Object getItem(int position) {
        switch (this.mode)
        {
            case 0:
                return ((ArrayList) documents).get(position);
            default:
                Genre[] objs = (Genre[]) dataArray;
                // A position past the end returns null instead of throwing. For example, position
                // 5 in a 5-genre array gives null.
                return position < objs.length ? objs[position] : null;
        }

    }

    @Override
    public long getItemId(int position) {
        switch (this.mode)
        {
            case 0:
                // Every folder row reports id 0.
                return 0;
            default:
                return position;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (this.mode)
        {
            case 0:
                final AddFolderSAFActivity activity = (AddFolderSAFActivity)dataArray;
                View layout;
                if (convertView == null) {
                    // A row is inflated only when there is nothing to recycle. Text, icon and
                    // remove listener are set on every call, so recycled rows are fully rebound.
                    layout = LayoutInflater.from(activity).inflate(R.layout.listitem_song_drag_right_standard, null);
                } else {
                    layout = convertView;
                }
                SongTextView titleSongTextView = (SongTextView) layout.findViewById(R.id.tv_singlesong_title);
                DocumentFile root = (DocumentFile) ((ArrayList) documents).get(position);
                titleSongTextView.setColors(textColor,
                        subtextColor);
                titleSongTextView.setTexts(root.getName(), root.getUri().getPath());

                ImageView imageView = (ImageView) layout.findViewById(R.id.img_songlist_art);
                if (BPUtils.sdkAtLeast22) {

                }
                imageView.setImageDrawable(DefaultArtCache.getFolderIcon(activity));
                ImageView imgDrag = (ImageView) layout.findViewById(R.id.drag);
                imgDrag.setImageResource(R.drawable.ic_clear_white_24dp);
                // A new listener on each bind ties the remove button to the current position, so a
                // recycled row never removes the item it showed before.
                imgDrag.setOnClickListener(new FolderRemoveClickListener(this, position));
                return layout;
            default:
                GridViewHolder holder;
                // A recycled view without a tag is also replaced, so a view lacking a
                // GridViewHolder is never cast.
                if (convertView == null || convertView.getTag() == null) {
                    convertView = this.inflater.inflate(R.layout.listitem_grid_genre, null);
                    holder = new GridViewHolder();
                    holder.title = (GridTextView) convertView.findViewById(R.id.tv_grid_title);
                    holder.genreArt = (GenreDrawableView) convertView.findViewById(R.id.img_grid_art);
                    holder.genreArt.setCenterCrop(true);
                    // Typeface, colour and size are applied once per inflated cell and carried
                    // through reuse.
                    holder.title.setTypeface((Typeface) typeface);
                    holder.title.setTextColor(this.textColor);
                    holder.title.setTextSize(15);
                    convertView.setTag(holder);
                } else {
                    holder = (GridViewHolder) convertView.getTag();
                }
                // Position -1 skips binding and returns the cell unchanged.
                if (position != -1) {
                    Genre genre = ((Genre[]) dataArray)[position];
                    if (genre == null) {
                        ArtworkTask loader = holder.loader;
                        if (loader != null) {
                            loader.cancelled = true;
                            loader.payload = null;
                            holder.loader = null;
                        }
                        holder.itemId = -1L;
                        holder.title.setText(null);
                        throw null;
                    } else {
                        holder.title.setText(genre.title);
                        // itemId holds the genre last bound to this cell. The artwork task
                        // restarts only when the genre changes, so rebinding the same genre keeps
                        // its art and any running task.
                        if (genre.id != holder.itemId) {
                            ArtworkTask loader = holder.loader;
                            // The previous task is marked cancelled and its payload dropped before
                            // the view is reused for another genre.
                            if (loader != null) {
                                loader.cancelled = true;
                                loader.payload = null;
                            }

                            AlbumArtCollector albumArtCollector = (AlbumArtCollector) documents;
                            GenreDrawableView genreDrawableView = holder.genreArt;
                            // The view is cleared, made transparent and has its pending animation
                            // cancelled, so the old genre's albums are not shown while the new
                            // task runs.
                            genreDrawableView.setAlbums(null);
                            genreDrawableView.setAlpha(0.0f);
                            genreDrawableView.animate().cancel();
                            ArtworkTask artworkTask = new ArtworkTask(albumArtCollector, genre, genreDrawableView);
                            BPUtils.backgroundExecutor.execute(artworkTask);
                            holder.loader = artworkTask;
                            // Recorded so the next bind can tell whether the genre changed.
                            holder.itemId = genre.id;
                        }
                    }
                }
                return convertView;
        }
    }
}
