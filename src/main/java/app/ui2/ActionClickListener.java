/*
 * Handles taps on the lyrics dialog's action buttons by switching on the action code fixed at
 * construction. Code 0 starts a web search for the current track's lyrics. Code 1 clears the
 * fragment's ed text field. Any other value appends the clipboard's first text item to that field.
 */
package app.ui2;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.task.Utils;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.net.URLEncoder;

import app.library.ActivityLauncher;

public final class ActionClickListener implements View.OnClickListener {
   public final int action;
   public final LyricsDialogFragment fragment;

   public ActionClickListener(LyricsDialogFragment fragment, int action) {
      this.action = action;
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      // Copied into locals so the switch and each branch read the two final fields once.
      int action = this.action;
      LyricsDialogFragment fragment = this.fragment;
      switch(action) {
      case 0:
         // The query is assembled by Utils.appendTwoStrings from the builder holding the artist
         // and a space, then the title and the " Lyrics" suffix.
         String query = Utils.appendTwoStrings(new StringBuilder().append(fragment.mTrack.artist).append(" "), fragment.mTrack.title, " Lyrics");
         Activity activity = fragment.getActivity();
         boolean enabled = BPUtils.DEBUG;
         try {
            Intent intent = new Intent("android.intent.action.WEB_SEARCH");
            intent.putExtra("query", query);
            activity.startActivity(intent);
         } catch (Throwable e) {
            // no web search handler, fall back to a browser search
            try {
               // URLEncoder escapes spaces and reserved characters so the whole query fits into
               // the single q parameter.
               ActivityLauncher.openUrl(activity, "https://www.google.com/search?q=" + URLEncoder.encode(query, "UTF-8"));
            } catch (Throwable browserError) {
               // Duration 0 is Toast.LENGTH_SHORT.
               Toast.makeText(activity, R.string.no_browser_found, 0).show();
            }
         }
         return;
      case 1:
         fragment.ed.setText("");
         return;
      default:
         try {
            // A missing primary clip or an empty clip makes this line throw, and the empty catch
            // below turns any such failure into a silent no-op.
            ClipData.Item item = ((ClipboardManager)fragment.getActivity().getSystemService("clipboard")).getPrimaryClip().getItemAt(0);
            fragment.ed.append(item.getText());
         } catch (Throwable e) {
         }
         return;
      }
   }
}
