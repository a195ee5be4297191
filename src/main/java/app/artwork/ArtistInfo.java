/*
 * Holds artist artwork as an array of sized urls, plus a title, a name and a text meta, and picks
 * a url for a display density. pickUrlForDensity follows the same order as AlbumArtInfo, but it
 * applies the high-res rewrite to the last entry instead of the matched one. toHighResUrl, which
 * AlbumArtInfo also uses, replaces the size path segment with 1080s.
 */
package app.artwork;

import android.util.DisplayMetrics;

import com.ixvivio.bpcommon.util.BPUtils;

import java.io.Serializable;

public final class ArtistInfo implements Serializable, AlbumArtwork {

    public AlbumInfo meta;
    public String title;
    public String name;
    public ArtworkUrl[] variants;

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getUrl() {
        // Artist entries have no single url, so the empty string is returned every time.
        return "";
    }

    @Override
    public boolean hasVariants() {
        // Any non-empty first url counts, unlike AlbumArtInfo's longer-than-three check.
        return variants != null
            && variants.length != 0
            && variants[0] != null
            && variants[0].url != null
            && variants[0].url.length() != 0;
    }

    /** Worth saving: the answer carries image urls. */
    public boolean isValid() {
        return hasVariants();
    }

    @Override
    public ArtworkUrl[] getVariants() {
        return variants;
    }

    public String findVariantUrl(String variantName) {
        for (ArtworkUrl variant: variants) {
            if (variant.name.contentEquals(variantName)) {
                return variant.url;
            }
        }
        return null;
    }

    // Pick url for screen density
    public String pickUrlForDensity(int density) {
        try {
            if(variants.length >= 3) {
                if(density <= DisplayMetrics.DENSITY_MEDIUM) {
                    // Medium density (160 dpi) or lower takes the third entry directly.
                    return variants[2].url;
                } else {
                    String url;

                    url = findVariantUrl("mega");
                    if (url == null) {
                        url = findVariantUrl("extralarge");
                    }
                    if (url != null) {
                        // When a mega or extralarge entry exists, the 1080s rewrite is applied to
                        // the last entry's url, not the matched one; large and the third entry are
                        // used without a rewrite.
                        url = toHighResUrl(variants[variants.length - 1].url);
                    }
                    if (url == null) {
                        url = findVariantUrl("large");
                    }
                    if (url == null) {
                        url = variants[2].url;
                    }
                    // Returns null only if the third entry's url is null.
                    return url;
                }
            } else if(variants.length >= 1) {
                // With one or two entries, the last one is returned, even when its url is null.
                return variants[variants.length - 1].url;
            }
        } catch(Exception ignored) {}
        return null;
    }

    @Override
    public String toString() {
        return title;
    }

    public static String toHighResUrl(String url) {
        try {
            final String URL_PATH = "/i/u/";
            int pos = url.indexOf(URL_PATH);
            // Urls without the /i/u/ segment come back unchanged.
            if (pos == -1) {
                return url;
            }
            // Example: for h/i/u/300x300/x.png the base is h/i/u/ and the suffix is 300x300/x.png.
            // Cutting the suffix at the base's first slash index (1) gives 00x300/x.png, and the
            // text after its first slash yields h/i/u/1080s/x.png.
            final String base = url.substring(0, pos) + URL_PATH;
            final String suiffix = url.substring(base.length());
            pos = base.indexOf("/");
            final String path = suiffix.substring(pos);
            pos = path.indexOf("/");
            return base + "1080s/" + path.substring(pos + 1);
        } catch (Throwable t) {
            // Errors, such as a null url, are reported, and the input is returned as it is.
            BPUtils.reportError(t);
            return url;
        }
    }
}
