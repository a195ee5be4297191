/*
 * Read access shared by album and artist artwork: title, url and size variants.
 */
package app.artwork;

public interface AlbumArtwork {
    public String getTitle();
    public String getUrl();
    public boolean hasVariants();
    public ArtworkUrl[] getVariants();
}
