package gallery.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;

import java.util.List;

import app.album.AlbumSelection;
import app.common.AppConfig;

/**
 * The grid of video albums (GroupListAdapter's cells). A tap opens the album's videos, or scrolls to
 * it and toggles it in select mode; a long press starts select mode with the album selected.
 */
public class AlbumAdapter3 extends GroupListAdapter {

    public AlbumAdapter3(BaseActivity activity, RecyclerView recyclerView, AlbumSelection selector) {
        super(activity, null, recyclerView, selector, 0);
    }

    public void setData(List<GroupEntity> data) {
        if (selector.isSelectMode()) {
            selector.retainSelected(data);
        }
        setItems(data);
    }

    /** The live list of albums. */
    public List<GroupEntity> getData() {
        return items;
    }

    /** How many albums can be selected: all of them. */
    public int getNormalCount() {
        return items.size();
    }

    /** Redraws the check marks only. */
    public void refreshChecked() {
        refreshAll();
    }

    @Override
    protected void open(GroupEntity album) {
        AlbumImageActivity.startWithType(activity, album, AppConfig.dataTypeVideo);
    }

    @Override
    protected void beforeToggle(int position) {
        if (position >= 0) {
            recyclerView.smoothScrollToPosition(position);
        }
    }
}
