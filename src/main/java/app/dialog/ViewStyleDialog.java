/*
 * Lets the user pick the private folder sort type and direction. createView reads both from
 * GallerySettings into viewMode and descending. Option clicks change only those fields and redraw
 * the checks through refreshSelection. The confirm button (dialogButtonEnd) writes back whatever
 * differs and posts PrivacySortChangeEvent once if anything changed, while dialogButtonStart
 * closes without saving.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.base.BaseDialog;

import app.common.GallerySettings;

import app.event.MainThreadEventBus;
import app.event.PrivacySortChangeEvent;

import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;

public class ViewStyleDialog extends BaseDialog implements View.OnClickListener {

    private ImageView defaultOption;
    private ImageView option2;
    private ImageView option1;
    /**
     * option3 is the check for sortOption4Item and marks type 4; defaultOption marks type 3.
     */
    private ImageView option3;
    private ImageView ascendingButton;
    private ImageView descendingButton;
    private View resetButton;
    /**
     * resetButton is the descending row and applyButton the ascending row; the two are enabled or
     * disabled together.
     */
    private View applyButton;
    private boolean descending;
    private int viewMode;

    public ViewStyleDialog(Context context) {
        super(context);
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(context).inflate(ResourceIdsGroupOne.dialogViewStyle, null);
        // Settings are read here rather than in the constructor, so each newly built view starts
        // from the stored values.
        viewMode = GallerySettings.getInstance().getPrivateFolderSortType();
        descending = GallerySettings.getInstance().isPrivacyFolderSortReverse();
        view.findViewById(ResourceIds.privateSortOption3Item).setOnClickListener(this);
        view.findViewById(ResourceIds.sortOption1Item).setOnClickListener(this);
        view.findViewById(ResourceIds.sortOption2Item).setOnClickListener(this);
        view.findViewById(ResourceIds.sortOption4Item).setOnClickListener(this);
        applyButton = view.findViewById(ResourceIds.sortAscendingItem);
        applyButton.setOnClickListener(this);
        resetButton = view.findViewById(ResourceIds.sortDescendingItem);
        resetButton.setOnClickListener(this);

        view.findViewById(ResourceIds.dialogButtonEnd).setOnClickListener(this);
        view.findViewById(ResourceIds.dialogButtonStart).setOnClickListener(this);
        defaultOption = view.findViewById(ResourceIds.privateSortOption3Check);
        option1 = view.findViewById(ResourceIds.sortOption1Check);
        option2 = view.findViewById(ResourceIds.sortOption2Check);
        option3 = view.findViewById(ResourceIds.sortOption4Check);
        ascendingButton = view.findViewById(ResourceIds.sortAscendingCheck);
        descendingButton = view.findViewById(ResourceIds.sortDescendingCheck);
        refreshSelection();

        return view;
    }

    @Override
    protected int getGravity() {
        return 88;
    }

    @Override
    public void onClick(View view) {
        // Item ids map to the type numbers 3, 1, 2 and 4; nothing is stored until confirm.
        if (view.getId() == ResourceIds.privateSortOption3Item) {
            viewMode = 3;
            refreshSelection();
        } else if (view.getId() == ResourceIds.sortOption1Item) {
            viewMode = 1;
            refreshSelection();
        } else if (view.getId() == ResourceIds.sortOption2Item) {
            viewMode = 2;
            refreshSelection();
        } else if (view.getId() == ResourceIds.sortOption4Item) {
            viewMode = 4;
            refreshSelection();
        } else if (view.getId() == ResourceIds.sortAscendingItem) {
            descending = false;
            refreshSelection();

        } else if (view.getId() == ResourceIds.sortDescendingItem) {
            descending = true;
            refreshSelection();

        } else if (view.getId() == ResourceIds.dialogButtonEnd) {
            boolean needRefresh = false;
            if (viewMode != GallerySettings.getInstance().getPrivateFolderSortType()) {
                GallerySettings.getInstance().setPrivateFolderSortType(viewMode);
                needRefresh = true;
            }
            if (descending != GallerySettings.getInstance().isPrivacyFolderSortReverse()) {
                // The flag is toggled, not set. This lands on the chosen value only because the
                // check above found it different.
                GallerySettings.getInstance().togglePrivacyFolderSortReverse();
                needRefresh = true;
            }
            // Example: the stored type is 2 ascending and the user picks 4 and confirms. The type
            // is written, the direction is left alone, and one event is posted.
            if (needRefresh) {
                MainThreadEventBus.getInstance().post(PrivacySortChangeEvent.create());
            }
            dismiss();

        } else if (view.getId() == ResourceIds.dialogButtonStart) {
            dismiss();
        }
    }

    /**
     * Must run only after createView has bound the check views.
     */
    private void refreshSelection() {
        defaultOption.setSelected(false);
        option2.setSelected(false);
        option1.setSelected(false);
        option3.setSelected(false);
        ascendingButton.setSelected(!descending);
        descendingButton.setSelected(descending);

        switch (viewMode) {
            case 3:
                defaultOption.setSelected(true);
                break;
            case 1:
                option1.setSelected(true);
                break;
            case 2:
                option2.setSelected(true);
                break;
            case 4:
                option3.setSelected(true);
                break;
            // A stored type other than 1 to 4 leaves every type check cleared.
            default:
                break;
        }

        // sort type 4 has no direction
        boolean enabled = (viewMode != 4);
        // Disabled rows are shown at 30% opacity and ignore clicks. descending keeps its value and
        // is still compared on confirm.
        applyButton.setEnabled(enabled);
        applyButton.setAlpha(enabled ? 1.0f : 0.3f);
        resetButton.setEnabled(enabled);
        resetButton.setAlpha(enabled ? 1.0f : 0.3f);
    }
}
