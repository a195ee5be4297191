/*
 * Holds one zzccu and one zzcbp, both fixed at construction; createDefault builds each with its
 * no-argument constructor.
 */
package app.ui;

import com.google.android.gms.internal.ads.zzcbp;
import com.google.android.gms.internal.ads.zzccu;

public final class AdsHolder {
    public final zzccu primaryComponent;
    public final zzcbp secondaryComponent;

    public AdsHolder(zzccu view, zzcbp click) {
        this.primaryComponent = view;
        this.secondaryComponent = click;
    }

    public static AdsHolder createDefault() {
        return new AdsHolder(new zzccu(), new zzcbp());
    }
}
