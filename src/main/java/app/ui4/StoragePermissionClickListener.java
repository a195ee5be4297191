/*
 * Runs one of three actions on a StorageAccessActivity when a view is clicked, chosen by the
 * action code given at construction.
 */
package app.ui4;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.ixvivio.bpcommon.activity.StorageAccessActivity;

public final class StoragePermissionClickListener
  implements View.OnClickListener
{
  public final int action;
  public final StorageAccessActivity activity;
  
  public StoragePermissionClickListener(StorageAccessActivity paramStorageAccessActivity, int paramInt)
  {
    this.action = paramInt;
    this.activity = paramStorageAccessActivity;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    switch (this.action)
    {
    case 0: 
      String[] arrayOfString = new String[1];
      arrayOfString[0] = "android.permission.WRITE_EXTERNAL_STORAGE";
      // The result comes back to the activity's permission callback with request code 428.
      ActivityCompat.requestPermissions(this.activity, arrayOfString, 428);
      return;
    case 1: 
      this.activity.finish();
      return;
    // Any code other than 0 or 1 opens the system's app details settings screen for this app,
    // identified by a package URI built from the activity's package name.
    default: 
      Intent localIntent = new Intent();
      localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
      Uri localUri = Uri.fromParts("package", this.activity.getPackageName(), null);
      localIntent.setData(localUri);
      this.activity.startActivity(localIntent);
      return;
    }
  }
}
