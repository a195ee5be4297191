/*
 * FrameLayout subclass with scale-type and media-content setters whose bodies are empty, so
 * neither call changes the view.
 */
package app.ads;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import advertising.MediaContent;

public final class NativeAdView extends FrameLayout {
    
    public NativeAdView(Context context) {
        super(context);
    }
    
    public void setImageScaleType(ImageView.ScaleType scaleType) {
    }
    
    public void setMediaContent(MediaContent mediaContent) {
    }
}
