/*
 * Renders one album's track list in a ListView, optionally topped by a header row with the album
 * title and a large image. With showHeader set, position 0 is the header, position 1 a shuffle-all
 * row, and tracks follow; without it, position 0 is the shuffle-all row. Each track row is drawn
 * either compact (a single SongTextView) or detailed (title, artist, duration). A track row whose
 * id matches the playback session's current track id gets the playing typeface and colors. The
 * constructor starts an AlbumLoadTask on a background executor, and release cancels it.
 */
package app.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import app.data.LibraryDatabase;
import app.library.LibraryHelper;
import app.library.PlaybackController;
import app.tree.ItemClickListener;
import app.media.Album;
import app.media.Track;
import app.ui2.OnOverflowClickListener;
import com.ixvivio.blackplayer.util.view.SongTextView;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

public class AlbumDetailAdapter2 extends TrackListAdapter {
    public final Album album;
    /**
     * Image for the header row; when null the header uses placeholderArt, and if both are null the
     * image view keeps whatever the layout set.
     */
    public Bitmap albumArt;
    public int firstTrackIndex;
    public boolean isLoaded;
    public final boolean isTablet;
    public int lastTrackIndex;
    public final ListView listView;
    /**
     * Handle of the most recently started AlbumLoadTask, kept so startLoadingArt and release can
     * cancel it; cancel(false) asks it to stop without interrupting a running thread.
     */
    public AsyncTask loadTask;
    public Drawable placeholderArt;
    public ProgressBar progressBar;
    /**
     * When true, every list position is shifted by two rows (header, then shuffle-all), and
     * numbering uses position - 1: position 2 is the first track and shows as "1.", the same label
     * position 1 gets when there is no header.
     */
    public boolean showHeader = true;
    /**
     * Read once from the show_real_albumtracknumber preference in the constructor, so a change
     * takes effect only in a new adapter; when set, rows show the track's own number instead of
     * its list position.
     */
    public boolean showRealTrackNumbers = false;
    public String sectionTitle;

    /**
     * The superclass receives null as its track list. Loading starts only as the last step, after
     * every field has been assigned.
     */
    public AlbumDetailAdapter2(FragmentActivity activity, Album album, ProgressBar progressBar, ListView listView, OnOverflowClickListener overflowListener, boolean showHeader) {
        super(activity, null, overflowListener);
        this.album = album;
        this.progressBar = progressBar;
        LongSparseArray artCache = LibraryHelper.cache;
        this.showRealTrackNumbers = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("show_real_albumtracknumber", false);
        this.listView = listView;
        this.showHeader = showHeader;
        this.isTablet = LibraryDatabase.isTablet(activity);
        startLoadingArt();
    }

