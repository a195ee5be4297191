/*
 * RelativeLayout measured with its width spec for both dimensions, so height gets the same
 * constraint as width.
 */
package com.ixvivio.blackplayer.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {

	public SquareRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
    public final void onMeasure(int myWidthSpec, int myHeightSpec) {
        super.onMeasure(myWidthSpec, myWidthSpec);
    }
}
