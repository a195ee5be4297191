package app.media;

public class FileEntry extends MediaItem2 {
}
