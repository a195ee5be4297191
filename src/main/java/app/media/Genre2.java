package app.media;

public class Genre2 extends MediaItem2 {
}
