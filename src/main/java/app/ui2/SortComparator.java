/*
 * Orders objects under a scheme fixed by the kind passed to the constructor, and compare casts
 * both arguments to the type that kind expects, so mixed types throw ClassCastException. Kinds 0
 * to 2 order FragmentInfo or views by position or top edge, kinds 3 and 4 use natural order, and
 * kind 5 sorts genres by title ignoring case. Kinds 6 to 10 and any other value sort tracks by
 * title, artist, album, sort key and track number. For genres and tracks, null objects and some
 * missing fields are placed at one end instead of throwing.
 */
package app.ui2;

import android.view.View;

import app.media.Genre;
import app.media.Track;

import java.util.Comparator;

public final class SortComparator implements Comparator {
  /**
   * Selects the branch in compare; values outside 0 to 10, including negatives, use the default
   * branch.
   */
  public final int kind;

  public SortComparator(int kind) {
    this.kind = kind;
  }

  @SuppressWarnings("unchecked")
  @Override
  public final int compare(Object first, Object second) {
    switch (kind) {
      case 0 : {
        FragmentInfo firstInfo = (FragmentInfo) first;
        FragmentInfo secondInfo = (FragmentInfo) second;
        // Ascending position: positions 2 and 5 return -3, so position 2 comes first.
        return firstInfo.position - secondInfo.position;
      }
      case 1 : {
        View firstView = (View) first;
        View secondView = (View) second;
        // Each view must carry PageLayoutParams, or the cast throws.
        PageLayoutParams firstParams = (PageLayoutParams) firstView.getLayoutParams();
        PageLayoutParams secondParams = (PageLayoutParams) secondView.getLayoutParams();
        return firstParams.position - secondParams.position;
      }
      case 2 : {
        View firstView = (View) first;
        View secondView = (View) second;
        // Orders views top to bottom by their current layout top.
        return firstView.getTop() - secondView.getTop();
      }
      case 3 : {
        Comparable firstComparable = (Comparable) first;
        Comparable secondComparable = (Comparable) second;
        // Both arguments must be mutually comparable; a null first argument throws
        // NullPointerException, as in kind 4.
        return firstComparable.compareTo(secondComparable);
      }
      case 4 : {
        String firstString = (String) first;
        String secondString = (String) second;
        return firstString.compareTo(secondString);
      }
      case 5 : {
        Genre firstGenre = (Genre) first;
        Genre secondGenre = (Genre) second;
        // A null genre or one without a title goes before titled genres; two titled genres compare
        // ignoring case.
        if (firstGenre != null && firstGenre.title != null) {
          return secondGenre != null && secondGenre.title != null ? firstGenre.title.compareToIgnoreCase(secondGenre.title) : 1;
        } else {
          return -1;
        }
      }
      case 6 : {
        Track firstTrack = (Track) first;
        Track secondTrack = (Track) second;
        // Untitled tracks go first, as in kind 5.
        if (firstTrack != null && firstTrack.title != null) {
          if (secondTrack != null && secondTrack.title != null) {
            // SORT_NAME is used only when both tracks have one; otherwise titles are compared.
            return firstTrack.sortKey != null && secondTrack.sortKey != null
                    ? firstTrack.sortKey.toLowerCase().compareTo(secondTrack.sortKey.toLowerCase())
                    : firstTrack.title.toLowerCase().compareTo(secondTrack.title.toLowerCase());
          } else {
            return 1;
          }
        } else {
          return -1;
        }
      }
      case 7 : {
        Track firstTrack = (Track) first;
        Track secondTrack = (Track) second;
        if (firstTrack != null && firstTrack.title != null) {
          if (secondTrack != null && secondTrack.title != null) {
            // Reverse of kind 6: the operands are swapped and missing titles sort last. Here too
            // SORT_NAME is used only when both tracks have one.
            return firstTrack.sortKey != null && secondTrack.sortKey != null
                    ? secondTrack.sortKey.toLowerCase().compareTo(firstTrack.sortKey.toLowerCase())
                    : secondTrack.title.toLowerCase().compareTo(firstTrack.title.toLowerCase());
          } else {
            return -1;
          }
        } else {
          return 1;
        }
      }
      case 8 : {
        Track firstTrack = (Track) first;
        Track secondTrack = (Track) second;
        // Tracks without an artist sort last; tracks by the same artist fall back to ascending
        // trackNumber.
        if (firstTrack != null && firstTrack.artist != null) {
          if (secondTrack != null && secondTrack.artist != null) {
            int result = firstTrack.artist.toLowerCase().compareTo(secondTrack.artist.toLowerCase());
            if (result != 0) {
              return result;
            } else {
              // A three-way test instead of subtraction: first 3 and second 5 give -1, and equal
              // numbers give 0.
              return secondTrack.trackNumber <= firstTrack.trackNumber ? (secondTrack.trackNumber == firstTrack.trackNumber ? 0 : 1) : -1;
            }
          } else {
            return -1;
          }
        } else {
          return 1;
        }
      }
      case 9 : {
        Track firstTrack = (Track) first;
        Track secondTrack = (Track) second;
        if (firstTrack != null && firstTrack.album != null) {
          if (secondTrack != null && secondTrack.album != null) {
            // Album names compare case-sensitively here, unlike kind 10, and no sort key is used.
            int result = firstTrack.album.compareTo(secondTrack.album);
            if (result != 0) {
              return result;
            } else {
              return secondTrack.trackNumber <= firstTrack.trackNumber ? (secondTrack.trackNumber == firstTrack.trackNumber ? 0 : 1) : -1;
            }
          } else {
            return -1;
          }
        } else {
          return 1;
        }
      }
      case 10 : {
        Track firstTrack = (Track) first;
        Track secondTrack = (Track) second;
        if (firstTrack != null && firstTrack.artist != null) {
          if (secondTrack != null && secondTrack.artist != null) {
            int result = firstTrack.artist.toLowerCase().compareTo(secondTrack.artist.toLowerCase());
            if (result != 0) {
              return result;
            } else if (firstTrack.album == null) {
              return 1;
            } else if (secondTrack.album == null) {
              return -1;
            } else {
              // When both tracks have a sortKey it decides album order case-sensitively; otherwise
              // album names compare ignoring case.
              result = firstTrack.sortKey != null && secondTrack.sortKey != null
                      ? firstTrack.sortKey.compareTo(secondTrack.sortKey)
                      : firstTrack.album.toLowerCase().compareTo(secondTrack.album.toLowerCase());
              if (result != 0) {
                return result;
              } else {
                return secondTrack.trackNumber <= firstTrack.trackNumber ? (secondTrack.trackNumber == firstTrack.trackNumber ? 0 : 1) : -1;
              }
            }
          } else {
            return -1;
          }
        } else {
          return 1;
        }
      }
      // Album-first order: album, or sortKey when both have one, then artist, then track number.
      default : {
        Track firstTrack = (Track) first;
        Track secondTrack = (Track) second;
        if (firstTrack != null && firstTrack.album != null) {
          if (secondTrack != null && secondTrack.album != null) {
            int result;
            if (firstTrack.sortKey != null && secondTrack.sortKey != null) {
              result = firstTrack.sortKey.compareTo(secondTrack.sortKey);
            } else {
              result = firstTrack.album.toLowerCase().compareTo(secondTrack.album.toLowerCase());
            }
            if (result != 0) {
              return result;
            } else if (firstTrack.artist == null) {
              return -1;
            } else if (secondTrack.artist == null) {
              return 1;
            } else {
              result = firstTrack.artist.compareTo(secondTrack.artist);
              if (result != 0) {
                return result;
              } else {
                return secondTrack.trackNumber <= firstTrack.trackNumber ? (secondTrack.trackNumber == firstTrack.trackNumber ? 0 : 1) : -1;
              }
            }
          } else {
            return -1;
          }
        } else {
          return 1;
        }
      }
    }
  }
}
