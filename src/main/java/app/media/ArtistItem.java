package app.media;

public class ArtistItem extends MediaItem2 {
}
