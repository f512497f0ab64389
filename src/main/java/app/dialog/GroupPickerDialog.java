/*
 * Presents a list of groups with an add row on top and lets the user pick at most one, reporting
 * it through a GroupPickerCallback. The dialog owns a copy of the given list and the current pick,
 * which the inner adapter reads when binding and changes on row taps. Confirm closes the dialog
 * and hands over the pick, which is null when nothing is selected. The add row closes the dialog
 * and asks for a new group, and Cancel only closes it.
 */
package app.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;

import util.DensityUtils;
import app.util.DisplayUtils;

import app.ids.LayoutRes;
import app.ids.ResourceIds;

import app.callback.GroupPickerCallback;

import gallery.adapter.HeaderAdapter;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseDialog;

public class GroupPickerDialog extends BaseDialog {
    /**
     * Copied in the constructor, so later changes to the caller's list don't reach the adapter.
     */
    private final List groups;
    private GalleryRecyclerView groupList;
    /**
     * The picked group, or null. It is compared by identity (==) both in binding and in clicks.
     */
    private GroupEntity selectedGroup;
    private final GroupPickerCallback callback;

    public GroupPickerDialog(BaseActivity activity, List data, GroupPickerCallback callback) {
        super(activity);
        this.groups = new ArrayList(data);
        this.callback = callback;
    }

    // Sizes the list to show at most 2.5 (landscape) or 4.5 (portrait) rows of 50dp
    private void updateListHeight(boolean isLandscape) {
        float maxVisibleItems = isLandscape ? 2.5f : 4.5f;
        if (groups != null) {
            // One row is counted for the add item. For example, 2 groups in portrait give 3 rows,
            // or 150dp, and 10 groups give the 4.5-row cap, or 225dp. The result is then capped by
            // the display's maximum height for that orientation.
            float visibleCount = groups.size() + 1 < maxVisibleItems
                    ? groups.size() + 1
                    : maxVisibleItems;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) groupList.getLayoutParams();
            int maxHeight = isLandscape
                    ? DisplayUtils.getMaxHeightLandscape(context)
                    : DisplayUtils.getMaxHeightPortrait(context);
            params.height = Math.min(DensityUtils.dp2px(context, 50.0f * visibleCount),
                    maxHeight);
            groupList.setLayoutParams(params);
        }
    }

    @Override
    protected View createView() {
        View root = LayoutInflater.from(context).inflate(LayoutRes.dialogGroupPicker, null);

        TextView cancelButton = (TextView) root.findViewById(ResourceIds.buttonCancel);
        TextView confirmButton = (TextView) root.findViewById(ResourceIds.buttonConfirm);
        cancelButton.setOnClickListener(v -> GroupPickerDialog.this.dismiss());
        confirmButton.setOnClickListener(v -> {
            // The dialog is dismissed before the callback runs, and selectedGroup may be null if
            // no row is checked.
            GroupPickerDialog.this.dismiss();
            GroupPickerDialog.this.callback.onGroupSelected(selectedGroup);
        });

        groupList = (GalleryRecyclerView) root.findViewById(ResourceIds.groupRecyclerView);
        GroupAdapter adapter = new GroupAdapter();
        groupList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        groupList.setItemAnimationEnabled(false);
        groupList.setAdapter(adapter);
        // This must come after groupList is assigned, because updateListHeight reads its layout
        // params.
        updateListHeight(DisplayUtils.isLandscape(context));
        return root;
    }

    @Override
    protected int getGravity() {
        return 81;
    }

    public class GroupAdapter extends HeaderAdapter {
        @Override
        public int getItemViewType(int position) {
            // Position 0 is the add row (type 0), and every later position is a group row (type
            // 1).
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getDataCount() {
            // Returns one more than the group count to make room for the add row.
            return groups != null ? groups.size() + 1 : 0;
        }

        @Override
        public HeaderViewHolder createItemHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new AddItemHolder(LayoutInflater.from(context).inflate(LayoutRes.itemGroupPickerAdd, parent, false));
            }
            return new GroupHolder(LayoutInflater.from(context).inflate(LayoutRes.itemGroupPicker, parent, false));
        }

        @Override
        public void bindHolder(HeaderViewHolder holder, int position, List payloads) {
            if (holder instanceof GroupHolder) {
                // Group rows are shifted by one because of the add row, so adapter position 3
                // reads groups index 2.
                GroupEntity item = (GroupEntity) groups.get(position - 1);
                GroupHolder groupHolder = (GroupHolder) holder;
                // A full bind sets both the name and the check mark. A bind with payloads, such as
                // the "check" payload from a tap, only refreshes the check mark.
                if (payloads == null || payloads.isEmpty()) {
                    groupHolder.nameView.setText(item.getBucketName());
                    groupHolder.checkView.setSelected(selectedGroup == item);
                } else {
                    groupHolder.checkView.setSelected(selectedGroup == item);
                }
            }
        }

        class AddItemHolder extends HeaderViewHolder implements View.OnClickListener {
            public AddItemHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Closes the picker before asking the callback for a new group.
                GroupPickerDialog.this.dismiss();
                callback.onNewGroup();
            }
        }

        class GroupHolder extends HeaderViewHolder implements View.OnClickListener {
            TextView nameView;
            ImageView checkView;

            public GroupHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(ResourceIds.groupItemName);
                checkView = (ImageView) itemView.findViewById(ResourceIds.groupItemCheck);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                GroupEntity clicked = (GroupEntity) groups.get(getAdapterPosition() - 1);
                // Tapping the picked group clears the pick, and tapping another group replaces it.
                if (clicked == selectedGroup) {
                    selectedGroup = null;
                } else {
                    selectedGroup = clicked;
                }
                // Every row is rebound with the "check" payload, so the old pick loses its mark
                // and the new one gains it without rebinding names.
                notifyItemRangeChanged(0, getItemCount(), "check");
            }
        }
    }
}
