/*
 * Lets the user choose media items held by the shared SelectionManager and then copy or move them
 * into the folder named in the launching intent. onCreate reads the destination path and display
 * name from the intent, builds a 3- or 4-column grid, registers this activity as a selection
 * listener and asks the manager to refresh, which delivers items back through onDataChanged.
 * Selection counts arrive through onSelectionChanged and update the header. The complete button
 * snapshots the selected items and opens a confirmation dialog whose checkbox chooses between move
 * and copy. Confirm turns each item into a file entry aimed at the destination and hands the list
 * to FileOperationManager.
 */
package com.samsung.photodesk.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.GridLayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.file.entity.FileInfo;
import com.prisario.file.entity.ImageFileInfo;
import com.prisario.file.entity.VideoFileInfo;
import com.prisario.file.operation.core.FileOperationManager;
import com.prisario.file.operation.core.OperationConfig;
import com.lb.library.AndroidUtil;
import com.lb.library.ScreenUtil;
import com.lb.library.ToastUtil;
import com.lb.library.dialog.DialogParams;
import com.lb.library.dialog.DialogUtils;
import com.samsung.photodesk.activity.base.BaseActivity;
import com.samsung.photodesk.dialog.DialogFactory;
import com.samsung.photodesk.entity.MediaItem;
import com.samsung.photodesk.manager.SelectionListener;
import com.samsung.photodesk.manager.SelectionManager;
import com.samsung.photodesk.manager.ThemeManager;
import com.samsung.photodesk.view.recyclerview.GalleryRecyclerView;
import com.samsung.photodesk.view.recyclerview.WrapperAdapter;
import com.samsung.photodesk.view.recyclerview.WrapperAdapterBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import media.album.photo.gallery.R;

public class SelectActivity extends BaseActivity implements View.OnClickListener, SelectionListener {

    private GridLayoutManager layoutManager;
    private GalleryRecyclerView recyclerView;
    private WrapperAdapter wrapperAdapter;
    private Animation slideAnimation;
    private ImageView backButton;
    private ImageView selectAllButton;
    private TextView selectedText;
    private TextView completeText;
    /**
     * Last count reported by onSelectionChanged; the dialog uses it to choose between singular and
     * plural wording.
     */
    private int selectedCount;
    private SelectAdapter adapter;
    /**
     * Snapshot taken when the complete button is pressed; the confirm handler processes this list
     * rather than asking the manager again, so it works on the items that were counted when the
     * dialog opened.
     */
    private ArrayList selectedItems;
    /**
     * Destination directory from the "key_path" extra; every file entry built on confirm gets it
     * as targetDir.
     */
    private String sourcePath;
    /**
     * Name from the "key_name" extra, used only as a format argument in the dialog message.
     */
    private String sourceName;
    /**
     * Checkbox of the most recently inflated dialog; it is reassigned each time the complete
     * button opens a new dialog.
     */
    private ImageView checkBox;
    private LinearLayout rootLayout;

    /**
     * Called by SelectionManager on every selection change. The select-all button shows selected
     * only when the counts match, e.g. 7 of 7 but not 6 of 7, and also for 0 of 0. The adapter
     * then rebinds with the "check" payload.
     */
    @Override
    public final void onSelectionChanged(int selectCount, int totalCount) {
        selectedText.setText(String.valueOf(selectCount));
        selectedCount = selectCount;
        selectAllButton.setSelected(selectCount == totalCount);
        adapter.notifyItemsChanged(adapter.getItemCount(), "check");
    }

    /**
     * Replaces the adapter's data with the manager's current item list; the refresh() call in
     * onCreate leads here.
     */
    @Override
    public final void onDataChanged() {
        adapter.setData(SelectionManager.getInstance().getItems());
    }

    /**
     * Only request code 3 makes the grid redraw; the result code and data are not read, and the
     * null check covers a result that arrives before the adapter exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (3 == requestCode) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Closes through AndroidUtil.end instead of the default back handling, the same path the
     * header back button takes.
     */
    @Override
    public void onBackPressed() {
        AndroidUtil.end(this);
    }

