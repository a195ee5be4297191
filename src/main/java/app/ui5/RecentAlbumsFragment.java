/*
 * Shows a track list under a header of up to three recently added albums, with an optional footer
 * row. onActivityCreated adds the footer unless it was dismissed, then inflates the header. If the
 * adapter has no songs yet, it starts a MediaLoadTask with id 6. If the adapter already has songs,
 * it rebuilds the header from them and reloads only when the database reports that the recent data
 * is stale. Click handlers subtract the header count to map list positions to adapter positions,
 * where adapter position 0 plays everything. While resumed, band 1 changes from PlaybackController
 * redraw the rows.
 */
package app.ui5;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.adapter.TrackListAdapter;
import app.callbacks.BandListener;
import app.data.LibraryDatabase;
import app.drawable.FilteredBitmapDrawable;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.MediaDialogs;
import app.library.PlaybackController;
import app.library.TypefaceLoader;
import app.tree.ItemClickListener;
import app.media.Album;
import app.ui2.AccentColorUtils;
import app.ui2.DefaultArtCache;
import app.ui2.ImageBinder;
import app.ui2.MediaLoadTask;

import com.ixvivio.blackplayer.util.view.CachedImageView;
import com.ixvivio.blackplayer.util.view.GridTextView;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.util.ArrayList;
import java.util.List;

