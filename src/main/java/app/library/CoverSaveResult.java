/*
 * Three status codes of one cover change. The constructor sets each requested part to pending (1)
 * and sets c to pending no matter what was asked.
 */
package app.library;

/**
 * Outcome of a cover change. Each part is 0 when not asked for, 1 when asked for but not done and
 * 2 when done: a embedding into the tracks, b writing into the album folder, c the stored cover
 * state.
 */
public final class CoverSaveResult {
	public int a;
	public int b;
	public int c;

	public CoverSaveResult(boolean writeToDisk, boolean embedInTrack) {
		this.a = embedInTrack ? 1 : 0;
		this.b = writeToDisk ? 1 : 0;
		this.c = 1;
	}
}
