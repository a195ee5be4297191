/*
 * Plain mutable holder of one track's path, title, number, artist, genre id and year.
 */
package app.data;

public final class TrackInfo {
    public String path;
    public String title;
    public int trackNumber;
    public String artist;
    public int genreId; 
    public int year;
}
