/*
 * Holds one recent-search row's title and image, kept as that row's tag so it can be reused.
 */
package app.ui4;

import android.widget.ImageView;
import android.widget.TextView;

public final class RecentSearchViewHolder {
    public TextView title;
    public ImageView art;
}
