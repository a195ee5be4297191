/*
 * ImageView whose layout requests only mark itself for layout through forceLayout and are not
 * passed to its parent.
 */
package com.ixvivio.blackplayer.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LayoutSuppressingImageView extends ImageView {
	
	public LayoutSuppressingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
    public final void requestLayout() {
        forceLayout();
    }
}
