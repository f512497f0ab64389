/*
 * A list dialog for choosing an album from a caller-supplied group list. The constructor copies
 * that list and drops entries with album id 3. The inner adapter reads the copy through the static
 * accessor getGroups, and each row shows a name, a thumbnail and an optional SD badge. Rows for
 * which MediaFileUtils.checkPathAccess returns true are dimmed, and tapping one asks for all-files
 * access instead of selecting it. The listener is called for a selected album and for the
 * add-album button. The list height is sized from the item count in createView.
 */
package app.dialog;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.album.AlbumHelper;
import app.common.AppConfig;
import app.common.MediaFileUtils;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;

import util.DensityUtils;
import app.util.DisplayUtils;
import app.util.FileUtils;
import app.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

import app.storage.StorageAccess;
import loader.ImageLoader;

import app.base.BaseDialog;

public class AlbumPickDialog extends BaseDialog implements AdapterView.OnItemClickListener {
    /**
     * A private copy, so removing entries never touches the caller's list.
     */
    private final List groups;
    private ListView listView;
    private AlbumAdapter adapter;
    private final AlbumPickListener listener;

    /**
     * An inner class, so it can reach the dialog's context and groups.
     */
    public class AlbumAdapter extends BaseAdapter {

        class AlbumViewHolder {
            ImageView thumbnail;
            ImageView badge;
            TextView nameText;
        }

        @Override
        public GroupEntity getItem(int i) {
            // The cast assumes every entry is a GroupEntity. An index past the end throws.
            return (GroupEntity) getGroups(AlbumPickDialog.this).get(i);
        }

        @Override
        public int getCount() {
            // The null check keeps the count at 0 instead of throwing. The constructor always
            // assigns a list, so in practice this is the copy's size.
            if (getGroups(AlbumPickDialog.this) != null) {
                return getGroups(AlbumPickDialog.this).size();
            }
            return 0;
        }

        @Override
        public long getItemId(int i) {
            return (long) i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            AlbumViewHolder viewHolder;
            View inflate;
            // New row views get a holder stored as their tag, and recycled rows reuse it. This
            // avoids repeated findViewById calls.
            if (view == null) {
                viewHolder = new AlbumViewHolder();
                inflate = LayoutInflater.from(context).inflate(ResourceIdsGroupOne.itemAlbumPick, viewGroup, false);
                viewHolder.thumbnail = (ImageView) inflate.findViewById(ResourceIds.albumThumbnail);
                viewHolder.badge = (ImageView) inflate.findViewById(ResourceIds.albumBadge);
                viewHolder.nameText = (TextView) inflate.findViewById(ResourceIds.albumName);
                inflate.setTag(viewHolder);
            } else {
                inflate = view;
                viewHolder = (AlbumViewHolder) view.getTag();
            }
            GroupEntity groupEntity = (GroupEntity) getGroups(AlbumPickDialog.this).get(i);
            viewHolder.nameText.setText(groupEntity.getBucketName());
            ImageLoader.load(context, (GroupEntity) getGroups(AlbumPickDialog.this).get(i), viewHolder.thumbnail);
            // The badge shows only when all three hold: AppConfig.showSdLogo is on, the album is
            // not a system album, and its path is on an SD card.
            boolean show = !(!AppConfig.showSdLogo || AlbumHelper.isSystemAlbum(groupEntity) || !FileUtils.isSdCardPath(groupEntity.getPath()));
            viewHolder.badge.setVisibility(show ? View.VISIBLE : View.GONE);
            // Albums whose path is not accessible are shown dimmed
            if (MediaFileUtils.checkPathAccess(context, groupEntity.getAlbumPath(), false)) {
                // Both branches set alpha, because a recycled row may still carry the other value.
                inflate.setAlpha(0.3f);
            } else {
                inflate.setAlpha(1.0f);
            }
            return inflate;
        }
    }

    public AlbumPickDialog(BaseActivity activity, List list, AlbumPickListener pickListener) {
        super(activity);
        // ArrayList(list) throws if list is null.
        this.groups = new ArrayList(list);
        ListUtil.removeIf(this.groups, new ListUtil.Filter() {
            @Override
            public boolean accept(Object obj) {
                return isExcludedAlbum((GroupEntity) obj);
            }

            public boolean isExcludedAlbum(GroupEntity group) {
                // Any group with album id 3 is filtered out of the picker.
                return group.getAlbumId() == 3;
            }
        });
        this.listener = pickListener;
    }

    /**
     * Static accessors that the inner adapter and click handlers use to read the groups and the
     * listener.
     */
    static List getGroups(AlbumPickDialog dialog) {
        return dialog.groups;
    }

    static AlbumPickListener getListener(AlbumPickDialog dialog) {
        return dialog.listener;
    }

    /**
     * Sizes the list at 60dp per row for a limited row count. That count is 2.5 rows in landscape
     * or 4.5 in portrait, or the group count plus one if smaller. For example, 1 group in
     * landscape gives 2 rows, which is 120dp.
     */
    private void updateHeight(boolean isLandscape) {
        float f = isLandscape ? 2.5f : 4.5f;
        List list = this.groups;
        if (list != null) {
            if (((float) (list.size() + 1)) < f) {
                f = (float) (this.groups.size() + 1);
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.listView.getLayoutParams();
            // Capped at the full screen height in landscape and the available height in portrait.
            // This cast requires the list's parent to be a RelativeLayout.
            layoutParams.height = Math.min(DensityUtils.dp2px(this.context, f * 60.0f), isLandscape ? DisplayUtils.getScreenHeight(this.context) : DisplayUtils.getAvailableHeight(this.context));
            this.listView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Does nothing before createView has built the adapter.
     */
    public void refresh() {
        AlbumAdapter albumAdapter = this.adapter;
        if (albumAdapter != null) {
            albumAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected View createView() {
        View inflate = LayoutInflater.from(this.context).inflate(ResourceIdsGroupOne.dialogAlbumPick, null);
        TextView textView = (TextView) inflate.findViewById(ResourceIds.negativeButton);
        TextView textView2 = (TextView) inflate.findViewById(ResourceIds.addAlbumButton);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlbumPickDialog.this.dismiss();
            }
        });
        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlbumPickDialog.this.dismiss();
                // Dismisses first, then calls the listener. The listener must not be null here.
                getListener(AlbumPickDialog.this).onAddAlbum();
            }
        });
        this.listView = (ListView) inflate.findViewById(ResourceIds.albumListView);
        this.listView.setOnItemClickListener(this);
        this.adapter = new AlbumAdapter();
        this.listView.setAdapter(this.adapter);
        // Needs listView already assigned, because updateHeight writes its layout params.
        updateHeight(DisplayUtils.isLandscape(this.context));
        return inflate;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long j) {
        GroupEntity item = this.adapter.getItem(i);
        // A true result blocks selection. On API 30 and above this requests all-files access with
        // request code 2004. Below API 30 the tap does nothing and the dialog stays open.
        if (MediaFileUtils.checkPathAccess(this.context, item.getAlbumPath(), false)) {
            if (Build.VERSION.SDK_INT >= 30) {
                StorageAccess.requestAllFilesAccess((Activity) this.context, 2004);
                return;
            }
            return;
        }
        // The listener is called before dismiss. Any exception thrown by dismiss is swallowed, so
        // the selection still stands.
        getListener(this).onAlbumSelected(item);
        try {
            dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * The caller supplies this. It receives the add-album request or the chosen group.
     */
    public interface AlbumPickListener {
        void onAddAlbum();

        void onAlbumSelected(GroupEntity group);
    }

    @Override
    protected int getGravity() {
        return 88;
    }
}
