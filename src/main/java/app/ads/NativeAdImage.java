/*
 * Abstract description of one ad image: its drawable, URI, width, height and scale, each supplied
 * by a subclass.
 */
package app.ads;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public abstract class NativeAdImage {
    public abstract double getScale();
    
    public abstract Drawable getDrawable();
    
    public abstract Uri getUri();
    
    public abstract int getImageWidth();
    
    public abstract int getImageHeight();
}
