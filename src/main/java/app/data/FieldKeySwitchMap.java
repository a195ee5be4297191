/*
 * Maps each jaudiotagger FieldKey ordinal to a case number 1 to 10 for switch statements. The
 * array covers all keys, and unlisted ones stay 0.
 */
package app.data;

import org.jaudiotagger.tag.FieldKey;

public abstract class FieldKeySwitchMap {

	public static final int[] $SwitchMap$org$jaudiotagger$tag$FieldKey;

	static {
		int[] map = new int[FieldKey.values().length];
		map[FieldKey.ALBUM.ordinal()] = 1;
		map[FieldKey.ALBUM_ARTIST.ordinal()] = 2;
		map[FieldKey.ALBUM_ARTISTS.ordinal()] = 3;
		map[FieldKey.TRACK.ordinal()] = 4;
		map[FieldKey.ARTIST.ordinal()] = 5;
		map[FieldKey.COMPOSER.ordinal()] = 6;
		map[FieldKey.YEAR.ordinal()] = 7;
		map[FieldKey.TITLE.ordinal()] = 8;
		map[FieldKey.GENRE.ordinal()] = 9;
		map[FieldKey.COUNTRY.ordinal()] = 10;
		$SwitchMap$org$jaudiotagger$tag$FieldKey = map;
	}
}
