package app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import app.library.AlbumArtTask;

/**
 * Cached views of an album row, with its art loader and album id.
 */
public final class AlbumViewHolder {
    public TextView title;
    public TextView subtitle;
    public ImageView art;
    public AlbumArtTask loader;
    public long albumId;
}
