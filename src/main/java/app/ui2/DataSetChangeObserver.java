package app.ui2;

import android.database.DataSetObserver;

import com.ixvivio.bpcommon.view.FixedViewPager;

/**
 * Observer that tells a FixedViewPager (kind 0) its data set changed.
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

		}
	}

	@Override
	public final void onInvalidated() {
		// Changed and invalidated are handled the same way.
		switch (kind) {
			case 0: {
				((FixedViewPager)this.target).dataSetChanged();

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
