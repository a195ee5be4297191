/*
 * Draws a row of equal-width page titles with an indicator bar along the bottom edge, and turns
 * taps on the bottom strip into header clicks. setPageList fills pages and the matching
 * textWidths, which onDraw uses to center each title. selectedIndex and the public pagePosition
 * fraction set the title alphas and how far the indicator has slid toward the next tab. onTouch
 * sets pressedIndex, pressTime and highlightEndTime, and onDraw reads them to show a highlight
 * that holds while pressed and then fades, redrawing until the fade ends. onTouch only runs once
 * setOnHeaderClickListener has registered it.
 */
package com.ixvivio.bpcommon.util.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.ui2.HeaderClickListener;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.util.ArrayList;
import java.util.List;

import app.library.TypefaceLoader;

public class TabHeaderTextView extends View implements View.OnTouchListener {

	public TabHeaderTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Init paints
		indicatorPaint.setColor(Color.WHITE);
		indicatorPaint.setAntiAlias(false);

		highlightPaint.setColor(1152035498);
		highlightPaint.setAntiAlias(false);
		highlightPaint.setStyle(Paint.Style.FILL);


		// In the layout preview the view uses fixed sizes, the default bold typeface and sample
		// titles, and returns before any resource lookup, so highlightHeight stays 0 there.
		if (isInEditMode()) {
			textSize = 32;
			activeTextPaint.setColor(Color.WHITE);
			activeTextPaint.setAntiAlias(true);
			activeTextPaint.setStyle(Paint.Style.FILL);
			activeTextPaint.setTextSize(textSize);
			activeTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
			inactiveTextPaint.setColor(-10066330);
			inactiveTextPaint.setAntiAlias(true);
			inactiveTextPaint.setStyle(Paint.Style.FILL);
			inactiveTextPaint.setTextSize(textSize);
			inactiveTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

			List<String> pages = new ArrayList<String>();
			pages.add("ALBUMS");
			pages.add("BIO");
			pages.add("TRACKS");
			// setPageList measures titles with activeTextPaint, so this call must come after that
			// paint's text size and typeface are set.
			setPageList(pages);

			indicatorHeight = 4;
			return;
		}

		if(getContext() == null || getResources() == null)
			return;
		
		highlightHeight = BPUtils.dpToPixelsInt(getContext(), 50);
		indicatorHeight = BPUtils.dpToPixelsInt(getContext(), 2);
		textSize = getResources().getDimensionPixelSize(R.dimen.header_fontsize_artist);

		// Assigned directly rather than through setPageList, so textWidths stays null; onDraw
		// returns early on an empty list and never reads it.
		pages = new ArrayList<String>(0);

