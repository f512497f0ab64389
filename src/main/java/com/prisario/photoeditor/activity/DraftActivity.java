/*
 * Shows saved drafts in a two-column grid and has two modes. In normal mode, a tap opens the draft
 * in the screen that matches its type, and a per-item button opens a menu to delete, rename or
 * copy. A long press enters edit mode, where taps toggle selection and two toolbar buttons select
 * all or delete the selection after confirmation. drafts comes from DraftManager and is shared by
 * the activity and the view holders; selectedDrafts holds the chosen entities; editMode is read by
 * each holder when it binds. Edit-mode changes reach the rows through rebinds with a "check"
 * payload that only update check marks. A DraftUpdateEvent that reports a change reloads the list,
 * and Back leaves edit mode before leaving the screen.
 */
package com.prisario.photoeditor.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.Subscribe;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.manager.params.CollageParams;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.prisario.photoeditor.manager.params.FreestyleParams;
import com.prisario.photoeditor.model.draft.DraftEntity;
import com.lfj.common.view.recycler.EmptyRecyclerView;

import decoration.SpaceItemDecoration;

import app.dialog2.ConfirmDialog;
import app.dialog2.DraftNameDialog;

import app.event.DraftUpdateEvent;

import res.LayoutIds;
import app.ids.ResourceIds;
import app.ids.StringRes;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import manager.DraftManager;

import editor.ActivityNavigator;

import popup.DraftPopupMenu;

import util.DensityUtils;

import loader.ImageLoader;
import util.PathUtil;

