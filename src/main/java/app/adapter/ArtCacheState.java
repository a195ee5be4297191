/*
 * Holds a context and an untyped map of entries, with no behaviour.
 */
package app.adapter;

import android.content.Context;

import java.util.HashMap;

public final class ArtCacheState {
	public Context context;
	public HashMap entries;
}
