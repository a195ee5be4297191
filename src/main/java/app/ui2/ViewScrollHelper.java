/*
 * Gives the sliding-up panel library a scroll measure for the view inside the panel, where 0 means
 * the view is at its limit and any other value means it still has content to scroll. ScrollView
 * and RecyclerView get measured offsets, a ListView with children and an ArtworkView always report
 * 1, and any other view reports 0.
 */
package app.ui2;

import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import com.sothree.slidinguppanel.ScrollableViewHelper;

public final class ViewScrollHelper extends ScrollableViewHelper {
   @Override
   public final int getScrollableViewScrollPosition(View view, boolean isSlidingUp) {
      if(view == null) {
         return 0;
      }

      int contentBottom;
      int visibleBottom;
      if(!(view instanceof ScrollView)) {
         if(view instanceof ListView && ((ListView)view).getChildCount() > 0) {
            // A fixed non-zero value, so the panel treats a non-empty list as not at its edge.
            return 1;
         }

         if(view instanceof ArtworkView) {
            return 1;
         }

         if(!(view instanceof RecyclerView)) {
            return 0;
         }

         RecyclerView recyclerView = (RecyclerView)view;
         // An empty RecyclerView or one without an adapter reports 0, so it never blocks the
         // panel.
         if(recyclerView.getChildCount() <= 0) {
            return 0;
         }

         RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
         if(recyclerView.getAdapter() == null) {
            return 0;
         }

         if(isSlidingUp) {
            View firstChild = recyclerView.getChildAt(0);
            int position = recyclerView.getChildLayoutPosition(firstChild);
            // Estimates the scroll offset from the first visible row, assuming rows share its
            // height. Example: height 100, position 3, top -20 gives 300 + 20 = 320.
            return layoutManager.getDecoratedMeasuredHeight(firstChild) * position - layoutManager.getDecoratedTop(firstChild);
         }

         View lastChild = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
         int lastIndex = recyclerView.getAdapter().getItemCount() - 1;
         int estimatedHeight = layoutManager.getDecoratedMeasuredHeight(lastChild) * lastIndex;
         // The estimated content bottom is the last visible child's bottom plus its decorated
         // height times the last adapter index.
         contentBottom = layoutManager.getDecoratedBottom(lastChild) + estimatedHeight;
         visibleBottom = recyclerView.getBottom();
      } else {
         if(isSlidingUp) {
            return view.getScrollY();
         }

         ScrollView scrollView = (ScrollView)view;
         contentBottom = scrollView.getChildAt(0).getBottom();
         int height = scrollView.getHeight();
         // Example: child bottom 1500, scrollY 200 and height 800 give 1500 - 1000 = 500 pixels
         // left below the visible area.
         visibleBottom = scrollView.getScrollY() + height;
      }

      return contentBottom - visibleBottom;
   }
}