    /**
     * One handler serves both the header buttons and the confirmation dialog's views, since each
     * dialog view registers this activity as its listener; all are told apart by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: {
                AndroidUtil.end(this);
                break;
            }
            // Flips the header state first and then passes the new state to the manager, so a tap
            // while selected clears every item and a tap otherwise selects every item.
            case R.id.image_to_select_all: {
                if (selectAllButton.isSelected()) {
                    selectAllButton.setSelected(false);
                } else {
                    selectAllButton.setSelected(true);
                }
                SelectionManager.getInstance().selectAll(selectAllButton.isSelected());
                adapter.notifyDataSetChanged();
                break;
            }
            // With nothing selected only a toast is shown and no dialog opens.
            case R.id.image_to_complete: {
                selectedItems = SelectionManager.getInstance().getSelectedItems();
                if (selectedItems == null || selectedItems.size() == 0) {
                    ToastUtil.show(this, getString(R.string.selected_picture));
                } else {
                    DialogParams params = DialogFactory.createDialogParams(this);
                    params.contentView = SelectActivity.this.getLayoutInflater().inflate(R.layout.dialog_commen_edite, null);
                    checkBox = (ImageView) params.contentView.findViewById(R.id.dialog_checkbox);
                    // Taps on the checkbox, cancel and confirm come back into this same onClick
                    // through the cases below.
                    checkBox.setOnClickListener(SelectActivity.this);
                    TextView tvCheckBox = (TextView) params.contentView.findViewById(R.id.dialog_checkbox_tv);
                    TextView tvCancel = (TextView) params.contentView.findViewById(R.id.dialog_button_cancel);
                    tvCancel.setOnClickListener(SelectActivity.this);
                    tvCancel.setTextColor(ThemeManager.getInstance().getThemeColor());
                    TextView tvConfirm = (TextView) params.contentView.findViewById(R.id.dialog_button_confirm);
                    tvConfirm.setOnClickListener(SelectActivity.this);
                    tvConfirm.setTextColor(ThemeManager.getInstance().getThemeColor());
                    TextView tvMessage = (TextView) params.contentView.findViewById(R.id.dialog_message);
                    // The count here is selectedCount, the last value from onSelectionChanged, not
                    // the snapshot's size. A count of exactly 1 uses the singular strings; any
                    // other count uses the plural ones. Both messages take the count and the
                    // destination name as format arguments.
                    if (selectedCount == 1) {
                        tvMessage.setText(getString(R.string.add_to_message, selectedCount, sourceName));
                        tvCheckBox.setText(getResources().getString(R.string.add_to_checkbox));
                    } else {
                        tvMessage.setText(getString(R.string.add_to_messages, selectedCount, sourceName));
                        tvCheckBox.setText(getResources().getString(R.string.add_to_checkbox_s));
                    }
                    DialogUtils.show(SelectActivity.this, params);
                }
                break;
            }
            case R.id.dialog_button_cancel: {
                DialogUtils.dismiss();
                break;
            }
            // Toggles the move flag; when it is on, the icon is tinted with the theme color, and
            // when it is off the tint is removed.
            case R.id.dialog_checkbox: {
                checkBox.setSelected(!checkBox.isSelected());
                if (checkBox.isSelected()) {
                    checkBox.setColorFilter(ThemeManager.getInstance().getThemeColor(), PorterDuff.Mode.SRC_ATOP);
                } else {
                    checkBox.setColorFilter(null);
                }
                break;
            }
            // Dismisses the dialog first, then works on the snapshot taken when the dialog opened;
            // the move choice is read from the checkbox before the empty check.
            case R.id.dialog_button_confirm: {
                DialogUtils.dismiss();
                final ArrayList items = selectedItems;
                boolean isMove = checkBox.isSelected();
                if (items == null || items.isEmpty()) {
                    // Returns rather than breaks, so no file operation is started for an empty or
                    // missing snapshot.
                    return;
                }
                List files = new ArrayList<>();
                Iterator it = items.iterator();
                while (it.hasNext()) {
                    MediaItem mediaItem = (MediaItem) it.next();
                    FileInfo fileExplorerInfo;
                    // Items of type 1 become video file entries and every other type becomes an
                    // image entry. Each entry keeps the item's current path and gets sourcePath as
                    // its target directory.
                    if (mediaItem.getType() == 1) {
                        fileExplorerInfo = new VideoFileInfo();
                    } else {
                        fileExplorerInfo = new ImageFileInfo();
                    }
                    fileExplorerInfo.path = mediaItem.getPath();
                    fileExplorerInfo.targetDir = sourcePath;
                    files.add(fileExplorerInfo);
                }
                // checked box moves the files, otherwise they are copied
                if (isMove) {
                    // Move and copy callbacks both receive the same list that was queued, together
                    // with a freshly constructed OperationConfig.
                    FileOperationManager.getInstance().move(files, new SelectMoveCallback(this, files), new OperationConfig());
                    break;
                } else {
                    FileOperationManager.getInstance().copy(files, new SelectCopyCallback(this, files), new OperationConfig());
                    break;
                }
            }
        }

    }

    /**
     * Views are looked up before this activity registers as a listener, and refresh() is called
     * only after the adapter is attached, so the callbacks that follow find the adapter and the
     * header views already set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        backButton = (ImageView) findViewById(R.id.back);
        recyclerView = (GalleryRecyclerView) findViewById(R.id.recyclerview);
        selectAllButton = (ImageView) findViewById(R.id.image_to_select_all);
        selectedText = (TextView) findViewById(R.id.image_to_selected_text);
        // The header starts with the formatted zero count; later updates from onSelectionChanged
        // write only the bare number.
        selectedText.setText(getString(R.string.selected_count, 0));
        this.completeText = ((TextView) findViewById(R.id.image_to_complete));
        rootLayout =(LinearLayout) findViewById(R.id.selete_activity);
        rootLayout.setBackgroundColor(ThemeManager.getInstance().getThemeColor());
        SelectionManager.getInstance().addListener((SelectionListener) this);
        // Every type argument is 2, Animation.RELATIVE_TO_PARENT, so each cell slides in from one
        // parent width to the left back to its place over 500 ms.
        slideAnimation = new TranslateAnimation(2, -1, 2, 0, 2, 0, 2, 0);
        slideAnimation.setDuration(500);
        Intent intent = getIntent();
        sourcePath = intent.getStringExtra("key_path");
        sourceName = intent.getStringExtra("key_name");
        // Landscape gets 4 columns and portrait gets 3.
        layoutManager = new GridLayoutManager(this, ScreenUtil.isLandscape(this) ? 4 : 3);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (adapter == null) {
            adapter = new SelectAdapter(this, this.getLayoutInflater());
        }
        wrapperAdapter = new WrapperAdapterBuilder().setAdapter(adapter).build();
        // Select mode is switched on here; the pick screen passes false instead.
        wrapperAdapter.setSelectMode(true);
        // Each cell's slide starts 0.2 of the animation duration after the previous column and
        // row.
        recyclerView.setLayoutAnimation(new GridLayoutAnimationController(slideAnimation, 0.2f, 0.2f));
        recyclerView.setWrapperAdapter(wrapperAdapter);
        recyclerView.setAdapter(adapter);
        // The reload result comes back through onDataChanged.
        SelectionManager.getInstance().refresh();
        backButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        completeText.setOnClickListener(this);
        applyTheme();
        applyTheme();
    }

    /**
     * Unregisters from the singleton manager so it no longer calls back into this destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SelectionManager.getInstance().removeListener(SelectActivity.this);
    }

    /**
     * Defers entirely to the base class; nothing is refreshed on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
