/*
 * One artwork image url with its size name, matched by findVariantUrl.
 */
package app.artwork;

import java.io.Serializable;

public final class ArtworkUrl implements Serializable {

    public String url;
    
    public String name;
}
