/*
 * Holds a reference, fixed at construction, to the bookmark fragment it serves.
 */
package app.ui3;

import app.ui5.BookmarkFragment;

/**
 * Bookmark event target that refreshes the bookmark list it belongs to.
 */
public final class BookmarkCallback {
	public final BookmarkFragment fragment;

	public BookmarkCallback(BookmarkFragment fragment) {
		this.fragment = fragment;
	}
}
