/*
 * Base adapter for song lists backed by a List of Track items, with the shuffle-all header at
 * position 0 in getView. getView picks a row layout from layoutMode and the overflow and compact
 * preferences, and caches the row's views in a holder stored as the row's tag. getTopListView and
 * getButterView are alternative row builders: MostPlayedAdapter calls the first, and getView calls
 * the second. Each builder compares the track's id with PlaybackController.instance.pendingId and
 * restyles only when the holder's playing flag disagrees. Album art loads through ArtLoader, and
 * each holder keeps its task so it can be cancelled when the row is reused.
 */
package app.adapter;

import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import app.library.PlaybackController;
import app.library.TypefaceLoader;
import app.media.PlayCountTrack;
import app.media.Track;
import app.ui2.DefaultArtCache;
import app.ui2.OnOverflowClickListener;
import util.checksum.ArtLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrackListAdapter extends DurationFormatter {
    /**
     * Built with placeholderArt. The task returned by loadCachedImage is stored on the holder so
     * it can be cancelled on reuse.
     */
    public final ArtLoader artLoader;
    /**
     * When true, getTopListView builds the header at position 0 and numbers rows from that
     * position. When false, position 0 is a song ranked 1.
     */
    public boolean zeroIndexed;
    /**
     * Raw Track list. The row builders skip null entries, but they index it directly, so positions
     * must be in range.
     */
    public List songs;

    public TrackListAdapter(FragmentActivity context, List trackList, OnOverflowClickListener itemClickListener) {
        super(context);
        // A null list becomes the immutable empty list, so getCount returns 0, and addSong on it
        // fails inside its try block and leaves the list empty.
        if (trackList == null) {
            this.songs = Collections.EMPTY_LIST;
        } else {
            this.songs = trackList;
        }

        // The regular typeface is for normal rows and the bold one marks the row of the pending
        // track; both are loaded once per adapter.
        this.normalTypeface = TypefaceLoader.getRegularTypeface(context);
        this.playingTypeface = TypefaceLoader.getBoldTypeface(context);
        this.placeholderArt = DefaultArtCache.loadTrackArt(context, false);
        // On screens of 320 dpi and denser, the artist line uses the light typeface; lower
        // densities reuse the regular one.
        if(context.getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_XHIGH) {
            this.artistTypeface = TypefaceLoader.getLightTypeface(context);
        } else {
            this.artistTypeface = this.normalTypeface;
        }

        this.artLoader = new ArtLoader(context, this.placeholderArt);
        // In getView, mode 2 is the card-corner row when the overflow button is off.
        this.layoutMode = 2;

        // setListener stores the listener weakly; a null listener hides the header's sort button.
        this.setListener(itemClickListener);
    }

    @Override
    public final int getCount() {
        return this.songs.size();
    }

    @Override
    public final Track getItem(int position) {
        // Positions past the end return null instead of throwing; a negative position still
        // reaches List.get.
        return position < this.songs.size() ? (Track) this.songs.get(position) : null;
    }

    @Override
    public final long getItemId(int arg0) {
        // Item ids are the positions themselves, so an id changes whenever items are inserted
        // before it.
        return arg0;
    }

    /**
     * Inserts at the given position and refreshes the list. An exception from the insert or the
     * refresh, such as an index out of range or an unmodifiable list, is caught and ignored.
     */
    public void addSong(Track song, int position) {
        try {
            this.songs.add(position, song);
            this.notifyDataSetChanged();
        } catch (Exception ignored){ }
    }

    /**
     * Does nothing in this class; subclasses can override it.
     */
    public void release() { }

    /**
     * Sets a new list of songs as underlying data for this adapter
     */
    public final void setSongs(List songs) {
        // A null argument becomes a new empty ArrayList, which, unlike the constructor's empty
        // list, accepts addSong.
        if (songs == null) {
            this.songs = new ArrayList(0);
        } else {
            this.songs = songs;
        }
        notifyDataSetChanged();
    }

    /**
     * No selection in this class; FolderAdapter and other selecting subclasses return their own
     * array.
     */
    public SparseBooleanArray getSelectedPositions() {
        return null;
    }

    @Override
    public View getView(int position, View listView, ViewGroup parent) {
        // Position 0 is the header for every adapter except PlaylistAddingAdapter, where it is an
        // ordinary song. The header view has no tag, so it is rebuilt on each call and is never
        // reused as a song row.
        if (position == 0 && !(this instanceof PlaylistAddingAdapter)) {
            return createHeaderView();
        } else {
            // Mode 1 is a minimal text row: a single SongTextView carries the title and a subtitle
            // of artist, or duration and artist.
            if (this.layoutMode == 1) {
                final SongItemHolder holder;
                // A tagged view is cast to this layout's holder type, so layoutMode must not
                // change while views of another layout are being recycled.
                if (listView != null && listView.getTag() != null) {
                    holder = (SongItemHolder) listView.getTag();
                } else {
                    // Rows are inflated without a parent, so the layout root's params are not
                    // applied; FolderAdapter and MostPlayedAdapter set their own height
                    // afterwards.
                    listView = this.inflater.inflate(R.layout.listitem_song_minimalistic, null);

                    holder = new SongItemHolder();

                    holder.titleView = listView.findViewById(R.id.tv_singlesong_title);
                    holder.titleView.setTypefaces(this.normalTypeface, this.artistTypeface);
                    holder.titleView.setColors(this.textColor, this.subtextColor);
                    // The two arguments are the text sizes of the title line and the subtitle
                    // line, 17 and 13.
                    holder.titleView.setTextSizes(17, 13);

                    // The overflow button and its handler exist only when the preference is on.
                    // Otherwise clickHandler stays null, which is checked before binding below.
                    if (this.showOverflow) {
                        holder.clickHandler = new ClickHandler();
                        holder.clickHandler.target = this.activity;
                        final ImageView overFlow = listView.findViewById(R.id.img_songlist_overflow);
                        overFlow.setVisibility(View.VISIBLE);
                        overFlow.setImageDrawable(this.overflowIcon);
                        overFlow.setOnClickListener(holder.clickHandler);
                    }

                    listView.setTag(holder);
                }

                // Unlike getItem, this reads the list directly, so the position must be below
                // getCount.
                final Track song = (Track) this.songs.get(position);
                if (song != null) {
                    // Styles change only when the play state differs from the holder's flag, so
                    // rebinding the same state costs no setter calls. Example: a row last bound to
                    // the pending track, now showing another id, takes the second branch and gets
                    // the normal fonts and colors back.
                    if (song.id == PlaybackController.instance.pendingId && !holder.isPlaying) {
                        if (this.playingTypeface != null) {
                            holder.titleView.setTypefaces(this.playingTypeface, this.playingTypeface);
                            holder.titleView.setColors(this.playingColor, this.playingTint);
                        }
                        holder.isPlaying = true;
                    } else if (song.id != PlaybackController.instance.pendingId && holder.isPlaying) {
                        holder.titleView.setTypefaces(this.normalTypeface, this.artistTypeface);
                        holder.titleView.setColors(this.textColor, this.subtextColor);
                        holder.isPlaying = false;
                    }

                    // compact hides the duration. Otherwise the subtitle reads like 3:25 · artist,
                    // with a middle dot as separator.
                    if (this.compact) {
                        holder.titleView.setTexts(song.title, song.artist);
                    } else {
                        holder.titleView.setTexts(song.title, formatTime(song.duration) + " \u00b7 " + song.artist);
                    }

                    // Rebinding the item each time makes the overflow menu act on the song now
                    // shown in this recycled row.
                    if (holder.clickHandler != null) {
                        holder.clickHandler.item = song;
                    }
                }
            } else {
                // With the overflow preference on, every mode other than 1 uses the butter layout
                // with an overflow button: mode 3 takes the big variant, and any other mode the
                // card variant.
                if (this.showOverflow) {
                    final SongButterHolder holder;
                    if (listView != null && listView.getTag() != null) {
                        holder = (SongButterHolder) listView.getTag();
                    } else {
                        if (this.layoutMode == 3) {
                            listView = this.inflater.inflate(R.layout.listitem_song_butter_big, null);
                        } else {
                            listView = this.inflater.inflate(R.layout.listitem_song_butter, null);
                            if (this.roundedCorners) {
                                // Only the card variant gets the corner radius; the big layout
                                // keeps its inflated look.
                                CardView cardView = listView.findViewById(R.id.layout_songlist_cardview);
                                cardView.setRadius(this.cornerRadius);
                            }
                        }

                        holder = new SongButterHolder();
                        holder.titleView = listView.findViewById(R.id.tv_singlesong_title);
                        holder.artView = listView.findViewById(R.id.img_songlist_art);
                        holder.titleView.setTypefaces(this.normalTypeface, this.artistTypeface);
                        holder.titleView.setColors(this.textColor, this.subtextColor);
                        // Here the click handler is always created, because this branch runs only
                        // when showOverflow is true.
                        holder.clickHandler = new ClickHandler();
                        holder.clickHandler.target = this.activity;
                        final ImageView overFlow = listView.findViewById(R.id.img_songlist_overflow);
                        // Alpha is forced to 1 only when dimIcons is off; otherwise the layout's
                        // own alpha stays.
                        if(!BPUtils.dimIcons) overFlow.setAlpha(1.0F);
                        overFlow.setVisibility(View.VISIBLE);
                        overFlow.setImageDrawable(this.overflowIcon);
                        overFlow.setOnClickListener(holder.clickHandler);

                        listView.setTag(holder);
                    }

                    // Direct list access, as in mode 1: the position must be in range.
                    final Track song2 = (Track) this.songs.get(position);
                    if (song2 != null) {
                        if (song2.id == PlaybackController.instance.pendingId && !holder.isPlaying) {
                            holder.titleView.setTypefaces(this.playingTypeface, playingTypeface);
                            holder.titleView.setColors(this.playingColor, this.playingTint);
                            holder.isPlaying = true;
                        } else if (song2.id != PlaybackController.instance.pendingId && holder.isPlaying) {
                            holder.titleView.setTypefaces(this.normalTypeface, this.artistTypeface);
                            holder.titleView.setColors(this.textColor, this.subtextColor);
                            holder.isPlaying = false;
                        }

                        // The handler is rebound on each bind so the overflow menu acts on the
                        // song now shown in this recycled row.
                        holder.clickHandler.item = song2;
                        if (this.compact) {
                            holder.titleView.setTexts(song2.title, song2.artist);
                        } else {
                            holder.titleView.setTexts(song2.title, formatTime(song2.duration) + " \u00b7 " + song2.artist);
                        }

                        // Art reloads only when the album differs from the last one loaded into
                        // this row, so same-album rows keep their image. Any earlier task is
                        // cancelled before the new load starts for this view.
                        if (holder.artId != song2.albumId) {
                            if (holder.artTask != null) {
                                holder.artTask.cancel();
                            }

                            holder.artTask = this.artLoader.loadCachedImage(holder.artView, song2.albumId);
                            // artId records the album now loading, so the next bind of the same
                            // album skips the load.
                            holder.artId = song2.albumId;
                        }
                    }
                } else {
                    // Compact mode without overflow hands off to getButterView, which shows title
                    // and artist only.
                    if (this.compact) {
                        return getButterView(position, listView);
                    }

                    final Track song3 = (Track) this.songs.get(position);
                    // A null entry returns listView exactly as passed in, unbound.
                    if (song3 == null) {
                        return listView;
                    }

                    final SongRowHolder3 holder2;
                    if (listView != null && listView.getTag() != null) {
                        holder2 = (SongRowHolder3) listView.getTag();
                    } else {
                        // Mode 2 uses the card-corner layout with optional rounded corners; any
                        // other mode that reaches here uses the big layout.
                        if (this.layoutMode == 2) {
                            listView = this.inflater.inflate(R.layout.listitem_song_corner, null);
                            if (this.roundedCorners) {
                                CardView cardView = listView.findViewById(R.id.layout_songlist_cardview);
                                cardView.setRadius(this.cornerRadius);
                            }
                        } else {
                            listView = this.inflater.inflate(R.layout.listitem_song_big, null);
                        }

                        holder2 = new SongRowHolder3();
                        // The colors and typefaces set here are the non-playing defaults, which
                        // matches the holder's initial playing flag of false.
                        holder2.titleView = listView.findViewById(R.id.tv_singlesong_title);
                        holder2.artistView = listView.findViewById(R.id.tv_singlesong_artist);
                        holder2.durationView = listView.findViewById(R.id.tv_singlesong_duration);
                        holder2.durationView.setVisibility(View.VISIBLE);
                        holder2.durationView.setTypeface(this.normalTypeface);
                        holder2.durationView.setTextColor(this.subtextColor);
                        holder2.artistView.setTextColor(this.subtextColor);
                        holder2.titleView.setTextColor(this.textColor);

                        holder2.artView = (ImageView) listView.findViewById(R.id.img_songlist_art);
                        holder2.titleView.setTypeface(this.normalTypeface);
                        holder2.artistView.setTypeface(this.artistTypeface);

                        listView.setTag(holder2);
                    }

                    // Same change-only toggle as the other layouts, but applied to three separate
                    // text views instead of one SongTextView.
                    if (song3.id == PlaybackController.instance.pendingId && !holder2.playing) {
                        holder2.titleView.setTypeface(this.playingTypeface);
                        holder2.artistView.setTypeface(this.playingTypeface);
                        holder2.durationView.setTypeface(this.playingTypeface);
                        holder2.durationView.setTextColor(this.playingTint);
                        holder2.artistView.setTextColor(this.playingTint);
                        holder2.titleView.setTextColor(this.playingColor);
                        holder2.playing = true;
                    } else if (song3.id != PlaybackController.instance.pendingId && holder2.playing) {
                        holder2.titleView.setTypeface(this.normalTypeface);
                        holder2.artistView.setTypeface(this.artistTypeface);
                        holder2.durationView.setTypeface(this.normalTypeface);
                        holder2.durationView.setTextColor(this.subtextColor);
                        holder2.artistView.setTextColor(this.subtextColor);
                        holder2.titleView.setTextColor(this.textColor);
                        holder2.playing = false;
                    }

                    // Title and artist are set on every bind, because the recycled views may still
                    // hold another song's text.
                    holder2.titleView.setText(song3.title);
                    holder2.artistView.setText(song3.artist);
                    if (!this.compact) {
                        holder2.durationView.setText(formatTime(song3.duration));
                    }

                    if (position == 0 && !(this instanceof PlaylistAddingAdapter)) {
                        if (holder2.artTask != null) {
                            holder2.artTask.cancel();
                        }
                        holder2.artView.setImageDrawable(this.headerArt);
                        if (!this.compact) {
                            holder2.durationView.setText("");
                        }
                        holder2.artId = -1;
                    } else if (holder2.artId != song3.albumId) {
                        if (holder2.artTask != null) {
                            holder2.artTask.cancel();
                        }

                        // The returned task is stored so a later rebind for a different album can
                        // cancel it.
                        holder2.artTask = this.artLoader.loadCachedImage(holder2.artView, song3.albumId);
                        holder2.artId = song3.albumId;
                    }
                }
            }

            return listView;
        }
    }

    /**
     * Builds a ranked row showing rank, title, artist, and either the play count for a
     * PlayCountTrack or the duration otherwise. The header appears at position 0 only when
     * zeroIndexed is set. A recycled view that carries another holder type is not cast; a new
     * toplist row is inflated in its place.
     */
    public final View getTopListView(int position, View listView) {
        if (position == 0 && this.zeroIndexed) {
            return createHeaderView();
        } else {
            final AlbumSongHolder row;
            if (listView != null && listView.getTag() != null) {
                // The instanceof check lets views from other row builders be passed in without a
                // ClassCastException.
                if (listView.getTag() instanceof AlbumSongHolder) {
                    row = (AlbumSongHolder) listView.getTag();
                } else {
                    listView = this.inflater.inflate(R.layout.listitem_song_toplist, null);
                    if (this.roundedCorners) {
                        CardView cardView = listView.findViewById(R.id.layout_songlist_cardview);
                        cardView.setRadius(this.cornerRadius);
                    }

                    row = new AlbumSongHolder();

                    row.titleView = listView.findViewById(R.id.tv_singlesong_title);
                    // positionView is wired to the artist text view and detailView to the position
                    // view; the binding below follows this pairing.
                    row.positionView = listView.findViewById(R.id.tv_singlesong_artist);
                    row.detailView = listView.findViewById(R.id.tv_singlesong_position);
                    row.durationView = listView.findViewById(R.id.tv_singlesong_duration);
                    row.coverView = listView.findViewById(R.id.img_songlist_art);

                    row.titleView.setTextColor(this.textColor);
                    row.positionView.setTextColor(this.subtextColor);
                    row.titleView.setTypeface(this.normalTypeface);
                    row.detailView.setTypeface(this.normalTypeface);
                    row.positionView.setTypeface(this.artistTypeface);
                    row.durationView.setTypeface(this.normalTypeface);

                    listView.setTag(row);
                }
            } else {
                listView = this.inflater.inflate(R.layout.listitem_song_toplist, null);
                if (this.roundedCorners) {
                    CardView cardView = listView.findViewById(R.id.layout_songlist_cardview);
                    cardView.setRadius(this.cornerRadius);
                }

                row = new AlbumSongHolder();

                row.titleView = listView.findViewById(R.id.tv_singlesong_title);
                row.positionView = listView.findViewById(R.id.tv_singlesong_artist);
                row.detailView = listView.findViewById(R.id.tv_singlesong_position);
                row.durationView = listView.findViewById(R.id.tv_singlesong_duration);
                row.coverView = listView.findViewById(R.id.img_songlist_art);

                row.titleView.setTextColor(this.textColor);
                row.positionView.setTextColor(this.subtextColor);
                row.titleView.setTypeface(this.normalTypeface);
                row.detailView.setTypeface(this.normalTypeface);
                row.positionView.setTypeface(this.artistTypeface);
                row.durationView.setTypeface(this.normalTypeface);

                listView.setTag(row);
            }

            // Direct list access: the position must be below getCount.
            Track track = (Track) this.songs.get(position);
            if (track == null) {
                return listView;
            }

            // Play-state styling changes only when the holder's flag differs; detailView keeps the
            // normal typeface either way.
            if (track.id == PlaybackController.instance.pendingId && !row.isPlaying) {
                row.titleView.setTypeface(this.playingTypeface);
                row.positionView.setTypeface(this.playingTypeface);
                row.durationView.setTypeface(this.playingTypeface);
                row.titleView.setTextColor(this.playingColor);
                row.durationView.setTextColor(this.playingTint);
                row.positionView.setTextColor(this.playingTint);
                row.isPlaying = true;
            } else if (track.id != PlaybackController.instance.pendingId && row.isPlaying) {
                row.titleView.setTypeface(this.normalTypeface);
                row.positionView.setTypeface(this.artistTypeface);
                row.durationView.setTypeface(this.normalTypeface);
                row.durationView.setTextColor(this.subtextColor);
                row.positionView.setTextColor(this.subtextColor);
                row.titleView.setTextColor(this.textColor);
                row.isPlaying = false;
            }

            row.titleView.setText(track.title);
            row.positionView.setText(track.artist);
            // With zeroIndexed, position 0 is the header, so position 1 shows 1. Otherwise
            // position 0 shows 1.
            if (this.zeroIndexed) {
                row.detailView.setText(String.valueOf(position));
            } else {
                row.detailView.setText(String.valueOf(position + 1));
            }

            // A play-count track shows its count where other tracks show a formatted duration, for
            // example 12 instead of 3:25.
            if (track instanceof PlayCountTrack) {
                row.durationView.setText(String.valueOf(((PlayCountTrack) track).playCount));
            } else {
                row.durationView.setText(formatTime(track.duration));
            }

            // Unlike the other builders, this one reloads art on every bind without comparing
            // album ids; the previous task is cancelled first.
            if(row.artwork != null) {
                row.artwork.cancel();
            }

            row.artwork = this.artLoader.loadCachedImage(row.coverView, track.albumId);
            return listView;
        }
    }

    /**
     * Title-and-artist butter row with no overflow button and no duration; getView uses it in
     * compact mode when overflow is off. Mode 3 picks the big layout, and any other mode the card
     * layout with optional rounded corners.
     */
    public final View getButterView(int position, View listView) {
        final SongButterLiteHolder holder;
        // A tagged view is cast to SongButterLiteHolder, so views from other builders must not be
        // recycled into this one.
        if (listView != null && listView.getTag() != null) {
            holder = (SongButterLiteHolder) listView.getTag();
        } else {
            if (this.layoutMode == 3) {
                listView = this.inflater.inflate(R.layout.listitem_song_butter_big, null);
            } else {
                listView = this.inflater.inflate(R.layout.listitem_song_butter, null);
                if (this.roundedCorners) {
                    final CardView cardView = listView.findViewById(R.id.layout_songlist_cardview);
                    cardView.setRadius(this.cornerRadius);
                }
            }

            holder = new SongButterLiteHolder();

            holder.titleView = listView.findViewById(R.id.tv_singlesong_title);
            holder.artView = listView.findViewById(R.id.img_songlist_art);
            holder.titleView.setTypefaces(this.normalTypeface, this.artistTypeface);
            holder.titleView.setColors(this.textColor, this.subtextColor);

            listView.setTag(holder);
        }

        // Direct list access: the position must be below getCount, and null entries leave the row
        // unbound.
        Track song = (Track) songs.get(position);
        if (song != null) {
            if (song.id == PlaybackController.instance.pendingId && !holder.isPlaying) {
                holder.titleView.setTypefaces(this.playingTypeface, this.playingTypeface);
                holder.titleView.setColors(this.playingColor, this.playingTint);
                holder.isPlaying = true;
            } else if (song.id != PlaybackController.instance.pendingId && holder.isPlaying) {
                holder.titleView.setTypefaces(this.normalTypeface, this.artistTypeface);
                holder.titleView.setColors(this.textColor, this.subtextColor);
                holder.isPlaying = false;
            }

            holder.titleView.setTexts(song.title, song.artist);

            // Same album check as the overflow path: art reloads only when albumId differs from
            // the album last loaded into this row.
            if (holder.artId != song.albumId) {
                if (holder.artTask != null) {
                    holder.artTask.cancel();
                }

                holder.artTask = this.artLoader.loadCachedImage(holder.artView, song.albumId);
                holder.artId = song.albumId;
            }
        }
        return listView;
    }
}
