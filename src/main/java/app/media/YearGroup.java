package app.media;

import app.scanner.MusicPlaybackService;

import com.musicplayer.blackplayerfree.R;

public final class YearGroup extends Genre {

	/**
	 * Both id and title come from the year, so 1999 gives id 1999 and title "1999".
	 */
	public YearGroup(int year) {
		id = year;
		title = String.valueOf(year);
	}
	
	@Override
	public String getMimeType() {
		return "vnd.android.cursor.dir/year";
	}
	
	@Override
	public int getType() {
		return 13;
	}
	
	@Override
	public String getDetailText(MusicPlaybackService s) {
		return null;
	}
	
	@Override
	public int getTypeNameRes() {
		return R.string.Year;
	}
}
