/*
 * Loads artwork off the UI thread, and mode picks one of three paths. Mode 0 serves an
 * AlbumArtConfirmActivity: onPreExecute hides its buttons, doInBackground decodes a Bitmap from a
 * picked URI or a downloaded album URL into result, and onPostExecute shows the image or an error
 * text, then reveals the buttons. Mode 1 and any other mode take a DialogClickListener2 whose
 * owner is an ArtistImagePickerActivity. They fetch an image for that artist, dismiss the
 * ProgressDialog held in result, then toast the outcome. result and success carry the background
 * outcome to onPostExecute.
 */
package app.ui4;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.Toast;

import app.artwork.AlbumArtInfo;
import app.artwork.ArtistInfo;
import app.library.ArtworkLoader;
import app.library.LibraryQueries;
import app.ui2.DialogClickListener2;

import com.ixvivio.bpcommon.activity.AlbumArtConfirmActivity;
import com.ixvivio.bpcommon.activity.ArtistImagePickerActivity;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;


import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

public final class ImageLoadTask extends AsyncTask<Void, Void, Void> {
    public final int mode;
    /**
     * Holds the AlbumArtConfirmActivity in mode 0 and a DialogClickListener2 in any other mode,
     * and each branch casts it to the type it expects.
     */
    public final Object argument;
    /**
     * Holds a decoded Bitmap in mode 0, or null if decoding gave nothing. In other modes it holds
     * the ProgressDialog to dismiss.
     */
    public Object result;
    /**
     * In mode 0 this is true only after an OutOfMemoryError while loading. In other modes it is
     * true when the image was fetched and saved.
     */
    public boolean success;

    /**
     * Use this for any mode other than 0. onClickListener must be a DialogClickListener2, and the
     * progress dialog is kept in result so onPostExecute can dismiss it.
     */
    public ImageLoadTask(DialogInterface.OnClickListener onClickListener, ProgressDialog progressDialog, int mode) {
        this.mode = mode;
        this.argument = onClickListener;
        result = progressDialog;
    }

    /**
     * Mode 0 only. There is no progress dialog, and result stays null until a bitmap is decoded.
     */
    public ImageLoadTask(AlbumArtConfirmActivity activity) {
        this.mode = 0;
        this.argument = activity;
        success = false;
        result = null;
    }

