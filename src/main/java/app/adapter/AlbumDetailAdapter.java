/*
 * Builds the rows of a single-album screen. Position 0 is a header showing the title, a detail
 * line and a shuffle button. Later positions are track rows read from songs, which AlbumLoadTask
 * starts with placeholder tracks so that list positions and list indices match. The constructor
 * picks every colour once, from the album art's dominant colour when AlbumActivity.isDominateUi is
 * true, and getView reads those fields for each row. Track rows are reused through a
 * SongViewHolder tag, while header and shuffle rows carry a null tag so they are never rebound as
 * tracks.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixvivio.blackplayer.util.view.SongTextView;
import com.ixvivio.bpcommon.activity.AlbumActivity;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import app.library.AlbumArtHelper;
import app.library.PlaybackController;
import app.media.Album;
import app.media.Track;
import app.ui2.AccentColorUtils;
import app.ui2.DefaultArtCache;
import app.ui2.OnOverflowClickListener;

/**
 * Adapter for displaying a single album, with a header with details.
 *
 */
public class AlbumDetailAdapter extends AlbumDetailAdapter2 {
    /**
     * Zero leaves the shuffle button with its layout tint; any other value becomes its background
     * tint when the header is built.
     */
    public int fabTintColor;
    /**
     * Result of AlbumActivity.isDominateUi at construction; turns on art-derived colours, the
     * centred header and the title's playing typeface.
     */
    public final boolean isTablet2;
    /**
     * Background colour of the header and of every track row: the album's dominant colour when
     * available in isTablet2 mode, otherwise the darkVibrantColor argument.
     */
    @ColorInt public final int themeColor;
    /**
     * When true, rows use the slim layout with the title alone, and the header's detail line
     * starts with the album artist.
     */
    public boolean slimLayout = true;
    /**
     * When false, the header's shuffle button stays in place but is invisible and ignores taps.
     */
    public boolean showShuffle = true;

