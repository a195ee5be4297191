package app.ui2;

import android.database.DataSetObserver;

import adapter.WrappingAdapter;

import com.google.android.material.tabs.TabLayout;
import com.ixvivio.bpcommon.view.FixedViewPager;
import com.mobeta.android.dslv.DragSortListView;

/**
 * One observer for four targets chosen by kind: 0 FixedViewPager, 1 DragSortListView, 2
 * WrappingAdapter, any other TabLayout.
 */
public final class DataSetChangeObserver extends DataSetObserver {

   public final Object target;
   public final int kind;

	@Override
	public final void onChanged() {
		switch(kind) {
			case 0: {
				((FixedViewPager)this.target).dataSetChanged();

				return;
			}

			case 1: {
				DragSortListView listView = (DragSortListView)this.target;
				// Only acts when the list's state field u equals 4.
				if(listView.u == 4) {
					listView.e();
				}

				return;
			}
			
			
			case 2: 
				((WrappingAdapter)target).notifyDataSetChanged();
				
				return;
				
			default : {
				((TabLayout)target).f();
				return;
			}
		}
	}

	@Override
	public final void onInvalidated() {
		// Changed and invalidated are handled the same way except for kind 2, which forwards
		// invalidation as it is.
		switch (kind) {
			case 0: {
				((FixedViewPager)this.target).dataSetChanged();

			  return;
		}

		case 1: {
			final DragSortListView listView = (DragSortListView)this.target;
		   if (listView.u == 4) {
			  listView.e();
		}

			return;
		}
		case 2: 
			((WrappingAdapter)target).notifyDataSetInvalidated();
			
			return;

		default : {
			((TabLayout)target).f();
			return;
		}
	}
}

	public DataSetChangeObserver(final Object target, final int kind) {
		super();
		this.kind = kind;
		this.target = target;
	}
}
