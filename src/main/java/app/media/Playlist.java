package app.media;

public class Playlist extends MediaItem2 {
}
