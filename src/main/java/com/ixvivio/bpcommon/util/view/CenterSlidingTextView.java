/*
 * Draws a horizontal strip of page titles centered on the current pager page, scaling and fading
 * the current and next titles as the pager scrolls. setPageList stores the titles and measures
 * them into pageWidths, onPageScrolled records pageIndex and pageOffset, and onDraw lays out every
 * title from those values on each frame. refreshColors re-applies the header typeface, so it also
 * remeasures the widths and headerHeight. Touching the view highlights the current title and
 * reports a click with index 0 through the header listener.
 */
package com.ixvivio.bpcommon.util.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.library.TypefaceLoader;
import app.ui2.AbstractPageIndicator;
import app.ui2.HeaderClickListener;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import app.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class CenterSlidingTextView extends AbstractPageIndicator implements View.OnTouchListener{

	/**
	 * Set by setOnHeaderClickListener; while it is null, onTouch returns false without handling
	 * the event.
	 */
	public HeaderClickListener 	headerClickListener; 
	/**
	 * pageIndex is the page the pager is scrolling away from; headerHeight is the pixel height of
	 * a capital "A" in the header font, used to center the text baseline.
	 */
	public int 					pageIndex, headerHeight;
	/**
	 * Fraction of the way toward page pageIndex + 1, as passed to onPageScrolled; 0 means the
	 * strip rests on pageIndex.
	 */
	public float 					pageOffset;
	public List 					pages;
	/**
	 * Measured width of each title in textPaint, in the same order as pages; onDraw indexes it by
	 * page, so it must be remeasured whenever pages changes.
	 */
	public float[] pageWidths;
	/**
	 * Index of the title drawn with accentPaint while it is touched, or -1 for none.
	 */
	public int pressedIndex = -1;
	/**
	 * textPaint draws the highlighted title, dimPaint the others, and accentPaint a pressed title.
	 */
	public final Paint textPaint = new Paint(),
			dimPaint = new Paint(), accentPaint = new Paint();

	public float fontSize, gap = 0;
	
	public CenterSlidingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Layout editor preview only: it uses a fixed 42 px font, fixed colors and three sample
		// titles, and returns before any resource or typeface lookup.
		if(this.isInEditMode()){
			fontSize = 42;
			textPaint.setColor(Color.WHITE);
			textPaint.setAntiAlias(true);
			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setTextSize(fontSize);

			dimPaint.setColor(0xFF666666);
			dimPaint.setAntiAlias(true);
			dimPaint.setStyle(Paint.Style.FILL);
			dimPaint.setTextSize(fontSize);

			accentPaint.setColor(0xFF005378);
			accentPaint.setAntiAlias(true);
			accentPaint.setStyle(Paint.Style.FILL);
			accentPaint.setTextSize(fontSize);
			pages = new ArrayList<String>();
			pages.add("TRACKS");
			pages.add("ARTISTS");
			pages.add("ALBUMS");

			return;
		}

		// An empty list makes onDraw return early until setPageList supplies titles.
		pages = new ArrayList<String>(0); 
		if(getContext() != null){
			fontSize = getResources().getDimensionPixelSize(R.dimen.center_header_fontsize);
			// The spacing scales with the font; for example, a 32 px font gives a 20 px gap.
			gap = fontSize / 1.6f;
			textPaint.setColor(Color.WHITE);
			textPaint.setAntiAlias(true);
			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setTextSize(fontSize);
			textPaint.setSubpixelText(true);

			dimPaint.setColor(0xFF323232);
			dimPaint.setAntiAlias(true);
			dimPaint.setStyle(Paint.Style.FILL);
			dimPaint.setTextSize(fontSize);
			dimPaint.setSubpixelText(true);

			accentPaint.setColor(0xFF0099CC);
			accentPaint.setAntiAlias(true);
			accentPaint.setStyle(Paint.Style.FILL);
			accentPaint.setTextSize(fontSize);
			// Must run after the text sizes are set, because the title widths and headerHeight it
			// measures depend on them.
			refreshColors();

			// The edge fade bitmaps are built only on API 22+, matching the sdkAtLeast22 check in
			// onDraw that draws them.
			if(BPUtils.sdkAtLeast22){
				buildRightGradient();
				buildLeftGradient();
			}
		}
	}
	
	/**
	 * Sets the header typeface on all three paints, remeasures the titles and headerHeight with
	 * it, and passes the action bar color to setActionbarColor.
	 */
	@Override
	public final void refreshColors(){
		Context context = getContext();
        Typeface font = TypefaceLoader.getHeaderTypeface(context);
		textPaint.setTypeface(font);
		dimPaint.setTypeface(font);
		accentPaint.setTypeface(font);
		// The widths depend on the typeface just set, so they are measured again here.
		if(pages != null && !pages.isEmpty())
			measurePages(pages);

		Rect bounds = new Rect();
		textPaint.getTextBounds("A", 0, 1, bounds);
		headerHeight = bounds.height();
		int theme = DialogUtils.getActionbarColor(context);
		DialogUtils.getStatusBarColor(context);
		setActionbarColor(theme);
	}

	@Override
	public final void onPageScrolled(int position, float offset){
		pageOffset = offset;
		pageIndex = position;
		invalidate();
	}

	/**
	 * Replaces pageWidths with a new array the size of strings; a null list leaves the old widths
	 * in place. Each entry is cast to String.
	 */
	public final void measurePages(List strings){
		if(strings != null){
			pageWidths = new float[strings.size()];
			for (int i = 0; i < strings.size(); i++) {
                Object s = strings.get(i);
				pageWidths[i] = textPaint.measureText((String) s);
			}
		}

	}


    @Override
	public final void onDraw(final Canvas canvas){
		if(pages == null || pages.isEmpty())
			return; 
		int size = pages.size(); 
		
		// Get current page
		String currentPage = (String) pages.get(pageIndex);
		// Requires a pageWidths entry for pageIndex, so the titles must be measured before the
		// first draw.
		float textWidthCurr = pageWidths[pageIndex];
		float localOffset = pageOffset; 
		float vOffset = getHeight() * 0.55f;
		// The baseline sits at 55% of the height plus half the letter height; for example, a
		// height of 100 and headerHeight 30 give 70.
		float baseline = vOffset + (headerHeight / 2.0f);
		int red = Color.red(secondaryColor);
		int blue = Color.blue(secondaryColor);
		int green = Color.green(secondaryColor);
		
		// Current page alpha
		int oldAlpha = (int) (255 - (localOffset * (255 - 40)));
		int transition = (int) (40 + (localOffset * (250 - 40)));
		
		// Animate pages: current starts bigger and shrinks. next one is small and grows. 
		float sizeDown = 1.12f - (localOffset * 0.12f);
		float sizeUp = 1.0f + (localOffset * 0.12f);
		float above = getLeft();
		float below = getWidth() + above; 
		// The horizontal center is half the view width plus its left position and left padding.
		float totalWidth = below + getPaddingLeft(); 

		float left = totalWidth / 2.0f;
		// At offset 0 the current title is centered; as the offset rises, left moves toward
		// centering the next title instead. With a center of 540, widths 200 and 100, and offset
		// 0.5, left = 540 - 50 - 25 = 465.
		left = left - (textWidthCurr / 2.0f) * (1 - localOffset);
		if(pageIndex < size - 1)
			left -= (pageWidths[pageIndex + 1] / 2.0f) * localOffset;

		// Scroll distance of the current page's header title
		float localScrollOffset = 0; 
			float currentPageWidth = pageWidths[pageIndex];
			// The whole strip shifts left by one title plus its gap over a full scroll, so at
			// offset 1 the next title reaches left. With width 200, gap 20 and offset 0.5, the
			// shift is -110. Offsets of 1 or more use the previous title's width instead, or no
			// shift on page 0.
			if(localOffset < 1) {
				localScrollOffset = -(currentPageWidth + gap) * (localOffset);
			} else {
				if(pageIndex == 0){
					localScrollOffset = 0;
				} else {
					localScrollOffset = -(pageWidths[pageIndex - 1] + gap) * (localOffset);
				}

			}

		// DRAW CURRENT 
		float nextSize;
		// Each scaled title is wrapped in save and restore, so its scale does not affect the
		// titles drawn after it.
		canvas.save();
		// Before halfway, the current title uses textPaint and shrinks from 1.12, while dimPaint
		// is set for the next title.
		if(localOffset < 0.5f){
			dimPaint.setColor(Color.argb(transition, red, red, blue));
			textPaint.setColor(Color.argb(oldAlpha, red, green, red));

			if(pageIndex == pressedIndex){
				canvas.scale(sizeDown,sizeDown,getWidth() / 2.0f,getHeight() / 2.0f);
				
				canvas.drawText(currentPage,
						left + localScrollOffset , baseline , accentPaint);
			} else {
				canvas.scale(sizeDown,sizeDown,getWidth() / 2.0f,getHeight() / 2.0f);
				
				canvas.drawText(currentPage,
						left + localScrollOffset , baseline , textPaint);
			}
			// Moving sizeUp into sizeDown makes the next-title branch below, which reads sizeDown
			// at offsets up to 0.5, scale the next title up; at exactly 0.5 both sizes are 1.06.
			nextSize = sizeDown;
			sizeDown = sizeUp;
		} else {
			// Past halfway the paint roles swap: the current title is drawn with dimPaint and the
			// next one with textPaint, so the highlight passes to the title sliding into the
			// center.
			textPaint.setColor(Color.argb(transition, red, red, blue));
			dimPaint.setColor(Color.argb(oldAlpha, red, red, red));
			
			if(pageIndex == pressedIndex){
				canvas.scale(sizeDown,sizeDown,getWidth() / 2.0f,getHeight() / 2.0f);
				
				canvas.drawText(currentPage,
						left + localScrollOffset , baseline , accentPaint);
			} else {
				canvas.scale(sizeDown,sizeDown,getWidth() / 2.0f,getHeight() / 2.0f);
				
				canvas.drawText(currentPage,
						left + localScrollOffset , baseline , dimPaint);
			}
			nextSize = sizeUp;
		}
		canvas.restore();

		canvas.save();
		// Draw the next page
		if(pageIndex+1 < size){
			// The next title starts one current width plus a gap to the right of the current
			// title, sharing the same scroll shift.
			Object nextHeader = pages.get(pageIndex+1);
			if(localOffset > 0.5f) {
				if(pageIndex+1 == pressedIndex){
					canvas.scale(nextSize,nextSize,getWidth() / 2.0f,getHeight() / 2.0f);
					
					canvas.drawText((String)nextHeader, 
							left + currentPageWidth + gap +  localScrollOffset, baseline, accentPaint);
				} else {
					canvas.scale(nextSize,nextSize,getWidth() / 2.0f,getHeight() / 2.0f);
					
					canvas.drawText((String)nextHeader, 
							left + currentPageWidth + gap +  localScrollOffset, baseline, textPaint);
				}
			} else {
				if(pageIndex+1 == pressedIndex){
					canvas.scale(sizeDown,sizeDown,getWidth() / 2.0f,getHeight() / 2.0f);
					
					canvas.drawText((String)nextHeader, 
							left + currentPageWidth + gap +  localScrollOffset, baseline, accentPaint);
				} else {
					canvas.scale(sizeDown,sizeDown,getWidth() / 2.0f,getHeight() / 2.0f);
					
					canvas.drawText((String)nextHeader, 
							left + currentPageWidth + gap +  localScrollOffset, baseline, dimPaint);
				}
			}
		}

		canvas.restore();
		// Titles other than the current and next are drawn unscaled with dimPaint at a fixed alpha
		// of 40.
		dimPaint.setColor(Color.argb(40, red, red, red));
		
        float currentPageXOffset;
        int page;
        // Draw all previous pages, offset by current page size 
		currentPageXOffset = left; 
		
		// Walks left from the current title, placing each earlier title one width plus a gap
		// before the title after it.
		for (page = pageIndex-1; page >= 0; page--) {
			Object o = pages.get(page); 
			if(page == pressedIndex){
				canvas.drawText((String)o,
						currentPageXOffset - pageWidths[page] - gap + localScrollOffset, baseline, accentPaint);
			} else {
				canvas.drawText((String)o,
						currentPageXOffset - pageWidths[page] - gap + localScrollOffset, baseline, dimPaint);
			}
			currentPageXOffset -= pageWidths[page] + gap;
		}


		// And all next (offset by next page header size)
		if(pageIndex + 2 <= size){
			currentPageXOffset = left; 
			currentPageXOffset += textWidthCurr;
			currentPageXOffset += pageWidths[pageIndex+1];
			currentPageXOffset += gap + gap; 
			currentPageXOffset += localScrollOffset;

			for (page = pageIndex+2; page <= size-1; page++) {
				Object o = pages.get(page); 
				if(page == pressedIndex){
					canvas.drawText((String)o,
							currentPageXOffset, baseline, accentPaint);
				} else {
					canvas.drawText((String)o,
							currentPageXOffset, baseline, dimPaint);
				}
				currentPageXOffset += pageWidths[page] + gap ;

			}
		}

		// The edge fades are drawn last so they cover the titles; the left fade is drawn only when
		// drawRight is also set.
		if(BPUtils.sdkAtLeast22 && drawRight){
			Bitmap bitmap = rightGradientBitmap;

			int width = getWidth();
			// bounds here is a field inherited from the parent class, not the local Rect in
			// refreshColors.
			bounds.right = width;
			bounds.left = width - bitmap.getWidth();
			canvas.drawBitmap(bitmap, null, bounds, AbstractPageIndicator.sPaint);
			if(drawLeft){
				bounds.right = bitmap.getWidth();
				bounds.left = 0;
				canvas.drawBitmap(leftGradientBitmap, null, bounds, AbstractPageIndicator.sPaint);
			}
		}

	}
	
	/**
	 * The pressed title is always the current page, wherever the touch lands. Down highlights it,
	 * up reports a click with index 0 and clears it, and cancel clears it with no click. Every
	 * event is consumed once a listener and titles exist.
	 */
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if(headerClickListener == null || pages.isEmpty() || pages == null)
			return false; 
		
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			pressedIndex = pageIndex;
			invalidate();
		}
		
		if(event.getAction() == MotionEvent.ACTION_UP){
			headerClickListener.onHeaderClick(this, 0);
			pressedIndex = -1; 
			invalidate();
		}
		
		if(event.getAction() == MotionEvent.ACTION_CANCEL){
			pressedIndex = -1; 
			invalidate();
		}
		return true;
	}

	/**
	 * Also installs this view as its own touch listener, so onTouch receives events only after a
	 * listener is set.
	 */
	@Override
	public void setOnHeaderClickListener(HeaderClickListener listener) {
		headerClickListener = listener;
		setOnTouchListener(this);
	}

	/**
	 * Replaces a null list with an empty one, measures the titles and resets pageIndex to 0 before
	 * redrawing, so onDraw's indexing stays in range.
	 */
	@Override
	public void setPageList(List<String> pages) {
		if(pages == null)
			pages = new ArrayList<String>(0); 
		this.pages = pages; 
		measurePages(pages);
		pageIndex = 0;
		invalidate();
	}

}
