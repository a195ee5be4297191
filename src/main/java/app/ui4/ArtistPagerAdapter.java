/*
 * Supplies fragments to a ViewPager in one of two storage layouts, chosen by which constructor is
 * used and recorded in kind. Each override switches on kind. Several overrides wrap the superclass
 * call so that index, state or cast errors are reported through BPUtils.reportError instead of
 * being thrown.
 */
package app.ui4;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.ui5.BaseFragmentPagerAdapter;

import com.ixvivio.bpcommon.activity.ArtistActivity;
import com.ixvivio.bpcommon.util.BPUtils;

import java.util.ArrayList;
import java.util.List;

public final class ArtistPagerAdapter
  extends BaseFragmentPagerAdapter
{
  // kind 0: items holds the fragments and source the artist activity;
  // kind 1: source holds the fragments and items the page titles.
  public ArrayList items;
  /**
   * Set at construction: 0 from the activity constructor, 1 from the manager-only one.
   */
  public final int kind;
  public Object source;
  
  /**
   * items is not set here, so callers must assign it before the pager asks for a count or an item.
   */
  public ArtistPagerAdapter(ArtistActivity paramArtistActivity, FragmentManager paramFragmentManager)
  {
    super(paramFragmentManager);
    this.kind = 0;
    this.source = paramArtistActivity;
  }
  
  /**
   * Both items and source start null, so the fragment list must be assigned to source before use;
   * titles are optional because getPageTitle checks for null.
   */
  public ArtistPagerAdapter(FragmentManager paramFragmentManager)
  {
    super(paramFragmentManager);
    this.kind = 1;
  }
  
  @Override
  public final void finishUpdate(ViewGroup paramViewGroup)
  {
    switch (this.kind)
    {
    case 0: 
      try
      {
        super.finishUpdate(paramViewGroup);
        return;
      }
      catch (IndexOutOfBoundsException localException)
      {
        BPUtils.reportError(localException);
        return;
      }
    // Kind 1 catches two more exception types than kind 0.
    default: 
      try
      {
        super.finishUpdate(paramViewGroup);
        return;
      }
      catch (IndexOutOfBoundsException localException)
      {
        BPUtils.reportError(localException);
        return;
      }
      catch (IllegalStateException localException)
      {
        BPUtils.reportError(localException);
        return;
      }
      catch (ClassCastException localException)
      {
        // This extra report records the current page, the fragment count and the message alongside
        // the original exception.
        BPUtils.reportError(new Exception("CCE, CurrentPage: " + MainActivityBase.currentPage + " Fragsize: " + ((List)this.source).size() + " M: " + localException.getMessage()));
        BPUtils.reportError(localException);
      }
    }
  }
  
  @Override
  public final Fragment getItem(int paramInt)
  {
    switch (this.kind)
    {
    case 0: 
      // The arguments are rebuilt on every call and hold the activity's artist under the key
      // "Artist".
      Fragment localFragment = (Fragment)this.items.get(paramInt);
      Bundle localBundle = new Bundle();
      localBundle.putSerializable("Artist", ((ArtistActivity)this.source).artist);
      localFragment.setArguments(localBundle);
      return localFragment;
    default: 
      return (Fragment)((List)this.source).get(paramInt);
    }
  }
  
  @Override
  public final int getCount()
  {
    switch (this.kind)
    {
    case 0: 
      return this.items.size();
    default: 
      return ((List)this.source).size();
    }
  }
  
  @Override
  public final int getItemPosition(Object paramObject)
  {
    switch (this.kind)
    {
    case 0: 
      paramObject = (Fragment)paramObject;
      int j = this.items.indexOf(paramObject);
      int i = j;
      // -2 is PagerAdapter.POSITION_NONE, so the pager removes a fragment that is no longer in the
      // list; a fragment still in the list keeps its index.
      if (j < 0) {
        i = -2;
      }
      return i;
    default: 
      paramObject = (Fragment)paramObject;
      int k = ((List)this.source).indexOf(paramObject);
      if (k < 0) {
        return -2;
      }
      return k;
    }
  }
  
  @Override
  public CharSequence getPageTitle(int paramInt)
  {
    switch (this.kind)
    {
    case 1: 
      // A missing or too-short title list gives a null title rather than an error.
      if ((this.items != null) && (paramInt < this.items.size())) {
        return (CharSequence)this.items.get(paramInt);
      }
      return null;
    default: 
      return super.getPageTitle(paramInt);
    }
  }
  
  @Override
  public void setPrimaryItem(ViewGroup paramViewGroup, int paramInt, Object paramObject)
  {
    switch (this.kind)
    {
    case 1: 
      try
      {
        super.setPrimaryItem(paramViewGroup, paramInt, paramObject);
        return;
      }
      catch (IndexOutOfBoundsException localException)
      {
        BPUtils.reportError(localException);
        return;
      }
    default: 
      super.setPrimaryItem(paramViewGroup, paramInt, paramObject);
      return;
    }
  }
}