public class RecentAlbumsFragment extends Fragment implements
        AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener,
        BandListener, View.OnClickListener {
    public ListView listView;
    public TrackListAdapter adapter;
    public AsyncTask loadTask;
    /**
     * Static, so once the footer is tapped, no instance adds it again for the rest of the process.
     */
    public static boolean footerDismissed;
    /**
     * Compared against in onClick to recognise taps on the footer.
     */
    public View footerView;
    /**
     * Set in onActivityCreated; showRecentAlbums dereferences it, so it must not be called before
     * then.
     */
    public View headerView;

    @Override
    public final void onBandChanged(int frequencyBand) {
        if (frequencyBand == 1 && this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills the header from the first three albums in the list. Each filled slot gets the
     * placeholder art, an image bind by album id, the title, and click and long-click listeners
     * tagged 0, 1 or 2.
     */
    public final void showRecentAlbums(final List<Album> recentAlbums) {
        View headerView = this.headerView;
        TextView recentTitle = (TextView) headerView.findViewById(R.id.tv_recentheader_albums);
        TextView recentSubTitle = (TextView) headerView.findViewById(R.id.tv_recentheader_tracks);
        // With no albums, the section and both headings are hidden, and the album slots are left
        // as they were.
        if (BPUtils.isEmpty(recentAlbums)) {
            TextView tvRecentTitle = recentTitle;
            TextView tvRecentSubTitle = recentSubTitle;
            headerView.findViewById(R.id.layout_recent_albums).setVisibility(View.GONE);
            tvRecentTitle.setVisibility(View.GONE);
            tvRecentSubTitle.setVisibility(View.GONE);
            return;
        }
        headerView.findViewById(R.id.layout_recent_albums).setVisibility(View.VISIBLE);
        recentTitle.setVisibility(View.VISIBLE);
        recentSubTitle.setVisibility(View.VISIBLE);
        // Taps on the header row go to ItemClickListener with kind 24. The more label is white on
        // a dark accent colour and black otherwise, for contrast.
        headerView.findViewById(R.id.layout_recentheader).setOnClickListener(new ItemClickListener(this,24));
        ((TextView) headerView.findViewById(R.id.tv_recentheader_more))
                .setTextColor(AccentColorUtils.isDarkColor(AccentColorUtils.getCurrentAccentColor(this.getActivity())) ? Color.WHITE : Color.BLACK);
        GridTextView recentAlbum1 = (GridTextView) headerView.findViewById(R.id.tv_recentalbum_1);
        GridTextView recentAlbum2 = (GridTextView) headerView.findViewById(R.id.tv_recentalbum_2);
        GridTextView recentAlbum3 = (GridTextView) headerView.findViewById(R.id.tv_recentalbum_3);
        getActivity();
        final CachedImageView recentImage1 = (CachedImageView) headerView.findViewById(R.id.img_recentalbum_1);
        final CachedImageView recentImage2 = (CachedImageView) headerView.findViewById(R.id.img_recentalbum_2);
        final CachedImageView recentImage3 = (CachedImageView) headerView.findViewById(R.id.img_recentalbum_3);
        Typeface tf = TypefaceLoader.getRegularTypeface(this.getActivity());
        final GridTextView gridTextView1 = recentAlbum1;
        final CachedImageView cachedImageView1 = recentImage1;
        gridTextView1.setTypeface(tf);
        final GridTextView gridTextView2 = recentAlbum2;
        final CachedImageView cachedImageView2 = recentImage2;
        gridTextView2.setTypeface(tf);
        final GridTextView gridTextView3 = recentAlbum3;
        final CachedImageView cachedImageView3 = recentImage3;
        gridTextView3.setTypeface(tf);
        // 11 in the default unit of setTextSize, which is scaled pixels.
        gridTextView1.setTextSize(11);
        gridTextView2.setTextSize(11);
        gridTextView3.setTextSize(11);
        recentTitle.setTypeface(tf);
        recentSubTitle.setTypeface(tf);
        // One shared placeholder drawable shows in every slot until the binder loads the real art.
        FilteredBitmapDrawable bg = DefaultArtCache.getAlbumGridArt(this.getActivity());
        ImageBinder binder = new ImageBinder(this.getActivity(), bg);
        GridTextView tv;
        CachedImageView imgView;
        Album album;
        View layout;
        // A slot is made visible once the list is long enough, even if its album is null; a null
        // album leaves that slot's text, art and listeners from an earlier fill.
        if (recentAlbums.size() >= 1) {
            tv = gridTextView1;
            imgView = cachedImageView1;
            album = recentAlbums.get(0);
            if (album != null) {
                cachedImageView1.setImageDrawable(bg);
                binder.bind(recentImage1, album.id, null, false);
                gridTextView1.setText(album.title);
                layout = headerView.findViewById(R.id.layout_album1);
                layout.setOnClickListener(new ItemActionListener(this, album, 0));
                layout.setOnLongClickListener(new ItemLongClickListener(this, album, 0));
            }
            tv.setVisibility(View.VISIBLE);
            imgView.setVisibility(View.VISIBLE);
        } else {
            tv = gridTextView1;
            imgView = cachedImageView1;
            tv.setVisibility(View.GONE);
            imgView.setVisibility(View.GONE);
        }

        // With exactly two albums, slots 1 and 2 are shown and slot 3 is hidden by the lines at
        // the end.
        if (recentAlbums.size() >= 2) {
            tv = gridTextView2;
            imgView = cachedImageView2;
            album = recentAlbums.get(1);
            if (album != null) {
                cachedImageView2.setImageDrawable(bg);
                binder.bind(recentImage2, album.id, null, false);
                gridTextView2.setText(album.title);
                layout = headerView.findViewById(R.id.layout_album2);
                layout.setOnClickListener(new ItemActionListener(this, album, 1));
                layout.setOnLongClickListener(new ItemLongClickListener(this, album, 1));
            }
            tv.setVisibility(View.VISIBLE);
            imgView.setVisibility(View.VISIBLE);
        } else {
            tv = gridTextView2;
            imgView = cachedImageView2;
            tv.setVisibility(View.GONE);
            imgView.setVisibility(View.GONE);
        }
        if (recentAlbums.size() >= 3) {
            tv = gridTextView3;
            album = recentAlbums.get(2);
            if (album != null) {
                recentImage3.setImageDrawable(bg);
                binder.bind(recentImage3, album.id, null, false);
                gridTextView3.setText(album.title);
                layout = headerView.findViewById(R.id.layout_album3);
                layout.setOnClickListener(new ItemActionListener(this, album, 2));
                layout.setOnLongClickListener(new ItemLongClickListener(this, album, 2));
            }
            tv.setVisibility(View.VISIBLE);
            recentImage3.setVisibility(View.VISIBLE);
            // Returns early, so the hiding lines below run only when fewer than three albums are
            // given.
            return;
        }
        gridTextView3.setVisibility(View.GONE);
        cachedImageView3.setVisibility(View.GONE);
    }

    /**
     * Cancels any running load before starting a new one, so loadTask always holds the latest
     * MediaLoadTask.
     */
    public final void loadAlbums() {
        if (loadTask != null) {
            loadTask.cancel(false);
        }
        this.loadTask = new MediaLoadTask(this, 6).execute((Object[]) null);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        // True when an earlier load already filled the adapter, so the header can be rebuilt from
        // its songs at once.
        boolean hasHandledData = false;
        if (this.adapter != null && !this.adapter.isEmpty()) {
            hasHandledData = true;
        } else {
            this.adapter = new TrackListAdapter(this.getActivity(), new ArrayList(0), null);
            loadAlbums();
        }

        ListView listView = (ListView) this.getView().findViewById(R.id.list_albums);
        this.listView = listView;
        // The footer and header are added before setAdapter; once the footer has been dismissed,
        // it is skipped for the rest of the process.
        if (!footerDismissed) {
            this.footerView = BPUtils.createFooterView(this.getActivity(), R.string.settings_more, false);
            footerView.setOnClickListener(this);
            listView.addFooterView(this.footerView);
        }

        this.headerView = LayoutInflater.from(this.getActivity()).inflate(R.layout.listitem_recent_header, null);
        // Added as not selectable, but it still takes list position 0, which the click handlers
        // account for.
        listView.addHeaderView(this.headerView, null, false);

        listView.setAdapter(this.adapter);
        listView.setSmoothScrollbarEnabled(true);
        listView.setFastScrollEnabled(true);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        if (hasHandledData) {
            // Derives the album list for the header from the cached songs; if the database says
            // the recent data is stale, a fresh load still follows.
            showRecentAlbums(LibraryQueries.orderSongsByIds(this.getActivity(), this.adapter.songs));
            if (LibraryDatabase.shouldReloadRecent(this.getActivity())) {
                loadAlbums();
            }
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onClick(View v) {
        // Only the footer is handled: tapping it hides the footer for good and reloads the list.
        if (v == this.footerView) {
            footerDismissed = true;
            loadAlbums();
            try {
                this.listView.removeFooterView(this.footerView);
            } catch (Throwable t) {
                BPUtils.logException(t);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_albums, container, false);
    }

    @Override
    public final void onDestroy() {
        if (this.loadTask != null) {
            this.loadTask.cancel(false);
        }
        if (adapter != null) {
            this.adapter.release();
        }
        super.onDestroy();
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With exactly one header, list position 0 is the header, so the tap is ignored.
        if (this.listView.getHeaderViewsCount() == 1 && position == 0) {
        } else {
            // Converts to an adapter position. With one header, list position 3 becomes 2, and
            // list position 1 becomes 0, which plays all.
            position -= this.listView.getHeaderViewsCount();
            if (position == 0) {
                LibraryHelper.playAll(this.getActivity(), this.adapter, true);
            } else {
                LibraryHelper.playAt(this.getActivity(), this.adapter, position, 1);
            }
        }
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the same mapping as onItemClick. Neither the header nor adapter position 0 is
        // consumed, and because position is reassigned inside the condition, getItem receives the
        // adapter position.
        if (this.adapter != null && (this.listView.getHeaderViewsCount() != 1 || position != 0) && (position -= this.listView.getHeaderViewsCount()) != 0) {
            MediaDialogs.showItemOptions(this.adapter.getItem(position), this.getActivity(), null);
            return true;
        }
        return false;
    }

    @Override
    public final void onPause() {
        PlaybackController.instance.removeListener(this);
        super.onPause();
    }

    @Override
    public final void onResume() {
        PlaybackController.instance.addListener(this);
        // Redraws rows on return in case playback state changed while paused; this is skipped when
        // no songs are loaded.
        if (adapter != null && adapter.songs.size() > 0) {
            this.adapter.notifyDataSetChanged();
        }
        super.onResume();
    }
}
