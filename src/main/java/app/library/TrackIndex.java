package app.library;

/**
 * The library read from the custom library database; the same data as FolderEntry.
 */
public final class TrackIndex extends FolderEntry {
}
