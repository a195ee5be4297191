package app.media;

public class PlayCountTrack extends MediaItem2 {
}