    /**
     * Chooses the row kind from position and showHeader alone: header, shuffle-all row, or a track
     * row in compact or detailed form. Rows that must not be recycled as track rows are tagged
     * null.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (this.showHeader && position == 0) {
            // Without an inflater the header can't be built, so the recycled view is returned
            // unchanged.
            if (this.inflater == null) {
                return convertView;
            }
            // The header is inflated fresh on every call and tagged null, so the track branches,
            // which reuse only views with a tag, never bind a track into it.
            convertView = this.inflater.inflate(R.layout.listitem_albumheader, null);
            convertView.setTag(null);
            TextView titleView = (TextView) convertView.findViewById(R.id.tv_albumlistitemdetails_title);
            titleView.setTypeface(this.normalTypeface);
            titleView.setText(this.album.title);
            View overflow = convertView.findViewById(R.id.img_album_more);
            // The overflow click is wired only when the view exists and a listener is set.
            if (!(overflow == null || this.getListener() == null)) {
                overflow.setOnClickListener(new ItemClickListener(this, 18));
            }
            ImageView albumArtView = (ImageView) convertView.findViewById(R.id.img_albumlistitemdetails_bigalbumart);
            // Elevation of 8dp, converted to pixels for this activity's display.
            ViewCompat.setElevation(convertView, DurationFormatter.dpToPx(this.activity, 8));
            if (this.albumArt != null) {
                albumArtView.setImageBitmap(this.albumArt);
            } else if (this.placeholderArt != null) {
                boolean sdkCheck = BPUtils.sdkAtLeast22;
                albumArtView.setImageDrawable(this.placeholderArt);
            }
        } else if ((this.showHeader && position == 1) || position == 0) {
            convertView = this.inflater.inflate(R.layout.listitem_albumsong_image, null);
            TextView songTitle = (TextView) convertView.findViewById(R.id.tv_singlesong_title);
            TextView songNumber = (TextView) convertView.findViewById(R.id.tv_singlesong_artist);
            ((ImageView) convertView.findViewById(R.id.img_songlist_art)).setImageDrawable(this.headerArt);
            songTitle.setTypeface(this.normalTypeface);
            songNumber.setTypeface(this.artistTypeface);
            // Both text lines come from the static Track.SHUFFLE_ALL entry instead of from songs.
            Track track = Track.SHUFFLE_ALL;
            songTitle.setText(track.title);
            songNumber.setText(track.artist);
            songNumber.setTypeface(this.artistTypeface);
            convertView.setTag(null);
            // Without a header, rows get a fixed background color here and in the compact branch.
            if (!this.showHeader) {
                convertView.setBackgroundColor(-15527149);
            }
        } else if (this.compact) {
            SongTitleHolder holder;
            // A view is reused only if it carries a holder. Header and shuffle rows are tagged
            // null, so they always force a fresh inflate here.
            if (convertView == null || convertView.getTag() == null) {
                convertView = this.inflater.inflate(R.layout.listitem_albumsong_butter, null);
                holder = new SongTitleHolder();
                holder.titleView = (SongTextView) convertView.findViewById(R.id.tv_singlesong_title);
                holder.titleView.setTypefaces(this.normalTypeface, this.artistTypeface);
                holder.titleView.setColors(this.textColor, this.subtextColor);
                holder.titleView.setTextSizes(15, 12);
                convertView.setTag(holder);
            } else {
                holder = (SongTitleHolder) convertView.getTag();
            }
            // The track is looked up by the raw list position, not by the shifted number shown to
            // the user, so songs is indexed in the same space as the list rows. A null entry
            // leaves the row unfilled.
            Track track = (Track) this.songs.get(position);
            if (track == null) {
                return convertView;
            }
            if (!this.showHeader) {
                convertView.setBackgroundColor(-15527149);
            }
            // The holder's playing flag records which style the view has now, so typeface and
            // colors are swapped only on a change. A recycled view that showed the playing track
            // is reset when it is bound to another track.
            if (track.id == PlaybackController.session.currentTrackId && !holder.playing) {
                holder.titleView.setTypefaces(this.playingTypeface, this.playingTypeface);
                holder.titleView.setColors(this.playingColor, this.playingTint);
                holder.playing = true;
            } else if (track.id != PlaybackController.session.currentTrackId && holder.playing) {
                holder.titleView.setTypefaces(this.normalTypeface, this.artistTypeface);
                holder.titleView.setColors(this.textColor, this.subtextColor);
                holder.playing = false;
            }
            // The real track number is reduced modulo 1000, so 2005 shows as "5."; a number of 0
            // means none, and the prefix is dropped.
            if (this.showRealTrackNumbers) {
                if (track.trackNumber == 0) {
                    holder.titleView.setTexts(track.title, track.artist);
                } else {
                    holder.titleView.setTexts((track.trackNumber % 1000) + ". " + track.title, track.artist);
                }
            } else if (this.showHeader) {
                holder.titleView.setTexts((position - 1) + ". " + track.title, track.artist);
            } else {
                holder.titleView.setTexts(position + ". " + track.title, track.artist);
            }
        } else {
            SongDetailHolder holder2;
            if (convertView == null || convertView.getTag() == null) {
                convertView = this.inflater.inflate(R.layout.listitem_albumsong, null);
                holder2 = new SongDetailHolder();
                holder2.titleView = (TextView) convertView.findViewById(R.id.tv_singlesong_title);
                holder2.artistView = (TextView) convertView.findViewById(R.id.tv_singlesong_artist);
                holder2.durationView = (TextView) convertView.findViewById(R.id.tv_singlesong_duration);
                // 0 is View.VISIBLE, so the duration column is always shown in this layout.
                holder2.durationView.setVisibility(0);
                holder2.durationView.setTypeface(this.artistTypeface);
                holder2.titleView.setTextColor(this.textColor);
                holder2.artistView.setTextColor(this.subtextColor);
                holder2.durationView.setTextColor(this.subtextColor);
                holder2.titleView.setTypeface(this.normalTypeface);
                holder2.artistView.setTypeface(this.artistTypeface);
                convertView.setTag(holder2);
            } else {
                holder2 = (SongDetailHolder) convertView.getTag();
            }
            Track track = (Track) this.songs.get(position);
            if (track == null) {
                return convertView;
            }
            if (this.showHeader) {
                holder2.titleView.setText((position - 1) + ". " + track.title);
            } else {
                holder2.titleView.setText(position + ". " + track.title);
            }
            // On tablets the full track number is shown; elsewhere it is reduced modulo 1000 as in
            // the compact row, so 1012 reads "1012." on a tablet and "12." on a phone.
            if (this.showRealTrackNumbers) {
                if (track.trackNumber == 0) {
                    holder2.titleView.setText(track.title);
                } else if (this.isTablet) {
                    holder2.titleView.setText(track.trackNumber + ". " + track.title);
                } else {
                    holder2.titleView.setText((track.trackNumber % 1000) + ". " + track.title);
                }
            } else if (this.showHeader) {
                holder2.titleView.setText((position - 1) + ". " + track.title);
            } else {
                holder2.titleView.setText(position + ". " + track.title);
            }
            // Same change-only style swap as the compact row, applied here to all three text
            // views.
            if (track.id == PlaybackController.session.currentTrackId && !holder2.playing) {
                holder2.titleView.setTypeface(this.playingTypeface);
                holder2.artistView.setTypeface(this.playingTypeface);
                holder2.durationView.setTypeface(this.playingTypeface);
                holder2.titleView.setTextColor(this.playingColor);
                holder2.artistView.setTextColor(this.playingTint);
                holder2.durationView.setTextColor(this.playingTint);
                holder2.playing = true;
            } else if (track.id != PlaybackController.session.currentTrackId && holder2.playing) {
                holder2.titleView.setTypeface(this.normalTypeface);
                holder2.artistView.setTypeface(this.artistTypeface);
                holder2.durationView.setTypeface(this.artistTypeface);
                holder2.artistView.setTextColor(this.subtextColor);
                holder2.durationView.setTextColor(this.subtextColor);
                holder2.titleView.setTextColor(this.textColor);
                holder2.playing = false;
            }
            holder2.artistView.setText(track.artist);
            holder2.durationView.setText(DurationFormatter.formatTime(track.duration));
        }
        return convertView;
    }

    /**
     * Cancels any pending load and drops the progress bar so the adapter no longer holds that
     * view.
     */
    @Override
    public final void release() {
        if (this.loadTask != null) {
            this.loadTask.cancel(false);
        }
        this.progressBar = null;
    }

    /**
     * Asks any earlier task to stop before starting a new one, and stores only the newest handle
     * in loadTask.
     */
    public final void startLoadingArt() {
        if (this.loadTask != null) {
            this.loadTask.cancel(false);
        }
        this.loadTask = new AlbumLoadTask(this).executeOnExecutor(BPUtils.backgroundExecutor, null);
    }
}
