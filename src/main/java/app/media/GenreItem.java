package app.media;

public class GenreItem extends MediaItem2 {
}
