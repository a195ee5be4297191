/*
 * Draws a filled circle over a shadow disc; setColor sets the fill color, turns on antialiasing
 * and redraws.
 */
package com.ixvivio.bpcommon.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixvivio.bpcommon.util.BPUtils;

public class CircleView extends View {

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public final void onDraw(Canvas canvas) {
		// The radius is 95% of half the smaller side, so 100 by 80 px gives 38 px. The shadow is
		// drawn first and 2 dp lower, so the fill covers all of it except its lower edge.
		int radius = (int) (Math.min(getHeight() / 2F, getWidth() / 2F) * 0.95F);
		canvas.drawCircle((getWidth()/2), getHeight()/2 + BPUtils.dpToPixelsInt(getContext(), 2),
						  radius, shadowPaint);
		canvas.drawCircle(getWidth()/2, getHeight()/2, radius, fillPaint);
	}
	
	public final Paint fillPaint = new Paint();
	
	/**
	 * Shared by every instance and set up once in the static block.
	 */
	public static final Paint shadowPaint = new Paint();
	
	static {
		shadowPaint.setAntiAlias(true);
		shadowPaint.setColor(Color.argb(48, 0, 0, 0));
	}
	
	public int color;
	
	public int getColor(){
		return color;
	}
	
	/**
	 * Sets the color of this circle
	 */
	public void setColor(int color){
		this.color = color;
		fillPaint.setColor(color);
		fillPaint.setAntiAlias(true);
		invalidate();
	}

}
