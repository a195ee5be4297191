/*
 * Builds a dialog for editing artist, album, album artist, disc and genre across several tracks at
 * once. onCreate turns the track ids in the "Music" argument into Track objects and dismisses with
 * a toast when none are found. onCreateDialog then inflates the editor and ties each field to a
 * checkbox. It prefills a field only when all tracks agree on its value. The OK button is handed
 * to a DialogClickListener with this fragment and code 13.
 */
package app.ui4;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.data.LibraryDatabase;
import app.library.LibraryHelper;
import app.library.TypefaceLoader;
import app.media.Album;
import app.media.Track;
import app.ui2.DialogClickListener;
import app.ui5.CheckedChangeListener;
import app.util.DialogUtils;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.util.ArrayList;

public class TagEditDialog
  extends DialogFragment
{
  public EditText albumArtistEdit;
  public TextView albumArtistView;
  public CheckBox albumBox;
  public EditText albumEdit;
  public EditText artistEdit;
  public CheckBox artistBox;
  public Typeface bodyTypeface;
  public CheckBox discBox;
  public EditText discEdit;
  public CheckBox genreBox;
  public EditText genreEdit;
  public Typeface titleTypeface;
  public ArrayList tracks;
  
  /**
   * Sets the starting look of one row from its checkbox: checked gives full opacity and an enabled
   * field, unchecked gives 0.15 opacity and a disabled field. Later changes go to a
   * CheckedChangeListener that holds the same views.
   */
  public final void bindEditor(CheckBox paramCheckBox, TextView paramTextView, EditText paramEditText)
  {
    paramTextView.setTypeface(this.titleTypeface);
    paramEditText.setTypeface(this.bodyTypeface);
    paramCheckBox.setOnCheckedChangeListener(new CheckedChangeListener(this, paramTextView, paramEditText));
    paramTextView.setAlpha(paramCheckBox.isChecked() ? 1.0F : 0.15F);
    paramEditText.setAlpha(paramCheckBox.isChecked() ? 1.0F : 0.15F);
    paramEditText.setEnabled(paramCheckBox.isChecked());
  }
  
  @Override
  public final void onCreate(Bundle paramBundle)
  {
    long[] arrayOfLong;
    if (getArguments() != null) {
      arrayOfLong = getArguments().getLongArray("Music");
    } else {
      arrayOfLong = null;
    }
    if (BPUtils.isLongArrayEmpty(arrayOfLong))
    {
      BPUtils.showShortToast(getActivity(), R.string.No_Tracks_found);
      dismiss();
    }
    else
    {
      this.tracks = new ArrayList(arrayOfLong.length);
      int j = arrayOfLong.length;
      for (int i = 0; i < j; i++)
      {
        long l = arrayOfLong[i];
        // Ids with no matching track are dropped, so tracks can be shorter than the id array;
        // three ids with one unknown give two tracks.
        Track localTrack = LibraryHelper.getTrackById(getActivity(), l);
        if (localTrack != null) {
          this.tracks.add(localTrack);
        }
      }
      if (BPUtils.isListEmpty(this.tracks))
      {
        BPUtils.showShortToast(getActivity(), R.string.No_Tracks_found);
        dismiss();
      }
    }
    // super.onCreate still runs after dismiss, in both branches.
    super.onCreate(paramBundle);
  }
  
  @Override
  public final Dialog onCreateDialog(Bundle paramBundle)
  {
    FragmentActivity localActivity = getActivity();
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(localActivity);
    // The title reads the track count. If that throws, for example because onCreate left tracks
    // null, the error is reported and a plain title is used.
    try
    {
      localBuilder.setTitle(this.tracks.size() + " " + getString(R.string.tracks_lowercase));
    }
    catch (Throwable localThrowable)
    {
      BPUtils.reportError(localThrowable);
      localBuilder.setTitle("Edit");
    }
    // With no tracks, the dialog is returned bare, with no buttons and no editor view.
    if (this.tracks == null) {
      return localBuilder.create();
    }
    localBuilder.setPositiveButton(android.R.string.ok, new DialogClickListener(this, 13));
    localBuilder.setNegativeButton(android.R.string.cancel, null);
    View localView = LayoutInflater.from(localActivity).inflate(R.layout.fragment_multi_tag, null, false);
    this.titleTypeface = TypefaceLoader.getRegularTypeface(localActivity);
    this.bodyTypeface = this.titleTypeface;
    this.artistBox = ((CheckBox)localView.findViewById(R.id.chbx_tag_artist));
    this.albumBox = ((CheckBox)localView.findViewById(R.id.chbx_tag_album));
    this.discBox = ((CheckBox)localView.findViewById(R.id.chbx_tag_disc));
    this.genreBox = ((CheckBox)localView.findViewById(R.id.chbx_tag_genre));
    TextView localTextView1 = (TextView)localView.findViewById(R.id.tv_tagedit_artist);
    TextView localTextView2 = (TextView)localView.findViewById(R.id.tv_tagedit_album);
    this.albumArtistView = ((TextView)localView.findViewById(R.id.tv_tagedit_albumartist));
    TextView localTextView3 = (TextView)localView.findViewById(R.id.tv_tagedit_disc);
    TextView localTextView4 = (TextView)localView.findViewById(R.id.tv_tagedit_genre);
    this.artistEdit = ((EditText)localView.findViewById(R.id.editText_tagedit_artist));
    this.albumEdit = ((EditText)localView.findViewById(R.id.editText_tagedit_album));
    this.albumArtistEdit = ((EditText)localView.findViewById(R.id.editText_tagedit_albumartist));
    this.discEdit = ((EditText)localView.findViewById(R.id.editText_tagedit_disc));
    this.genreEdit = ((EditText)localView.findViewById(R.id.editText_tagedit_genre));
    bindEditor(this.artistBox, localTextView1, this.artistEdit);
    // The album checkbox drives both the album artist row and the album row, so one check enables
    // both fields.
    bindEditor(this.albumBox, this.albumArtistView, this.albumArtistEdit);
    bindEditor(this.albumBox, localTextView2, this.albumEdit);
    bindEditor(this.discBox, localTextView3, this.discEdit);
    bindEditor(this.genreBox, localTextView4, this.genreEdit);
    // Prefill artist only when all tracks share it
    EditText localEditText = this.artistEdit;
    String str1 = "";
    if (!BPUtils.isListEmpty(this.tracks))
    {
      // The value starts from the first track's artist. A later track with a different non-null
      // artist clears it, while null artists are skipped: A, null, A keeps A, and A, B gives an
      // empty field.
      str1 = ((Track)this.tracks.get(0)).artist;
      for (int i = 1; i < this.tracks.size(); i++)
      {
        Track localTrack = (Track)this.tracks.get(i);
        if ((localTrack != null) && (localTrack.artist != null) && (!localTrack.artist.equals(str1)))
        {
          str1 = "";
          break;
        }
      }
    }
    localEditText.setText(str1);
    // Prefill album only when all tracks share it
    localEditText = this.albumEdit;
    String str2 = "";
    if (!BPUtils.isListEmpty(this.tracks))
    {
      // The same rule as for the artist, applied to album names.
      str2 = ((Track)this.tracks.get(0)).album;
      for (int i = 1; i < this.tracks.size(); i++)
      {
        Track localTrack = (Track)this.tracks.get(i);
        if ((localTrack != null) && (localTrack.album != null) && (!localTrack.album.equals(str2)))
        {
          str2 = "";
          break;
        }
      }
    }
    localEditText.setText(str2);
    // The album artist is prefilled only for fewer than 80 tracks and when
    // LibraryDatabase.isAlbumArtistAvailable returns true; otherwise the field is left untouched.
    if ((this.tracks.size() < 80) && (LibraryDatabase.isAlbumArtistAvailable(localActivity)))
    {
      long[] arrayOfLong;
      if (BPUtils.isListEmpty(this.tracks))
      {
        arrayOfLong = new long[0];
      }
      else
      {
        int j = 0;
        for (int i = 0; i < this.tracks.size(); i++) {
          if ((Track)this.tracks.get(i) == null) {
            j++;
          }
        }
        arrayOfLong = new long[this.tracks.size() - j];
        for (int i = 0; i < this.tracks.size(); i++)
        {
          Track localTrack = (Track)this.tracks.get(i);
          if (localTrack != null) {
            arrayOfLong[i] = localTrack.albumId;
          }
        }
      }
      // Albums are looked up by album id with "album" as the last argument, and the album artists
      // of the result are then compared.
      ArrayList localAlbums = LibraryDatabase.getAlbumsForTracks(localActivity, arrayOfLong, "album");
      // Prefill album artist only when all albums share it
      String str3 = "";
      if (!BPUtils.isListEmpty(localAlbums))
      {
        // A null artist on the first album leaves the field empty, and the comparison still runs
        // against that null, so any later album with an artist also keeps it empty.
        String str4 = ((Album)localAlbums.get(0)).artist;
        if (str4 != null) {
          str3 = str4;
        }
        for (int i = 1; i < localAlbums.size(); i++)
        {
          Album localAlbum = (Album)localAlbums.get(i);
          if ((localAlbum != null) && (localAlbum.artist != null) && (!localAlbum.artist.equals(str4)))
          {
            str3 = "";
            break;
          }
        }
      }
      this.albumArtistEdit.setText(str3);
    }
    localBuilder.setView(localView);
    AlertDialog localDialog = localBuilder.create();
    if (this.tracks.size() > 0) {
      // The write warning is checked against the first track's file only.
      TagEditorFragment.showWriteWarning(localActivity, ((Track)this.tracks.get(0)).getFile());
    }
    DialogUtils.styleDialog(localDialog, localActivity);
    return localDialog;
  }
}
