/*
 * Backs the recent-search list with a raw List of strings plus shared styling fields, which must
 * be set before the list asks for rows. An entry equal to CLEAR HISTORY is drawn as a newly built
 * footer whose click goes to ItemClickListener with code 13. Every other entry uses a recyclable
 * row showing its text and a shared bitmap. Tapping that image triggers RecentSearchClickListener,
 * which removes the entry.
 */
package app.ui4;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.tree.ItemClickListener;

import com.ixvivio.bpcommon.activity.SearchActivity;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.util.List;

public final class RecentSearchAdapter extends BaseAdapter {

    public List items;
    public Bitmap artBitmap;
    public SearchActivity searchActivity;
    public Typeface footerTypeface,
            titleTypeface;
    public LayoutInflater inflater;
    public int tintColor;

    @Override
    public final String getItem(int position) {
        try {
            // An out-of-range position is reported and returns an empty string instead of
            // throwing.
            return (String) items.get(position);
        } catch (IndexOutOfBoundsException e) {
            BPUtils.reportError(e);
            return "";
        }
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0, so rows can't be told apart by id.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final SearchActivity activity = this.searchActivity;
        try {
            final String item = (String) items.get(position);
            // The footer check runs before any recycling, so the footer is built from scratch
            // every time it is requested.
            if ("CLEAR HISTORY".equals(item)) {
                View v = BPUtils.createFooterView(activity);
                TextView titleView = (TextView) v.findViewById(R.id.tv_footer_title);

                v.setOnClickListener(new ItemClickListener(this, 13));
                titleView.setTextColor(0x1fffffff);
                titleView.setTextSize(13);
                titleView.setTypeface(footerTypeface);
                v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        BPUtils.dpToPixelsInt(activity, 44)));

                titleView.setAllCaps(true);
                titleView.setText(R.string.clear_history);
                return v;
            }
            RecentSearchViewHolder holder;
            // A view with no tag is not reused as a row. A new row is inflated, and its typeface,
            // bitmap and background are set once; recycled rows keep them.
            if (convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(R.layout.listitem_recent_search, null);
                holder = new RecentSearchViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.tv_singlesong_title);
                holder.title.setTypeface(this.titleTypeface);
                holder.art = (ImageView) convertView.findViewById(R.id.img_songlist_art);
                holder.art.setImageBitmap(this.artBitmap);
                convertView.findViewById(R.id.layout_recent_search).setBackgroundColor(
                        this.tintColor);
                convertView.setTag(holder);
            } else {
                holder = (RecentSearchViewHolder) convertView.getTag();
            }
            // A new listener is attached on every bind because a recycled row may now show a
            // different position.
            holder.art.setOnClickListener(new RecentSearchClickListener(this, position, 0));
            holder.title.setText(item);
            return convertView;
        } catch (Throwable e1) {
            BPUtils.reportError(e1);
            return convertView;
        }
    }
}
