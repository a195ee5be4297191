/*
 * Draws an equalizer preset as a line of band levels over a faint horizontal center band. setMax
 * and setMin must be called before setPoints, because setPoints builds the Path from them; onDraw
 * only strokes that prebuilt path.
 */
package com.ixvivio.bpcommon.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import app.ui2.AccentColorUtils;

import com.ixvivio.bpcommon.util.BPUtils;

public class EQPresetView extends View {

	/**
	 * linePaint strokes the curve in the accent color at alpha 142; fillPaint fills the center
	 * band.
	 */
	public final Paint linePaint = new Paint(), fillPaint = new Paint();
	public float maxValue, minValue, strokeWidth; 
	public final Path path; 
	public short[] points;
	
	public EQPresetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(0x1A666666);
		strokeWidth = BPUtils.dpToPixels(1, getContext());
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setStrokeWidth(strokeWidth);
		linePaint.setColor(AccentColorUtils.getCurrentAccentColor(getContext()));
		linePaint.setAntiAlias(true);
		linePaint.setAlpha(142);
		path = new Path();
	}

	@Override
	public final void onDraw(Canvas canvas) {
		if(points == null)
			return; 
		// The center band is two stroke widths tall, centered on half the view height.
		float y = (getHeight() / 2) - strokeWidth;
		canvas.drawRect(0, y, getWidth(), y + (strokeWidth*2), fillPaint);
		canvas.drawPath(path, linePaint);
	}

	public void setMax(short max){
		maxValue = max;
	}
	
	public void setMin(short min){
		minValue = min; 
	}

	public void setPoints(short[] points){
		this.points = points;
		path.reset();
		// The path is built only with two or more points and two non-zero limits; otherwise it
		// stays empty, but onDraw still draws the band because points is set.
		if(points != null && maxValue != 0 && minValue != 0){
			if(points.length > 1){
				// The points spread across 100 dp with integer spacing; for example, 300 px over 5
				// points gives a spacing of 75, so x runs 0, 75, and so on up to 300.
				int allWidth = BPUtils.dpToPixelsInt(getContext(), 100);
				int piece = allWidth 
						/ (points.length - 1);
				// The curve spans 42 dp with its midline at halfHeight. Positive levels rise
				// against maxValue and negative ones fall against the size of minValue; for
				// example, with halfHeight 63 and max 1500, a level of 750 gives y = 31.
				float halfHeight = BPUtils.dpToPixels(42, getContext()) / 2.0f;
				short yVal;

				float yValPx; 
				for (int i = 0; i < points.length; i++) {
					yVal = points[i];
					BPUtils.logObject("Y Val: " + yVal + " Piece " + piece);
			            
					if(yVal > 0){
						// Calculate Max
						yValPx = (int) (halfHeight - (yVal / maxValue) * halfHeight);
		            } else if(yVal < 0){
		            	// Calculate Min
		            	yValPx = (int) (halfHeight + (Math.abs(yVal) / Math.abs(minValue)) * halfHeight);
		            } else {
		            	yValPx = halfHeight;
		            }
		            
					if(i == 0){
						this.path.moveTo(piece * i, yValPx);
					} else {
			            this.path.lineTo(piece * i, yValPx);
					}
				}
			}
		} 


		
		invalidate(); 
	}
}
