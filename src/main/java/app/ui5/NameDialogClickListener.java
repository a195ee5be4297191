/*
 * OK-button handler for two name-entry dialogs, chosen by which constructor is used. The preset
 * form renames an equalizer preset file to the cleaned name plus .preset and updates the preset's
 * name. When that preset is the current one, it also updates the stored path and the spinner
 * selection. The bookmark form inserts a row into the bookmarks table for a track at a playback
 * position, then confirms with a toast, a change notification with code 41 and a crouton showing
 * the title. Failures in either form show an unknown-error alert crouton.
 */
package app.ui5;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;

import app.callbacks.FilePreset;
import app.data.LibraryDatabase;
import app.library.LibraryQueries;
import app.library.PlaybackController;
import app.media.Track;

public final class NameDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * 0 for the preset rename and 1 for the bookmark; only the constructors set it.
     */
    public final int kind;
    public final EditText input;
    /**
     * A FilePreset when kind is 0, the Activity when kind is 1.
     */
    public final Object target;
    /**
     * The EqualizerFragment when kind is 0, the Track when kind is 1.
     */
    public final Object source;
    /**
     * For kind 0, the spinner position to reselect; for kind 1, the playback position stored with
     * the bookmark.
     */
    public final int position;

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        switch (kind) {
            case 0: {
                final FilePreset preset = (FilePreset) this.target;
                final EqualizerFragment fragment = (EqualizerFragment) this.source;
                // Evaluated before the rename, while the preset still has its old name.
                final boolean isCurrent = preset.equals(LibraryQueries.getCurrentPreset(fragment.getActivity()));
                // The typed text is converted into a valid file name, so the stored name can
                // differ from what was typed.
                final String name = BPUtils.toValidFileName(this.input.getText().toString());
                int renamed = 0;
                // renamed stays 0 on any failure; leaving the block early skips the name update.
                renameBlock:
                {
                    try {
                        final File file = new File(preset.getFilePath());
                        final File file2 = new File(file.getParentFile(), name + ".preset");
                        // An existing file that already has the target name is deleted first, so
                        // the rename can take its place. If the target is the preset's own file,
                        // for example when the name is unchanged, renameTo is called directly.
                        if (file2.exists() && !file2.equals(file)) {
                            if (!file2.delete() || !file.renameTo(file2)) {
                                renamed = 0;
                                break renameBlock;
                            }
                        } else if (!file.renameTo(file2)) {
                            renamed = 0;
                            break renameBlock;
                        }
                        // The in-memory name changes only after the file has been moved
                        // successfully.
                        preset.presetName = name;
                        renamed = 1;
                    }
                    catch (Throwable t) {
                        renamed = 0;
                        BPUtils.logException(t);
                    }
                }
                if (renamed != 0) {
                    if (isCurrent) {
                        // The stored current preset follows the file to its new name.
                        PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).edit()
                                .putString("preset_file", preset.getFilePath()).commit();
                        fragment.presetSpinner.setSelection(this.position);
                    }
                    // Redraws the preset list so the new name shows.
                    fragment.presetAdapter.notifyDataSetChanged();
                    dialog.cancel();
                } else {
                    Crouton.makeText(fragment.getActivity(), R.string.Error_unknown, Style.ALERT).show();
                    dialog.cancel();
                }
                return;
            }
            default: {
                String bookmarkTitle = this.input.getText().toString();
                final Activity activity = (Activity) this.target;
                final Track track = (Track) this.source;
                final String[] columns = LibraryDatabase.columns;
                insertBlock: {
                    // A null activity or track skips the insert and falls through to the error
                    // crouton.
                    if (activity != null && track != null) {
                        try {
                            final SQLiteOpenHelper helper = LibraryDatabase.getHelper(activity);
                            if (helper == null) {
                                break insertBlock;
                            }
                            final SQLiteDatabase writableDatabase = helper.getWritableDatabase();
                            // The row holds the track id, the position, the current time in
                            // milliseconds and the title; ContentValues grows past its initial
                            // capacity of 3.
                            final ContentValues contentValues = new ContentValues(3);
                            contentValues.put("media_id", Long.valueOf(track.id));
                            contentValues.put("position", this.position);
                            contentValues.put("date_added", System.currentTimeMillis());
                            contentValues.put("title", bookmarkTitle);
                            // insert returns -1 on failure, which leads to the error crouton.
                            if (writableDatabase.insert("bookmarks", null, contentValues) == -1L) {
                                break insertBlock;
                            }
                            final String trackTitle = track.title;
                            // Errors from the toast or the notifier are logged, but they do not
                            // undo the insert or stop the confirmation crouton.
                            try {
                                BPUtils.showToast(activity, activity.getString(R.string.X_Added, (Object[]) new String[]{trackTitle}), 0);
                                PlaybackController.instance.notifier.notifyChange(41);
                            }
                            catch (Throwable t2) {
                                BPUtils.logException(t2);
                            }
                        }
                        catch (Throwable t4) {
                            // Any exception from opening or writing the database is logged and
                            // reported as an unknown error.
                            BPUtils.logException(t4);
                            break insertBlock;
                        }
                        // Clears any croutons already queued, so the confirmation is not held
                        // behind them.
                        Crouton.cancelAllCroutons();
                        try {
                            Crouton.makeText(activity, activity.getString(R.string.X_Created, (Object[]) new String[]{bookmarkTitle}), Style.INFO).show();
                        }
                        catch (Throwable t3) {
                            // If building or showing the crouton throws, a plain toast reports the
                            // creation instead.
                            BPUtils.logException(t3);
                            BPUtils.showToast(activity, bookmarkTitle + " created", 0);
                        }
                        return;
                    }
                }
                Crouton.makeText(activity, R.string.Error_unknown, Style.ALERT).show();
            }
        }
    }

    public NameDialogClickListener(final EditText input, final Activity target, final Track source, final int position) {
        super();
        this.kind = 1;
        this.input = input;
        this.target = target;
        this.source = source;
        this.position = position;
    }

    public NameDialogClickListener(final EqualizerFragment source, final FilePreset target, final EditText input, final int position) {
        super();
        this.kind = 0;
        this.source = source;
        this.target = target;
        this.input = input;
        this.position = position;
    }
}
