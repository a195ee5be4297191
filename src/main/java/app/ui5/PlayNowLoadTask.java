/*
 * Loads the data for the Play Now page on a background thread and turns it into cards on the
 * owning fragment's layout in two waves. doInBackground checks preference switches, queries either
 * the custom library database or the platform media queries, and stores each result in a public
 * field. Partway through, it calls publishProgress, and onProgressUpdate builds the warning,
 * pinned, playlist, genre, popular and recently added cards from fields that are already filled.
 * Meanwhile the track lists keep loading, and onPostExecute then appends their cards, the
 * statistics cards and a refresh button. A field left null or too short is skipped.
 */
package app.ui5;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import app.data.LibraryDatabase;
import app.data.PlayNowStats;
import app.data.ScrobbleDatabase;
import app.drawable.FilteredBitmapDrawable;
import app.library.ArtworkLoader;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.Prefs;
import app.library.RecyclableBitmapDrawable;
import app.library.TypefaceLoader;
import app.ui2.AccentColorUtils;
import app.ui2.DefaultArtCache;
import app.ui2.ImageBinder;

import ads.client.AnimationEndAction;

import com.ixvivio.blackplayer.util.view.CachedImageView;
import com.ixvivio.blackplayer.util.view.GridTextView;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import app.util.DialogUtils;

import app.media.Album;
import app.media.ArtistItem;
import app.media.Genre;
import app.media.MediaItem2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * AsyncTask with no parameters, progress values or result. All output travels through the public
 * fields, which are written on the worker thread and read on the UI thread in the callbacks.
 */
public final class PlayNowLoadTask extends AsyncTask<Void, Void, Void> {

