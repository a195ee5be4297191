/*
 * Backs three choice settings, selected by type. Type 0 picks the audio decoder, 1 switches the
 * custom library on or off, and any other value picks the previous-track mode. For the active
 * type, buildItems lists two shared ListEntry objects, createListener reads the stored state and
 * returns the matching entry, and loadData writes the state for the entry it is given. Entries are
 * compared by identity, so only the static instances round-trip; a separate ListEntry with equal
 * contents falls into each else branch.
 */
package app.ui2;

import android.content.Context;

import com.musicplayer.blackplayerfree.R;

import app.ads.banner.BaseSettingOption;
import app.data.LibraryDatabase;
import app.library.ActivityLauncher;
import app.library.LibraryQueries;
import app.ui5.AudioLibraryTestFragment;
import app.ui5.ListEntry;

import java.util.ArrayList;

public final class PlaybackSetting extends BaseSettingOption {

    /**
     * Shared option instances; loadData() and createListener() compare by identity, so these exact
     * objects must be listed and returned.
     */
    public static final ListEntry mediaPlayerDecoder;
    public static final ListEntry exoPlayerDecoder;
    public static final ListEntry customLibraryDecoder;
    public static final ListEntry standardLibraryDecoder;
    public static final ListEntry classicTrackMode;
    public static final ListEntry fastTrackMode;
    static {
        mediaPlayerDecoder = new ListEntry(
                "MediaPlayer",
                R.string.decoder_mediaplayer,
                R.string.black, R.string.decoder_mediaplayer_summary);
        exoPlayerDecoder = new ListEntry(
                "ExoPlayer",
                R.string.decoder_exoplayer,
                R.string.android_standard_library, R.string.decoder_exoplayer_summary);
        customLibraryDecoder = new ListEntry(
                "BlackPlayer Custom Library",
                R.string.blackplayer_custom_library,
                R.color.accent_color, R.string.blackplayer_custom_library_summary);
        standardLibraryDecoder = new ListEntry(
                "Android Standard Library",
                R.string.android_standard_library,
                R.color.black, R.string.android_standard_library_summary);

        classicTrackMode = new ListEntry(
                "Classic",
                R.string.classic,
                -1, R.string.previous_track_mode_classic);
        fastTrackMode = new ListEntry(
                "Fast",
                R.string.fast,
                -1, R.string.previous_track_mode_fast);

    }

    /**
     * Either 0, 1 or another value; fixed at construction and used by every override to choose its
     * branch.
     */
    public final int type;


    public PlaybackSetting(int type) {

        super();
        this.type = type;
    }

    /**
     * Returns true for every type.
     */
    public boolean isSelectable() {
        switch(type) {
            case 0:
                return true;
            case 1:
                return true;
            case 2:
                return true;
            default:
                return true;
        }
    }

    @Override
    public ArrayList buildItems(Context con) {
        // Builds a new list on each call, so a caller can change it without affecting later calls.
        switch(type) {
            case 0:
                ArrayList options1 = new ArrayList(3);
                options1.add(mediaPlayerDecoder);
                options1.add(exoPlayerDecoder);
                return options1;
            case 1:
                ArrayList options2 = new ArrayList(3);
                options2.add(customLibraryDecoder);
                options2.add(standardLibraryDecoder);
                return options2;
            default:
                ArrayList options3 = new ArrayList(2);
                options3.add(classicTrackMode);
                options3.add(fastTrackMode);
                return options3;
        }
    }

    @Override
    public void loadData(Context con, ListEntry entry) {

        switch(type) {
            case 0:
                // The first entry stores decoder code 1 and any other entry stores code 3.
                // createListener reads any code other than 1 back as the second entry, so both
                // choices round-trip.
                if (entry == mediaPlayerDecoder) {
                    LibraryQueries.setAudioDecoder(con, 1);
                } else {
                    LibraryQueries.setAudioDecoder(con, 3);
                }
                // Called only in the decoder branch; the other two branches store their value
                // without it.
                ActivityLauncher.completeResult(con);
                break;
            case 1:
                if (entry == customLibraryDecoder) {
                    // The library is only toggled when the stored state differs from the choice,
                    // so picking the current option does nothing.
                    if (!LibraryDatabase.isCustomLibraryEnabled(con)) {
                        AudioLibraryTestFragment.setUseCustomLibrary(con, true);
                    }
                } else {
                    if(LibraryDatabase.isCustomLibraryEnabled(con)) {
                        AudioLibraryTestFragment.setUseCustomLibrary(con, false);
                    }
                }
                break;
            default:
                int trackMode;
                // Stored as the string "1" for classic or "2" for fast; createListener treats 2 as
                // fast and any other value as classic.
                if (entry == classicTrackMode) {
                    trackMode = 1;
                } else {
                    trackMode = 2;
                }
                // If initPreferences returns false, nothing is written and the choice is lost.
                if(LibraryQueries.initPreferences(con)) {
                    LibraryQueries.bassBoostPrefs.edit().putString("previous_track_mode", String.valueOf(trackMode)).commit();
                }
                break;
        }

    }
    @Override
    public ListEntry createListener(Context con) {
        switch(type) {
            case 0:
                // Without preferences the first decoder entry is reported, the same as for the
                // default code 1.
                if(!LibraryQueries.initPreferences(con)) {
                    return mediaPlayerDecoder;
                }
                // Any stored code other than 1, including the 3 that loadData writes, maps to the
                // second entry.
                int decoder = LibraryQueries.bassBoostPrefs.getInt("audio_decoder", 1);
                if(decoder == 1) {
                    return mediaPlayerDecoder;
                }
                return exoPlayerDecoder;
            case 1:
                // Reads the same state that loadData toggles, so the returned entry follows the
                // last choice.
                if (LibraryDatabase.isCustomLibraryEnabled(con)) {
                    return customLibraryDecoder;
                }
                return standardLibraryDecoder;
            default:
                // Only 2 means fast; any other value, e.g. 1, is reported as classic.
                int trackMode = LibraryQueries.getPreviousTrackMode(con);
                if (trackMode == 2) {
                    // "2" = fast
                    return fastTrackMode;
                }
                return classicTrackMode;
        }
    }

    @Override
    public String getTitle(Context con) {
        switch(type) {
            case 0:
                return con.getString(R.string.select_audio_decoder);
            case 1:
                return con.getString(R.string.select_audio_library);
            default:
                return con.getString(R.string.pref_previous_track_mode);
        }
    }
}
