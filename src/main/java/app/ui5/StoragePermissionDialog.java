/*
 * Full-screen dialog that asks for the storage or audio-media permission and closes itself once
 * that permission is granted. The permission it checks depends on the platform version and is
 * chosen once, in a static field. Its views fade in, and the grant and skip buttons each get a
 * PermissionClickListener. When no rationale is due and the permission_storage_shown flag is set,
 * the grant button is switched to a settings action with a longer explanation. It listens for band
 * callbacks from onCreate to onDestroy and updates that button on band 40.
 */
package app.ui5;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import app.callbacks.BandListener;
import app.library.PlaybackController;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

public class StoragePermissionDialog extends DialogFragment implements
        BandListener {
    /**
     * API 33 and up use READ_MEDIA_AUDIO, API 29 to 32 use READ_EXTERNAL_STORAGE, and older
     * versions use WRITE_EXTERNAL_STORAGE.
     */
    public static final String storagePermission =
            BPUtils.sdkAtLeast33 ? Manifest.permission.READ_MEDIA_AUDIO :
                    (BPUtils.sdkAtLeast29 ? Manifest.permission.READ_EXTERNAL_STORAGE :
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
    public TextView grantButton, summaryView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
        PlaybackController.instance.register(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.activity_storage_access2, container, false);

        // Zero saturation turns the background image grayscale, and it is drawn at 20% opacity.
        // Any failure here is reported and the dialog still opens.
        try {
            ImageView iv = view.findViewById(R.id.img_permission_background);
            ColorMatrix mtrix = new ColorMatrix();
            mtrix.setSaturation(0f);
            iv.setColorFilter(new ColorMatrixColorFilter(mtrix));
            iv.setAlpha(0.2f);
            iv.setImageResource(R.drawable.img_startscreen);
        } catch (Throwable b) {BPUtils.reportError(b);}

        grantButton = view.findViewById(R.id.tv_visualizer_permission_grant);
        // Mode 0 goes to the grant button and mode 1 to the skip button. updatePermissionUi may
        // later replace the grant listener with mode 2.
        grantButton.setOnClickListener(new PermissionClickListener(this, 0));
        TextView skipBtn = view.findViewById(R.id.tv_visualizer_permission_exit);
        skipBtn.setOnClickListener(new PermissionClickListener(this, 1));

        fadeIn(skipBtn); fadeIn(grantButton);
        fadeIn(view.findViewById(R.id.tv_visualizer_permission_summary));
        fadeIn(view.findViewById(R.id.tv_visualizer_permission_title));
        fadeIn(view.findViewById(R.id.tv_permission_bptitle));
        fadeIn(view.findViewById(R.id.img_visualizer_mic));

        // summaryView must be assigned before updatePermissionUi runs, because that method writes
        // to it.
        summaryView = view.findViewById(R.id.tv_visualizer_permission_summary);
        updatePermissionUi();

        return view;
    }

    public static void fadeIn(View v) {
        // A null view is ignored, so a lookup that finds nothing does not throw.
        if (v == null) return;
        v.setAlpha(0.0f);
        // Alpha rises from 0 to 1 over 330 ms after a 150 ms delay. Every view uses the same
        // timing, so they appear together.
        v.animate().setStartDelay(150).setDuration(330).alpha(1.0f).start();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        PlaybackController.instance.unregister(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // This check runs on every resume. Coming back with the permission granted dismisses the
        // dialog.
        if (ContextCompat.checkSelfPermission(getActivity(), storagePermission) == PackageManager.PERMISSION_GRANTED) {
            dismiss();
        }
    }

    @Override
    public final void onBandChanged(int band) {
        switch (band) {
        case 40:
            updatePermissionUi();
            break;
        }
    }

    public final void updatePermissionUi() {
        // The settings branch runs only when no rationale is due and the flag is set. Without an
        // activity the flag reads as false, and the buttons are left unchanged.
        boolean needsRationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), storagePermission);
        boolean permissionDenied = (getActivity() != null) ?
                PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(
                        "permission_storage_shown", false) : false;

        if (!needsRationale && permissionDenied) {
            grantButton.setText(R.string.Settings);
            grantButton.setOnClickListener(new PermissionClickListener(this, 2));
            // Removes any icon drawn beside the grant text.
            grantButton.setCompoundDrawables(null, null, null, null);
            summaryView.setText(R.string.storage_permission_summary_settings_long);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window dw = dialog.getWindow();
            // -1 is MATCH_PARENT, so the window fills the screen in both directions. This is done
            // in onStart, when the dialog's window exists.
            dw.setLayout(-1, -1);
            dw.setNavigationBarColor(Color.BLACK);
        }
    }

}
