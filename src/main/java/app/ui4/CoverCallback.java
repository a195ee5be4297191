/*
 * Sets an album cover in the background for the confirmation screen and animates the screen
 * through the outcome. onPreExecute reads the embed and copy-folder switches into keepOriginal and
 * resizeImage, builds the tinted check drawable and fades out the question text, the image and the
 * buttons. doInBackground then saves the cover in one of three ways: from a file path, from the
 * content stream of the chosen URI, or from a downloaded image. It keeps the outcome in result.
 * Save helpers call reportProgress to get step messages onto the screen, and onPostExecute plays
 * either the success or the failure animation depending on result.
 */
package app.ui4;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.core.view.ViewCompat;

import app.library.AlbumArtHelper;
import app.library.ArtworkProgress;
import app.ui2.AccentColorUtils;

import app.library.CoverSaveResult;
import com.ixvivio.bpcommon.activity.AlbumArtConfirmActivity;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Objects;

public final class CoverCallback extends AsyncTask<Void, Void, Void> implements ArtworkProgress {
    public final AlbumArtConfirmActivity activity;
    public boolean keepOriginal;
    public boolean resizeImage;
    public BitmapDrawable albumArtDrawable;
    /**
     * Stays null until a save helper returns. onPostExecute treats null, or any c other than 2, as
     * failure.
     */
    public CoverSaveResult result = null;
    /**
     * Step code read by onProgressUpdate. Per the strings shown there, 0 is setting the cover, 1
     * copying to a folder, 2 embedding, 3 updating the database and 4 downloading. Any other value
     * leaves the text as it is.
     */
    public int progressStep = 0;
    public String progressDetail;

    public CoverCallback(AlbumArtConfirmActivity activity) {
        this.activity = activity;
    }

    /**
     * Called on the worker thread by the save helpers. Both fields are written before
     * publishProgress, so the UI-thread handler reads the step just reported.
     */
    public void reportProgress(int progressStep, String progressDetail) {
        this.progressStep = progressStep;
        this.progressDetail = progressDetail;
        publishProgress((Void) null);
    }

    @Override
    public Void doInBackground(Void[] params) {
        AlbumArtConfirmActivity d = this.activity;
        try {
            // A chosen URI takes priority. The fmAlbum download is tried only when coverUri is
            // null. If both are null, result stays null and the failure animation plays.
            if (d.coverUri != null) {
                String path = d.coverUri.getPath();
                Objects.toString(d.coverUri);
                // A path containing /storage/ is used directly as a file path. Any other path is
                // first resolved through getDataPath.
                if (path.contains("/storage/")) {
                    // drop the "/raw/" prefix in front of the storage path
                    if (path.startsWith("/raw//storage/")) {
                        // substring(5) drops the five characters of "/raw/". For example,
                        // "/raw//storage/a.jpg" becomes "/storage/a.jpg".
                        path = path.substring(5);
                    }
                    this.result = AlbumArtHelper.setCoverFromFile(path, d.album, d, this.resizeImage, this.keepOriginal, this);
                    // Falls back to decoding the URI's stream in two cases: when the file route
                    // returned emptyResult, or when an option that was requested reports 1 in its
                    // flag (a for keepOriginal, b for resizeImage).
                    if (this.result == AlbumArtHelper.emptyResult || (this.keepOriginal && this.result.a == 1) || (this.resizeImage && this.result.b == 1)) {
                        InputStream in = d.getContentResolver().openInputStream(d.coverUri);
                        Bitmap artwork = BitmapFactory.decodeStream(in);
                        if (in != null)
                            in.close();
                        // decodeStream gives null for unreadable data. In that case the result
                        // from the file route is kept.
                        if (artwork != null) {
                            artwork.toString();
                            this.result = AlbumArtHelper.saveCover(artwork, d.album, d, this.resizeImage, this.keepOriginal, this);
                        }
                    }
                } else {
                    // getDataPath can return null. Then setCoverFromFile is skipped, result stays
                    // null, and the null check below goes straight to the stream fallback.
                    path = AlbumArtHelper.getDataPath(d, d.coverUri);
                    if (path != null) {
                        this.result = AlbumArtHelper.setCoverFromFile(path, d.album, d, this.resizeImage, this.keepOriginal, this);
                    }
                    if (this.result == null || this.result == AlbumArtHelper.emptyResult || (this.keepOriginal && this.result.a == 1) || (this.resizeImage && this.result.b == 1)) {
                        InputStream in = d.getContentResolver().openInputStream(d.coverUri);
                        Bitmap artwork = BitmapFactory.decodeStream(in);
                        if (in != null)
                            in.close();
                        if (artwork != null) {
                            artwork.toString();
                            this.result = AlbumArtHelper.saveCover(artwork, d.album, d, this.resizeImage, this.keepOriginal, this);
                        }
                    }
                }
            } else if (d.fmAlbum != null) {
                // RGB_565 uses two bytes per pixel instead of four, halving the memory the
                // downloaded bitmap needs. Dithering softens the banding that the reduced colour
                // depth causes.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDither = true;
                options.inPreferQualityOverSpeed = true;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                // The image URL is picked for the screen density. Try-with-resources closes the
                // stream after saveCover returns or throws.
                try (InputStream input = new URL(d.fmAlbum.pickUrlForDensity(d.getResources().getDisplayMetrics().densityDpi)).openConnection().getInputStream()) {
                    this.result = AlbumArtHelper.saveCover(BitmapFactory.decodeStream(input, null, options), d.album, d, this.resizeImage, this.keepOriginal, this);
                }
            }
        } catch (Throwable e) {
            // Re-publishes whatever step was last reported. result is left as it was, so
            // onPostExecute decides the outcome from it.
            publishProgress((Void) null);
            BPUtils.reportError(e);
            Objects.toString(d.coverUri);
        }
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        AlbumArtConfirmActivity d = this.activity;
        // The progress bar is hidden for both outcomes, before the branch.
        d.pb.setVisibility(View.GONE);
        // Only c equal to 2 counts as success. RESULT_OK is set so the calling activity receives a
        // positive result.
        if (this.result != null && this.result.c == 2) {
            d.setResult(Activity.RESULT_OK);
            // The image starts invisible, tiny and rotated by -120 degrees, so the animation below
            // grows it to 0.3 scale and spins it upright with an overshoot over 650 ms.
            d.iv.setAlpha(0f);
            d.iv.setScaleX(0.1f);
            d.iv.setScaleY(0.1f);
            d.iv.setRotation(-120f);
            d.iv.setImageDrawable(this.albumArtDrawable);
            d.iv.setBackgroundDrawable(null);
            ViewCompat.setTranslationZ(d.iv, 0f);
            d.iv.animate().alpha(1f).scaleY(0.3f).scaleX(0.3f).setDuration(650).rotation(0f).setInterpolator(new OvershootInterpolator()).start();
            d.setterQuestionView.setAlpha(1f);
            d.setterQuestionView.setScaleX(0.85f);
            d.setterQuestionView.setScaleY(0.85f);
            d.setterQuestionView.animate().scaleX(1f).scaleY(1f).setDuration(350).setInterpolator(new OvershootInterpolator()).start();
            // ActivityUiRunnable with code 3 is posted on the image's handler to run after 2000
            // ms. The success text is set now, so it shows during that wait.
            d.iv.getHandler().postDelayed(new ActivityUiRunnable(this, 3), 2000);
            d.setterQuestionView.setText(R.string.image_set_image_success);
            return;
        }
        // Cancels the fade started in onPreExecute so the red failure text stays at full alpha.
        d.setterQuestionView.animate().cancel();
        d.setterQuestionView.setAlpha(1f);
        d.setterQuestionView.setText(R.string.image_set_image_failed);
        d.setterQuestionView.setTextColor(Color.RED);
        d.iv.setBackgroundDrawable(null);
        ViewCompat.setTranslationZ(d.iv, 0f);
        d.iv.setScaleX(0.1f);
        d.iv.setScaleY(0.1f);
        d.iv.setImageResource(R.drawable.ic_warning_black);
        d.iv.animate().alpha(1f).scaleY(0.3f).scaleX(0.3f).setDuration(500).setInterpolator(new DecelerateInterpolator()).rotation(0f).start();
    }

