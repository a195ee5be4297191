/*
 * Handles two buttons of a SearchActivity. Action 0 empties the search field, focuses it and
 * raises the soft keyboard. Any other action starts free-form speech recognition, and shows an
 * alert when no recogniser is installed.
 */
package app.ui4;

import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;

import com.ixvivio.bpcommon.activity.SearchActivity;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public final class SearchClickListener implements View.OnClickListener {
    public final SearchActivity activity;
    public final int action;

    public SearchClickListener(SearchActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0: {
                SearchActivity activity = this.activity;

                activity.searchEditText.setText("");
                activity.searchEditText.selectAll();
                activity.searchEditText.requestFocus();
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(activity.searchEditText, 0);
                break;
            }
            default: {
                // initialises SearchActivity's static state
                DecelerateInterpolator interpolator = SearchActivity.SCALE_INTERPOLATOR;
                SearchActivity activity = this.activity;

                try {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    // Request code 425 identifies the spoken result when it returns to the
                    // activity.
                    activity.startActivityForResult(intent, 425);
                } catch (Exception e) {
                    // Starting the activity throws when nothing handles the intent; older alerts
                    // are cancelled so only this one shows.
                    Crouton.cancelAllCroutons();
                    Crouton.showText(activity, "No Voice program found", Style.ALERT);
                }
                break;
            }
        }
    }
}
