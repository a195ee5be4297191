/*
 * Plain holder of library counts and play totals for the Play Now cards; times are minutes,
 * monthly values the current calendar month.
 */
package app.data;

/**
 * Library totals shown on the Play Now statistics cards. Times are in minutes; the monthly values
 * cover the current calendar month.
 */
public final class PlayNowStats {
	public int tracksCount;
	public int albumsCount;
	public int artistsCount;
	public int genreCount;
	public int neverPlayedCount;
	public int monthlyPlayedCount;
	public long totalPlayCount;
	public long totalTime;
	public long monthlyTime;
}
