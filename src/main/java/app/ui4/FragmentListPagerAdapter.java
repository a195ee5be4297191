/*
 * Supplies a ViewPager from a plain list of fragments held in the fragments field, which callers
 * fill after construction. finishUpdate and setPrimaryItem wrap the superclass calls so that the
 * listed exceptions are reported through BPUtils.reportError instead of being thrown.
 */
package app.ui4;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.ui5.BaseFragmentPagerAdapter;

import com.ixvivio.bpcommon.util.BPUtils;

import java.util.ArrayList;

public final class FragmentListPagerAdapter
  extends BaseFragmentPagerAdapter
{
  public ArrayList fragments;
  
  public FragmentListPagerAdapter(FragmentManager paramFragmentManager)
  {
    super(paramFragmentManager);
  }
  
  @Override
  public final void finishUpdate(ViewGroup paramViewGroup)
  {
    try
    {
      super.finishUpdate(paramViewGroup);
      return;
    }
    catch (IndexOutOfBoundsException localException)
    {
      BPUtils.reportError(localException);
    }
    catch (IllegalStateException localException)
    {
      BPUtils.reportError(localException);
    }
  }
  
  @Override
  public final Fragment getItem(int paramInt)
  {
    return (Fragment)this.fragments.get(paramInt);
  }
  
  @Override
  public final int getCount()
  {
    // An unset list counts as zero pages.
    if (this.fragments == null) {
      return 0;
    }
    return this.fragments.size();
  }
  
  @Override
  public final int getItemPosition(Object paramObject)
  {
    paramObject = (Fragment)paramObject;
    int j = this.fragments.indexOf(paramObject);
    int i = j;
    // -2 is PagerAdapter.POSITION_NONE, which tells the pager to drop a fragment that has left the
    // list; a fragment still in the list keeps its index.
    if (j < 0) {
      i = -2;
    }
    return i;
  }
  
  @Override
  public final float getPageWidth(int paramInt)
  {
    // Each page fills the full width of the pager.
    return 1.0F;
  }
  
  @Override
  public final void setPrimaryItem(ViewGroup paramViewGroup, int paramInt, Object paramObject)
  {
    try
    {
      super.setPrimaryItem(paramViewGroup, paramInt, paramObject);
      return;
    }
    catch (IndexOutOfBoundsException localException)
    {
      BPUtils.reportError(localException);
    }
  }
}