    @SuppressWarnings("deprecation")
    public AlbumDetailAdapter(FragmentActivity context, Album album, ListView listView, OnOverflowClickListener onOverflowClickListener, @ColorInt final int darkVibrantColor) {
        super(context, album, null, listView, onOverflowClickListener, false);
        this.isTablet2 = AlbumActivity.isDominateUi(context);

        // Without an activity the preference can't be read, so the shuffle button is hidden.
        // Otherwise the "album_show_shuffle" preference decides, and it defaults to shown.
        showShuffle = activity != null
                && PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("album_show_shuffle", true);

        if (isTablet2) {
            @ColorInt final int dominantColor = AlbumArtHelper.getDominantColor(album.id);
            // -1 means that no color is available, so the given color is used instead
            if (dominantColor != -1) {
                this.themeColor = dominantColor;
                // Text, subtext and playing colours are all derived from this contrasting colour,
                // so the rows stay readable on the dominant-colour background.
                @ColorInt final int accentColor = AlbumArtHelper.getContrastingColor(dominantColor, album.id);

                this.textColor = accentColor;
                this.subtextColor = AccentColorUtils.withAlpha(accentColor, 155);
                // Dominant colours that need light text get a fixed translucent white subtext, and
                // all others get a translucent black.
                if (AccentColorUtils.needsLightText(dominantColor)) {
                    this.subtextColor = 0x72ffffff;
                } else {
                    this.subtextColor = 0x72000000;
                }

                // Both playing colours use the accent colour, which is also the normal text
                // colour, so the playing title stands out mainly by its typeface.
                this.playingTint = this.playingColor = accentColor;
            } else {
                this.themeColor = darkVibrantColor;
            }
        } else {
            this.themeColor = darkVibrantColor;
        }
        // With isLoaded true, the header uses the material layout with a coloured background and a
        // FAB, and track numbers equal list positions.
        this.isLoaded = true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @SuppressWarnings("deprecation")
    @NonNull @Override public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = activity;

        SongViewHolder holder;
        // Position 0 is always inflated fresh as the header, whatever convertView holds.
        if (position == 0) {
            @LayoutRes int layoutId;
            if (isLoaded) {
                layoutId = R.layout.listitem_album_fullheader_material;
            } else {
                layoutId = R.layout.listitem_album_fullheader;
            }
            // Inflated without a parent, so its layout params are set in code further down for the
            // loaded layout.
            View container = inflater.inflate(layoutId, null);
            final TextView title_text = (TextView) container.findViewById(R.id.tv_album_title);
            TextView amount_text = (TextView) container.findViewById(R.id.tv_album_amount);
            TextView year_text = (TextView) container.findViewById(R.id.tv_album_year);

            if (isTablet2) {
                title_text.setTypeface(playingTypeface);
            } else {
                title_text.setTypeface(normalTypeface);
            }

            amount_text.setTypeface(artistTypeface);
            year_text.setTypeface(artistTypeface);

            // Header taps go to action 0 of ActionClickListener. isEnabled returns false for
            // position 0, so the list itself never reports this row as clicked.
            container.setOnClickListener(new ActionClickListener(this, 0));

            // The centred layout hides the separate amount line, because the detail line built
            // below appends the duration itself in this mode.
            if (isTablet2) {
                title_text.setTextSize(26.0f);
                title_text.setPadding(0, title_text.getPaddingTop(), 0, title_text.getPaddingBottom());
                title_text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                amount_text.setVisibility(View.GONE);
                year_text.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                year_text.setPadding(0,0,0,0);    
            } else if (!showShuffle) {
                title_text.setPadding(title_text.getPaddingLeft(), title_text.getPaddingTop(), 0, title_text.getPaddingBottom());
            }
            
            amount_text.setTextColor(this.subtextColor);
            year_text.setTextColor(this.subtextColor);
            title_text.setTextColor(this.textColor);

            if (isLoaded) {
                View headerContainer = container.findViewById(R.id.img_widget_background);
                
                if (isTablet2) {
                    container.findViewById(R.id.img_widget_gradient).setVisibility(View.GONE);
                }
                
                headerContainer.setBackgroundColor(this.themeColor);
                FloatingActionButton fab = (FloatingActionButton) container.findViewById(R.id.fab_album);

                if (this.fabTintColor != 0) {
                    fab.setBackgroundTintList(ColorStateList.valueOf(this.fabTintColor));
                }
                fab.setImageResource(DefaultArtCache.getShuffleIcon(context));
                fab.setOnClickListener(new ActionClickListener(this, 1));
                // The header is fixed at 157dp, converted to pixels for the screen density, as the
                // full list width.
                container.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                                                       DurationFormatter.dpToPx(context, 157)));
                // The FAB gets a 4dp elevation in the art-colour mode and 8dp otherwise.
                if (isTablet2) {
                    fab.setCompatElevation(DurationFormatter.dpToPx(context, 4));
                } else if (isTablet2 && !AccentColorUtils.needsLightText(this.themeColor)) {
                    fab.setCompatElevation(DurationFormatter.dpToPx(context, 2));
                } else {
                    fab.setCompatElevation(DurationFormatter.dpToPx(context, 8));
                }

                if (!showShuffle) {
                    // Hide shuffle button
                    fab.setAlpha(0.0f);
                    // Clearing the listener and clickability as well as the alpha stops the
                    // invisible button from taking taps, while it still keeps its space in the
                    // layout.
                    fab.setOnClickListener(null);
                    fab.setClickable(false);
                }
            }
            title_text.setText(album.title);
            // lastTrackIndex holds the summed track durations divided by 60000, as set by
            // AlbumLoadTask. When it is zero, the amount text keeps whatever the layout shows.
            if (lastTrackIndex > 0)
                amount_text.setText(BPUtils.formatDuration(lastTrackIndex));