    @Override
    public final Void doInBackground(Void... params) {
        switch (mode) {
            case 0: {
                AlbumArtConfirmActivity act = (AlbumArtConfirmActivity) argument;
                InputStream inputStream = null;

                try {
                    // A picked content URI wins over the online album. With neither, no stream
                    // opens, result stays null, and onPostExecute shows failed_to_load_image.
                    if (act.coverUri != null) {
                        inputStream = act.getContentResolver().openInputStream(act.coverUri);
                    } else if (act.fmAlbum != null) {
                        String artistName = act.fmAlbum.artist != null ? act.fmAlbum.artist : "";
                        // Above 160 dpi the default cache is asked for a fuller entry. It replaces
                        // fmAlbum only when it has variants and a "mega" variant URL, so a failed
                        // lookup or a thinner entry keeps the original album.
                        if (act.getResources().getDisplayMetrics().densityDpi > 160) {
                            AlbumArtInfo info = null;
                            try {
                                info = LibraryQueries.getDefaultCache().getAlbumInfo(artistName, act.fmAlbum.title);
                            } catch (Exception ignored) {
                            }

                            if (info != null && info.hasVariants() && info.findVariantUrl("mega") != null) {
                                act.fmAlbum = info;
                            }
                        }

                        String url = act.fmAlbum.pickUrlForDensity(act.getResources().getDisplayMetrics().densityDpi);
                        BPUtils.logObject("PREVIEW URL: " + url);
                        // A default GET through HttpURLConnection. Any network error falls into
                        // the IOException catch and leaves success false.
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        inputStream = connection.getInputStream();
                    }

                    // BitmapFactory.decodeStream returns null for data it cannot decode, and that
                    // counts as a failed load in onPostExecute.
                    if (inputStream != null) {
                        result = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                    }
                } catch (FileNotFoundException e) {
                } catch (IOException e) {
                } catch (OutOfMemoryError e) {
                    // OutOfMemoryError is the only case that sets success in mode 0, which makes
                    // onPostExecute show error_loading_image instead of failed_to_load_image.
                    success = true;
                } catch (Throwable t) {
                    // Any other throwable is reported and then handled like a failed load.
                    BPUtils.reportError(t);
                }
                break;
            }
            case 1: {
                try {
                    DialogClickListener2 dialog = (DialogClickListener2) argument;
                    // fetchAndCache receives the picker activity, the ArtistInfo carried as the
                    // listener's arg, and the picker's artist title. Its boolean becomes success,
                    // and any exception, including a bad cast, counts as failure.
                    success = ArtworkLoader.fetchAndCache((ArtistImagePickerActivity) dialog.owner, (ArtistInfo) dialog.arg, ((ArtistImagePickerActivity) dialog.owner).artist.title);
                } catch (Exception e) {
                    success = false;
                }
                break;
            }
            default: {
                DialogClickListener2 dialog = (DialogClickListener2) argument;
                try {
                    // The cache is queried again for the artist and title of the listener's
                    // AlbumArtInfo. A cached entry with variants supplies the URL for this screen
                    // density; otherwise the listener's own AlbumArtInfo does. Either way the
                    // image is fetched against the picker's artist title.
                    AlbumArtInfo albumArtInfo = LibraryQueries.getDefaultCache().getAlbumInfo(
                            ((AlbumArtInfo) dialog.arg).artist,
                            ((AlbumArtInfo) dialog.arg).title);

                    if (albumArtInfo != null && albumArtInfo.hasVariants()) {
                        success = ArtworkLoader.fetchUrl((ArtistImagePickerActivity) dialog.owner,
                                albumArtInfo.pickUrlForDensity(((Context) dialog.owner).getResources().getDisplayMetrics().densityDpi),
                                ((ArtistImagePickerActivity) dialog.owner).artist.title);
                    } else {
                        success = ArtworkLoader.fetchUrl((ArtistImagePickerActivity) dialog.owner,
                                ((AlbumArtInfo) dialog.arg).pickUrlForDensity(((Context) dialog.owner).getResources().getDisplayMetrics().densityDpi),
                                ((ArtistImagePickerActivity) dialog.owner).artist.title);
                    }
                } catch (Exception e) {
                    success = false;
                }
                break;
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Void aVoid) {
        switch (mode) {
            case 0: {
                Objects.toString((Bitmap) result);
                AlbumArtConfirmActivity act = (AlbumArtConfirmActivity) argument;

                act.pb.setVisibility(View.GONE);
                // There are three outcomes. A bitmap fades in over 300 ms; a miss after
                // out-of-memory shows error_loading_image; any other miss shows
                // failed_to_load_image. Both texts append the picked URI when there is one.
                if ((Bitmap) result != null) {
                    BPUtils.setImageWithFade(act.iv, new BitmapDrawable(act.getResources(), (Bitmap) result), 300);
                } else if (success) {
                    act.albumInfoView.setText(act.getString(R.string.error_loading_image) + "\n" +
                            (act.coverUri != null ? act.coverUri.toString() : ""));
                } else {
                    act.albumInfoView.setText(act.getString(R.string.failed_to_load_image) + "\n" +
                            (act.coverUri != null ? act.coverUri.toString() : ""));
                }

                // An IllegalStateException from building or starting the reveal is dropped
                // silently, and any other throwable is reported. The image or error text above is
                // shown either way.
                try {
                    // The reveal grows from the layout's centre to half its larger side. For a
                    // 600x200 layout, cx=300, cy=100 and radius=300.
                    int cx = act.buttonsLayout.getMeasuredWidth() / 2;
                    int cy = act.buttonsLayout.getMeasuredHeight() / 2;
                    int radius = Math.max(act.buttonsLayout.getWidth(), act.buttonsLayout.getHeight()) / 2;
                    Animator animator = ViewAnimationUtils.createCircularReveal(act.buttonsLayout, cx, cy, 0.0f, radius);
                    animator.setDuration(400L);

                    // The reveal is held until 300 ms after act.startTime. At elapsed=120 it
                    // starts after 180 ms, the layout stays INVISIBLE from onPreExecute, and a
                    // ShowOnStartListener built from this task is attached. At 300 ms or more the
                    // layout becomes visible at once.
                    long elapsed = System.currentTimeMillis() - act.startTime;
                    if (elapsed < 300L) {
                        animator.setStartDelay(300L - elapsed);
                        animator.addListener(new ShowOnStartListener(this));
                    } else {
                        act.buttonsLayout.setVisibility(View.VISIBLE);
                    }
                    animator.start();
                } catch (IllegalStateException ignored) {
                } catch (Throwable t) {
                    BPUtils.reportError(t);
                }
                break;
            }

            case 1: {
                DialogClickListener2 dialog = (DialogClickListener2) argument;
                // result holds the dialog in this mode. Dismissal is guarded and its exceptions
                // are swallowed, so the toast and finish still run.
                Dialog progressDialog = (ProgressDialog) result;
                if (progressDialog != null) {
                    try {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                }

                // On success the picker returns RESULT_OK to its caller and closes. On failure it
                // stays open after the toast.
                if (success) {
                    ((ArtistImagePickerActivity) dialog.owner).setResult(Activity.RESULT_OK);
                    Toast.makeText((Context) dialog.owner, R.string.image_set_image_success, Toast.LENGTH_LONG).show();
                    ((Activity) dialog.owner).finish();
                } else {
                    Toast.makeText((Context) dialog.owner, R.string.image_set_image_failed, Toast.LENGTH_LONG).show();
                }
                break;
            }

            // Any mode other than 0 and 1 gets the same handling as mode 1.
            default: {
                DialogClickListener2 dialog = (DialogClickListener2) argument;
                Dialog progressDialog = (ProgressDialog) result;
                if (progressDialog != null) {
                    try {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                }

                if (success) {
                    ((ArtistImagePickerActivity) dialog.owner).setResult(Activity.RESULT_OK);
                    Toast.makeText((Context) dialog.owner, R.string.image_set_image_success, Toast.LENGTH_LONG).show();
                    ((Activity) dialog.owner).finish();
                } else {
                    Toast.makeText((Context) dialog.owner, R.string.image_set_image_failed, Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    @Override
    public void onPreExecute() {
        // Only mode 0 prepares the screen: buttons stay hidden until the reveal, the progress bar
        // shows, and any old info text is cleared.
        switch (mode) {
            case 0:
                super.onPreExecute();
                AlbumArtConfirmActivity act = (AlbumArtConfirmActivity) argument;
                act.buttonsLayout.setVisibility(View.INVISIBLE);
                act.pb.setVisibility(View.VISIBLE);
                act.albumInfoView.setText("");
                break;
            default:
                super.onPreExecute();
        }
    }
}
