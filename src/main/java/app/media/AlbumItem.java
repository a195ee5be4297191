package app.media;

public class AlbumItem extends MediaItem2 {
}
