/*
 * Keeps the now-playing screen in step with a sliding queue panel. While the panel slides, the
 * queue title fades in and the queue icon fades out in proportion to the offset. When a status bar
 * padding is set, action buttons 5 and 6 shift down along with the slide. On EXPANDED or DRAGGING,
 * the activity's scrollable views become the queue panel and the drag-sort list; on COLLAPSED, the
 * collapsed view takes over and the fragment is told to update.
 */
package app.ui5;

import android.view.View;

import com.mobeta.android.dslv.DragSortListView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import app.ui4.NowPlayingBaseActivity;

public final class PlayerPanelListener implements SlidingUpPanelLayout.PanelSlideListener {
    public final NowPlayingFragment owner;
    public final NowPlayingBaseActivity scrollHost;
    public final View listView;
    public final View collapsedView;

    @Override
    public final void onPanelStateChanged(final View panel, final SlidingUpPanelLayout.PanelState previousState,
            final SlidingUpPanelLayout.PanelState newState) {
        // Any other state, such as anchored or hidden, changes nothing here.
        if (newState != SlidingUpPanelLayout.PanelState.EXPANDED && newState != SlidingUpPanelLayout.PanelState.DRAGGING) {
            if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                this.scrollHost.setScrollableView1(this.collapsedView);
                this.owner.scrollableViewUpdate();
                // The alphas are set outright so that the settled state is exact, whatever the
                // last slide offset was.
                this.owner.queueTitle.setAlpha(0.0f);
                this.owner.queueIcon.setAlpha(1.0f);
            }
        } else {
            this.scrollHost.setScrollableView1(this.owner.queuePanel);
            this.owner.queueTitle.setAlpha(1.0f);
            this.owner.queueIcon.setAlpha(0.0f);
            // listView must be a DragSortListView here, or the cast throws.
            this.scrollHost.setScrollableView2((DragSortListView) this.listView);
        }
    }

    @Override
    public final void onPanelSlide(final View panel, final float slideOffset) {
        // slideOffset goes from 0 when collapsed to 1 when expanded; an offset of 0.25 gives a
        // title alpha of 0.25 and an icon alpha of 0.75.
        this.owner.queueTitle.setAlpha(slideOffset);
        this.owner.queueIcon.setAlpha(1.0f - slideOffset);
        if (this.owner.statusBarPadding > 0) {
            // Moves both favourite actions down in step with the slide. With
            // statusBarPadding 48 and offset 0.5, each moves 24 px.
            this.owner.actionButton5.setTranslationY(this.owner.statusBarPadding * slideOffset);
            this.owner.actionButton6.setTranslationY(this.owner.statusBarPadding * slideOffset);
            if (this.owner.showingCast) {
                // always fails with a NullPointerException
                throw null;
            }
        }
    }

    public PlayerPanelListener(NowPlayingFragment owner, NowPlayingBaseActivity scrollHost, View listView, View collapsedView) {
        this.owner = owner;
        this.scrollHost = scrollHost;
        this.listView = listView;
        this.collapsedView = collapsedView;
    }
}
