package com.ixvivio.blackplayerfree.activities;

import com.ixvivio.bpcommon.activity.ArtistImagePickerActivity;

/**
 * The free edition's artist image picker, started by ActivityLauncher.pickArtistImage. The shared
 * picker already shows the banner and hands itself to the dialog listeners, which cast it to
 * ArtistImagePickerActivity.
 */
public class AdArtistImagePickerActivity extends ArtistImagePickerActivity {
}
