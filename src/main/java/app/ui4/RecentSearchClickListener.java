/*
 * Handles two kinds of click, chosen by kind. Kind 0 treats the owner as a RecentSearchAdapter: it
 * removes the clicked search text, redraws the list and saves the remaining history. Any other
 * kind treats the owner as a MainActivityBase, selects the page at position and redraws its list
 * adapter.
 */
package app.ui4;

import android.view.View;

import com.ixvivio.bpcommon.activity.SearchActivity;

public final class RecentSearchClickListener implements View.OnClickListener {

    public final int kind;
    public final Object owner;
    public final int position;

    public RecentSearchClickListener(Object owner, int position, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                RecentSearchAdapter adapter = (RecentSearchAdapter) owner;
                String searchText = adapter.getItem(position);
                // Removal goes by value, not by index. When the first remove succeeds, a second
                // equal entry is removed too.
                if (adapter.items.remove(searchText)) {
                    adapter.items.remove(searchText);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyDataSetChanged();
                }
                // History is saved even when nothing was removed.
                SearchActivity.saveRecentSearches(adapter.items, adapter.searchActivity);
                return;
            }
            default: {
                NowPlayingBaseActivity activity = (MainActivityBase) owner;
                activity.onPageSelected2(position);
                activity.listAdapter.notifyDataSetChanged();
                return;
            }
        }
    }
}
