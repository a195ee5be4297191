/*
 * HorizontalScrollView that keeps its latest horizontal scroll offset in the public scrollX field,
 * updated on every scroll change before the parent handles it.
 */
package com.ixvivio.bpcommon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class ArtistAlbumScrollView extends HorizontalScrollView {

	public ArtistAlbumScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public int scrollX;
	
	@Override
	public final void onScrollChanged(int x, int y, int oldX, int oldY){
		scrollX = x;
		super.onScrollChanged(x, y, oldX, oldY);
	}
	
}
