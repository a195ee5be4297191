/*
 * Holds an album's title, artist, main url and an array of sized artwork urls, and picks one url
 * to suit a display's density. getUrlForContext reads densityDpi from the context and passes it to
 * pickUrlForDensity. That method looks up named sizes through findVariantUrl and may rewrite the
 * chosen url with ArtistInfo.toHighResUrl. Both pickers catch exceptions and return null.
 */
package app.artwork;

import android.content.Context;
import android.util.DisplayMetrics;

import com.ixvivio.bpcommon.util.BPUtils;

import java.io.Serializable;

/**
 * An album with artwork in several sizes.
 */
public final class AlbumArtInfo implements Serializable, AlbumArtwork {

    public String title;
    public String artist;
    public String url;
    public ArtworkUrl[] variants;

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public boolean hasVariants() {
        // Requires a non-null first entry whose url is longer than three characters; ArtistInfo
        // only asks for a non-empty one.
        return variants != null && variants.length != 0
            && variants[0] != null
            && variants[0].url != null && variants[0].url.length() > 3;
    }

    @Override
    public ArtworkUrl[] getVariants() {
        return variants;
    }
    
    // Pick url for screen density
    public String pickUrlForDensity(int density) {
        // Any exception, such as a null variants array or a null entry, ends in the null return
        // below.
        try {
            if(variants.length >= 3) {
                // At medium density (160 dpi) or below, for example 120 or 160 dpi, the third
                // entry is used as it is.
                if(density <= DisplayMetrics.DENSITY_MEDIUM) {
                    return variants[2].url;
                } else {
                    String url;

                    // Prefer the largest named size
                    {
                        // The order is mega, then extralarge (both rewritten to the 1080s path),
                        // then large without a rewrite, then the third entry.
                        url = findVariantUrl("mega");
                        if(url == null) {
                            url = findVariantUrl("extralarge");
                        }
                        if(url != null) {
                            url = ArtistInfo.toHighResUrl(url);
                        }
                        if(url == null) {
                            url = findVariantUrl("large");
                        }
                        if(url == null) {
                            url = variants[2].url;
                        }

                        // Only a null url on the third entry falls through to the final null.
                        if (url != null) {
                            return url;
                        }
                    }
                }
            } else if(variants.length > 1 && variants[1].url != null) {
                // With one or two entries, the last one is returned when its url is set.
                return variants[1].url;
            } else if(variants.length == 1 && variants[0].url != null) {
                return variants[0].url;
            }
        } catch(Exception ignored) {}
        return null;
    }

    public String getUrlForContext(Context context) {
        try {
            return pickUrlForDensity(context.getResources().getDisplayMetrics().densityDpi);
        } catch (Throwable t) {
            // Any failure, including a null context, yields null.
            boolean debug = BPUtils.DEBUG;
            return null;
        }
    }

    public String findVariantUrl(String variantName) {
        for (ArtworkUrl variant: variants) {
            // The first entry whose name matches wins; a null array or a null name throws, and
            // pickUrlForDensity absorbs that.
            if (variant.name.contentEquals(variantName)) {
                return variant.url;
            }
        }
        return null;
    }
}
