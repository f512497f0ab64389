/*
 * Shows the same media grid as the select screen, set up for picking: when started with the PICK
 * intent action it sets the application-wide isPickMode flag, hides the select-all, count and
 * complete controls, and turns the wrapper's select mode off. Like the select screen, onCreate
 * reads the destination path and name from the intent, registers with SelectionManager and
 * refreshes it, so data arrives through onDataChanged and selection counts through
 * onSelectionChanged. It also carries a completion dialog and confirm handler. Here the dialog
 * hides its move checkbox, and confirm builds file entries for the destination directory and
 * starts a copy or move through FileOperationManager.
 */
package com.samsung.photodesk.activity.base;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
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

public class PickActivity extends BaseActivity implements View.OnClickListener, SelectionListener {

    private GridLayoutManager layoutManager;
    private GalleryRecyclerView recyclerView;
    private WrapperAdapter wrapperAdapter;
    private Animation slideAnimation;
    private ImageView backButton;
    private ImageView selectAllButton;
    private TextView selectedText;
    private TextView completeText;
    /**
     * Last count from onSelectionChanged; it picks singular or plural text in the dialog.
     */
    private int selectedCount;
    private PickAdapter adapter;
    /**
     * Snapshot of the selection made when the complete button is handled; confirm processes this
     * list.
     */
    private ArrayList selectedItems;
    /**
     * Destination directory from the "key_path" extra, set as targetDir on each file entry.
     */
    private String sourcePath;
    /**
     * Name from the "key_name" extra, shown in the dialog message.
     */
    private String sourceName;
    /**
     * Checkbox of the most recently built dialog; its selected state decides move versus copy on
     * confirm.
     */
    private ImageView checkBox;
    private LinearLayout rootLayout;

    /**
     * Here every selection change redraws the whole grid. Select-all shows selected only when the
     * counts match, e.g. 4 of 4, and also for 0 of 0.
     */
    @Override
    public final void onSelectionChanged(int selectCount, int totalCount) {
        selectedText.setText(String.valueOf(selectCount));
        selectedCount = selectCount;
        selectAllButton.setSelected(selectCount == totalCount);
        adapter.notifyDataSetChanged();
    }

    /**
     * Reloads the adapter from the manager's item list; reached after refresh() in onCreate.
     */
    @Override
    public final void onDataChanged() {
        adapter.setData(SelectionManager.getInstance().getItems());
    }

    /**
     * Only request code 3 triggers a redraw; the null check covers a result that arrives before
     * the adapter is built.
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
     * Closes through AndroidUtil.end, the same path the header back button uses.
     */
    @Override
    public void onBackPressed() {
        AndroidUtil.end(this);
    }

