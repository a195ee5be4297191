/*
 * Rebuilds a FixedViewPager.SavedState from a Parcel. After the SavedState constructor has read
 * from it, the position int and the adapter state are read in that order, which must match the
 * order they were written. A null loader falls back to SavedState's own class loader.
 */
package com.ixvivio.bpcommon.view;

import android.os.Parcel;

import androidx.core.os.ParcelableCompatCreatorCallbacks;

public final class SavedStateCreator implements ParcelableCompatCreatorCallbacks<FixedViewPager.SavedState> {
	@Override
	public final FixedViewPager.SavedState createFromParcel(final Parcel in, final ClassLoader loader) {
		FixedViewPager.SavedState savedState = new FixedViewPager.SavedState(in);
		ClassLoader elementLoader = loader;
		if (elementLoader == null)
			elementLoader = FixedViewPager.SavedState.class.getClassLoader();

		savedState.position = in.readInt();
		savedState.adapterState = in.readParcelable(elementLoader);
		savedState.loader = elementLoader;
		return savedState;
	}

	@Override
	public final FixedViewPager.SavedState[] newArray(final int size) {
		return new FixedViewPager.SavedState[size];
	}
}
