package app.media;

public class Artist extends MediaItem2 {
}
