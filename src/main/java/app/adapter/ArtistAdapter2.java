/*
 * Builds the rows of an artist screen on top of TrackListAdapter: a header with the artist name,
 * counts, duration and play buttons, a biography row, a horizontal strip of album cells, an
 * optional numbered top-track section closed by a divider, and then the regular track rows from
 * the superclass. Display options are read from default shared preferences once, in the
 * constructor. The accent and background colors, albums, counts and biography are public fields,
 * read each time a row is drawn. The strip's scroll survives recycling: the strip view is tagged
 * with its scroll view, and scrollX is copied back whenever such a view returns as convertView.
 * setBiography opens a two-second window in which the next bio row animates its placeholder out.
 */
package app.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.LruCache;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixvivio.blackplayer.util.view.CachedImageView;
import com.ixvivio.bpcommon.activity.ArtistActivity2;
import com.ixvivio.bpcommon.util.BPUtils;
import com.ixvivio.bpcommon.view.ArtistAlbumScrollView;
import com.musicplayer.blackplayerfree.R;

import java.util.List;
import java.util.Objects;

import app.drawable.FilteredBitmapDrawable;
import app.library.AlbumArtHelper;
import app.media.Album;
import app.media.Artist;
import app.media.MediaItem2;
import app.task.TaskRunnable;
import app.task.Utils;
import app.ui2.AccentColorUtils;
import app.ui2.DefaultArtCache;
import app.ui2.ImageBinder;
import app.ui2.OnOverflowClickListener;

public class ArtistAdapter2 extends TrackListAdapter {
    /**
     * Static, so the expanded or collapsed state of the biography is shared by every instance of
     * this adapter; while false the bio row is capped at five lines.
     */
    public static boolean expandBio;
    public int trackCount;
    public String biography;
    /**
     * Raw list of Album objects, cast in the strip loop; null makes the header show only the track
     * count and leaves the strip without cells.
     */
    public List albums;
    /**
     * Horizontal offset of the album strip, saved from a recycled strip view and applied each time
     * the strip is rebuilt.
     */
    public int scrollX;
    /**
     * Tints the shuffle button and the FAB; zero leaves the FAB's own tint alone.
     */
    public int accentColor;
    /**
     * Appended to the header line only when above zero, formatted by BPUtils.formatDuration.
     */
    public int totalDuration;
    public boolean showBio;
    public boolean showAlbums;
    /**
     * Number of numbered top-track rows, at positions 3 to topTrackCount + 2; zero hides that
     * section and its divider.
     */
    public int topTrackCount;
    /**
     * Set to make the next position-2 call rebuild the strip instead of returning the recycled
     * one; cleared as soon as that rebuild starts.
     */
    public boolean refreshAlbums;
    /**
     * Epoch millis until which a newly set biography triggers the placeholder animation; zero
     * means none is pending.
     */
    public long bioExpiry;
    public final Artist artist;
    public final FragmentActivity activity;
    public int backgroundColor;
    public final FilteredBitmapDrawable placeholder;
    public final ImageBinder imageLoader;
    public final boolean colorUi;
    public boolean showShuffle;
    public final boolean isWide;
    public final boolean showGradient;
    public final boolean compact;

    /**
     * Passes null for both extra superclass arguments. The overflow listener is registered through
     * setListener, and the grid placeholder is shared with the ImageBinder that loads album art.
     */
    public ArtistAdapter2(FragmentActivity activity, Artist artist, OnOverflowClickListener overflowListener, int bgColor) {
        super(activity, null, null);
        this.showBio = true;
        this.showAlbums = true;
        this.topTrackCount = 0;
        this.refreshAlbums = false;
        this.bioExpiry = 0L;
        this.artist = artist;
        this.activity = activity;
        this.backgroundColor = bgColor;
        this.setListener(overflowListener);
        this.placeholder = DefaultArtCache.getAlbumGridArt(activity);
        dpToPx(activity, 4);
        this.imageLoader = new ImageBinder(this.activity, this.placeholder);
        // Each preference defaults to true, so colored cells, the shuffle control and the gradient
        // stay on unless turned off.
        this.colorUi = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("album_grid_colorui", true);
        int mode = ArtistActivity2.DEFAULT_INDEX;
        this.showShuffle = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("artist_show_shuffle", true);
        this.isWide = ArtistActivity2.isDominateUi(activity);
        this.showGradient = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("artist_show_gradient", true);
        // Compact holds only in the dominant layout in landscape; together with showGradient it
        // picks the title typeface.
        this.compact = ArtistActivity2.isDominateUi(activity) && !BPUtils.isPortrait(activity.getResources());
    }

