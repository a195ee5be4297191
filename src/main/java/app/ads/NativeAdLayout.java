/*
 * RelativeLayout subclass whose only addition is a constructor taking a Context.
 */
package app.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public final class NativeAdLayout
extends RelativeLayout {
  public NativeAdLayout(Context context) {
    super(context);
  }
}
