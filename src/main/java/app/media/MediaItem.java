package app.media;

public class MediaItem extends MediaItem2 {
}
