/*
 * SongTextView variant that draws only the title, centred vertically using textHeight plus a 1 dp
 * offset.
 */
package com.ixvivio.blackplayer.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.ixvivio.bpcommon.util.BPUtils;

public class SingleLineSongTextView extends SongTextView {
	public int textOffset;
	
	public SingleLineSongTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final void setupPaints() {
		super.setupPaints();
		textOffset = BPUtils.dpToPixelsInt(getContext(), 1);
	}
	
	@Override
	public final void onDraw(Canvas canvas) {
		int y = getHeight()/2;
		// Title
		if (title != null)
			canvas.drawText(title, 0, y+textHeight/2+textOffset, titlePaint);
	}
}
