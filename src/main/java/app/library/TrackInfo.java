/*
 * Holds a track's title, album and artist, and whether an album artist is set. The no-argument
 * constructor creates an instance marked empty, with blank strings and the flag false.
 */
package app.library;

/**
 * Container class to hold track data.
 *
 */
public final class TrackInfo {
    public final boolean empty;
    public final String album;
    public final String artist;
    public final String title;
    public final boolean isAlbumArtistSet;

    public TrackInfo(String title, String album, String artist, boolean isAlbumSet) {
        this.artist = artist;
        this.album = album;
        this.title = title;
        this.isAlbumArtistSet = isAlbumSet;
        this.empty = false;
    }

    public TrackInfo() {
        artist = "";
        album = "";
        title = "";
        isAlbumArtistSet = false;
        empty = true;
    }
}
