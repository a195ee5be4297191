package app.media;

public abstract class MediaItem2 {
	public long id;
}
