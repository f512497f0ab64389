package gallery.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BaseActivity;

import java.util.List;

import app.album.SelectionManager;

/**
 * The date-grouped image grid of a picker page: images selected into a selection the page shares
 * with its other lists, a select-all switch on each date header.
 */
public class GroupAdapter extends ImageGroupAdapter2 {

    public GroupAdapter(BaseActivity activity, RecyclerView recyclerView, SelectionManager selection) {
        super(activity, null, selection);
    }

    /** Date headers and images, as HideDBManager groups them. */
    public void setData(List list) {
        setGroups(list);
    }

    public boolean isHeader(int position) {
        return isTitleItem(position);
    }

    /** The images, headers left out. */
    public List getItems() {
        return getNonTrashItems();
    }
}
