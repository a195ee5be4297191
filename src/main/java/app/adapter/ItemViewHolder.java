/*
 * Bundles one list row's title, artist, art and icon views with its pending art request, album id
 * and menu click handler.
 */
package app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import app.ui2.ImageRequestTask;

public final class ItemViewHolder {
    public ImageRequestTask album;
    public ImageView artView;
    public long albumId;
    public ClickHandler menuHolder;
    public ImageView iconView;
    public TextView titleView;
    public TextView artistView;
}
