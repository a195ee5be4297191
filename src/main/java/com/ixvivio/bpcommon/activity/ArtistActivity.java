/*
 * Shows one artist, passed as a serializable "Artist" intent extra, with a collapsible header
 * image above a ViewPager of an Albums page, an optional Bio page and a Tracks page. onCreate
 * sizes the header around the status bar and calls populate to fill the pages and title.
 * refreshState repeats populate later and closes the screen on any error. The header bitmap comes
 * from the artwork memory cache, from the object retained over a configuration change, or from a
 * background LoadTask, and is kept in artistImage. A non-null artistImage also stops later artist
 * metadata from starting another load. The static headerExpanded and savedPageIndex carry the
 * header state and the last page across instances.
 */
package com.ixvivio.bpcommon.activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.library.ActivityLauncher;
import app.library.ArtistMetaListener;
import app.library.ArtworkLoader;
import app.library.PlaybackController;
import app.library.RecyclableBitmapDrawable;
import app.library.Prefs;
import app.library.TypefaceLoader;
import app.scanner.LoadTask;
import app.ui2.AccentColorUtils;
import app.ui2.DefaultArtCache;
import app.ui2.HeaderClickListener;
import app.ui4.ArtistHeightAnimListener;
import app.ui4.ArtistMenuClickListener;
import app.ui4.ArtistPageChangeListener;
import app.ui4.ArtistPagerAdapter;
import app.ui4.BaseSlidingActivity;
import app.ui5.AlbumGridFragment2;
import app.ui5.ArtistAlbumListFragment;
import app.ui5.ArtistAlbumsFragment;
import app.ui5.ArtistBioFragment;
import app.ui5.BaseFragment;

import com.ixvivio.bpcommon.util.BPUtils;
import com.ixvivio.bpcommon.util.view.TabHeaderTextView;
import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import app.util.DialogUtils;

import java.util.ArrayList;

import app.artwork.ArtistInfo;

import app.media.Artist;

public class ArtistActivity extends BaseSlidingActivity implements View.OnClickListener, ArtistMetaListener, HeaderClickListener {

    public Artist artist;
    public ImageView headerImage;
    /**
     * Stays null until a bitmap at least 401 px wide is found; a null value is what triggers
     * loading in onCreate and onRecieveArtistMeta.
     */
    public Bitmap artistImage;
    public ImageView moreButton;
    public ViewPager viewPager;
    public TextView titleView;
    public TabHeaderTextView tabHeader;
    public ArtistPagerAdapter pagerAdapter;
    /**
     * Used below as the header animation duration in milliseconds: 480 where BPUtils.sdkAtLeast23
     * holds, else 600.
     */
    public final static int headerImageHeight = BPUtils.sdkAtLeast23 ? 480 : 600;
    /**
     * Static, so the page shown when one artist screen is destroyed becomes the starting page of
     * the next. With the bio page enabled, index 1 is Bio; without it, 1 is Tracks.
     */
    public static int savedPageIndex = 1;
    /**
     * A factor of 3 makes the motion slow down sharply toward the end; it is shared by every
     * header and fade animation.
     */
    public final static DecelerateInterpolator interpolator = new DecelerateInterpolator(3);

    @Override
    public final boolean hasAlbumLayout() {
        return true;
    }

    @Override
    public final boolean hasTransparentStatusBar() {
        return true;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_artist_np;
    }

    @Override
    public final boolean canUpdateNowPlaying() {
        return true;
    }

    /**
     * Looks up the system status_bar_height dimension by name. It returns 0 when the resource is
     * absent or the lookup throws, so callers just add nothing.
     */
    public final int getStatusBarHeight() {
        int result = 0;
        int resourceId = 0;

        try {
            resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception ignored) {

        }
        return result;
    }

