/*
 * Touch events set the dragging and first-scroll flags, and each scroll change reports the
 * position together with those flags to the one ScrollCallback. A change of direction is reported
 * once per change. The owner sets loading while a page is being fetched, so a finger lifted at the
 * bottom does not ask again.
 */
package org.alvotor.apps.reatise.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import org.alvotor.apps.reatise.animation.ScrollCallback;
import org.alvotor.apps.reatise.animation.ScrollDirection;

/**
 * ScrollView that reports its scrolling, and a drag that ends at the bottom of its content while
 * no further page is loading.
 */
public class AdvancedScrollView extends ScrollView {

    private ScrollCallback callbacks;
    private ScrollDirection direction = ScrollDirection.STOP;
    /**
     * dragging and firstScroll are set by touches and read in onScrollChanged; loading is set only
     * from outside.
     */
    private boolean dragging, firstScroll, loading;

    public AdvancedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewCallbacks(ScrollCallback callbacks) {
        this.callbacks = callbacks;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void scrollVerticallyTo(int y) {
        scrollTo(0, y);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Without callbacks nothing is tracked, not even the direction.
        if (callbacks == null) return;

        callbacks.onPositionChanged(t, firstScroll, dragging);
        // Only the first scroll after ACTION_DOWN is flagged as first.
        firstScroll = false;

        // UP means the offset grew, so t=120 after oldt=100 gives UP, and equal values give STOP.
        ScrollDirection now = t > oldt ? ScrollDirection.UP : t < oldt ? ScrollDirection.DOWN : ScrollDirection.STOP;
        if (now != direction) {
            direction = now;
            callbacks.onDirectionChanged(now);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (callbacks != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    dragging = true;
                    firstScroll = true;
                    callbacks.onDragStart();
                    break;

                case MotionEvent.ACTION_UP:
                    dragging = false;
                    // canScrollVertically(1) is false once nothing is left below, so the end of a
                    // drag is reported only at the bottom.
                    if (!loading && !canScrollVertically(1)) callbacks.onDragEnd();
                    break;

                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    break;
            }
        }
        // The event is always passed on, so normal scrolling still works.
        return super.onTouchEvent(ev);
    }
}
