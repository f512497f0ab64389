package app.grid;

import androidx.recyclerview.widget.RecyclerView;

/** Gives the height in px of a list item of a view type, before it is laid out. */
public interface ItemSizeProvider {
    int getItemSize(RecyclerView parent, int viewType);
}
