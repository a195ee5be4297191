package app.media;

public class FolderItem extends MediaItem2 {
}
