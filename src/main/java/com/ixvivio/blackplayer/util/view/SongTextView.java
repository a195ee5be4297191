/*
 * Draws a title and a subtitle as two lines around the view's vertical centre, each with its own
 * Paint. textHeight, the bounds height of "A" in the subtitle paint, places the subtitle baseline
 * below the centre and must be refreshed after a size or typeface change.
 */
package com.ixvivio.blackplayer.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

/** View with two lines of text strings */
public class SongTextView extends View {
	public final Paint titlePaint = new Paint();
	public final Paint subtitlePaint = new Paint();
	public int textHeight;
	
	
	
	public String title, subtitle;

	public SongTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Overridable call from the constructor, so a subclass override runs before the subclass's
		// own constructor body.
		setupPaints();
	}

	public void setupPaints() {
		titlePaint.setAntiAlias(true);
		subtitlePaint.setAntiAlias(true);
		titlePaint.setColor(0xFFEFEFEF);
		subtitlePaint.setColor(0xFF727272);
		
		// Edit mode keeps the default text sizes and fills in sample strings.
		if (isInEditMode()) {
			updateTextHeight();
			title = "Dreem Dence 62";
			subtitle = "42 tracks";
			return;
		}
		// setTextSizes does not update textHeight; the updateTextHeight call that follows does.
		setTextSizes(15, 12);
		updateTextHeight();
	}

	public final void updateTextHeight() {
		Rect bounds = new Rect();
		subtitlePaint.getTextBounds("A", 0, 1, bounds);
		textHeight = bounds.height();
	}
	
	public final void setTexts(String title, String subTitle) {
		this.title = title;
		this.subtitle = subTitle;
		// Only setTexts invalidates; the color, size and typeface setters change the paints
		// without a redraw.
		invalidate();
	}
	
	public final void setColors(int titleColor, int subTitleColor) {
		titlePaint.setColor(titleColor);
		subtitlePaint.setColor(subTitleColor);
	}
	
	public final void setTextSizes(int titleSize, int subTitleSize) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		float scaledPixels1 = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, titleSize, displayMetrics);
		titlePaint.setTextSize(scaledPixels1);
		float scaledPixels = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, subTitleSize, displayMetrics);
		subtitlePaint.setTextSize(scaledPixels);
		
	}
	
	public final void setTypefaces(Typeface titleTypeface, Typeface subTitleTypeFace) {
		titlePaint.setTypeface(titleTypeface);
		subtitlePaint.setTypeface(subTitleTypeFace);
		updateTextHeight();
	}

	public int getTextColor() {
		return titlePaint.getColor();
	}

	public void setSubTextColor(int color) {
		subtitlePaint.setColor(color);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// The title baseline sits the bottom padding above the centre; the subtitle baseline sits
		// the top padding plus textHeight below it.
		int y = getHeight()/2;
		// Title
		if (title != null)
			canvas.drawText(title, 0, y-getPaddingBottom(), titlePaint);
		// Subtitle
		if (subtitle != null)
			canvas.drawText(subtitle, 0, y+getPaddingTop() + textHeight, subtitlePaint);
	}
}
