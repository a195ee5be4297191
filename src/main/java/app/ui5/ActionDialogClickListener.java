/*
 * Handles clicks in two kinds of choice dialogs, picked by kind. With kind 0 the host is an
 * EqualizerFragment and items a FilePreset: choice 0 opens a rename dialog whose OK button hands
 * the typed name to NameDialogClickListener, and any other choice opens a delete confirmation
 * whose OK button goes to DialogClickListener2. With any other kind the host is a
 * NowPlayingFragment and items a list of ListPosition entries. The chosen entry's index becomes
 * the action for the button in slot: it is saved in default preferences, copied to the fragment's
 * field for that slot, and shown by swapping the slot's icon with a short shrink-and-fade.
 */
package app.ui5;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.util.ArrayList;

import app.callbacks.FilePreset;
import app.util.DialogUtils;
import app.drawable.ButtonColorListener;
import app.library.TypefaceLoader;
import app.task.Utils;
import app.ui2.DialogClickListener2;
import app.ui2.DialogNoopListener;

public final class ActionDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the behaviour: 0 for the preset rename/delete menu, any other value for the
     * favourite-action picker.
     */
    public final int kind;
    public final Fragment host;
    /**
     * A FilePreset when kind is 0, otherwise an ArrayList of ListPosition whose order matches the
     * dialog's choices.
     */
    public final Object items;
    /**
     * For kind 0, the list position handed on to the rename listener; otherwise the number of the
     * action button being set.
     */
    public final int slot;

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        switch (kind) {
            case 0: {
                final FilePreset preset = (FilePreset) this.items;
                final EqualizerFragment fragment = (EqualizerFragment) this.host;
                if (which == 0) {
                    if (fragment.getActivity() != null) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                        // If the string lookup throws, the message falls back to a literal so the
                        // dialog can still be built.
                        try {
                            builder.setTitle(R.string.Rename);
                            builder.setMessage(fragment.getString(R.string.Title) + ":");
                        }
                        catch (Throwable t2) {
                            builder.setMessage("Title:");
                        }
                        final EditText text = new EditText(fragment.getActivity());
                        text.setSingleLine(true);
                        text.setTypeface(TypefaceLoader.getRegularTypeface(fragment.getContext()));
                        text.selectAll();
                        text.setText(preset.presetName);
                        final int padding = BPUtils.dpToPx(fragment.getContext(), 18);
                        // Pads the text field 18 dp on the left and right, converted to pixels for
                        // the current screen density.
                        builder.setView(text, padding, 0, padding, 0);
                        // The rename listener gets slot as its position and later reselects that
                        // spinner entry when the renamed preset is the current one.
                        builder.setPositiveButton(17039370, new NameDialogClickListener(fragment, preset, text, this.slot));
                        builder.setNegativeButton(17039360, new DialogNoopListener(25));
                        final AlertDialog renameDialog = builder.create();
                        renameDialog.setOnShowListener(new ButtonColorListener(fragment, renameDialog, 2));
                        text.requestFocus();
                        renameDialog.getWindow().setSoftInputMode(4);
                        // Any exception from show is swallowed, so the dialog simply does not
                        // appear and the click does not crash.
                        try {
                            renameDialog.show();
                        }
                        catch (Exception ex) {}
                    }
                }
                else {
                    // Every choice other than 0 is treated as delete.
                    final AlertDialog.Builder builder2 = new AlertDialog.Builder(fragment.getActivity());
                    builder2.setTitle(R.string.Delete);
                    fragment.getActivity();
                    boolean iconFlag = BPUtils.sdkAtLeast22;
                    builder2.setIcon(R.drawable.ic_action_note);
                    try {
                        // The preset name fills the placeholder in the confirmation text; if the
                        // lookup fails, a plain English message is built instead.
                        builder2.setMessage(fragment.getString(R.string.delete_X_permanent_question, new Object[]{preset.presetName}));
                    }
                    catch (Throwable t3) {
                        builder2.setMessage("Delete " + preset.presetName + " ?");
                    }
                    // Confirming hands the preset to DialogClickListener2 with kind 10, which
                    // carries out the delete.
                    builder2.setPositiveButton(17039379, new DialogClickListener2(10, fragment, preset, false));
                    builder2.setNegativeButton(17039369, new DialogNoopListener(24));
                    try {
                        final AlertDialog deleteDialog = builder2.create();
                        DialogUtils.styleDialog(deleteDialog, fragment.getActivity());
                        deleteDialog.show();
                    }
                    catch (Exception ex2) {}
                }
                return;
            }
            default:
                final NowPlayingFragment host = (NowPlayingFragment) this.host;
                // which indexes the list in dialog order, but the value stored is the entry's
                // index field, so the saved action id need not equal the row that was clicked.
                final int index = ((ListPosition) ((ArrayList) this.items).get(which)).index;
                final FragmentActivity activity = host.getActivity();
                if (activity != null) {
                    final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                    // Slot 1 uses the bare key; every other slot builds its key from the slot
                    // number and the same base name through concatIntString.
                    String s = "favorite_action";
                    if (this.slot != 1) {
                        s = Utils.concatIntString(this.slot, "favorite_action");
                    }
                    // The hint toast appears only the first time a slot is set, because the commit
                    // below creates the key.
                    if (!defaultSharedPreferences.contains(s)) {
                        Toast.makeText(activity, R.string.long_press_to_change, 1).show();
                    }
                    // commit writes synchronously, so the choice is on disk before the icon is
                    // updated.
                    defaultSharedPreferences.edit().putInt(s, index).commit();
                    // Copies the choice into the fragment field for this slot. A slot outside 1 to
                    // 6 is still saved in preferences but updates no field.
                    if (this.slot == 1) {
                        host.action1Type = index;
                    }
                    else if (this.slot == 2) {
                        host.action2Type = index;
                    }
                    else if (this.slot == 3) {
                        host.action3Type = index;
                    }
                    else if (this.slot == 5) {
                        host.action5Type = index;
                    }
                    else if (this.slot == 6) {
                        host.action6Type = index;
                    }
                    else if (this.slot == 4) {
                        host.action4Type = index;
                    }
                    final ImageView actionView = host.getActionView(this.slot);
                    if (actionView != null) {
                        final int slot = this.slot;
                        // Shrinks the icon to 90 % and fades it out over 160 ms. It then swaps the
                        // icon and grows it back to full size over another 160 ms.
                        actionView.animate().alpha(0.0f).scaleX(0.9f).scaleY(0.9f).setDuration(160L).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                // The new icon may set its own alpha (toggle actions); it fades
                                // back in to that alpha at full size.
                                actionView.setAlpha(1.0f);
                                host.updateActionIcon(slot);
                                final float alpha = actionView.getAlpha();
                                actionView.setAlpha(0.0f);
                                actionView.animate().alpha(alpha).scaleX(1.0f).scaleY(1.0f).setDuration(160L).start();
                            }
                        }).start();
                    }
                    else {
                        // With no view to animate, the icon is updated at once.
                        host.updateActionIcon(this.slot);
                    }
                }
            }
    }

    /**
     * Arguments come in a different order from the fields: kind is passed last.
     */
    public ActionDialogClickListener(final Fragment host, final Object items, final int slot, final int kind) {
        super();
        this.kind = kind;
        this.host = host;
        this.items = items;
        this.slot = slot;
    }
}
