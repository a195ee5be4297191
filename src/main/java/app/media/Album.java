package app.media;

public class Album extends MediaItem2 {
}
