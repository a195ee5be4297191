/*
 * Accessibility delegate whose behavior is chosen by type. Type 0 makes a FixedViewPager describe
 * itself as scrollable and turns scroll-forward and scroll-backward actions into page changes. Any
 * other type keeps the default event and action handling but marks the node dismissable. target is
 * cast to FixedViewPager only in the type 0 branches.
 */
package app.ui2;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityRecordCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.ixvivio.bpcommon.view.FixedViewPager;

/**
 * Accessibility delegate; type 0 makes a FixedViewPager report and perform page scrolling, and
 * target must then be that pager.
 */
public final class ViewAccessibilityDelegate extends AccessibilityDelegateCompat {
    public final Object target;
    public final int type;

    public ViewAccessibilityDelegate(Object obj, int type) {
        this.type = type;
        this.target = obj;
    }

    @Override
    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        switch (type) {
            case 0:
                FixedViewPager pager = (FixedViewPager) this.target;
                super.onInitializeAccessibilityEvent(host, event);
                event.setClassName(FixedViewPager.class.getName());
                AccessibilityRecordCompat obtain = AccessibilityRecordCompat.obtain();
                boolean scrollable = false;
                PagerAdapter pagerAdapter = pager.adapter;
                // Scrollable needs an adapter with more than one page, so no adapter, 0 pages or 1
                // page all report false.
                if (pagerAdapter != null && pagerAdapter.getCount() > 1) {
                    scrollable = true;
                }

                obtain.setScrollable(scrollable);
                // 4096 = TYPE_VIEW_SCROLLED
                if (event.getEventType() == 4096&&pagerAdapter!=null) {

                    // For a scroll event the record gets the page count, plus the current page as
                    // both its from and to index.
                    int count = pagerAdapter.getCount();

                    obtain.setItemCount(count);
                    obtain.setFromIndex(pager.currentItem);
                    obtain.setToIndex(pager.currentItem);
                }
                return;
            default:
                super.onInitializeAccessibilityEvent(host, event);
                return;
        }
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        switch (this.type) {
            case 0:
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(FixedViewPager.class.getName());
                FixedViewPager pager = (FixedViewPager) this.target;
                PagerAdapter pagerAdapter = pager.adapter;
                boolean scrollable = false;
                // The same more-than-one-page rule as in onInitializeAccessibilityEvent decides
                // the node's scrollable flag.
                if (pagerAdapter != null && pagerAdapter.getCount() > 1) {
                    scrollable = true;
                }

                info.setScrollable(scrollable);
                // 4096 = ACTION_SCROLL_FORWARD
                if (pager.canScrollHorizontally(1)) {
                    // Added only when the pager can move toward the end. 8192 below is added only
                    // when it can move toward the start, so the first page offers forward alone.
                    info.addAction(4096);
                }

                // 8192 = ACTION_SCROLL_BACKWARD
                if (pager.canScrollHorizontally(-1)) {
                    info.addAction(8192);
                }
                return;
            // Every type without its own case is advertised as dismissable.
            default:
                super.onInitializeAccessibilityNodeInfo(host, info);
                // 1048576 = ACTION_DISMISS
                info.addAction(1048576);
                info.setDismissable(true);
                return;
        }
    }

    @Override
    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        switch (type) {
            case 0:
                FixedViewPager pager = (FixedViewPager) this.target;
                // The default handling runs first, and the pager acts on the two scroll actions
                // only when that returned false.
                boolean res = super.performAccessibilityAction(host, action, args);
                if (!res) {
                    // Each handled scroll moves one page: from page 2, backward calls
                    // setCurrentItem(1) and forward calls setCurrentItem(3), both returning true.
                    // At an end the canScrollHorizontally check fails and false is returned.
                    if (action != 4096) {
                        if (action == 8192&&pager.canScrollHorizontally(-1)) {
                            
                                pager.setCurrentItem(pager.currentItem - 1);
                                res = true;
                        }

                    } else if (pager.canScrollHorizontally(1)) {
                        pager.setCurrentItem(pager.currentItem + 1);
                        res = true;
                    }

                }
                return res;
            default:
                return super.performAccessibilityAction(host, action, args);
        }
    }
}