public class DraftActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read by every view holder on bind and click, so it must change only through applyEditMode so
     * that the rows and buttons refresh.
     */
    private boolean editMode;
    private DraftAdapter adapter;

    private ImageView deleteButton;
    private ImageView selectAllButton;

    private EmptyRecyclerView draftList;

    private List<DraftEntity> drafts;
    /**
     * Holds the same entity objects as drafts; membership is tested with contains and remove.
     */
    private List<DraftEntity> selectedDrafts = new ArrayList<>();

    private DraftPopupMenu popupMenu;

    private ConfirmDialog confirmDialog;

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(ResourceIds.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        selectAllButton = findViewById(ResourceIds.item_edit);
        deleteButton = findViewById(ResourceIds.edit_delete);
        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // Loaded once here and replaced only in onDraftUpdate; the menu actions change this list
        // directly.
        drafts = DraftManager.getDrafts();
        draftList = findViewById(ResourceIds.draft_list);
        draftList.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(this, 8)));
        draftList.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new DraftAdapter(this);
        draftList.setAdapter(adapter);
        View emptyView = findViewById(ResourceIds.draft_empty);
        draftList.setEmptyView(emptyView);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_draft;
    }

    @Override
    protected boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // While in edit mode, Back only leaves edit mode.
        if (editMode) {
            applyEditMode(false);
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.item_edit) {
            // Works as a toggle: if every draft is selected, the selection is cleared; otherwise
            // all are selected. With 3 drafts and 2 selected, all 3 become selected. With no
            // drafts, 0 equals 0, so the selection is cleared.
            if (selectedDrafts.size() == drafts.size()) {
                selectedDrafts.clear();
                selectAllButton.setSelected(false);
            }
            else {
                selectedDrafts.clear();
                selectedDrafts.addAll(drafts);
                selectAllButton.setSelected(true);
            }
            // Rebinds every row with a payload, so only the check marks update and thumbnails are
            // not reloaded.
            adapter.refresh();
        }
        else if (id == ResourceIds.edit_delete) {
            // Nothing happens when the selection is empty.
            if (selectedDrafts.size() > 0) {
                // The dialog is created once and reused, and its listener is replaced on each
                // click.
                if (confirmDialog == null) {
                    confirmDialog = new ConfirmDialog();
                }
                confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirmed() {
                        // Deletes through the manager, then leaves edit mode, which also clears
                        // the selection.
                        DraftManager.deleteDrafts(selectedDrafts);
                        applyEditMode(false);
                    }
                });
                // Prevents showing the same dialog fragment twice.
                if (!confirmDialog.isVisible()) {
                    confirmDialog.show(getSupportFragmentManager(), ConfirmDialog.class.getSimpleName());
                }
            }
        }
    }

    @Subscribe
    public void onDraftUpdate(DraftUpdateEvent event) {
        // Reloads only when the event reports a change, then rebinds every row.
        if (event.isChanged()) {
            drafts = DraftManager.getDrafts();
            adapter.notifyDataSetChanged();
        }
    }

    private void applyEditMode(boolean editMode) {
        this.editMode = editMode;
        // Leaving edit mode drops the selection and the select-all state. Entering keeps any
        // selection, such as the draft added by a long press.
        if (!editMode) {
            selectedDrafts.clear();
            selectAllButton.setSelected(false);
        }
        adapter.refresh();
        selectAllButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
    }

    public class DraftAdapter extends RecyclerView.Adapter {
        private AppCompatActivity activity;

        public DraftAdapter(AppCompatActivity activity) {
            this.activity = activity;
        }

        @Override
        public DraftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DraftViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.item_draft, parent, false));
        }

        @Override
        public int getItemCount() {
            // Returns 0 when the list is null.
            return drafts == null ? 0 : drafts.size();
        }

        public void bindItem(DraftViewHolder holder, int position) {
            holder.bind(position);
        }

        public void bindItemPayload(DraftViewHolder holder, int position, List payloads) {
            // With no payload, the default three-argument bind calls the two-argument
            // onBindViewHolder, which does a full bind. The "check" payload only updates the check
            // mark.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            }
            else {
                holder.updateCheckState(position);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((DraftViewHolder) holder, position);
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            bindItemPayload((DraftViewHolder) holder, position, payloads);
        }

        private void notifyCheckChanged() {
            // Marks every position with the "check" payload that bindItemPayload looks for.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        public void refresh() {
            notifyCheckChanged();
        }
    }

    class DraftViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ImageView thumbView;
        private ImageView deleteView;
        private ImageView checkView;
        private TextView titleView;

        /**
         * Set in bind and used by the click listeners and menu callbacks; a payload rebind relies
         * on it already being set.
         */
        private DraftEntity draft;

        public DraftViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(ResourceIds.thumb);
            deleteView = itemView.findViewById(ResourceIds.delete);
            checkView = itemView.findViewById(ResourceIds.check);
            titleView = itemView.findViewById(ResourceIds.title);

            deleteView.setOnClickListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void bind(int position) {
            draft = drafts.get(position);
            // The thumbnail is read from a file named "thumb" inside the draft's directory.
            ImageLoader.load(DraftActivity.this, draft.getPath()
                    .concat(File.separator).concat("thumb"), thumbView);
            titleView.setText(draft.getName());
            updateCheckState(position);
        }

        public void updateCheckState(int position) {
            checkView.setVisibility(editMode ? View.VISIBLE : View.GONE);
            // Checks this holder's draft; the position argument is not used.
            checkView.setSelected(selectedDrafts.contains(draft));
        }

        @Override
        public void onClick(View v) {
            // Captured at click time, so onDelete and onCopy use the position from when the menu
            // was opened, not when the action is chosen.
            int position = getAdapterPosition();
            int id = v.getId();
            if (id == ResourceIds.delete) {
                // The per-item menu is ignored in edit mode.
                if (!editMode) {
                    if (popupMenu == null) {
                        popupMenu = new DraftPopupMenu(DraftActivity.this);
                    }
                    // The listener is replaced on each open, so the shared menu acts on this
                    // holder's draft and position.
                    popupMenu.setListener(new DraftPopupMenu.DraftPopupMenuListener() {
                        @Override
                        public void onDelete() {
                            DraftManager.deleteDraft(draft, false);
                            drafts.remove(draft);
                            // Removes the draft from the local list and the grid without reloading
                            // from the manager.
                            adapter.notifyItemRemoved(position);
                        }

                        @Override
                        public void onRename() {
                            DraftNameDialog draftNameDialog = DraftNameDialog.newInstance(draft);
                            draftNameDialog.setListener(new DraftNameDialog.DraftNameListener() {
                                @Override
                                public void onNameConfirmed(String newName) {
                                    draft.setName(newName);
                                    // Looks up the position again when the name is confirmed,
                                    // because the row may have moved while the dialog was open;
                                    // the whole list is then saved.
                                    adapter.notifyItemChanged(getAdapterPosition());
                                    DraftManager.saveDrafts(drafts);
                                }
                            });
                            draftNameDialog.show(getSupportFragmentManager(), DraftNameDialog.class.getSimpleName());
                        }

                        @Override
                        public void onCopy() {
                            DraftEntity newDraft = draft.copy();
                            long time = System.currentTimeMillis();
                            // The copy keeps the name with a localised suffix and gets a new
                            // directory under "Draft" named by the current time in milliseconds.
                            String newName = draft.getName() + " " + getString(StringRes.draft_copy);
                            String newPath = PathUtil.getDirectory("Draft").concat(File.separator).concat(String.valueOf(time));
                            newDraft.setName(newName);
                            newDraft.setPath(newPath);
                            DraftManager.copyDraft(draft, newDraft);
                            // The copy is placed directly after the original in the list and the
                            // grid.
                            drafts.add(position + 1, newDraft);
                            adapter.notifyItemInserted(position + 1);
                        }
                    });
                    if (!popupMenu.isShowing()) {
                        popupMenu.show(v);
                    }
                }
            }
            else {
                if (editMode) {
                    // Toggles the check view directly instead of rebinding, and keeps the
                    // select-all button in sync. It is selected only when the selected count
                    // equals the draft count.
                    boolean check = checkView.isSelected();
                    checkView.setSelected(!check);
                    if (check) {
                        selectedDrafts.remove(draft);
                        selectAllButton.setSelected(
                                selectedDrafts.size() == drafts.size());
                    }
                    else {
                        selectedDrafts.add(draft);
                        selectAllButton.setSelected(
                                selectedDrafts.size() == drafts.size());
                    }
                }
                else {
                    // Type 0 opens the editor, 1 the collage and 2 the freestyle screen, each
                    // passing the draft and the navigator config's go-home delegate. Any other
                    // type does nothing.
                    if (draft.getType() == 0) {
                        ActivityNavigator.openEditor(DraftActivity.this, 17,
                                new EditorParams()
                                        .setDraftEntity(draft)
                                        .setGoHomeDelegate(ActivityNavigator.getConfig().getGoHomeDelegate()));
                    }
                    else if (draft.getType() == 1) {
                        ActivityNavigator.openCollage(DraftActivity.this, 18,
                                new CollageParams()
                                        .setDraftEntity(draft)
                                        .setGoHomeDelegate(ActivityNavigator.getConfig().getGoHomeDelegate()));
                    }
                    else if (draft.getType() == 2) {
                        ActivityNavigator.openFreestyle(DraftActivity.this, 19,
                                new FreestyleParams()
                                        .setDraftEntity(draft)
                                        .setGoHomeDelegate(ActivityNavigator.getConfig().getGoHomeDelegate()));
                    }
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Outside edit mode, a long press selects this draft and enters edit mode. It always
            // returns true, so no click follows; in edit mode it does nothing else.
            if (!editMode) {
                selectedDrafts.add(draft);
                selectAllButton.setSelected(
                        selectedDrafts.size() == drafts.size());
                applyEditMode(true);
            }
            return true;
        }
    }
}
