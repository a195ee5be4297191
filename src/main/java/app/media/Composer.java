package app.media;

public class Composer extends MediaItem2 {
}