    /**
     * Handles header buttons and dialog views alike, since all of them register this activity as
     * their click listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: {
                AndroidUtil.end(this);
                break;
            }
            // The new header state is passed to the manager: selecting marks every item and
            // deselecting clears them all.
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
            case R.id.image_to_complete: {
                selectedItems = SelectionManager.getInstance().getSelectedItems();
                // An empty or missing selection only shows a toast.
                if (selectedItems == null || selectedItems.size() == 0) {
                    ToastUtil.show(this, getString(R.string.selected_picture));
                } else {
                    DialogParams params = DialogFactory.createDialogParams(this);
                    params.contentView = PickActivity.this.getLayoutInflater().inflate(R.layout.dialog_commen_edite, null);
                    checkBox = (ImageView) params.contentView.findViewById(R.id.dialog_checkbox);
                    checkBox.setOnClickListener(PickActivity.this);
                    // The move checkbox is hidden, so it cannot be tapped; confirm reads its
                    // untouched selected state to choose between move and copy.
                    checkBox.setVisibility(View.GONE);
                    TextView tvCheckBox = (TextView) params.contentView.findViewById(R.id.dialog_checkbox_tv);
                    TextView tvCancel = (TextView) params.contentView.findViewById(R.id.dialog_button_cancel);
                    tvCancel.setOnClickListener(PickActivity.this);
                    tvCancel.setTextColor(ThemeManager.getInstance().getThemeColor());
                    TextView tvConfirm = (TextView) params.contentView.findViewById(R.id.dialog_button_confirm);
                    tvConfirm.setOnClickListener(PickActivity.this);
                    tvConfirm.setTextColor(ThemeManager.getInstance().getThemeColor());
                    TextView tvMessage = (TextView) params.contentView.findViewById(R.id.dialog_message);
                    // Singular strings are used only for a count of exactly 1; the count comes
                    // from selectedCount rather than the snapshot's size.
                    if (selectedCount == 1) {
                        tvMessage.setText(getString(R.string.add_to_message, selectedCount, sourceName));
                        tvCheckBox.setText(getResources().getString(R.string.add_to_checkbox));
                    } else {
                        tvMessage.setText(getString(R.string.add_to_messages, selectedCount, sourceName));
                        tvCheckBox.setText(getResources().getString(R.string.add_to_checkbox_s));
                    }
                    DialogUtils.show(PickActivity.this, params);
                }
                break;
            }
            case R.id.dialog_button_cancel: {
                DialogUtils.dismiss();
                break;
            }
            // Toggles the move flag and tints the icon with the theme color while it is on.
            case R.id.dialog_checkbox: {
                checkBox.setSelected(!checkBox.isSelected());
                if (checkBox.isSelected()) {
                    checkBox.setColorFilter(ThemeManager.getInstance().getThemeColor(), PorterDuff.Mode.SRC_ATOP);
                } else {
                    checkBox.setColorFilter(null);
                }
                break;
            }
            // The dialog is dismissed before the snapshot is checked, so an empty snapshot still
            // closes it.
            case R.id.dialog_button_confirm: {
                DialogUtils.dismiss();
                final ArrayList items = selectedItems;
                boolean isMove = checkBox.isSelected();
                if (items == null || items.isEmpty()) {
                    return;
                }
                List files = new ArrayList<>();
                Iterator it = items.iterator();
                while (it.hasNext()) {
                    MediaItem mediaItem = (MediaItem) it.next();
                    FileInfo fileExplorerInfo;
                    // Type 1 maps to a video entry and any other type to an image entry; each
                    // keeps its own path and targets sourcePath.
                    if (mediaItem.getType() == 1) {
                        fileExplorerInfo = new VideoFileInfo();
                    } else {
                        fileExplorerInfo = new ImageFileInfo();
                    }
                    fileExplorerInfo.path = mediaItem.getPath();
                    fileExplorerInfo.targetDir = sourcePath;
                    files.add(fileExplorerInfo);
                }
                // Logs how many file entries were built before the operation starts.
                Log.i("doCreateFolder", "infos:"+files.size());
                // checked box moves the files, otherwise they are copied
                if (isMove) {
                    // Both callbacks get the list that was queued, plus a new OperationConfig.
                    FileOperationManager.getInstance().move(files, new PickMoveCallback(this, files), new OperationConfig());
                    break;
                } else {
                    FileOperationManager.getInstance().copy(files, new PickCopyCallback(this, files), new OperationConfig());
                    break;
                }
            }
        }

    }

    /**
     * Reuses the select screen's layout and then hides the parts that pick mode does not show.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        Intent intent2 = getIntent();
        if (null != intent2) {
            // Only the PICK action sets the shared flag; any other action leaves it as it was,
            // including true from an earlier launch.
            if ("android.intent.action.PICK".equals(intent2.getAction())) {
                MyApplication.isPickMode = true;
            }
        }
        backButton = (ImageView) findViewById(R.id.back);
        recyclerView = (GalleryRecyclerView) findViewById(R.id.recyclerview);
        selectAllButton = (ImageView) findViewById(R.id.image_to_select_all);
        selectedText = (TextView) findViewById(R.id.image_to_selected_text);
        selectedText.setText(getString(R.string.selected_count, 0));
        completeText = (TextView) findViewById(R.id.image_to_complete);
        // These three controls are hidden, although their click listeners are still attached
        // further down.
        selectAllButton.setVisibility(View.GONE);
        selectedText.setVisibility(View.GONE);
        completeText.setVisibility(View.GONE);
        rootLayout =(LinearLayout) findViewById(R.id.selete_activity);
        rootLayout.setBackgroundColor(ThemeManager.getInstance().getThemeColor());
        SelectionManager.getInstance().addListener(this);
        // Type 2 is RELATIVE_TO_PARENT, so cells slide in from one parent width to the left over
        // 500 ms.
        slideAnimation = new TranslateAnimation(2, -1, 2, 0, 2, 0, 2, 0);
        slideAnimation.setDuration(500);
        Intent intent = getIntent();
        sourcePath = intent.getStringExtra("key_path");
        sourceName = intent.getStringExtra("key_name");

        // 4 columns in landscape, 3 in portrait.
        layoutManager = new GridLayoutManager(this, ScreenUtil.isLandscape(this) ? 4 : 3);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (adapter == null) {
            adapter = new PickAdapter(this, this.getLayoutInflater());
        }
        wrapperAdapter = new WrapperAdapterBuilder().setAdapter(adapter).build();
        // Select mode is off, which is the opposite of the select screen.
        wrapperAdapter.setSelectMode(false);
        // Cells start their slide 0.2 of the duration apart per column and per row.
        recyclerView.setLayoutAnimation(new GridLayoutAnimationController(slideAnimation, 0.2f, 0.2f));
        recyclerView.setWrapperAdapter(wrapperAdapter);
        recyclerView.setAdapter(adapter);
        // The reloaded items arrive through onDataChanged, which needs the adapter set up just
        // above.
        SelectionManager.getInstance().refresh();
        backButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        completeText.setOnClickListener(this);
        applyTheme();
        applyTheme();
    }

    /**
     * Removes this activity from the singleton's listeners so no callbacks reach it after
     * destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SelectionManager.getInstance().removeListener(PickActivity.this);
    }

    /**
     * Only defers to the base class; the grid is not refreshed on resume.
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
