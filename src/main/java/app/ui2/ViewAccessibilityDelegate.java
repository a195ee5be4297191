package app.ui2;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityRecordCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.datepicker.MaterialCalendar;
import com.google.android.material.datepicker.x_2;
import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.internal.NavigationMenuItemView;
import com.ixvivio.bpcommon.view.FixedViewPager;

import res.Strings;
import snackbar.MessageBar;
import snackbar.TransientBar;

/**
 * One delegate class serves several widgets; type selects behaviour and fixes the runtime class of
 * target: 0 FixedViewPager, 1 MaterialCalendar, 2 x_2, 3 CheckableImageButton, 4
 * NavigationMenuItemView, 5 MessageBar. A mismatched pair throws ClassCastException on the first
 * accessibility callback.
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
                // The record is filled here but never attached to the event, so the scroll data
                // set on it does not reach the event.
                AccessibilityRecordCompat obtain = AccessibilityRecordCompat.obtain();
                boolean scrollable = false;
                PagerAdapter pagerAdapter = pager.adapter;
                // A pager is reported scrollable only with at least two pages; a null or
                // single-page adapter gives false.
                if (pagerAdapter != null && pagerAdapter.getCount() > 1) {
                    scrollable = true;
                }

                obtain.setScrollable(scrollable);
                // 4096 = TYPE_VIEW_SCROLLED
                if (event.getEventType() == 4096&&pagerAdapter!=null) {

                    int count = pagerAdapter.getCount();

                    obtain.setItemCount(count);
                    // From and to index are both the current page, so the scroll is reported as
                    // landing on one item.
                    obtain.setFromIndex(pager.currentItem);
                    obtain.setToIndex(pager.currentItem);
                }
                return;
            case 3:
                super.onInitializeAccessibilityEvent(host, event);
                event.setChecked(((CheckableImageButton) this.target).c);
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
                if (pagerAdapter != null && pagerAdapter.getCount() > 1) {
                    scrollable = true;
                }

                info.setScrollable(scrollable);
                // 4096 = ACTION_SCROLL_FORWARD
                if (pager.canScrollHorizontally(1)) {
                    info.addAction(4096);
                }

                // 8192 = ACTION_SCROLL_BACKWARD
                if (pager.canScrollHorizontally(-1)) {
                    info.addAction(8192);
                }
                return;
            case 1:
                super.onInitializeAccessibilityNodeInfo(host, info);
                MaterialCalendar calendar = (MaterialCalendar) this.target;
                // Visibility 0 is View.VISIBLE; the hint names the mode the toggle would switch
                // to.
                String s = calendar.p.getVisibility() == 0 ? calendar.getString(Strings.mtrl_picker_toggle_to_year_selection) : calendar.getString(
                        Strings.mtrl_picker_toggle_to_day_selection);
                info.setHintText(s);
                return;
            case 2:
                super.onInitializeAccessibilityNodeInfo(host, info);
                x_2 picker = (x_2) this.target;
                CharSequence error = picker.f().getError();
                CharSequence contentDescription = info.getText();
                // String concatenation turns a null error or null text into the word "null" in the
                // description.
                String contentDescription2 = error + ", " + contentDescription;
                info.setContentDescription(contentDescription2);
                return;
            case 3:
                super.onInitializeAccessibilityNodeInfo(host, info);
                CheckableImageButton checkableImageButton = (CheckableImageButton) this.target;
                boolean checkable = checkableImageButton.d;
                info.setCheckable(checkable);
                boolean checked = checkableImageButton.c;
                info.setChecked(checked);
                return;
            case 4:
                super.onInitializeAccessibilityNodeInfo(host, info);
                NavigationMenuItemView navigationMenuItemView = (NavigationMenuItemView)this.target;
                boolean itemCheckable = navigationMenuItemView.k;
                info.setCheckable(itemCheckable);
                return;
            // Every type without its own case, including 5, is advertised as dismissable; only
            // type 5 handles ACTION_DISMISS in performAccessibilityAction.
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
                // The default handling runs first; paging is only a fallback when it did not
                // consume the action.
                boolean res = super.performAccessibilityAction(host, action, args);
                if (!res) {
                    // 4096 and 8192 are ACTION_SCROLL_FORWARD and ACTION_SCROLL_BACKWARD, matching
                    // the actions added in onInitializeAccessibilityNodeInfo.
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
            case 5:
                boolean res2;
                // 1048576 is ACTION_DISMISS; it is consumed here and never passed to the
                // superclass.
                if (action == 1048576) {
                    ((TransientBar) (MessageBar) this.target).dispatchDismiss(3);
                    res2 = true;
                } else {
                    res2 = super.performAccessibilityAction(host, action, args);
                }

                return res2;
            default:
                return super.performAccessibilityAction(host, action, args);
        }
    }
}