    public final void populate() {
        // An id of -1 is treated the same as having no artist, and the screen closes.
        if (artist == null || artist.id == -1) {
            finish();
            return;
        }
        // Try to set the Bitmap from the memory cache if artists are shown as a grid
        if (ArtworkLoader.memoryCache != null && artist.title != null) {
            SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // The cache is checked only for the grid list types ("Big Grid" by default), where the
            // artist title is the cache key.
            String artistPref = mPreferences.getString("artistlist_type", "Big Grid");
            if (artistPref.equals("Grid") || artistPref.equals("Big Grid")) {
                RecyclableBitmapDrawable firstAlb = (RecyclableBitmapDrawable) ArtworkLoader.memoryCache
                        .get(artist.title);
                if (firstAlb != null) {
                    artistImage = firstAlb.bitmap;
                    // A 300 px wide thumbnail, for example, is discarded here. artistImage is then
                    // null again, so the normal image load still runs.
                    if (artistImage.getWidth() > 400) {
                        headerImage.setImageBitmap(artistImage);
                    } else {
                        // Too small to be used as header image
                        artistImage = null;
                    }
                }
            }

        }

        // The first call builds the pages and jumps to the remembered page. Later calls, from
        // refreshState, only ask each existing fragment to refresh.
        if (pagerAdapter == null) {
            setupPages();
            viewPager.setCurrentItem(savedPageIndex);

        } else {
            for (Object b : pagerAdapter.items) {
                ((BaseFragment) b).refresh();
            }
        }

        // Keeps a header that was expanded on an earlier screen at the 350 dp expanded height with
        // the title hidden, matching the state of the static flag.
        if (headerExpanded) {
            ViewGroup.LayoutParams headerImageParams = headerImage.getLayoutParams();
            headerImageParams.height = BPUtils.dpToPixelsInt(this, 350);
            headerImage.setLayoutParams(headerImageParams);
            titleView.setAlpha(0);
        }
        titleView.setText(artist.title);

        ActivityLauncher.applyScrollEffect(viewPager, this);
    }