            // Parts are joined with a middle dot. For example, artist "A", year "1999" and 12
            // tracks give "A · 1999 · 12 " followed by the tracks_lowercase string.
            StringBuilder detailText = new StringBuilder();
            if (slimLayout && album.artist != null) {
                detailText.append(album.artist).append(" \u00b7 ");
            }
            // AlbumLoadTask fills sectionTitle with the album year when showHeader is false. The
            // value "0" counts as no year and is left out.
            if (sectionTitle != null && !"0".equals(sectionTitle)) {
                detailText.append(sectionTitle).append(" \u00b7 ");
            } 
            // firstTrackIndex is the track count that AlbumLoadTask takes before inserting
            // placeholders. A count of exactly 1 uses the singular string, and 0 or more than 1
            // uses the plural form.
            if (firstTrackIndex == 1) {
                detailText.append(context.getString(R.string.track_single));
            } else {
                detailText.append(firstTrackIndex + " " + context.getString(R.string.tracks_lowercase));
            }
            if (isTablet2 && lastTrackIndex > 0) {
                detailText.append(" \u00b7 ");
                detailText.append(BPUtils.formatDuration(lastTrackIndex));
                year_text.setText(detailText.toString());
            } else {
                year_text.setText(detailText.toString());
            }

            // A null tag marks the header as not reusable, so the convertView test below inflates
            // a new track row instead of casting it to a holder.
            container.setTag(null);
            return container;
        }
        else if (!isLoaded && position == 1) {
            // When not loaded, position 1 is the shuffle-all row that matches the second
            // placeholder AlbumLoadTask inserts. It shows headerArt and the SHUFFLE_ALL texts.
            View container = inflater.inflate(R.layout.listitem_albumsong_image_activity, null);
            TextView title_text = (TextView) container.findViewById(R.id.tv_singlesong_title);
            TextView artist = (TextView) container.findViewById(R.id.tv_singlesong_artist);
            ImageView art = (ImageView) container.findViewById(R.id.img_songlist_art);

            art.setImageDrawable(headerArt);

            title_text.setTypeface(normalTypeface);
            artist.setTypeface(artistTypeface);

            Track t = Track.SHUFFLE_ALL;
            title_text.setText(t.title);
            artist.setText(t.artist);
            artist.setTypeface(artistTypeface);
            container.setTag(null);

            container.setBackgroundColor(this.themeColor);

            View overflow = container.findViewById(R.id.img_songlist_overflow);

            if (!BPUtils.sdkAtLeast23) overflow.setAlpha(1.0f);

            if (isLoaded || getListener() == null) {
                overflow.setVisibility(View.GONE);
            } else {
                overflow.setOnClickListener(new ActionClickListener(this, 2));
            }

            return container;
        } else if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate((slimLayout) ? R.layout.listitem_albumsong_activity_slim :
                            R.layout.listitem_albumsong_activity,
                    null);
            holder = new SongViewHolder();
            holder.titleView = (SongTextView) convertView.findViewById(R.id.tv_singlesong_title);
            holder.titleView.setTypefaces(normalTypeface, artistTypeface);
            holder.titleView.setColors(this.textColor, this.subtextColor);
            holder.positionView = (TextView) convertView.findViewById(R.id.tv_singlesong_position);
            holder.positionView.setTypeface(artistTypeface);
            holder.positionView.setTextColor(this.subtextColor);

            if (showOverflow) {
                // The no-argument ClickHandler opens the popup menu for its item. Its item is
                // reassigned to the current track on every bind below, since the view may later
                // show another track.
                holder.clickHandler = new ClickHandler();
                holder.clickHandler.target = context;
                ImageView overflow = (ImageView) convertView.findViewById(R.id.img_songlist_overflow);
                overflow.setImageDrawable(overflowIcon);
                overflow.setVisibility(View.VISIBLE);
                overflow.setOnClickListener(holder.clickHandler);
                
                if (isTablet2) {
                    overflow.setColorFilter(textColor);
                }
                if (!BPUtils.sdkAtLeast23) overflow.setAlpha(1.0f);
                // no duration
                convertView.findViewById(R.id.tv_singlesong_duration).setVisibility(View.GONE);
            } else if (!compact) {
                // durationView is assigned only in this branch, so every later use of it is
                // guarded by the same !compact && !showOverflow test.
                holder.durationView = (TextView) convertView.findViewById(R.id.tv_singlesong_duration);
                holder.durationView.setTypeface(artistTypeface);
                holder.durationView.setTextColor(this.subtextColor);
            } else {
                // no duration
                convertView.findViewById(R.id.tv_singlesong_duration).setVisibility(View.GONE);
            }
            convertView.setTag(holder);
            convertView.setBackgroundColor(this.themeColor);
        } else {
            holder = (SongViewHolder) convertView.getTag();
        }

        // Indexing songs by the raw position works because AlbumLoadTask inserts placeholder
        // tracks ahead of the real ones.
        Track track = (Track) songs.get(position);

        if (track == null) return convertView; // fail safe

        if (showOverflow) {
            holder.clickHandler.item = track;
        }

        // check if it is currently playing song
        long currentId = PlaybackController.instance.currentTrackId;
        // holder.isPlaying records which style the view currently has. Typefaces and colours are
        // reapplied only when a row's playing state changes, not on every bind.
        if (track.id == currentId && !holder.isPlaying) {
            holder.titleView.setTypefaces(this.playingTypeface , this.playingTypeface);
            holder.positionView.setTypeface(this.playingTypeface);
            holder.titleView.setColors(this.playingColor, this.playingTint);
            holder.positionView.setTextColor(this.playingTint);
            if (!compact && !showOverflow) {
                holder.durationView.setTypeface(this.playingTypeface);
                holder.durationView.setTextColor(this.playingTint);
            }
            holder.isPlaying = true;
        } else if (track.id != currentId && holder.isPlaying) {
            holder.titleView.setTypefaces(this.normalTypeface, this.artistTypeface);
            holder.positionView.setTypeface(this.artistTypeface);

            holder.titleView.setColors(this.textColor, this.subtextColor);
            holder.positionView.setTextColor(this.subtextColor);
            if (!compact && !showOverflow) {
                holder.durationView.setTypeface(this.artistTypeface);
                holder.durationView.setTextColor(this.subtextColor);
            }
            holder.isPlaying = false;
        }
        // set title of item
        if (showOverflow && !compact) {
            if (slimLayout) {
                holder.titleView.setTexts(track.title, null);
            } else {
                holder.titleView.setTexts(track.title,
                                   DurationFormatter.formatTime(track.duration) + " \u00b7 "
                                           + track.artist);
            }
        } else if (slimLayout) {
            holder.titleView.setTexts(track.title, null);
        } else {
            holder.titleView.setTexts(track.title, track.artist);
        }
        // set duration of item
        if (!compact && !showOverflow)
            holder.durationView.setText(DurationFormatter.formatTime(track.duration));

        String number;
        // Real numbers come from the track metadata. A value of 0 counts as missing and shows an
        // empty number.
        if (showRealTrackNumbers) {
            int trackNumberTag = track.trackNumber;
            // fail check for invalid
            if (trackNumberTag == 0) {
                number = "";
            } else {
                if (isTablet) {
                    number = String.valueOf(trackNumberTag);
                } else {
                    // Outside tablet mode only the value modulo 1000 is shown, so 2005 becomes "5"
                    // and 12 stays "12".
                    number = String.valueOf(trackNumberTag % 1000);
                }

            }
        } else {
            // Otherwise the number is the position minus the rows above the first track: one
            // header row when loaded, or header plus shuffle row when not. Either way the first
            // track is numbered 1.
            if (isLoaded) {
                number = String.valueOf(position);
            } else {
                number = String.valueOf(position - 1);
            }
        }
        holder.positionView.setText(number);
        return convertView;
    }

    @Override
    public final boolean isEnabled(int position) {
        // Only the header at position 0 is excluded; every track row, and the shuffle row when
        // present, stays selectable.
        return position != 0;
    }
}
