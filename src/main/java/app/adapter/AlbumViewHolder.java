/*
 * Holds an album row's title, subtitle and art views, its ArtworkTask loader and an album id.
 */
package app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import app.library.ArtworkTask;

public final class AlbumViewHolder {
    public TextView title;
    public TextView subtitle;
    public ImageView art;
    public ArtworkTask loader;
    public long albumId;
}
