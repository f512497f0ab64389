package gallery.adapter;

import android.view.View;

/**
 * One page of a RecyclePagerAdapter: its view, and the position and view type the adapter last
 * bound it to (set by the adapter; -1 while unbound).
 */
public class PageHolder {
    public final View itemView;
    public int position = -1;
    public int viewType;

    public PageHolder(View itemView) {
        this.itemView = itemView;
    }

    public int getPosition() {
        return position;
    }
}
