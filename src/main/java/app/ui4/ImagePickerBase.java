/*
 * Base activity for the image search screens. It holds the search field, list and grid views,
 * progress bar and message text that ImageSearchTask fills in, and keeps at most one task
 * reference at a time. search() clears both adapters and either reports that there is no network
 * or shows the progress bar. It then cancels the previous task and starts an ImageSearchTask in
 * mode 0 or 1 according to useDefaultSearch. onCreate restores the grid or list choice from
 * preferences keyed for albums or artists, and onDestroy cancels the pending task.
 */
package app.ui4;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import app.util.DialogUtils;
import app.media.Album;

public abstract class ImagePickerBase extends BaseSlidingActivity implements
        View.OnKeyListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener,
        View.OnClickListener {

    public EditText searchField;
    public ImageView headerImage;
    public BaseAdapter adapter;
    public ProgressBar progressBar;
    public AsyncTask searchTask;
    public TextView messageText;
    /**
     * Overwritten from preferences in onCreate; ImageSearchTask reads it when results arrive to
     * choose between the grid and the list.
     */
    public boolean useGridLayout = true;
    public ListView listView;
    public GridView gridView;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_coversearch;
    }

    @Override
    public final boolean isMinimalWidget() {
        return true;
    }

    /**
     * onCreate sets this back to true before super.onCreate, so mode 0 runs unless it is changed
     * after that.
     */
    public boolean useDefaultSearch = true;
    public Album dataSource;

    /**
     * Chooses the preference key suffix; returning false switches the key from "_albums" to
     * "_artists".
     */
    public boolean isAlbumSearch() {
        return true;
    }

    @Override
    public void refreshState() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public final void search(String query) {
        // Both adapters are cleared first, so stale results disappear even when the method returns
        // early for lack of a network.
        listView.setAdapter(null);
        gridView.setAdapter(null);
        if (!BPUtils.isNetworkAvailable(this)) {
            messageText.setText(R.string.No_internet);
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
            return;
        }

        messageText.setText("");
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.startAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.fragment_start));
        }
        // Cancel previous async task:
        if (searchTask != null) {
            // cancel(false) does not interrupt the thread, so the old task may still be inside its
            // query when the new one starts.
            searchTask.cancel(false);
        }

        // Start new search:
        if (useDefaultSearch) {
            // Mode 0 makes ImageSearchTask search album art; mode 1 falls into its default branch,
            // which searches artist images.
            searchTask = new ImageSearchTask(this, query, 0).execute();
        } else {
            searchTask = new ImageSearchTask(this, query, 1).execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        useDefaultSearch = true;
        super.onCreate(savedInstanceState);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // For an album picker the key is "image_picker_use_grid_albums"; grid is the default when
        // nothing has been saved.
        useGridLayout = sp.getBoolean("image_picker_use_grid" + (isAlbumSearch() ? "_albums" : "_artists"), true);
    }

    @Override
    public void onDestroy() {
        if (searchTask != null)
            searchTask.cancel(false);
        super.onDestroy();
    }

    /**
     * Starts the view at 98% scale, fully transparent and 4dp higher, then eases it to normal over
     * 300 ms.
     */
    public static void animateIn(View v) {
        v.setScaleX(0.98f);
        v.setAlpha(0f);

        v.setScaleY(0.98f);
        v.setTranslationY(BPUtils.dpToPixelsInt(v.getContext(), -4));
        v.animate().alpha(1f).setDuration(300)
                .scaleY(1f).translationY(0f)
                .setInterpolator(new DecelerateInterpolator()).scaleX(1f)
                .start();
    }

    /**
     * Returns without effect when the layout has no layout_buttons view.
     */
    public static void setButtonBackground(BaseSlidingActivity a) {
        View buttonLayout = a.findViewById(R.id.layout_buttons);
        if (buttonLayout == null) {
            return;
        }
        buttonLayout.setBackgroundColor(DialogUtils.getButtonBackgroundColor(a));
    }
}
