/*
 * Handles the buttons of the storage permission dialog, each button holding its own instance with
 * a fixed action code. Action 0 records that the prompt was shown and asks for runtime
 * permissions, action 1 closes the dialog, and any other code opens this app's page in the system
 * settings.
 */
package app.ui5;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.ixvivio.bpcommon.util.BPUtils;

public final class PermissionClickListener implements View.OnClickListener {
    /**
     * Chooses the branch taken in onClick: 0 requests permissions, 1 dismisses, and every other
     * value opens the app's settings.
     */
    public final int action;
    public final StoragePermissionDialog parent;

    public PermissionClickListener(StoragePermissionDialog parent, int action) {
        this.action = action;
        this.parent = parent;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
        case 0:
            Activity act = parent.getActivity();

            // The shown flag is saved only when the dialog is still attached to an activity.
            if (act != null) {
                PreferenceManager.getDefaultSharedPreferences(act).edit()
                        .putBoolean("permission_storage_shown", true).apply();
            }

            String[] permissions;
            // From API 33, broad storage reading is replaced by per-media permissions, and
            // notifications and Bluetooth connect are runtime permissions, so they are requested
            // together.
            if (BPUtils.sdkAtLeast33) {
                permissions = new String[]{Manifest.permission.READ_MEDIA_AUDIO,
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.POST_NOTIFICATIONS,
                        Manifest.permission.BLUETOOTH_CONNECT};
            } else {
                permissions = new String[]{StoragePermissionDialog.storagePermission};
            }
            // The activity receives 428 as the request code in its permission result callback.
            ActivityCompat.requestPermissions(parent.getActivity(),
                    permissions, 428);
            break;
        case 1:
            parent.dismiss();
            break;
        default:
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A package URI with this app's name makes the settings screen open the details page
            // of this app.
            Uri uri = Uri.fromParts("package", parent.getActivity().getPackageName(), null);
            intent.setData(uri);
            parent.getActivity().startActivity(intent);
            break;
        }
    }
}