    public final void setupPages() {
        // Fragments and their titles are added in the same order, so tab header index i names
        // pager page i.
        pagerAdapter = new ArtistPagerAdapter(this, getSupportFragmentManager());
        // Albums page
        int integer = 3;
        ArrayList<Fragment> psf = new ArrayList<Fragment>(integer);
        Bundle b = new Bundle();
        b.putSerializable("Artist", artist);

        Fragment f;
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The "artist_albums_grid" preference (default true) chooses a grid or a list for the
        // first page; the popup menu offers the opposite mode.
        if(mPreferences.getBoolean("artist_albums_grid", true)) {
        	f = new AlbumGridFragment2();
        } else {
        	f = new ArtistAlbumListFragment();
        }
        
        f.setArguments(b);
        psf.add(f);

        // Biography page
        ArrayList<String> titles = new ArrayList<String>(integer);
        titles.add(getString(R.string.Albums_uppercase));
         
        if(Prefs.isArtistBioEnabled(this)) {
            // Each page gets its own Bundle holding the same Artist object under the key "Artist".
            b = new Bundle();
            b.putSerializable("Artist", artist);
            f = new ArtistBioFragment();
            f.setArguments(b);
            titles.add(getString(R.string.Bio_uppercase));
            psf.add(f);
        }
        // Songs page
        b = new Bundle();
        b.putSerializable("Artist", artist);
        // This fragment is the page labeled Tracks.
        Fragment albumFrag = new ArtistAlbumsFragment();
        albumFrag.setArguments(b);
        
        psf.add(albumFrag);
        titles.add(getString(R.string.Tracks_uppercase));

        tabHeader.setPageList(titles);
        pagerAdapter.items = psf;
        try {
            // An IllegalStateException from the adapter here is ignored, and the adapter is still
            // attached below.
            pagerAdapter.notifyDataSetChanged();
        } catch (IllegalStateException ignored) {
        }
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public final void refreshState() {

        // Any failure while repopulating is reported. The user then sees a toast and the screen
        // closes, so a broken page is never left on screen.
        try {
            populate();
            super.refreshState();
        } catch (Throwable e) {
            BPUtils.reportError(e);
            BPUtils.showToast(this, "Unknown Error in Artist page", Toast.LENGTH_SHORT);
            finish();
        }

    }

    @Override
    @SuppressLint("NewApi")
	public void onClick(View v) {
        if (v == moreButton) {
        	try {
        		PopupMenu mp = new PopupMenu(this, v);
        		
        		Menu menu = mp.getMenu();		
                MenuItem showBio = menu.add(R.string.enable_biography_page);
                showBio.setCheckable(true);    
                
                // The check marks mirror the stored preferences at the moment the menu opens.
                showBio.setChecked(Prefs.isArtistBioEnabled(this));
                
                MenuItem onlyShowArt = menu.add(R.string.artist_image_show);
                onlyShowArt.setCheckable(true);
                
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                
                onlyShowArt.setChecked(sp.getBoolean("artist_show_image", true));                
                MenuItem mAddToPlaylist = menu.add(R.string.Add_to_Playlist);
                MenuItem mViewAlbumsAs;
                String str;
                // The label names the mode the user can switch to: while albums show as a grid it
                // reads as List, otherwise as Grid.
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("artist_albums_grid", true)) {
                    str = getString(R.string.view_albums_as_X, getString(R.string.List));
                } else {
                    str = getString(R.string.view_albums_as_X, getString(R.string.Grid));
                }
                mViewAlbumsAs = menu.add(str);
                
                MenuItem sortAlbumsBy = menu.add(R.string.sort_albums);
        
                MenuItem mEdit = menu.add(R.string.Edit);
                
                MenuItem mDelete = menu.add(R.string.Delete);
                
                mp.setOnMenuItemClickListener(new ArtistMenuClickListener(this,mAddToPlaylist, mViewAlbumsAs, mEdit, mDelete, onlyShowArt, sortAlbumsBy, showBio));
            
                mp.show();
            
            } catch(Throwable e) {
                BPUtils.reportError(e);
            }
        } else if (v == headerImage) {

            if (headerExpanded) {
                // Collapsing: the height animates from its measured value to 170 dp plus the
                // status bar height, which is the size onCreate gives the header, and the title
                // and more button fade back in.
                ValueAnimator heightAnim = ValueAnimator.ofInt(headerImage.getMeasuredHeight(),
                        BPUtils.dpToPixelsInt(this, 170) + getStatusBarHeight());
                heightAnim.addUpdateListener(new ArtistHeightAnimListener(this, 1));
                heightAnim.setInterpolator(interpolator);
                heightAnim.setDuration(headerImageHeight);
                heightAnim.start();
                titleView.animate().alpha(1).setDuration(headerImageHeight).setInterpolator(interpolator).start();
                moreButton.animate().alpha(1).setDuration(headerImageHeight).setInterpolator(interpolator).start();

            } else {
                // Expanding: the height animates to 350 dp, the same height populate restores,
                // while the title and more button fade out.
                ValueAnimator heightAnim = ValueAnimator.ofInt(headerImage.getMeasuredHeight(),
                        BPUtils.dpToPixelsInt(this, 350));
                heightAnim.addUpdateListener(new ArtistHeightAnimListener(this, 0));
                heightAnim.setInterpolator(interpolator);
                heightAnim.setDuration(headerImageHeight);
                heightAnim.start();
                titleView.animate().alpha(0).setDuration(headerImageHeight).setInterpolator(interpolator).start();
                moreButton.animate().alpha(0).setDuration(headerImageHeight).setInterpolator(interpolator).start();
            }
            // The flag flips as soon as the animations start, so a second tap during an animation
            // reverses from the current measured height.
            headerExpanded = !headerExpanded;

        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras there is no artist to show, so the screen closes before any view is
        // touched.
        if (getIntent() == null || getIntent().getExtras() == null) {
            finish();
            return;
        }

        artist = (Artist) getIntent().getExtras().getSerializable("Artist");
        if (artist == null) {
            Toast.makeText(getApplicationContext(), "No Artist found.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        moreButton = (ImageView) findViewById(R.id.btn_activity_artist_more);
        moreButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_activity_artist_title);
        titleView.setTypeface(TypefaceLoader.getRegularTypeface(this));
        titleView.setText(artist.title);

        viewPager = (ViewPager) findViewById(R.id.viewpager_activity_artist);

        tabHeader = (TabHeaderTextView) findViewById(R.id.slidingtextview_artist);
        tabHeader.setOnHeaderClickListener(this);

        headerImage = (ImageView) findViewById(R.id.img_activity_artist_icon);
        // Create paddings
        final int status_bar_height = getStatusBarHeight();
        ViewGroup.LayoutParams headerImageParams = headerImage.getLayoutParams();
        // The status bar height is added because the status bar is transparent and the header is
        // drawn beneath it; the title padding and the more button are pushed down by the same
        // amount.
        headerImageParams.height = BPUtils.dpToPixelsInt(this, 170) + status_bar_height;
        headerImage.setLayoutParams(headerImageParams);
        
        titleView.setPadding(BPUtils.dpToPixelsInt(this, 26), 
        		BPUtils.dpToPixelsInt(this, 10) + status_bar_height, 0, 0);
        moreButton.setY(moreButton.getY() + status_bar_height);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        if (sp.getBoolean("artist_show_image", true)) {
           
            // The header responds to taps, and so can expand, only when artist images are enabled.
            headerImage.setOnClickListener(this);
        } else {
            final Resources resources = getResources();
            ViewGroup.LayoutParams layoutParams = headerImage.getLayoutParams();
            int actionBarHeight = (int)resources.getDimension(R.dimen.abc_action_bar_default_height_material);
            // With images off, the header becomes a plain bar 48 dp taller than the action bar,
            // plus the status bar height.
            layoutParams.height = BPUtils.dpToPixelsInt(this, 48) + actionBarHeight
                    + status_bar_height;
            headerImage.setLayoutParams(layoutParams);

        }

        viewPager.setOnPageChangeListener(new ArtistPageChangeListener(this));

        // populate may already set artistImage from the memory cache, which skips the loading
        // branch below.
        populate();

        if (sp.getBoolean("artist_show_image", true)) {
            if (artistImage == null) {
                // The retained object is the bitmap returned by
                // onRetainCustomNonConfigurationInstance before a configuration change, so the
                // image is reused without reloading.
                Object retained = getLastCustomNonConfigurationInstance();
                if (retained instanceof Bitmap) {
                    artistImage = (Bitmap) retained;
                    headerImage.setImageBitmap(artistImage);
                } else {
                   
                   // The default artist art stays in place until LoadTask delivers an image.
                   final Drawable d = DefaultArtCache.getArtistGridArt(this);
                       
                    
                    headerImage.setImageDrawable(d);
                    // Start loading the artist image
                    loadTask = new LoadTask(2, this,
                            false).executeOnExecutor(BPUtils.backgroundExecutor, (Void) null);
                }
            }
        } else {
           
            int color = DialogUtils.getPrimaryColor(this);
            headerImage.setImageDrawable(new ColorDrawable(color));
            // The title color is picked to stay readable against the primary color fill: white on
            // dark colors, black on light ones.
            if (AccentColorUtils.isDarkColor(color)) {
                titleView.setTextColor(Color.WHITE);
            } else {
                titleView.setTextColor(Color.BLACK);
            }
            titleView.setBackground(null);
            tabHeader.setBackground(null);
        }

        // Runs again after populate so the remembered page is selected even when the pages were
        // already set up.
        viewPager.setCurrentItem(savedPageIndex);

    }
    
    /**
     * Holds the image task started last, either from onCreate or from onRecieveArtistMeta, so
     * onDestroy can cancel it.
     */
    public AsyncTask loadTask;

    @Override
    public final void onDestroy() {
        Crouton.cancelAllCroutons();
        if (loadTask != null)
            loadTask.cancel(true);
        if (viewPager != null) {
            // Saved to the static field so the next artist screen opens on the same tab.
            savedPageIndex = viewPager.getCurrentItem();
        }

        super.onDestroy();
    }
    
    @Override
    public void onHeaderClick(View v, int position) {
        // Tapping a tab title selects the matching page, since titles and pages share indices.
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        PlaybackController.instance.unregisterListener(this);

    }

    @Override
    public void onRecieveArtistMeta(ArtistInfo currentArtist) {
        // Metadata starts an image load only when no usable bitmap was found in the cache or
        // retained from a configuration change.
        if (artistImage == null) {
            loadTask = new LoadTask(this, currentArtist).execute((Void) null);

        } 
    }

    @Override
    public final void onResume() {

        super.onResume();
        PlaybackController.instance.registerListener(this);
    }

    @Override
    public final Object onRetainCustomNonConfigurationInstance() {

        // Save artistImage for next activity if it's been set
        return artistImage;
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        saveState(savedInstanceState);
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Static, so the expanded or collapsed header state carries over to the next artist screen;
     * onClick toggles it and populate reads it.
     */
    public static boolean headerExpanded = false;

}
