package app.transition;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * The pager's scroller: while auto scrolling, page changes take a full second so the transition
 * can be seen; otherwise the pager's own duration applies.
 */
public class SlideScroller extends Scroller {
    private boolean autoScroll;

    public SlideScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, autoScroll ? 1000 : duration);
    }
}
