/*
 * Draws page titles left-aligned in a row that slides with the pager, and turns header touches
 * into title clicks, long presses, or drags forwarded to the inherited viewPager. setPageList
 * fills pages and pageWidths, onPageScrolled sets pageIndex and pageOffset, and onDraw lays titles
 * out from the left padding. Touch handling shares pressedIndex with drawing and posts this view
 * as the Runnable that fires after the long-press timeout. longPressConsumed lets at most one
 * click or long press fire per gesture.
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
import android.view.SoundEffectConstants;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;

import app.library.TypefaceLoader;
import app.ui2.AbstractPageIndicator;
import app.ui2.AccentColorUtils;
import app.ui2.HeaderClickListener;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import app.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class SlidingTextView extends AbstractPageIndicator implements Runnable {

	/**
	 * Set by setOnHeaderClickListener; while it is null, onTouchEvent consumes nothing.
	 */
	public HeaderClickListener headerClickListener; 
	/**
	 * Pixel height of a capital "A" in the header font, used to center the baseline.
	 */
	public int 				headerHeight;

	public final Paint textPaint = new Paint();
	/**
	 * Width of each title in textPaint, in the same order as pages.
	 */
	public float[] pageWidths;
	public float fontSize, gap = 0;
    /**
     * A pressedIndex of -1 means no title is drawn with accentPaint.
     */
    public int pageIndex, pressedIndex = -1;
    public float pageOffset;
    public List pages;
    
	/**
	 * Cleared on ACTION_DOWN; set again once a long press, drag, cancel or click settles the
	 * gesture.
	 */
	public boolean longPressConsumed = true;
	/**
	 * Set once a move passes the touch slop; while it is true, moves are forwarded to the pager as
	 * fake drag steps.
	 */
	public boolean dragging = false;
	
	public final Paint dimPaint = new Paint(), accentPaint = new Paint();

	public SlidingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Layout editor preview only: it uses fixed paints and three sample titles, and returns
		// before the touch slop and resources are read.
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

		// Touch slop a move must exceed before the header starts dragging the pager
		endProgress = ViewConfiguration.get(getContext()).getScaledTouchSlop();

		// An empty list makes onDraw return early and onTouchEvent return false until setPageList
		// runs.
		pages = new ArrayList<String>(0);
		if (getContext() == null) {
			return;
		}
		if (BPUtils.sdkAtLeast22) {
			buildRightGradient();
			buildLeftGradient();
		}
		fontSize = getResources().getDimensionPixelSize(R.dimen.header_fontsize);
		// For example, a 36 px font gives an 8 px gap.
		gap = fontSize / 4.5f;
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(fontSize);

		dimPaint.setColor(0xFF343434);
		dimPaint.setAntiAlias(true);
		dimPaint.setStyle(Paint.Style.FILL);
		dimPaint.setTextSize(fontSize);

		// The accent color is read once here; refreshColors changes only the typeface on this
		// paint.
		accentPaint.setColor(AccentColorUtils.getCurrentAccentColor(getContext()));
		accentPaint.setAntiAlias(true);
		accentPaint.setStyle(Paint.Style.FILL);
		accentPaint.setTextSize(fontSize);
		
		refreshColors();
	}

	/**
	 * Sets the header typeface on all three paints, remeasures the titles, passes the action bar
	 * color to setActionbarColor, and recomputes headerHeight.
	 */
	@Override
	public final void refreshColors() {
		Context context = getContext();
        Typeface font = TypefaceLoader.getHeaderTypeface(context);
		textPaint.setTypeface(font);
		dimPaint.setTypeface(font);
		accentPaint.setTypeface(font);
		if (pages != null && !pages.isEmpty())
			measurePages(pages);
		setActionbarColor(DialogUtils.getActionbarColor(context));
		Rect bounds = new Rect();
		textPaint.getTextBounds("A", 0, 1, bounds);
		headerHeight = bounds.height();
	}

	@Override
	public final void onPageScrolled(int position, float offset) {
		pageOffset = offset;
		pageIndex = position;
		invalidate();
	}

	public final void measurePages(List strings) {
		if (strings == null)
			return;

		// The widths are filled into a local array and assigned at the end, so pageWidths is
		// replaced in one step; a null list leaves it unchanged.
		float[] widths = new float[strings.size()];
        for (int i = 0; i < strings.size(); i++) {
            Object s = strings.get(i);
            widths[i] = textPaint.measureText((String) s);
        }

		pageWidths = widths;
	}

    /**
     * Unlike the centered variant, the current title's left edge sits at the left padding and no
     * title is scaled.
     */
    @Override
	public final void onDraw(final Canvas canvas) {
		if (pages == null || pages.isEmpty())
			return;

        int leftPadd = getPaddingLeft();
        int size = pages.size();

		
		// Get current page
		String currentPage = (String) pages.get(pageIndex);
        float textWidthCurr = pageWidths[pageIndex];

        float localScrollOffset = 0;

        float currentPageWidth = pageWidths[pageIndex];
        // The row shifts left by one title plus its gap over a full scroll; with width 200, gap 8
        // and offset 0.25, the shift is -52.
        if (pageOffset < 1){
            localScrollOffset = -(currentPageWidth + gap) * pageOffset;
        } else {
            if(pageIndex == 0){
                localScrollOffset = 0;
            } else {
                localScrollOffset = -(pageWidths[pageIndex - 1] + gap) * pageOffset;
            }

        }


        float baseline = (getHeight() * 0.55f) + (headerHeight / 2.0f);
		
		// Current page
		// DRAW CURRENT 
		if(pageOffset < 0.5f){
			// While the current title is pressed, it uses accentPaint and both color updates are
			// skipped.
			Paint currentPaint = textPaint;
			Paint nextPaint =  dimPaint;
			if(pageIndex == pressedIndex){
				currentPaint = accentPaint;
			} else {
				updatePaintColor(nextPaint, pageOffset, true);
				updatePaintColor(currentPaint, pageOffset, false);
			}
			canvas.drawText(
					currentPage,
					leftPadd + localScrollOffset ,
					baseline,
					currentPaint);

		} else {
			// Past halfway, the current title is drawn with the dim paint and the next title with
			// textPaint.
			Paint text = textPaint, dimText = dimPaint;
			updatePaintColor(text, pageOffset, true);
			updatePaintColor(dimText, pageOffset, false);
			if(pageIndex == pressedIndex){
				dimText = accentPaint;
			}
			canvas.drawText(currentPage,
					leftPadd + localScrollOffset , baseline , dimText);
		}

		// Draw the next page
		if(pageIndex+1 < size){
			// The next title starts one current width plus a gap to the right of the current one.
			Object nextHeader = pages.get(pageIndex+1);
			if(pageOffset > 0.5f) {
				Paint p = textPaint;
				if(pageIndex+1 == pressedIndex){
					p = accentPaint;
				}
				canvas.drawText(
						(String)nextHeader,
						leftPadd+ currentPageWidth + gap +  localScrollOffset,
						baseline,
						p);
			} else {
				Paint p = dimPaint;
				if(pageIndex+1 == pressedIndex){
					p = accentPaint;
				}

				canvas.drawText((String)nextHeader, 
						leftPadd + currentPageWidth + gap +  localScrollOffset, baseline, p);
			}
		}

		
		// dimPaint is updated with offset 0 before the previous and far titles use it.
		updatePaintColor(dimPaint, 0, true);
        // Draw the previous page, offset by its header width
			if(pageIndex != 0){
				// Only one earlier title is drawn, placed its width plus a gap to the left of the
				// current one.
				int page = pageIndex -1;
				Object o = pages.get(page); 
				Paint p = dimPaint; 
				if(page == pressedIndex){
					p = accentPaint;
				}
				canvas.drawText((String)o,
                        leftPadd - pageWidths[page] - gap + localScrollOffset, baseline, p);

			}
		

		// And all next (offset by next page header size)
        int page  = pageIndex+2;
		// This test passes exactly when a next title exists; the far titles start after the
		// current width, the next width and two gaps.
		if(page <= size){
			float currentPageXOffset = leftPadd; 
			
			currentPageXOffset += textWidthCurr;
			currentPageXOffset += pageWidths[pageIndex+1];
			currentPageXOffset += gap + gap;
			currentPageXOffset += localScrollOffset;
			
			for (; page <= size-1; page++) {
				Object o = pages.get(page); 
				if(page == pressedIndex){
					canvas.drawText((String)o, currentPageXOffset, baseline, accentPaint);
				} else {
					canvas.drawText((String)o, currentPageXOffset, baseline, dimPaint);
				}
				currentPageXOffset += pageWidths[page] + gap;
			}
		}
		// The edge fades are drawn last over the titles; the left fade needs drawRight as well.
		if (BPUtils.sdkAtLeast22 && drawRight) {
			Bitmap bitmap = rightGradientBitmap;

			int width = getWidth();
			bounds.right = width;
			bounds.left = width - bitmap.getWidth();
			canvas.drawBitmap(bitmap, null, bounds, sPaint);
			if (drawLeft) {
				bounds.right = bitmap.getWidth();
				bounds.left = 0;
				canvas.drawBitmap(leftGradientBitmap, null, bounds,
						AbstractPageIndicator.sPaint);
			}
		}

	}

	@Override
	public final boolean onTouchEvent(final MotionEvent event) {
		if (headerClickListener == null || pages.isEmpty())
			return false;

		// Cancel, outside, or a finger below the view's bottom ends the gesture: it clears the
		// press, drops the pending long press, ends any fake drag and returns false.
		if(event.getAction() == MotionEvent.ACTION_CANCEL
				|| event.getAction() == MotionEvent.ACTION_OUTSIDE
				|| event.getY() > getHeight()){
			pressedIndex = -1; 
			invalidate();
			removeCallbacks(this);
			longPressConsumed = true;
			if(dragging){
                if(viewPager != null) {
                    try {
                        viewPager.endFakeDrag();
                    } catch (Throwable e) {
                        BPUtils.reportError(e);
                    }
                }
                dragging = false;
			}
			return false;
		} else {
			// Determine which index we are touching
			int i = 0, index = pageIndex; 
			// Hit test: the right edge starts at the current width plus the left padding and the
			// view's top, then grows by two gaps plus each next width. i counts titles past the
			// current one; with widths 200 and 150, gap 8, padding 16 and top 0, x = 300 gives i =
			// 1.
			float currentHeaderWidth = pageWidths[pageIndex];
			float left = currentHeaderWidth + getPaddingLeft() + getTop();

			while(event.getX() > left){
				index++;
				i++; 
				// A touch beyond the last title clears the press and stops the walk with index
				// equal to the list size.
				if(index == pages.size()){
					if(pressedIndex != -1){
						pressedIndex = -1; 
						invalidate();
					}
					break;
				}
                float nextHeaderWidth = pageWidths[index];
				left += gap + gap + nextHeaderWidth;
			}
			
			
			
			if(event.getAction() == MotionEvent.ACTION_DOWN ||
					event.getAction() == MotionEvent.ACTION_MOVE){
				pressedIndex = index;
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					// Down posts the long press and records the start X in startProgress for the
					// slop test.
					postDelayed(this, ViewConfiguration.getLongPressTimeout());
					startProgress = event.getX();
					longPressConsumed = false;
					dragging = false;
				} else {
					// A move beyond the slop in endProgress starts a drag, cancels the long press
					// and marks the gesture consumed, so the up event sends no click.
					if(!dragging && Math.abs(startProgress - event.getX()) > endProgress){
						dragging = true;	
						removeCallbacks(this);
						longPressConsumed = true;
                        // Like the other drag calls, this one is guarded against viewPager
                        // being null.
                        if(viewPager != null)
                            viewPager.beginFakeDrag();
					} else if(dragging){
                        if(viewPager != null)
                            try {
                                // Drags by the X change since the previous event;
                                // NullPointerException and IllegalStateException are ignored, and
                                // other errors are reported.
                                viewPager.fakeDragBy(event.getX() - lastX);
                            } catch (NullPointerException | IllegalStateException e){
                            } catch (Throwable e) {
                                BPUtils.reportError(e);
                            }
					}
				}
				// Updated on every down and move, so each drag step uses the delta since the
				// previous event.
				lastX = event.getX();
				invalidate();
			}
			
			// Up clicks only when neither a long press nor a drag consumed the gesture; i is 0 for
			// the current title and counts titles to its right.
			if(event.getAction() == MotionEvent.ACTION_UP){
				pressedIndex = -1;
				invalidate();
				removeCallbacks(this);
				if(!longPressConsumed){
					headerClickListener.onHeaderClick(this, i);
					playSoundEffect(SoundEffectConstants.CLICK);
					sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
					longPressConsumed = true;
				}
				
				// dragging stays true until the next ACTION_DOWN resets it.
				if(dragging){
                    if(viewPager != null) {
                        try {
                            viewPager.endFakeDrag();
                        } catch (NullPointerException e){

                        } catch (Throwable e) {
                            BPUtils.reportError(e);
                        }
                    }
				}
			}			
		}
		
		return true;
	}

	public float lastX;


	/**
	 * Runs after the long-press timeout; it performs the long click only if no drag, cancel or up
	 * has consumed the gesture.
	 */
	@Override
	public final void run() {
		if(!longPressConsumed){
			performLongClick();
			longPressConsumed = true;
		}
	}




	/**
	 * No touch listener is installed; events arrive through the onTouchEvent override.
	 */
	@Override
	public void setOnHeaderClickListener(HeaderClickListener listener) {
		headerClickListener = listener;
	}

	/**
	 * Replaces a null list with an empty one, measures the titles and resets pageIndex to 0, so
	 * onDraw's indexing stays in range.
	 */
	@Override
	public void setPageList(List<String> pages) {
		if (pages == null) {
			pages = new ArrayList<String>(0);
		}
		this.pages = pages;
		measurePages(pages);
		pageIndex = 0;
		invalidate();
	}

}