    // Row 0 is the header, row 1 the biography, row 2 the album strip;
    // top tracks and the remaining tracks follow.
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean wide = isWide;
        Context context = this.activity;

        if (position == 0) {
            // Gradient mode uses the shuffle header layout without a title bar; otherwise the
            // plain artist header is used.
            View headerView = inflater.inflate(showGradient ? R.layout.listitem_album_fullheader_notitle_shuffle : R.layout.listitem_artist_fullheader, null);

            TextView titleView = (TextView)headerView.findViewById(R.id.tv_album_title);
            TextView amountView = (TextView)headerView.findViewById(R.id.tv_album_amount);
            TextView infoView = (TextView)headerView.findViewById(R.id.tv_album_year);

            // The normal typeface is used only when neither gradient nor compact mode is on.
            if (!showGradient && !compact) {
                titleView.setTypeface(normalTypeface);
            } else {
                titleView.setTypeface(playingTypeface);
            }

            // The header view carries its own click listener with code 0. isEnabled returns false
            // for row 0, so the list does not send item clicks for it.
            headerView.setOnClickListener(new ActionClickListener2(this, 0));

            amountView.setTypeface(artistTypeface);
            infoView.setTypeface(artistTypeface);
            MediaItem2 item = this.artist;

            if (showGradient) {
                // 81 is Gravity.BOTTOM | CENTER_HORIZONTAL, so the large name sits centered on the
                // header's bottom edge; the side padding is dropped to keep it centered.
                titleView.setGravity(81);
                titleView.setPadding(0, titleView.getPaddingTop(), 0, titleView.getPaddingBottom());
                titleView.setTextSize(32.0F);
                titleView.setText(item.title);
                // 8 is View.GONE: the amount line is hidden in gradient mode, and only the info
                // line stays under the title.
                amountView.setVisibility(8);
                infoView.setGravity(81);
                infoView.setPadding(0, 0, 0, 0);
                View gradientView = headerView.findViewById(R.id.img_widget_gradient);

                if (gradientView != null) {
                    int color2 = backgroundColor;
                    // The gradient runs from the opaque background color at the bottom to the same
                    // color at alpha 0 at the top, blending the header into the rows below.
                    gradientView.setBackground(new GradientDrawable(
                            GradientDrawable.Orientation.BOTTOM_TOP,
                            new int[]{color2, AccentColorUtils.withAlpha(color2, 0)}
                    ));
                }

                TextView shuffleButton = (TextView)headerView.findViewById(R.id.btn_album_shuffleplay);

                if (shuffleButton != null) {
                    if (!showShuffle) {
                        shuffleButton.setVisibility(8);
                    } else {
                        // Fallback label when no context is available. Codes 1 to 6 pick a
                        // localized label; any other code keeps the fallback.
                        String label = "SHUFFLE PLAY";

                        if (context != null) {
                            // Label follows the action chosen for the artist button
                            int action = PreferenceManager.getDefaultSharedPreferences(context).getInt("button_action_artist",1);
                            switch (action) {
                                case 1:
                                    label = context.getString(R.string.Shuffle_Track_Title);
                                    break;
                                case 2:
                                    label = context.getString(R.string.Play);
                                    break;
                                case 3:
                                    label = context.getString(R.string.Play_Next);
                                    break;
                                case 4:
                                    label = context.getString(R.string.Queue);
                                    break;
                                case 5:
                                    label = context.getString(R.string.Add_to_Playlist);
                                    break;
                                case 6:
                                    label = context.getString(R.string.Share);
                                    break;
                                default:
                                    break;
                            }
                        }

                        shuffleButton.setText(label);
                        // A long press opens the five-action popup from ShufflePopupListener; a
                        // tap sends code 1 to ActionClickListener2.
                        shuffleButton.setOnLongClickListener(new ShufflePopupListener(this));
                        shuffleButton.setOnClickListener(new ActionClickListener2(this, 1));

                        // SRC_ATOP paints the accent over the button background's own shape. The
                        // text is black (-16777216) unless AccentColorUtils asks for light text,
                        // in which case it is white (-1).
                        shuffleButton.getBackground().setColorFilter(this.accentColor, PorterDuff.Mode.SRC_ATOP);

                        int textColor = -16777216;

                        if (AccentColorUtils.needsLightText(this.accentColor)) {
                            textColor = -1;
                        }

                        shuffleButton.setTextColor(textColor);
                    }
                }
            }

            titleView.setText(item.title);

            // In the dominant layout the title takes the inherited text color, and both info lines
            // take that color at alpha 150 of 255.
            if (wide) {
                titleView.setTextColor(textColor);
                infoView.setTextColor(AccentColorUtils.withAlpha(textColor, 150));
                amountView.setTextColor(AccentColorUtils.withAlpha(textColor, 150));
            }

            // The header background always takes backgroundColor, matching the gradient's opaque
            // end.
            View header = headerView.findViewById(R.id.img_widget_background);
            int backgroundColor = this.backgroundColor;
            header.setBackgroundColor(backgroundColor);

            FloatingActionButton fabFloatingActionButton = (FloatingActionButton)headerView.findViewById(R.id.fab_album);

            if (fabFloatingActionButton != null) {
                if (!this.showShuffle) {
                    // With shuffle off the FAB is only made fully transparent, not removed, so it
                    // still takes its place in the layout.
                    fabFloatingActionButton.setAlpha(0.0F);
                } else {
                    int color = this.accentColor;

                    // Tint the shuffle button with the accent color
                    if (color != 0) {
                        fabFloatingActionButton.setBackgroundTintList(ColorStateList.valueOf(color));
                    }

                    fabFloatingActionButton.setImageResource(DefaultArtCache.getShuffleIcon(context));
                    fabFloatingActionButton.setOnClickListener(new ActionClickListener2(this, 2));
                    // A tap sends code 2; the elevation is 8dp converted to pixels.
                    fabFloatingActionButton.setCompatElevation((float) dpToPx(context, 8));
                }
            }

            // Gradient on with shuffle off gives a 100dp header; every other combination gives
            // 157dp. The -1 width below is MATCH_PARENT.
            boolean needsShuffleRow = showGradient && !showShuffle;
            int headerHeight = needsShuffleRow ? 100 : 157;

            // Set the layout params of the header
            headerView.setLayoutParams(new AbsListView.LayoutParams(-1, dpToPx(context, headerHeight)));

            int listSize;
            String primaryText = "";
            // Example with 2 albums and 10 tracks: "2 albums · 10 tracks". With exactly 1 track
            // the singular string replaces count and label, giving "2 albums · " plus that string.
            // With albums null only "10 tracks" is shown.
            if (albums != null) {
                listSize = albums.size();
                if (trackCount == 1) {
                    // Don't pluralize "Track" if it's just 1 track
                    String trackSingle = context.getString(R.string.track_single);

                    String albumsLabel = " " + context.getString(R.string.albums_lowercase);

                    String albumText = "" + listSize + albumsLabel;
                    primaryText = albumText + " " + "\u00b7" + " " + trackSingle;
                } else {
                    int trackCount = this.trackCount;
                    String albumsLabel = " " + context.getString(R.string.albums_lowercase);

                    String albumText = "" + listSize + albumsLabel;
                    String trackText = " " + context.getString(R.string.tracks_lowercase);
                    String text = " " + "\u00b7" + " " + trackCount + trackText;
                    primaryText = albumText + text; // e.g. "2 albums · 10 tracks"
                }
            } else {
                // Just show # tracks
                int trackCount = this.trackCount;
                String trackText = context.getString(R.string.tracks_lowercase);
                primaryText = "" + trackCount + " " + trackText;
            }

            // A positive duration is added after another middle dot, e.g. "2 albums · 10 tracks ·
            // " followed by the formatted time.
            if (totalDuration > 0) {
                String secondaryText = BPUtils.formatDuration(totalDuration);
                String text = " " + "\u00b7" + " ";

                primaryText = Utils.newBuilderWith(primaryText, text).append(secondaryText).toString();
            }

            infoView.setText(primaryText);

            // A null tag keeps the instanceof checks in the other branches from taking this view
            // for a strip or a top-track row when it comes back as convertView.
            headerView.setTag(null);
            return headerView;
        } else if (position == 1) {
            // The bio row is inflated anew on every call; convertView is never reused here.
            View bioRow = inflater.inflate(R.layout.listitem_artist_bio, null);
            // When the bio is turned off the row still exists, so the positions below keep their
            // numbering; its text is shrunk to 1sp instead.
            if (showBio) {
                TextView bioView = (TextView)bioRow.findViewById(R.id.tv_controller_songtitle);

                bioView.setTypeface(artistTypeface);

                if (wide) {
                    bioView.setTextColor(AccentColorUtils.withAlpha(textColor, 180));
                }

                if (biography != null) {
                    // Inside the two-second window the text slides 6dp down while fading over
                    // 200ms, with a TaskRunnable of code 24 as the end action. Zeroing bioExpiry
                    // means only the first draw after setBiography animates.
                    if (bioExpiry != 0L && System.currentTimeMillis() < bioExpiry) {
                        // The biography changed recently: show the placeholder and animate it out
                        bioView.setText(R.string.No_Artist_biography_found);

                        bioView.animate().translationY((float)dpToPx(context, 6)).alpha(0.0F).setDuration(200L)
                                .withEndAction(new TaskRunnable(24, this, bioView, false)).start();

                        this.bioExpiry = 0L;
                    } else {
                        // Html.fromHtml folds plain newlines into spaces, so each blank-line
                        // paragraph break is first turned into two br tags.
                        bioView.setText(Html.fromHtml(biography.replaceAll("\\n\\n", "<br><br>")));
                    }

                    // Collapsed to 5 lines unless expanded
                    if (!expandBio) {
                        bioView.setMaxLines(5);
                    } else {
                        boolean sdkFlag = BPUtils.sdkAtLeast22;
                    }
                } else {
                    // No biography
                    bioView.setText(R.string.No_Artist_biography_found);
                }

                // 17 is Gravity.CENTER.
                bioView.setGravity(17);
            } else {
                ((TextView)bioRow.findViewById(R.id.tv_controller_songtitle)).setTextSize(1.0F);
            }

            bioRow.setBackgroundColor(this.backgroundColor);
            return bioRow;
        } else {
            int topCount = this.topTrackCount;

            // The divider sits right after the top tracks: with topTrackCount 5, rows 3 to 7 are
            // top tracks and row 8 is the divider.
            if (topCount > 0 && position == topCount + 3) {
                View dividerView = inflater.inflate(R.layout.listitem_songdivider_artistsongs, null);

                if (wide) {
                    ((TextView)dividerView.findViewById(R.id.tv_divider_title)).setTextColor(textColor);
                }

                dividerView.setBackgroundColor(this.backgroundColor);
                return dividerView;
            } else {
                int j = this.topTrackCount;

                if (j > 0 && position < j + 3 && position > 2) {
                    // A recycled strip hands its scroll offset back to scrollX before its tag is
                    // cleared; any tag other than AlbumSongHolder is cleared as well.
                    if (convertView != null && convertView.getTag() instanceof ArtistAlbumScrollView) {
                        this.scrollX = ((ArtistAlbumScrollView)convertView.getTag()).scrollX;
                        convertView.setTag(null);
                    } else if (convertView != null && !(convertView.getTag() instanceof AlbumSongHolder)) {
                        convertView.setTag(null);
                    }

                    // freshRow is checked after the tags are cleared, so a recycled view from
                    // another row type also counts as fresh and gets the background below.
                    boolean freshRow = convertView == null || convertView.getTag() == null;

                    View trackRow = getTopListView(position, convertView);
                    Object rowTag = trackRow.getTag();
                    if (rowTag instanceof AlbumSongHolder) {
                        TextView numberView = ((AlbumSongHolder)rowTag).detailView;
                        // The rank is position minus 2, so position 3 shows 1. The number column
                        // is 20dp wide and right-aligned (21 is Gravity.CENTER_VERTICAL | RIGHT),
                        // with 4dp padding on the right.
                        int pos = position - 2;
                        numberView.setText(String.valueOf(pos));
                        numberView.getLayoutParams().width = dpToPx(context, 20);
                        numberView.setGravity(21);
                        final int padding = dpToPx(context, 4);
                        numberView.setPadding(0, 0, padding, 0);
                        numberView.setTextSize(12.0F);
                    }

                    if (freshRow) {
                        trackRow.setBackgroundColor(this.backgroundColor);
                    }
                    return trackRow;
                }
            }

            if (position == 2) {
                // Position 2 always yields a view, so the row numbering stays the same whether or
                // not the strip is shown.
                if (!this.showAlbums) {
                    // Empty spacer in place of the album strip
                    View spacer = new View(context);
                    spacer.setBackgroundColor(this.backgroundColor);

                    spacer.setLayoutParams(new LinearLayout.LayoutParams(
                            -1,
                            dpToPx(context, 10)
                    ));
                    return spacer;
                }

                // A recycled strip is returned as it is unless refreshAlbums asks for a rebuild,
                // which keeps its scroll position and loaded art.
                if (!this.refreshAlbums && convertView != null && convertView.getTag() instanceof ArtistAlbumScrollView) {
                    return convertView;
                }

                // Cleared before rebuilding, so only this one call rebuilds.
                this.refreshAlbums = false;
                View albumRowView = inflater.inflate(R.layout.listitem_artist_albumrow, null);
                ArtistAlbumScrollView scrollView = (ArtistAlbumScrollView)albumRowView.findViewById(R.id.layout_album_scroll);
                ViewGroup albumRow = (LinearLayout)albumRowView.findViewById(R.id.layout_album_row);
                albumRow.removeAllViews();
                int scroll = this.scrollX;
                scrollView.scrollTo(scroll, scroll);

                if (this.albums != null) {
                    // Album cell width, height and margin
                    int cellWidth = dpToPx(context, 112);
                    int cellHeight = dpToPx(context, 126);
                    int cellMargin = dpToPx(context, 3);

                    // One 112x126dp cell per album, in list order, each with a 3dp right margin.
                    for (Album album : (List<Album>) this.albums) {
                        View cell = inflater.inflate(R.layout.listitem_grid_material_small, null);
                        CachedImageView artView = (CachedImageView)cell.findViewById(R.id.img_grid_art);
                        boolean useColorUi = this.colorUi;
                        int mutedColor;

                        // A muted color of -1 means none is known. Such cells, and every cell when
                        // colorUi is off, fall back to the fixed color -13421773.
                        if (useColorUi) {
                            mutedColor = AlbumArtHelper.getMutedColor(album.id);
                        } else {
                            mutedColor = -1;
                        }

                        if (mutedColor != -1) {
                            cell.setBackgroundColor(mutedColor);
                        } else {
                            cell.setBackgroundColor(-13421773);
                        }

                        // Art comes from AlbumArtHelper's shared LruCache, keyed by album id; a
                        // null cache counts as a miss.
                        LruCache artCache = AlbumArtHelper.albumArtCache;
                        Drawable cachedArt;
                        if (artCache != null) {
                            cachedArt = (Drawable)artCache.get(album.id);
                        } else {
                            cachedArt = null;
                        }
                        Objects.toString(cachedArt);

                        if (cachedArt != null) {
                            artView.setImageDrawable(cachedArt);
                        } else {
                            // On a miss the placeholder shows at once, and a load starts only when
                            // hasCoverFlag is false for the album.
                            artView.setImageDrawable(this.placeholder);

                            if (!AlbumArtHelper.hasCoverFlag(album.id)) {
                                long albumId = album.id;

                                // Without a cached color the loader also colors the cell
                                if (mutedColor == -1 && useColorUi) {
                                    this.imageLoader.bind(artView, albumId, cell, true);
                                } else {
                                    this.imageLoader.bind(artView, albumId, null, true);
                                }
                            }
                        }

                        TextView titleView = (TextView)cell.findViewById(R.id.tv_grid_title);
                        titleView.setTypeface(normalTypeface);
                        String albumTitle = album.title;
                        String albumArtist = album.albumArtist;
                        titleView.setText(albumTitle);
                        TextView subtitleView = (TextView)cell.findViewById(R.id.tv_grid_subtitle);
                        subtitleView.setTypeface(normalTypeface);

                        // The subtitle is the artist alone when there is no year, "artist · year"
                        // when both exist, and the year alone (possibly null) when there is no
                        // artist.
                        if (albumArtist != null && album.year == null) {
                            subtitleView.setText(albumArtist);
                        } else if (albumArtist != null) {
                            subtitleView.setText(Utils.newBuilderWith(albumArtist, " \u00b7 ").append(album.year).toString());
                        } else {
                            subtitleView.setText(album.year);
                        }

                        LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(
                                cellWidth, cellHeight
                        );

                        cellParams.rightMargin = cellMargin;
                        albumRow.addView(cell, cellParams);
                        // A tap goes to ClickHandler with code 1. A long press uses
                        // ItemLongClickListener kind 0, which opens the album dialog on this
                        // adapter's activity.
                        cell.setOnClickListener(new ClickHandler(this, album, 1));
                        cell.setOnLongClickListener(new ItemLongClickListener(this, album, 0));
                    }
                }

                // The section title reads top tracks only when that section exists; otherwise the
                // layout's own text stays.
                if (topTrackCount > 0) {
                    TextView sectionTitle = (TextView)albumRowView.findViewById(R.id.tv_artisttrack_title);
                    sectionTitle.setText(R.string.top_tracks_uppercase);

                    if (wide) {
                        sectionTitle.setTextColor(textColor);
                    }
                } else if (wide) {
                    ((TextView)albumRowView.findViewById(R.id.tv_artisttrack_title)).setTextColor(textColor);
                }

                // The saved offset is applied again now that the cells are in place, then once
                // more with smoothScrollTo.
                int group2 = this.scrollX;
                scrollView.scrollTo(group2, group2);
                int group3 = this.scrollX;
                scrollView.smoothScrollTo(group3, group3);
                // Tagging the row with its scroll view lets the recycled-view checks recognize it
                // and read back its scrollX.
                albumRowView.setTag(scrollView);

                albumRowView.setBackgroundColor(this.backgroundColor);
                return albumRowView;
            }

            // For regular track rows, a returning strip gives back its offset, and strip or
            // top-track tags are cleared so that the row counts as fresh below.
            if (convertView != null) {
                Object tag = convertView.getTag();

                if (tag instanceof ArtistAlbumScrollView) {
                    this.scrollX = ((ArtistAlbumScrollView)convertView.getTag()).scrollX;
                    convertView.setTag(null);
                } else if (tag instanceof AlbumSongHolder) {
                    convertView.setTag(null);
                }
            }

            boolean freshRow = (convertView == null) || (convertView.getTag() == null);
            // The superclass builds or rebinds the row; this adapter only adds padding and
            // background to fresh rows.
            View trackRow = super.getView(position, convertView, parent);

            if (freshRow) {
                // Rows are indented 20dp when a numbered top-track section exists and 8dp
                // otherwise.
                if (topTrackCount > 0) {
                    trackRow.setPadding(dpToPx(context, 20), 0, 0, 0);
                } else {
                    trackRow.setPadding(dpToPx(context, 8), 0, 0, 0);
                }

                trackRow.setBackgroundColor(this.backgroundColor);
            }
            return trackRow;
        }
    }

    @Override
    public final boolean isEnabled(int position) {
        // Only the header is left out of item clicks; every other position, including the bio row
        // and the strip, stays enabled.
        return position != 0;
    }

    /**
     * Example: with "A" stored, setBiography("A", true) leaves bioExpiry at 0, while
     * setBiography("B", true) at time t sets it to t + 2000. Passing false always clears the
     * window.
     */
    public final void setBiography(String biography, boolean newData) {
        // A changed biography is animated in during the next two seconds
        if (newData) {
            String currentBio = this.biography;

            if (currentBio != null && currentBio.equals(biography)) {
                newData = false;
            }
        }

        this.biography = biography;

        if (newData) {
            this.bioExpiry = System.currentTimeMillis() + 2000L;
        } else {
            this.bioExpiry = 0L;
        }
    }
}