		activeTextPaint.setColor(Color.WHITE);
		activeTextPaint.setAntiAlias(true);
		activeTextPaint.setStyle(Paint.Style.FILL);
		activeTextPaint.setTextSize(textSize);
		Typeface typeface = TypefaceLoader.getHeaderTypeface(getContext());
		activeTextPaint.setTypeface(typeface);
		inactiveTextPaint.setColor(-10066330);
		inactiveTextPaint.setAntiAlias(true);
		inactiveTextPaint.setStyle(Paint.Style.FILL);
		inactiveTextPaint.setTextSize(textSize);
		inactiveTextPaint.setTypeface(typeface);
	}

	// Paints
	public final Paint activeTextPaint = new Paint();
	public final Paint inactiveTextPaint = new Paint();
	public final Paint highlightPaint = new Paint();
	public final Paint indicatorPaint = new Paint();

	public List<String> pages;

	public int indicatorHeight, highlightHeight;
	public float textSize;
	public int selectedIndex;
	public float pagePosition;
	public float[] textWidths;
	public int pressedIndex = -1;
	public long highlightEndTime;
	public HeaderClickListener headerClickListener;
	public long pressTime;

	@Override
	public final void onDraw(Canvas canvas) {
		if (pages.isEmpty()) {
			return;
		}

		// Title alphas cross-fade with pagePosition: at 0 the inactive paint gets 102 and the
		// active paint 255, at 1 they swap to 255 and 102, and at 0.5 both get 178.
		int color1 = (int) (102.0F + pagePosition * 153.0F); // 255-153
		int color2 = (int) (255.0F - pagePosition * (255 - 102));
		String str;

		int height = getHeight();
		float textY = height - getPaddingBottom();
		int width = getWidth();
		int pageWidth = width / pages.size();
		int size = pages.size();
		int index = 0;
		int position = 0;

		// position advances together with index, so both always name the same page.
		while (index < size) {
			str = pages.get(index);
			int pageStart = pageWidth * position;
			int nextPosition = position + 1;
			int pageEnd = pageWidth * nextPosition;

			inactiveTextPaint.setAlpha(color1);
			activeTextPaint.setAlpha(color2);

			// Centers the title in its slot: with pageWidth 100 and a title 60 px wide, page 1
			// spans 100 to 200 and its text starts at 120.
			float textX = (pageEnd - pageStart) / 2.0F + pageStart // middle of page
					- textWidths[index] / 2.0F; // minus half text width

			// The selected page uses the active paint and the page right after it uses the
			// inactive paint in its current color; every other page gets a fixed color.
			if (selectedIndex == position) {
				canvas.drawText(str, textX, textY, activeTextPaint);
			} else if (position == selectedIndex + 1) {
				canvas.drawText(str, textX, textY, inactiveTextPaint);
			} else {
				// setColor also replaces the alpha set above for this draw, and the color stays on
				// inactiveTextPaint for later pages because the loop only resets alpha.
				inactiveTextPaint.setColor(1728053247);
				canvas.drawText(str, textX, textY, inactiveTextPaint);
			}
			index++;
			position = nextPosition;
		}

		int tabWidth = width / pages.size();
		float indicatorStart = tabWidth * selectedIndex;
		float indicatorEnd = tabWidth * (selectedIndex + 1);
		float indicatorOffset = indicatorStart - indicatorEnd;

		if (pressedIndex != -1) {
			// -1 means the finger is still down, so the highlight holds at alpha 45. Otherwise it
			// fades over 250 ms from pressTime (125 ms in gives alpha 22), and each frame
			// invalidates to draw the next step.
			if (highlightEndTime == -1) {
				highlightPaint.setAlpha(45);
			} else {
				long millis = System.currentTimeMillis() - pressTime;
				// Past 250 ms the press is cleared and one more redraw is requested, so a later
				// frame has no highlight.
				if (millis > 250) {
					pressedIndex = -1;
					invalidate();
				} else {
					highlightPaint.setAlpha((int) ((1.0f - millis / 250.0f) * 45.0f));
					invalidate();
				}
			}

			// The highlight is one tab width wide, covers the pressed slot and spans the bottom
			// highlightHeight pixels.
			float highlightWidth = Math.abs(indicatorOffset);
			canvas.drawRect(highlightWidth * pressedIndex, height - highlightHeight, highlightWidth
					* (pressedIndex + 1), height, highlightPaint);
		}

		// indicatorOffset is minus one tab width, so subtracting offset times pagePosition slides
		// the bar right. Width 300 with 3 pages, selectedIndex 1 and pagePosition 0.5 gives a bar
		// from 150 to 250.
		canvas.drawRect(indicatorStart - indicatorOffset * pagePosition, height - indicatorHeight, indicatorEnd - indicatorOffset
				* pagePosition, height, indicatorPaint);
	}

	@Override
	public final boolean onTouch(View view, MotionEvent eventMotion) {
		// Returning false leaves the event to the view's own onTouchEvent.
		if (headerClickListener == null || pages == null || pages.isEmpty())
			return false;

		if (eventMotion.getAction() == MotionEvent.ACTION_DOWN) {
			// A press that starts above the bottom highlightHeight strip is declined and clears
			// any pressed slot.
			if (eventMotion.getY() < getHeight() - highlightHeight) {
				pressedIndex = -1;
				return false;
			}
		}

		int width = getWidth();
		float pageWidth = width / pages.size();
		// This local shadows the field. The loop finds the slot containing x: width 300 with 3
		// pages and x 150 stops at slot 1. Reaching pages.size() means x lies past the last slot,
		// so the press is cleared and declined.
		int pressedIndex = 0;
		while ((pressedIndex + 1) * pageWidth < eventMotion
				.getX()) {
			pressedIndex++;
			if (pressedIndex == pages.size()) {
				this.pressedIndex = -1;
				return false;
			}
		}

		if (pressedIndex >= pages.size())
			return false;

		// DOWN stores the slot and sets highlightEndTime to -1 so onDraw holds the highlight. UP
		// starts the 250 ms fade and reports the slot under the lifted finger, which can differ
		// from the DOWN slot. Other actions are consumed without change.
		if (eventMotion.getAction() == MotionEvent.ACTION_DOWN) {
			this.pressedIndex = pressedIndex;
			highlightEndTime = -1;
			invalidate();
		} else if (eventMotion.getAction() == MotionEvent.ACTION_UP) {
			highlightEndTime = System.currentTimeMillis() + 250;
			pressTime = System.currentTimeMillis();
			invalidate();
			headerClickListener.onHeaderClick(this, pressedIndex);
		}
		return true;
	}

	@Deprecated
	public void setCurrentPosition(int position) {
		// Out-of-range positions are ignored, and pagePosition is left as it is.
		if (position < 0 || position >= pages.size())
			return;

		this.selectedIndex = position;
		invalidate();
	}

	public int getCurrentPosition() {
		return selectedIndex;
	}

	@SuppressLint("ClickableViewAccessibility")
	public void setOnHeaderClickListener(HeaderClickListener listener) {
		// The view registers itself as its own touch listener only while a listener is set, so
		// passing null also stops onTouch from running.
		if (listener == null) {
			this.setOnTouchListener(null);
		} else {
			this.setOnTouchListener(this);
		}

		this.headerClickListener = listener;
	}

	public List<String> getPageList() {
		return pages;
	}

	public void setPageList(List<String> pageList) {
		// A null list becomes an empty one, so pages is non-null afterwards and onDraw draws
		// nothing for it.
		if (pageList == null) {
			pageList = new ArrayList<String>(0);
		}

		// Widths are measured once with activeTextPaint and reused for both paints, so they go
		// stale if that paint's size or typeface changes later; textWidths stays parallel to
		// pages.
		textWidths = new float[pageList.size()];
		for (int i = 0; i < pageList.size(); i++) {
			textWidths[i] = activeTextPaint.measureText(pageList.get(i));
		}

		this.pages = pageList;
		// Any new list resets the selection to the first page.
		selectedIndex = 0;
		invalidate();
	}

	public float getPagePostion() {
		return pagePosition;
	}
}