    /**
     * Fragment that every callback reads for its activity, typefaces, layout, sizes and
     * card-building helpers.
     */
    public final PlayNowFragment owner;
    public PlayNowLoadTask(PlayNowFragment owner) {
        this.owner = owner;
    }
    /**
     * Runs on the worker thread. Each source is gated by a preference switch, each with its own
     * default, and most are also gated by the library type. A disabled or unavailable source
     * leaves its field null, and the UI callbacks treat null as nothing to show.
     */
    @Override
    public final Void doInBackground(final Void... args) {
        final PlayNowFragment playNowFragment = owner;
        try {
            // When the fragment has no activity, the whole load is skipped. Every field then stays
            // null and both callbacks add only what needs no data.
            FragmentActivity activity = playNowFragment.getActivity();
            if(activity != null) {
                // This flag picks the data source for most lists below. Pinned items, never
                // played, this month, instant mix and statistics are loaded only when it is true.
                // Popular artists and albums are also loaded only when it is true.
                boolean isCustomLibrary = LibraryDatabase.isCustomLibrary(playNowFragment.getActivity());
                if(isCustomLibrary) {
                    // Pinned items are read only from the custom library, so with the other
                    // library the pinned card never appears.
                    pinnedItems = LibraryDatabase.getPinnedItems(activity);
                }
                if(isCustomLibrary) {
                    // Two ways to rank popularity. When isMonthlyPopularTime is true, the
                    // dedicated helpers are asked for four artists and five albums. Otherwise the
                    // same counts come from plain queries ordered by play_count_total.
                    if (PlayNowFragment.isMonthlyPopularTime(activity)) {
                        if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("play_now_popular_artists", true))
                            popularArtists = LibraryDatabase.getPopularArtists(activity, 4);
                        if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("play_now_popular_albums", true))
                            popularAlbums = LibraryDatabase.getPopularAlbums(activity, 5);
                    } else {
                        if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("play_now_popular_artists", true)) {
                            String artistFilter = "play_count_total > 0";
                            // With small artists hidden, the filter becomes "(play_count_total >
                            // 0) AND number_of_tracks > 2". The parentheses keep the first
                            // condition whole if more conditions are added to it.
                            if (LibraryQueries.isHideSmallArtists(activity))
                                artistFilter = "(" + artistFilter + ") AND number_of_tracks > 2";
                            // The row limit is passed as text, so String.valueOf(4) gives "4".
                            // Four artists are fetched for three slots, so onProgressUpdate has a
                            // fourth to fall back on when the third entry is null.
                            popularArtists = LibraryDatabase.queryArtists(activity, artistFilter, "play_count_total DESC", String.valueOf(4));
                        }
                        if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("play_now_popular_albums", true))
                            popularAlbums = LibraryDatabase.queryAlbums(activity, "play_count_total > 0", "play_count_total DESC", String.valueOf(5));
                    }
                }
                // Playlists are off by default. The custom library has its own playlist source;
                // otherwise the platform queries are used.
                if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("play_now_playlists", false)) {
                    if (isCustomLibrary)
                        playlists = LibraryDatabase.getPlaylists(activity);
                    else
                        playlists = LibraryQueries.getPlaylists(activity);
                }
                if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("play_now_genres", false)) {
                    // Genres always come from LibraryQueries, whatever the library type. An empty
                    // or missing array leaves genres null, so no genre card is built.
                    Genre[] array = LibraryQueries.getGenres(activity);
                    if (!BPUtils.isArrayEmpty(array))
                        genres = Arrays.asList(array);
                }
                if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("play_now_recent_albums", true)) {
                    if (isCustomLibrary) {
                        // A null filter takes every album. The newest six by date_added are kept,
                        // matching the six-slot grid built in onProgressUpdate.
                        recentAlbums = LibraryDatabase.queryAlbums(activity, null, "date_added DESC", String.valueOf(6));
                    } else {
                        recentAlbums = LibraryHelper.getRecentAlbums(activity, 6);
                    }
                }
                // Every field that onProgressUpdate reads must be set before this call:
                // pinnedItems, popularArtists, popularAlbums, playlists, genres and recentAlbums.
                // A load moved below this line would still be null when that callback runs. The
                // Void array carries no data.
                publishProgress(new Void[]{null});
                // Loaded before the first cancellation check, so favorites is filled even if the
                // task is cancelled at this point.
                favorites = LibraryQueries.getQueueSongs(activity);
                // Cancellation is checked here and again before the last group. Once cancelled,
                // AsyncTask calls onCancelled instead of onPostExecute, so the skipped lists would
                // never be shown anyway.
                if (!isCancelled()) {
                    if (isCustomLibrary) {
                        mostPlayed = LibraryDatabase.getMostPlayed(activity, 40);
                    } else {
                        // getInstance can give null here. In that case mostPlayed stays null and
                        // the Most Played card is left out.
                        ScrobbleDatabase scrobble = ScrobbleDatabase.getInstance(activity);
                        if (scrobble != null)
                            mostPlayed = scrobble.getMostPlayed(activity, 40);
                    }
                    if (isCustomLibrary)
                        neverPlayed = LibraryDatabase.queryTracks(activity, "play_count_total = 0", "data", String.valueOf(40), null);
                    if (isCustomLibrary) {
                        // last_played > 0 drops tracks that were never played, and the newest play
                        // comes first.
                        recentlyPlayed = LibraryDatabase.queryTracks(activity, "last_played > 0", "last_played DESC", String.valueOf(40), null);
                    } else {
                        // The other library takes recent plays from the scrobble store, guarded
                        // against a null instance the same way as most played.
                        ScrobbleDatabase scrobble = ScrobbleDatabase.getInstance(activity);
                        if (scrobble != null)
                            recentlyPlayed = scrobble.getRecentlyPlayed(40, activity);
                    }
                    // Top rated depends only on the rating-bar setting. It reads LibraryDatabase
                    // even when the custom library is off.
                    if (Prefs.showRatingBar(activity))
                        topRated = LibraryDatabase.getTopRated(40, activity);
                    if (!isCancelled()) {
                        // Recently added tracks are off by default and capped at 40 like the other
                        // track lists.
                        if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("play_now_recent_tracks", false))
                            recentTracks = LibraryHelper.getRecentTracks(activity, 40);
                        if (isCustomLibrary) {
                            // This-month and instant-mix lists exist only with the custom library,
                            // 40 tracks each.
                            mostPlayedThisMonth = LibraryDatabase.getMostPlayedThisMonth(40, activity);
                            instantMix = LibraryDatabase.getInstantMix(40, activity);
                        }
                        // Statistics need both the custom library and the preference, which
                        // defaults to on. A null result here removes both statistics cards and the
                        // refresh button.
                        if (isCustomLibrary && PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("play_now_statistics", true))
                            statistics = LibraryDatabase.getPlayNowStats(activity);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends loading early. Fields already set keep their values and are still
            // shown by whichever callbacks run afterwards.
            BPUtils.reportError(e);
        }
        return null;
    }
    /**
     * Runs on the UI thread after an uncancelled load. It appends one card per track list that
     * holds at least two entries, in a fixed order, then the statistics cards and refresh button
     * when statistics exist. Everything sits in one try, so a failure stops every card after it.
     */
    @Override
    public final void onPostExecute(final Void arg1) {
        PlayNowFragment playNowFragment = owner;
        try {
            // The pull-to-refresh spinner is stopped before the activity check, so it ends even
            // when no cards are added.
            playNowFragment.refreshLayout.setRefreshing(false);
            // All seven track-list cards share this height. With a screen width of 1080 it is 360
            // + toPixels(78), which is eight units more than the height computed in
            // onProgressUpdate.
            final int tinyShortcutHeight = (BPUtils.getScreenWidth(playNowFragment.getActivity())/3) + playNowFragment.toPixels(78);
            // No cards are added once the fragment has lost its activity or been detached.
            if (playNowFragment.getActivity() != null && !playNowFragment.isDetached()) {
                // Show albums
                if (!BPUtils.isListEmpty(favorites) && favorites.size() > 1) {
                    // A single-entry list gets no card, because size() > 1 needs two or more
                    // items. Code 14 ties the card's navigation to this list.
                    PlayNowFragment.addFixedCardView(playNowFragment, PlayNowFragment.createAlbumsView(playNowFragment, favorites, playNowFragment.getString(R.string.Favorites_uppercase), new NavigationClickListener(this, 14)), tinyShortcutHeight);
                }
                if (!BPUtils.isListEmpty(mostPlayed) && mostPlayed.size() > 1) {
                    // Codes 0 to 6 run in card order from most played to most played this month.
                    // Favorites uses 14 and the refresh button uses 7.
                    PlayNowFragment.addFixedCardView(playNowFragment, PlayNowFragment.createAlbumsView(playNowFragment, mostPlayed, playNowFragment.getString(R.string.Most_Played_uppercase), new NavigationClickListener(this, 0)), tinyShortcutHeight);
                }
                if (!BPUtils.isListEmpty(recentlyPlayed) && recentlyPlayed.size() > 1) {
                    PlayNowFragment.addFixedCardView(playNowFragment, PlayNowFragment.createAlbumsView(playNowFragment, recentlyPlayed, playNowFragment.getString(R.string.Recently_played_uppercase), new NavigationClickListener(this, 1)), tinyShortcutHeight);
                }
                if (!BPUtils.isListEmpty(instantMix) && instantMix.size() > 1) {
                    PlayNowFragment.addFixedCardView(playNowFragment, PlayNowFragment.createAlbumsView(playNowFragment, instantMix, playNowFragment.getString(R.string.instant_mix), new NavigationClickListener(this, 2)), tinyShortcutHeight);
                }
                if (!BPUtils.isListEmpty(recentTracks) && recentTracks.size() > 1) {
                    PlayNowFragment.addFixedCardView(playNowFragment, PlayNowFragment.createAlbumsView(playNowFragment, recentTracks, playNowFragment.getString(R.string.Recently_added_uppercase), new NavigationClickListener(this, 3)), tinyShortcutHeight);
                }
                if (!BPUtils.isListEmpty(topRated) && topRated.size() > 1) {
                    PlayNowFragment.addFixedCardView(playNowFragment, PlayNowFragment.createAlbumsView(playNowFragment, topRated, playNowFragment.getString(R.string.top_rated_uppercase), new NavigationClickListener(this, 4)), tinyShortcutHeight);
                }
                if (!BPUtils.isListEmpty(neverPlayed) && neverPlayed.size() > 1) {
                    PlayNowFragment.addFixedCardView(playNowFragment, PlayNowFragment.createAlbumsView(playNowFragment, neverPlayed, playNowFragment.getString(R.string.never_played_uppercase), new NavigationClickListener(this, 5)), tinyShortcutHeight);
                }
                if (!BPUtils.isListEmpty(mostPlayedThisMonth) && mostPlayedThisMonth.size() > 1) {
                    PlayNowFragment.addFixedCardView(playNowFragment, PlayNowFragment.createAlbumsView(playNowFragment, mostPlayedThisMonth, playNowFragment.getString(R.string.most_played_this_month_uppercase), new NavigationClickListener(this, 6)), tinyShortcutHeight);
                }
                if (statistics != null) {
                    View statView = PlayNowFragment.createStatisticsView(playNowFragment, statistics);
                    // One color is shared by both statistics cards and the refresh button. It is
                    // applied only when usePlainBackground is false, so the plain style keeps each
                    // view's default background.
                    int cardviewColor = DialogUtils.getDialogColor(playNowFragment.getActivity());
                    if(!playNowFragment.usePlainBackground)
                        statView.setBackgroundColor(cardviewColor);
                    // Both statistics cards get fixed heights, toPixels(292) and toPixels(210),
                    // whatever their content.
                    final int playCountCardSize = playNowFragment.toPixels(292);
                    PlayNowFragment.addFixedCardView(playNowFragment, statView, playCountCardSize);

                    View playtimeView = PlayNowFragment.createPlaytimeView(playNowFragment, statistics);
                    if(!playNowFragment.usePlainBackground)
                        playtimeView.setBackgroundColor(cardviewColor);
                    final int playtimeCardSize = playNowFragment.toPixels(210);
                    PlayNowFragment.addFixedCardView(playNowFragment, playtimeView, playtimeCardSize);
                    // Add refresh button
                    TextView buttonRefresh = new TextView(playNowFragment.getActivity());
                    // The refresh button is a plain TextView appended below the statistics cards.
                    // It exists only when statistics were loaded.
                    buttonRefresh.setText(R.string.refresh_uppercase);
                    buttonRefresh.setTypeface(playNowFragment.typefaceRegular);
                    buttonRefresh.setTextSize(12f);
                    buttonRefresh.setGravity(Gravity.CENTER);
                    buttonRefresh.setTextColor(AccentColorUtils.getCurrentAccentColor(playNowFragment.getActivity()));
                    // Only when the sdkAtLeastO flag is set is a faint refresh icon added, with
                    // alpha 25 out of 255.
                    if (BPUtils.sdkAtLeastO) {
                        Drawable dRefresh = playNowFragment.getResources().getDrawable(R.drawable.ic_action_refresh);
                        dRefresh.setAlpha(25);
                        // A negative padding equal to the icon's width pulls the text back over
                        // the icon's space. The label therefore stays centered across the full
                        // width while the icon sits behind it at the left edge.
                        buttonRefresh.setCompoundDrawablePadding(-dRefresh.getIntrinsicWidth());
                        buttonRefresh.setCompoundDrawablesWithIntrinsicBounds(dRefresh, null, null, null);
                        // The side padding keeps the icon from touching the card edges. It is set
                        // only in this branch.
                        buttonRefresh.setPadding(playNowFragment.toPixels(12), 0, playNowFragment.toPixels(12), 0);
                    }
                    if(!playNowFragment.usePlainBackground)
                        buttonRefresh.setBackgroundColor(cardviewColor);
                    // Code 7 is the refresh action's navigation code.
                    buttonRefresh.setOnClickListener(new NavigationClickListener(this, 7));
                    // -1 is MATCH_PARENT and -2 is WRAP_CONTENT. The height is then overwritten
                    // with a fixed toPixels(42).
                    final LinearLayout.LayoutParams refreshParams = new LinearLayout.LayoutParams(-1, -2);
                    refreshParams.width = -1;
                    refreshParams.height = playNowFragment.toPixels(42);
                    refreshParams.leftMargin = playNowFragment.toPixels(6);
                    refreshParams.bottomMargin = playNowFragment.toPixels(12);
                    refreshParams.topMargin = playNowFragment.toPixels(4);
                    // The button's translation Z is set to the left-margin size, toPixels(6).
                    ViewCompat.setTranslationZ(buttonRefresh, refreshParams.leftMargin);
                    // The right margin mirrors the left, so the button is inset equally on both
                    // sides.
                    refreshParams.rightMargin = refreshParams.leftMargin;
                    // Index -1 appends the button at the end of the layout, after every card added
                    // above.
                    playNowFragment.playNowLayout.addView(buttonRefresh, -1, refreshParams);
                }
            }
        }
        catch (Throwable t) {
            // Errors are reported and swallowed, so a failed card leaves the page partly built
            // rather than crashing.
            BPUtils.reportError(t);
        }
    }
    /**
     * The fields are filled by doInBackground and read by the callbacks. Null means not loaded:
     * switched off, wrong library type, cancelled or failed. They are raw types, and the callbacks
     * cast their elements to MediaItem2 or Album as needed.
     */
    public ArrayList popularAlbums;
    public ArrayList favorites;
    public ArrayList mostPlayed;
    public ArrayList recentlyPlayed;
    public List instantMix;
    public List recentTracks;
    public ArrayList topRated;
    public ArrayList neverPlayed;
    public ArrayList mostPlayedThisMonth;
    /**
     * Holds up to four artists. Only three slots exist, and the fourth entry is used only when the
     * third is null.
     */
    public ArtistItem[] popularArtists;
    public List recentAlbums;
    /**
     * Playlists and genres are replaced by a sublist of at most 13 entries in onProgressUpdate.
     */
    public List playlists;
    public List genres;
    /**
     * Pinned items need just one entry to show, unlike the lists that need two.
     */
    public ArrayList pinnedItems;
    /**
     * Null unless the custom library and the statistics preference are both active. It gates the
     * statistics cards and the refresh button in onPostExecute.
     */
    public PlayNowStats statistics;
    /**
     * Runs once on the UI thread, triggered by publishProgress. In order it builds the library
     * warning, pinned, playlists, genres, popular artists, popular albums and recently added
     * cards, then posts an action to the scroll view. The first four sections have their own
     * try/catch so one failure does not stop the others; the later sections run without one.
     */
    @Override
    public final void onProgressUpdate(final Void[] values) {
        super.onProgressUpdate(values);
        final PlayNowFragment playNowFragment = owner;
        // With a width of 1080 this is 360 + toPixels(70). It is the height of the three-card
        // recent-albums layout and part of the six-slot grid height.
        int tinyShortcutHeight = BPUtils.getScreenWidth(playNowFragment.getActivity()) / 3;
        tinyShortcutHeight += playNowFragment.toPixels(70);
        if (playNowFragment.getActivity() != null && !playNowFragment.isDetached()) {
            // The warning card appears only when the custom library is off.
            if (!LibraryDatabase.isCustomLibrary(playNowFragment.getActivity())) {
                try {
                    TextView text = new TextView(playNowFragment.getActivity());
                    String msgText = playNowFragment.getString(R.string.warning) + " You are using" + " the " + "'Android Audio Library'" + "." +
                            " Play Now page works best using \'" + "BlackPlayer Custom Library" + "\'." +  " Switch in " + "Metadata Settings" + " to use this page.";
                    text.setText(msgText);
                    // 17 is Gravity.CENTER, the combination of horizontal centering (1) and
                    // vertical centering (16).
                    text.setGravity(17);
                    text.setPadding(playNowFragment.toPixels(8), 0, playNowFragment.toPixels(8), 0);
                    TypefaceLoader.applyBoldTypeface(text, playNowFragment.getActivity());
                    // The warning card is added with a fixed height of toPixels(84). The
                    // toPixels(4) argument is the same one passed with the other scrollable cards.
                    PlayNowFragment.addCardView(playNowFragment, text, playNowFragment.toPixels(84), playNowFragment.toPixels(4));
                } catch (Throwable t) {
                    BPUtils.reportError(t);
                }
            }
            // The header text comes from the "play_now_pinned_header" preference, with "PINNED" as
            // its default. The null listener means the pinned header has no navigation target.
            if (!BPUtils.isListEmpty(pinnedItems) && pinnedItems.size() > 0) {
                try {
                    SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(playNowFragment.getActivity());
                    String header = mPrefs.getString("play_now_pinned_header", "PINNED");
                    View pinnedAlbumsView = PlayNowFragment.createScrollableAlbumsView(playNowFragment, pinnedItems, header, null);
                    PlayNowFragment.addCardView(playNowFragment, pinnedAlbumsView, playNowFragment.toPixels(144), playNowFragment.toPixels(4));
                } catch (Throwable t) {
                    BPUtils.reportError(t);
                }
            }
            if (!BPUtils.isListEmpty(playlists)) {
                try {
                    // Lists are capped at 13 entries. subList(0, 13) is a view over the first 13
                    // entries, and the field itself is replaced with it.
                    if (playlists.size() > 13)
                        playlists = playlists.subList(0, 13);
                    // Code 8 gives the playlists header its navigation target; code 9 does the
                    // same for genres below.
                    View playlistsView = PlayNowFragment.createScrollableAlbumsView(playNowFragment, playlists, playNowFragment.getString(R.string.Playlists_uppercase), new NavigationClickListener(this, 8));
                    PlayNowFragment.addCardView(playNowFragment, playlistsView, playNowFragment.toPixels(144), playNowFragment.toPixels(4));
                } catch (Throwable t) {
                    BPUtils.reportError(t);
                }
            }
            if (!BPUtils.isListEmpty(genres)) {
                try {
                    if (genres.size() > 13)
                        genres = genres.subList(0, 13);
                    View genresView = PlayNowFragment.createScrollableAlbumsView(playNowFragment, genres, playNowFragment.getString(R.string.Genres_uppercase), new NavigationClickListener(this, 9));
                    PlayNowFragment.addCardView(playNowFragment, genresView, playNowFragment.toPixels(144), playNowFragment.toPixels(4));
                } catch (Throwable t) {
                    BPUtils.reportError(t);
                }
            }
            // At least two artists are needed for this card. The layout offers three slots, filled
            // from the first entries of the array.
            if (!BPUtils.isArrayEmpty(popularArtists) && popularArtists.length > 1) {
                ArtistItem[] artists = popularArtists;
                String artistsName = playNowFragment.getString(R.string.popular_artists_uppercase);
                final View.OnClickListener onArtistsClick = new NavigationClickListener(this, 10);
                // The view is inflated without a parent and placed on the page only by the
                // addCardView call at the end of this block.
                final View artistView = LayoutInflater.from(playNowFragment.getActivity()).inflate(R.layout.listitem_playnow_artists, null);
                // A background of 0 is fully transparent.
                artistView.setBackgroundColor(0);

                TextView titleView = (TextView) artistView.findViewById(R.id.tv_recentheader_albums);
                if (BPUtils.isArrayEmpty(artists)) {
                    artistView.findViewById(R.id.layout_recent_albums).setVisibility(View.GONE);
                    titleView.setVisibility(View.GONE);
                }
                else {
                    // The header row uses code 10 for its navigation.
                    artistView.findViewById(R.id.layout_recentheader).setOnClickListener(onArtistsClick);
                    ((TextView) artistView.findViewById(R.id.tv_recentheader_more)).setTypeface(playNowFragment.typefaceRegular);

                    final GridTextView artistName1 = (GridTextView) artistView.findViewById(R.id.tv_recentalbum_1);
                    final GridTextView artistName2 = (GridTextView) artistView.findViewById(R.id.tv_recentalbum_2);
                    final GridTextView artistName3 = (GridTextView) artistView.findViewById(R.id.tv_recentalbum_3);

                    artistName1.setTypeface(playNowFragment.typefaceRegular);
                    artistName2.setTypeface(playNowFragment.typefaceRegular);
                    artistName3.setTypeface(playNowFragment.typefaceRegular);
                    artistName1.setTextSize(11);
                    artistName2.setTextSize(11);
                    artistName3.setTextSize(11);
                    titleView.setTypeface(playNowFragment.typefaceBold);
                    titleView.setText(artistsName);
                    final ImageView artistImageView1 = (ImageView) artistView.findViewById(R.id.img_recentalbum_1);
                    final ImageView artistImageView2 = (ImageView) artistView.findViewById(R.id.img_recentalbum_2);
                    final ImageView artistImageView3 = (ImageView) artistView.findViewById(R.id.img_recentalbum_3);
                    // Each filled slot first shows the cached default artist art while
                    // ArtworkLoader fetches the real image. If the cache gives null, the slot
                    // keeps the layout's own image until then.
                    RecyclableBitmapDrawable defaultArt = DefaultArtCache.getArtistGridArt(playNowFragment.getActivity());
                    ArtworkLoader _artworkLoader = new ArtworkLoader(playNowFragment.getActivity(), defaultArt, false);
                    // A slot whose index exists is shown even when its entry is null; it then
                    // keeps no text or listeners. A slot past the array's end is hidden with GONE.
                    if (artists.length >= 1) {
                        final ArtistItem artist1 = artists[0];
                        if (artist1 != null) {
                            if (defaultArt != null)
                                artistImageView1.setImageBitmap(defaultArt.bitmap);
                            _artworkLoader.display(artist1, artistImageView1, true, null);
                            artistName1.setText(artist1.title);
                            // The three slots use these click and long-click codes: slot one (2,
                            // 0), slot two (0, 1), slot three (1, 2).
                            final View.OnClickListener artistListener1 = new ActionClickListener2(playNowFragment, artist1, 2);
                            final View.OnLongClickListener artistLongListener1 = new ItemLongClickListener2(playNowFragment, artist1, 0);
                            artistImageView1.setOnClickListener(artistListener1);
                            artistImageView1.setOnLongClickListener(artistLongListener1);
                            artistName1.setOnClickListener(artistListener1);
                            artistName1.setOnLongClickListener(artistLongListener1);
                        }
                        artistName1.setVisibility(View.VISIBLE);
                        artistImageView1.setVisibility(View.VISIBLE);
                    }
                    else {
                        artistName1.setVisibility(View.GONE);
                        artistImageView1.setVisibility(View.GONE);
                    }

                    if (artists.length >= 2) {
                        final ArtistItem artist2 = artists[1];
                        if (artist2 != null) {
                            if (defaultArt != null)
                                artistImageView2.setImageBitmap(defaultArt.bitmap);
                            _artworkLoader.display(artist2, artistImageView2, true, null);
                            artistName2.setText(artist2.title);
                            final View.OnClickListener artistListener2 = new ActionClickListener2(playNowFragment, artist2, 0);
                            artistImageView2.setOnClickListener(artistListener2);
                            final View.OnLongClickListener artistLongListener2 = new ItemLongClickListener2(playNowFragment, artist2, 1);
                            artistImageView2.setOnLongClickListener(artistLongListener2);
                            artistName2.setOnClickListener(artistListener2);
                            artistName2.setOnLongClickListener(artistLongListener2);
                        }
                        artistName2.setVisibility(View.VISIBLE);
                        artistImageView2.setVisibility(View.VISIBLE);
                    }
                    else {
                        artistName2.setVisibility(View.GONE);
                        artistImageView2.setVisibility(View.GONE);
                    }

                    if (artists.length >= 3) {
                        ArtistItem artist3 = artists[2];
                        // If the third entry is null and a fourth exists, the fourth fills slot
                        // three. For example, [A, B, null, D] shows A, B and D.
                        if(artist3 == null && artists.length > 3)
                            artist3 = artists[3];
                        if (artist3 != null) {
                            if (defaultArt != null)
                                artistImageView3.setImageBitmap(defaultArt.bitmap);
                            _artworkLoader.display(artist3, artistImageView3, true, null);
                            artistName3.setText(artist3.title);
                            final View.OnClickListener artistListener3 = new ActionClickListener2(playNowFragment, artist3, 1);
                            artistImageView3.setOnClickListener(artistListener3);
                            final View.OnLongClickListener artistLongListener3 = new ItemLongClickListener2(playNowFragment, artist3, 2);
                            artistImageView3.setOnLongClickListener(artistLongListener3);
                            artistName3.setOnClickListener(artistListener3);
                            artistName3.setOnLongClickListener(artistLongListener3);
                        }
                        artistName3.setVisibility(View.VISIBLE);
                        artistImageView3.setVisibility(View.VISIBLE);
                    }
                    else {
                        artistName3.setVisibility(View.GONE);
                        artistImageView3.setVisibility(View.GONE);
                    }
                }

                // The artist card gets a fixed height of toPixels(152).
                PlayNowFragment.addCardView(playNowFragment, artistView, playNowFragment.toPixels(152), playNowFragment.toPixels(2));
            }
            // At least two albums are needed for this card. Only the first five are laid out,
            // matching the five loaded in doInBackground.
            if (!BPUtils.isListEmpty(popularAlbums) && popularAlbums.size() > 1) {
                ArrayList albums = popularAlbums;
                String albumsName = playNowFragment.getString(R.string.popular_albums_uppercase);
                final View.OnClickListener onAlbumsClick = new NavigationClickListener(this, 11);
                final View albumsView = LayoutInflater.from(playNowFragment.getActivity()).inflate(R.layout.listitem_playnow_music_fancy5, null);
                albumsView.findViewById(R.id.layout_recentheader).setOnClickListener(onAlbumsClick);
                final FilteredBitmapDrawable defaultAlbumArt = DefaultArtCache.getAlbumGridArt(playNowFragment.getActivity());
                // A new drawable wraps the small artist art bitmap as the ArtworkLoader fallback,
                // while ImageBinder falls back on album grid art.
                RecyclableBitmapDrawable defaultSmall = new RecyclableBitmapDrawable(DefaultArtCache.getArtistSmallArt(playNowFragment.getActivity()).bitmap);
                ImageBinder imageBinder = new ImageBinder(playNowFragment.getActivity(), defaultAlbumArt);
                final ArtworkLoader _artworkLoader = new ArtworkLoader(playNowFragment.getActivity(), defaultSmall, false);
                final FilteredBitmapDrawable defaultPlaylistArt = DefaultArtCache.getPlaylistArt(playNowFragment.getActivity());

                TextView titleView = (TextView) albumsView.findViewById(R.id.tv_recentheader_albums);
                titleView.setText(albumsName);
                titleView.setTypeface(playNowFragment.typefaceBold);
                playNowFragment.toPixels(82);
                ((TextView) albumsView.findViewById(R.id.tv_recentheader_more)).setVisibility(View.GONE);

                // The loop stops at the list size or at five slots, whichever comes first. With
                // three albums, slots one to three are bound and slots four and five keep their
                // inflated state.
                final int n13 = albums.size();
                for (int i = 0; i < n13 && i < 5; ++i) {
                    // The element is cast to MediaItem2, so every entry in popularAlbums must be
                    // one.
                    MediaItem2 displayAlbum = (MediaItem2) albums.get(i);
                    // Slot IDs are chosen from the index. Index 0 keeps the initial IDs for slot
                    // one.
                    int n14 = R.id.img_recentalbum_1;
                    int n15 = R.id.tv_recentalbum_1;
                    if (i == 1) {
                        n15 = R.id.tv_recentalbum_2;
                        n14 = R.id.img_recentalbum_2;
                    } else if (i == 2) {
                        n15 = R.id.tv_recentalbum_3;
                        n14 = R.id.img_recentalbum_3;
                    } else if (i == 3) {
                        n15 = R.id.tv_recentalbum_4;
                        n14 = R.id.img_recentalbum_4;
                    } else if (i == 4) {
                        n15 = R.id.tv_recentalbum_5;
                        n14 = R.id.img_recentalbum_5;
                    }
                    final GridTextView tvAlbumName = (GridTextView) albumsView.findViewById(n15);
                    final CachedImageView ivAlbumArt = (CachedImageView) albumsView.findViewById(n14);
                    // The fragment receives the item and the slot's two views, together with both
                    // loaders and all three placeholder images.
                    playNowFragment.bindTrackView(defaultAlbumArt, imageBinder, _artworkLoader, defaultPlaylistArt, displayAlbum, null, tvAlbumName, ivAlbumArt);

                    // The first slot gets size 11 text. The others get size 10 only when the
                    // sdkAtLeastN flag is set; otherwise they keep the layout's size.
                    if (i == 0)
                        tvAlbumName.setTextSize(11);
                    else if (BPUtils.sdkAtLeastN)
                        tvAlbumName.setTextSize(10);
                }
                // With a width of 1080 the card height is toPixels(84) + 540.
                final int huge = BPUtils.getScreenWidth(playNowFragment.getActivity()) / 2;
                PlayNowFragment.addFixedCardView(playNowFragment, albumsView, playNowFragment.toPixels(84) + huge);
            }
            if (!BPUtils.isListEmpty(recentAlbums) && recentAlbums.size() > 1) {
                // More than three albums use the six-slot grid, while two or three use the
                // three-card layout with play buttons. For example, five albums go to the grid and
                // three go to the cards.
                if (recentAlbums.size() > 3) {
                    List albums = recentAlbums;
                    String albumsName = playNowFragment.getString(R.string.Recently_added_uppercase);
                    final View.OnClickListener onAlbumsClick = new NavigationClickListener(this, 12);
                    final View albumsView = LayoutInflater.from(playNowFragment.getActivity()).inflate(R.layout.listitem_playnow_music_6, null);
                    albumsView.findViewById(R.id.layout_recentheader).setOnClickListener(onAlbumsClick);
                    final FilteredBitmapDrawable defaultAlbumArt = DefaultArtCache.getAlbumGridArt(playNowFragment.getActivity());
                    RecyclableBitmapDrawable defaultSmall = new RecyclableBitmapDrawable(DefaultArtCache.getArtistSmallArt(playNowFragment.getActivity()).bitmap);
                    ImageBinder imageBinder = new ImageBinder(playNowFragment.getActivity(), defaultAlbumArt);
                    final ArtworkLoader _artworkLoader = new ArtworkLoader(playNowFragment.getActivity(), defaultSmall, false);
                    final FilteredBitmapDrawable defaultPlaylistArt = DefaultArtCache.getPlaylistArt(playNowFragment.getActivity());

                    TextView titleView = (TextView) albumsView.findViewById(R.id.tv_recentheader_albums);
                    titleView.setText(albumsName);
                    titleView.setTypeface(playNowFragment.typefaceBold);
                    playNowFragment.toPixels(82);
                    ((TextView) albumsView.findViewById(R.id.tv_recentheader_more)).setVisibility(View.GONE);

                    final int n13 = albums.size();
                    // The same slot mapping as above extends to a sixth slot. With five albums,
                    // slot six is left unbound.
                    for (int i = 0; i < n13 && i < 6; ++i) {
                        MediaItem2 displayAlbum = (MediaItem2) albums.get(i);
                        int n14 = R.id.img_recentalbum_1;
                        int n15 = R.id.tv_recentalbum_1;
                        if (i == 1) {
                            n15 = R.id.tv_recentalbum_2;
                            n14 = R.id.img_recentalbum_2;
                        } else if (i == 2) {
                            n15 = R.id.tv_recentalbum_3;
                            n14 = R.id.img_recentalbum_3;
                        } else if (i == 3) {
                            n15 = R.id.tv_recentalbum_4;
                            n14 = R.id.img_recentalbum_4;
                        } else if (i == 4) {
                            n15 = R.id.tv_recentalbum_5;
                            n14 = R.id.img_recentalbum_5;
                        } else if (i == 5) {
                            n15 = R.id.tv_recentalbum_6;
                            n14 = R.id.img_recentalbum_6;
                        }
                        final GridTextView tvAlbumName = (GridTextView) albumsView.findViewById(n15);
                        final CachedImageView ivAlbumArt = (CachedImageView) albumsView.findViewById(n14);
                        playNowFragment.bindTrackView(defaultAlbumArt, imageBinder, _artworkLoader, defaultPlaylistArt, displayAlbum, null, tvAlbumName, ivAlbumArt);

                        if (i == 0)
                            tvAlbumName.setTextSize(11);
                        else if (BPUtils.sdkAtLeastN)
                            tvAlbumName.setTextSize(10);
                    }
                    // With a width of 1080 this is 360 + (360 + toPixels(70)), and toPixels(32) is
                    // added on the next line.
                    final int huge = (BPUtils.getScreenWidth(playNowFragment.getActivity()) / 3) + tinyShortcutHeight;
                    PlayNowFragment.addFixedCardView(playNowFragment, albumsView, playNowFragment.toPixels(32) + huge);
                } else {
                    // This branch treats the entries as Album rather than MediaItem2. The
                    // unchecked cast fails only when an element is read.
                    List<Album> albums = recentAlbums;
                    String albumsName = playNowFragment.getString(R.string.Recently_added_uppercase);
                    final View.OnClickListener onAlbumsClick = new NavigationClickListener(this, 13);
                    final View albumsView = LayoutInflater.from(playNowFragment.getActivity()).inflate(R.layout.listitem_playnow_albums_cards, null);
                    albumsView.setBackgroundColor(0);

                    TextView titleView = (TextView) albumsView.findViewById(R.id.tv_recentheader_albums);
                    if (BPUtils.isListEmpty(albums))
                        albumsView.findViewById(R.id.layout_recent_albums).setVisibility(View.GONE);
                    else {
                        albumsView.findViewById(R.id.layout_recentheader).setOnClickListener(onAlbumsClick);
                        ((TextView) albumsView.findViewById(R.id.tv_recentheader_more)).setTypeface(playNowFragment.typefaceRegular);

                        final GridTextView albumName1 = (GridTextView) albumsView.findViewById(R.id.tv_recentalbum_1);
                        final GridTextView albumName2 = (GridTextView) albumsView.findViewById(R.id.tv_recentalbum_2);
                        final GridTextView albumName3 = (GridTextView) albumsView.findViewById(R.id.tv_recentalbum_3);

                        albumName1.setTypeface(playNowFragment.typefaceRegular);
                        albumName2.setTypeface(playNowFragment.typefaceRegular);
                        albumName3.setTypeface(playNowFragment.typefaceRegular);
                        albumName1.setTextSize(12);
                        albumName2.setTextSize(12);
                        albumName3.setTextSize(12);
                        titleView.setTypeface(playNowFragment.typefaceBold);
                        titleView.setText(albumsName);
                        final CachedImageView albumImageView1 = (CachedImageView) albumsView.findViewById(R.id.img_recentalbum_1);
                        final CachedImageView albumImageView2 = (CachedImageView) albumsView.findViewById(R.id.img_recentalbum_2);
                        final CachedImageView albumImageView3 = (CachedImageView) albumsView.findViewById(R.id.img_recentalbum_3);
                        final FilteredBitmapDrawable defaultAlbumArt = DefaultArtCache.getAlbumGridArt(playNowFragment.getActivity());
                        ImageBinder imageBinder = new ImageBinder(playNowFragment.getActivity(), defaultAlbumArt);
                        // The list has at least two entries here, so slots one and two are always
                        // shown and only slot three depends on the size.
                        if (albums.size() >= 1) {
                            final Album album1 = albums.get(0);
                            if (album1 != null) {
                                albumImageView1.setImageDrawable(defaultAlbumArt);
                                // The name view is handed to the binder only when useColorUi is
                                // set; otherwise null is passed.
                                imageBinder.bind(albumImageView1, album1.id, playNowFragment.useColorUi ? albumName1 : null, false);
                                albumName1.setText(album1.title);
                                // Open-album clicks use codes 1, 2 and 3 across the three slots,
                                // long clicks use 0, 1 and 2, and each play overlay uses code 0
                                // with the same album.
                                final View.OnClickListener albumListener1 = new ButtonClickListener(playNowFragment, album1, 1);
                                final View.OnLongClickListener albumLongListener1 = new PresetLongClickListener(playNowFragment, album1, 0);
                                albumImageView1.setOnClickListener(albumListener1);
                                albumImageView1.setOnLongClickListener(albumLongListener1);
                                albumName1.setOnClickListener(albumListener1);
                                albumName1.setOnLongClickListener(albumLongListener1);
                            }
                            albumName1.setVisibility(View.VISIBLE);
                            albumImageView1.setVisibility(View.VISIBLE);
                            final View play1 = albumsView.findViewById(R.id.img_playnow_play1);
                            // The play overlay is bound and shown whenever the slot index exists,
                            // even when the album entry itself is null.
                            play1.setOnClickListener(new ButtonClickListener(playNowFragment, album1, 0));
                            play1.setVisibility(View.VISIBLE);
                        }
                        else {
                            albumName1.setVisibility(View.GONE);
                            albumImageView1.setVisibility(View.GONE);
                        }
                        if (albums.size() >= 2) {
                            final Album album2 = albums.get(1);
                            if (album2 != null) {
                                albumImageView2.setImageDrawable(defaultAlbumArt);
                                imageBinder.bind(albumImageView2, album2.id, playNowFragment.useColorUi ? albumName2 : null, false);
                                albumName2.setText(album2.title);
                                final View.OnClickListener albumListener2 = new ButtonClickListener(playNowFragment, album2, 2);
                                final View.OnLongClickListener albumLongListener2 = new PresetLongClickListener(playNowFragment, album2, 1);
                                albumImageView2.setOnClickListener(albumListener2);
                                albumImageView2.setOnLongClickListener(albumLongListener2);
                                albumName2.setOnClickListener(albumListener2);
                                albumName2.setOnLongClickListener(albumLongListener2);
                            }
                            albumName2.setVisibility(View.VISIBLE);
                            albumImageView2.setVisibility(View.VISIBLE);
                            final View play2 = albumsView.findViewById(R.id.img_playnow_play2);
                            play2.setOnClickListener(new ButtonClickListener(playNowFragment, album2, 0));
                            play2.setVisibility(View.VISIBLE);
                        }
                        else {
                            albumName2.setVisibility(View.GONE);
                            albumImageView2.setVisibility(View.GONE);
                        }
                        if (albums.size() >= 3) {
                            final Album album3 = albums.get(2);
                            if (album3 != null) {
                                albumImageView3.setImageDrawable(defaultAlbumArt);
                                imageBinder.bind(albumImageView3, album3.id, playNowFragment.useColorUi ? albumName3 : null, false);
                                albumName3.setText(album3.title);
                                final View.OnClickListener albumListener3 = new ButtonClickListener(playNowFragment, album3, 3);
                                final View.OnLongClickListener albumLongListener3 = new PresetLongClickListener(playNowFragment, album3, 2);
                                albumImageView3.setOnClickListener(albumListener3);
                                albumImageView3.setOnLongClickListener(albumLongListener3);
                                albumName3.setOnClickListener(albumListener3);
                                albumName3.setOnLongClickListener(albumLongListener3);
                            }
                            albumName3.setVisibility(View.VISIBLE);
                            albumImageView3.setVisibility(View.VISIBLE);
                            final View play3 = albumsView.findViewById(R.id.img_playnow_play3);
                            play3.setOnClickListener(new ButtonClickListener(playNowFragment, album3, 0));
                            play3.setVisibility(View.VISIBLE);
                        }
                        else {
                            // With only two albums, the third name becomes INVISIBLE, which keeps
                            // its space, while its image is removed with GONE.
                            albumName3.setVisibility(View.INVISIBLE);
                            albumImageView3.setVisibility(View.GONE);
                        }

                    }

                    // The three-card layout takes the shortcut height computed at the top of this
                    // method.
                    PlayNowFragment.addFixedCardView(playNowFragment, albumsView, tinyShortcutHeight);
                }
            }
            ((ScrollView) playNowFragment.playNowLayout.getParent()).post(new AnimationEndAction(this, 22));
        }
    }

}
