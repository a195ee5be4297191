/*
 * Dialog button handler whose action code picks one of two jobs. Action 0 removes a folder from a
 * folder-list adapter: it drops the matching stored SD card root, writes the remaining URIs back
 * to default shared preferences, then reloads the adapter and toggles its empty-state text. Any
 * other action stores the tapped choice as a quick action for a slot and refreshes the player's
 * quick actions.
 */
package app.ui4;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import com.ixvivio.bpcommon.activity.AddFolderSAFActivity;
import com.ixvivio.bpcommon.util.BPUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import app.ui5.QuickActionLongClickListener;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    public final int action;
    public final Object payload;
    public final int position;

    public DialogClickListener2(Object payload, int position, int action) {
        this.action = action;
        this.payload = payload;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int i = action;
        int position = this.position;
        Object payload = this.payload;
        switch (i) {
            case 0:
                // For action 0 the payload is a FolderGenreAdapter. Its dataArray holds the owning
                // activity, documents holds the shown list and typeface holds the empty-state
                // view. Position indexes into documents.
                FolderGenreAdapter adapter = (FolderGenreAdapter) payload;
                AddFolderSAFActivity activity = (AddFolderSAFActivity) adapter.dataArray;
                DocumentFile documentFile = (DocumentFile) ((ArrayList) adapter.documents).get(position);
                if (documentFile != null && activity != null) {
                    Uri uri = documentFile.getUri();
                    BPUtils.log("Removing: ".concat(String.valueOf(uri)));
                    ArrayList sdCardRoots = TagEditorFragment.getSdCardRoots(activity);
                    sdCardRoots.toString();
                    // Roots are matched by URI string rather than by object, and only the first
                    // match is removed.
                    int i2 = 0;
                    while (true) {
                        if (i2 >= sdCardRoots.size()) {
                            break;
                        }
                        if (((DocumentFile) sdCardRoots.get(i2)).getUri().toString().equals(uri.toString())) {
                            sdCardRoots.remove(i2);
                            break;
                        }
                        i2++;
                    }
                    sdCardRoots.toString();
                    sdCardRoots.remove(uri);
                    // The preference stores strings, so each remaining root is reduced to its URI
                    // text, and the set drops duplicates.
                    HashSet<String> hashSet = new HashSet<>();
                    Iterator it = sdCardRoots.iterator();
                    while (it.hasNext()) {
                        hashSet.add(((DocumentFile) it.next()).getUri().toString());
                    }
                    SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                    edit.putStringSet("sd_card_uri_selected_list", hashSet);
                    edit.commit();
                }
                TextView textView = (TextView) adapter.typeface;
                // The list is reread from storage rather than edited in place, so the view shows
                // what was saved. An empty result shows the empty-state text (VISIBLE, 0) and a
                // non-empty one hides it (GONE, 8).
                ArrayList documents = TagEditorFragment.getSdCardRoots(activity);
                adapter.documents = documents;
                if (documents.isEmpty()) {
                    textView.setVisibility(0);
                } else {
                    textView.setVisibility(8);
                }
                adapter.notifyDataSetChanged();
                return;
            default:
                QuickActionLongClickListener quickActionLongClickListener = (QuickActionLongClickListener) payload;
                try {
                    // The key uses position minus one, so position 1 writes quickAction_0, and
                    // which indexes the player's quickActionNames. Any failure is logged, and the
                    // dialog cancel and refresh below still run.
                    PreferenceManager.getDefaultSharedPreferences(quickActionLongClickListener.player.getActivity()).edit().putString("quickAction_" + (position - 1), quickActionLongClickListener.player.quickActionNames[which]).commit();
                } catch (Throwable th) {
                    BPUtils.logException(th);
                }
                if (dialog != null) {
                    dialog.cancel();
                }
                quickActionLongClickListener.player.refreshQuickActions(true);
                return;
        }
    }
}
