package app.media;

public class AlbumArtist extends MediaItem2 {
}
