package app.media;

public class QueueItem extends MediaItem2 {
}
