/*
 * Serializable holder of a single text field, which ArtistInfo carries as meta.
 */
package app.artwork;

import java.io.Serializable;

public final class AlbumInfo implements Serializable {

    public String text;
}
