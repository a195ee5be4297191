package app.media;

public class Genre extends MediaItem2 {
}
