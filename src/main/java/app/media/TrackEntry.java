package app.media;

public interface TrackEntry {
}
