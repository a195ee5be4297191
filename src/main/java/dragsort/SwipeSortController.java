/*
 * Configures DragSortController for drag-to-sort with fling removal. It re-applies the owner's
 * flags at the start of every touch, so a change takes effect on the next gesture.
 */
package dragsort;

import android.view.MotionEvent;
import android.view.View;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

/**
 * Drag controller for the queue and playlist lists: rows are dragged to sort and swiped sideways
 * to remove. The public flags are set by the owner and applied on each touch.
 */
public class SwipeSortController extends DragSortController {
	public boolean removeEnabled;
	public boolean sortEnabled = true;
	public boolean swipeToRemove = true;
	/** Remove mode chosen by the owner; 0 is the swipe removal used by the lists. */
	public int removeMode;

	public SwipeSortController(DragSortListView listView, int dragInitMode) {
		super(listView, 0, dragInitMode, FLING_REMOVE);
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		setSortEnabled(sortEnabled);
		// Removal needs both removeEnabled and swipeToRemove. removeEnabled starts false, so
		// removal stays off until the owner sets it.
		setRemoveEnabled(removeEnabled && swipeToRemove);
		return super.onTouch(v, ev);
	}
}
