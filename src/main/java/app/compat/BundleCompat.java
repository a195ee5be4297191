/*
 * Returns the given Bundle itself, null included, without copying or changing it.
 */
package app.compat;

import android.os.Bundle;

public abstract class BundleCompat {

    public static Bundle toBundle(Bundle bundle) {
        return bundle;
    }
}
