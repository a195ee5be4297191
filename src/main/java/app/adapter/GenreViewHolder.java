/*
 * Per-row holder for AlbumListAdapter: title view, genre art view and the ArtworkTask last started
 * for that row.
 */
package app.adapter;

import android.widget.TextView;

import app.ui2.ArtworkTask;

import com.ixvivio.bpcommon.view.GenreDrawableView;

public final class GenreViewHolder {
    public TextView title;
    public GenreDrawableView art;
    public ArtworkTask loadTask;
}
