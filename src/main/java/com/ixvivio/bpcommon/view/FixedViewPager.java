/*
 * Extends ViewPager to mirror its adapter and current position in public fields. The fields are
 * updated after every setAdapter and setCurrentItem call, and on each page-selected event from a
 * listener added in both constructors. Touch handling wraps the ViewPager methods and treats an
 * IllegalArgumentException as an unhandled event. SavedState carries the position and the
 * adapter's parcelable state through a parcel.
 */
package com.ixvivio.bpcommon.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.os.ParcelableCompat;
import androidx.customview.view.AbsSavedState;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager for the now-playing pages. Touch events with a stale pointer index (a known ViewPager
 * crash with multi-touch) are dropped instead of thrown. adapter and currentItem mirror the pager's
 * state for the accessibility delegate.
 */
public class FixedViewPager extends ViewPager {
	public PagerAdapter adapter;
	public int currentItem;

	public FixedViewPager(Context context) {
		super(context);
		// Both constructors register the listener, so currentItem follows swipes as well as
		// programmatic moves.
		trackCurrentItem();
	}

	public FixedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		trackCurrentItem();
	}

	public final void trackCurrentItem() {
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentItem = position;
			}
		});
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		this.adapter = adapter;
		// A new adapter can change the position, so the field is read back from the pager rather
		// than kept.
		currentItem = getCurrentItem();
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
		// ViewPager clamps the requested item, so the field takes the actual value. For example, 7
		// on a five-page adapter becomes 4.
		currentItem = getCurrentItem();
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);
		currentItem = getCurrentItem();
	}

	/**
	 * Called when the adapter's data changed. ViewPager re-reads its pages through its own
	 * observer; this only brings currentItem up to date.
	 */
	public final void dataSetChanged() {
		currentItem = getCurrentItem();
	}

	/** Sets the transformer drawing pages in reverse order, as the scroll effects expect. */
	public final void applyPageTransformer(PageTransformer transformer) {
		setPageTransformer(true, transformer);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false reports the event as not intercepted, so it goes on to the children.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/** The current page and the adapter's own state; SavedStateCreator reads them back. */
	public static class SavedState extends AbsSavedState {
		public static final Parcelable.Creator<SavedState> CREATOR = ParcelableCompat.newCreator(new SavedStateCreator());
		public int position;
		public Parcelable adapterState;
		/**
		 * loader is never written to the parcel.
		 */
		public ClassLoader loader;

		public SavedState(Parcel in) {
			// Only the superclass state is read here; position and adapterState keep their
			// defaults.
			super(in);
		}

		public SavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			// The write order, position then adapterState, must match the order in which they are
			// read back.
			out.writeInt(position);
			out.writeParcelable(adapterState, flags);
		}
	}
}