    @Override
    public void onPreExecute() {
        AlbumArtConfirmActivity d = this.activity;
        // Switch states are read on the UI thread before the worker starts. doInBackground reads
        // only these fields, not the switches themselves.
        this.keepOriginal = d.embedSwitch.isChecked();
        this.resizeImage = d.copyFolderSwitch.isChecked();
        // The check icon is converted to a bitmap and tinted with the accent colour using
        // MULTIPLY. It is built here so onPostExecute can show it on success.
        this.albumArtDrawable = new BitmapDrawable(d.getResources(), BPUtils.drawableToBitmap(d.getResources().getDrawable(R.drawable.ic_action_check)));
        this.albumArtDrawable.setColorFilter(AccentColorUtils.getCurrentAccentColor(d), PorterDuff.Mode.MULTIPLY);
        d.okButton.setVisibility(View.VISIBLE);
        d.albumInfoView.setText("");
        d.setterQuestionView.animate().alpha(0f).setDuration(400).start();
        d.cancelButton.setAlpha(1f);
        d.okButton.setAlpha(1f);
        // The image animation is set up first but started last, after its end action is attached.
        // ActivityUiRunnable codes 0, 1 and 2 run when the image, OK button and cancel button
        // fades finish.
        ViewPropertyAnimator animator = d.iv.animate().alpha(0f).scaleX(1.25f).scaleY(1.25f).setDuration(400);
        animator.withEndAction(new ActivityUiRunnable(this, 0));
        d.okButton.animate().alpha(0f).setDuration(200).withEndAction(new ActivityUiRunnable(this, 1)).start();
        d.cancelButton.animate().alpha(0f).setDuration(250).withEndAction(new ActivityUiRunnable(this, 2));
        animator.start();
        // The switches are disabled so their values cannot change after being read above.
        d.embedSwitch.setEnabled(false);
        d.copyFolderSwitch.setEnabled(false);
    }

    @Override
    public void onProgressUpdate(Void[] values) {
        AlbumArtConfirmActivity d = this.activity;
        // Cancelling the running fade and resetting alpha makes each new message appear at once,
        // at full opacity.
        d.setterQuestionView.setAlpha(1f);
        d.setterQuestionView.animate().cancel();
        if (this.progressStep == 0) {
            d.setterQuestionView.setText(R.string.setting_album_cover);
            return;
        }
        if (this.progressStep == 2) {
            // Step 2 appends the detail, when present, directly after the embedding message.
            // Without a detail, only the message is shown.
            if (this.progressDetail != null) {
                d.setterQuestionView.setText(d.getString(R.string.embedding_cover) + this.progressDetail);
                return;
            } else {
                d.setterQuestionView.setText(d.getString(R.string.embedding_cover));
                return;
            }
        }
        if (this.progressStep == 3) {
            d.setterQuestionView.setText(R.string.updating_audio_database);
        } else if (this.progressStep == 4) {
            d.setterQuestionView.setText(R.string.downloading_image);
        } else if (this.progressStep == 1) {
            d.setterQuestionView.setText(R.string.copying_image_to_folder);
        }
    }
}
