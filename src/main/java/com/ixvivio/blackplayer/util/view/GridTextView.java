/*
 * Draws a string centred horizontally. If the string fits the width it goes on one line; otherwise
 * it is split at a space into two lines. It is drawn from the left edge when no usable space
 * exists or single-line mode is on.
 */
package com.ixvivio.blackplayer.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.ixvivio.bpcommon.util.BPUtils;

public class GridTextView extends View {

	public String text;
	public final Paint paint = new Paint();
	public boolean singleLine = false;
	
	public GridTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		
		if (isInEditMode()) {
			text = "Dream Dance 62";
			return;
		}
		// Skipped in edit mode, so the preview keeps the paint's default size.
		setTextSize(13);
	}

	public void setSingleLine(boolean isSingle) {
		singleLine = isSingle;
	}
	
	public void setTextColor(int c) {
		paint.setColor(c);
	}
	
	public void setTypeface(Typeface tf) {
		paint.setTypeface(tf);
	}
	
	public void setTextSize(int size) {
	    // The size is in sp, so 13 scales with the display metrics.
	    float scaledPixels = TypedValue.applyDimension(
	            TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
		paint.setTextSize(scaledPixels);
	}
	
	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	@Override
	public final void onDraw(Canvas canvas) {
		if (text == null || text.length() == 0) return;
		float textWidth = paint.measureText(text);
		int height = getHeight();
		int width = getWidth();
		
		try {
			
			int y = (int)(height - getPaddingLeft());
			if (textWidth < width) {
				float x = (width/2 - textWidth/2); 
				canvas.drawText(text, x, y-(getPaddingBottom()), paint);
			} else {
				
				int space = 0;
				int lastSpace = text.length()-1;
				
				// find the last space before which the text fits the width
				do {
					// For "Dream Dance 62" (14 chars), the first pass searches "Dream Dance 6" and
					// finds index 11. If "Dream Dance" fits, the loop stops; otherwise it searches
					// again before that space.
					String prefix = text.substring(0,lastSpace);
					lastSpace = prefix.lastIndexOf(' ');
				} while (lastSpace != -1 && paint.measureText(text, 0, lastSpace) > width);
				
				space = lastSpace;
				
				// When the text is split, the first line sits at y minus 1.8 times the bottom
				// padding and the second at y minus 0.5 times it.
				if (space != -1 && !singleLine) {
					// first line
					float x = (width/2 - paint.measureText(text, 0, space)/2); 
					canvas.drawText(text.toCharArray(), 0, space , x, (int)(y-(getPaddingBottom())*1.8f), paint);
					
					float rowWidth = paint.measureText(text, space, text.length());
					
					if (rowWidth < width) {
						x = (width/2 - rowWidth/2); 
					} else {
						// A second line wider than the view is drawn from the left edge.
						x= 0;
					}
					
					// The count is length minus space, so the second line runs from the space to
					// the end and keeps its leading space, e.g. " 62".
					canvas.drawText(text.toCharArray(), space, text.length()-space, x, (int)(y-(getPaddingBottom())*0.5f), paint);
				} else {
					// Unsplit text is drawn from x 0.
					canvas.drawText(text, 0, y-(getPaddingBottom()), paint);
				}
			}
			
		} catch (Throwable t) {
			if (BPUtils.sdkAtLeast22) {
				
			} 
		}
		

	}
	

}
