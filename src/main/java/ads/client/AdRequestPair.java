/*
 * Holder that pairs a media-content object with ad data in final fields and exposes both wherever
 * a MediaContent is accepted.
 */
package ads.client;

import com.google.android.gms.internal.ads.zzbei;
import com.google.android.gms.internal.ads.zzbff;

import media.MediaContent;

public final class AdRequestPair implements MediaContent {
    public final zzbei mediaContent;
    public final zzbff adData;

    public AdRequestPair(zzbei mediaContent, zzbff adData) {
        this.mediaContent = mediaContent;
        this.adData = adData;
    }
}
