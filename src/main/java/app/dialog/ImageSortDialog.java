/*
 * Lets the user choose a sort type and an ascending or descending direction for one of three
 * lists, and saves the choice into GallerySettings or into a GroupEntity. A constructor loads the
 * starting sortType, sortDesc and customSort. createView binds the check marks and calls
 * refreshSelection, which redraws them from those three fields. Each option click only changes the
 * fields and redraws; nothing is stored until the confirm button (dialogButtonEnd). Confirm writes
 * according to mode and posts an event on MainThreadEventBus so lists can re-sort, while
 * dialogButtonStart closes without saving.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.gallery.entity.GroupEntity;

import app.base.BaseDialog;

import app.common.GallerySettings;

import app.data.HideDBManager;

import app.event.ImageIndexEvent;
import app.event.MainThreadEventBus;
import app.event.SortTypeChangeEvent;

import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

public class ImageSortDialog extends BaseDialog implements View.OnClickListener {

    private ImageView defaultSort;
    private ImageView sortOption6;
    private ImageView sortOption2;
    private ImageView sortOption3;
    private ImageView sortOption4;
    private ImageView sortOption7;
    private ImageView sortOptionOther;
    private ImageView sortOption5;
    private ImageView ascendingButton;
    private ImageView descendingButton;
    private ImageView customSortSelected;
    /**
     * resetButton holds the descending row and applyButton the ascending row; refreshSelection
     * dims and disables both together.
     */
    private View resetButton;
    private View applyButton;
    /**
     * Set only by the GroupEntity constructor; it stays null with the mode constructor, which also
     * keeps the custom-sort item hidden.
     */
    private GroupEntity group;

    private int sortType;
    private boolean sortDesc;
    private final int mode;
    /**
     * True when the album uses its own sort instead of the shared image default; it decides which
     * branch confirm takes in mode 2.
     */
    private boolean customSort;

    // mode 2: images of a group, 0: main album list, otherwise: other album list
    public ImageSortDialog(Context context, int mode) {
        super(context);
        this.mode = mode;
        // Starting values come from the GallerySettings pair for the chosen list; mode 2 reached
        // through this constructor has no group, so only the shared image default is edited.
        if (mode == 2) {
            sortType = GallerySettings.getInstance().getAlbumImageSortType();
            sortDesc = GallerySettings.getInstance().isAlbumImageSortReverse();
        } else if (mode == 0) {
            sortType = GallerySettings.getInstance().getAlbumSortType();
            sortDesc = GallerySettings.getInstance().isMainAlbumSortReverse();
        } else {
            sortType = GallerySettings.getInstance().getOtherAlbumSortType();
            sortDesc = GallerySettings.getInstance().isOtherAlbumSortReverse();
        }
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(context).inflate(ResourceIdsGroupOne.dialogImageSort, null);
        view.findViewById(ResourceIds.sortDefaultItem).setOnClickListener(this);
        // Mode 0 forces the default item visible, and mode 2 hides sortOption4Item and relabels
        // the two headers for images; other modes keep the layout as inflated.
        if (mode == 0) {
            view.findViewById(ResourceIds.sortDefaultItem).setVisibility(View.VISIBLE);
        } else if (mode == 2) {
            view.findViewById(ResourceIds.sortOption4Item).setVisibility(View.GONE);
            ((TextView) view.findViewById(ResourceIds.sortLabelPrimary)).setText(StringRes.sortLabelPrimaryImage);
            ((TextView) view.findViewById(ResourceIds.sortLabelSecondary)).setText(StringRes.sortLabelSecondaryImage);
        }
        view.findViewById(ResourceIds.sortOption4Item).setOnClickListener(this);
        view.findViewById(ResourceIds.sortOption1Item).setOnClickListener(this);
        view.findViewById(ResourceIds.sortOption5Item).setOnClickListener(this);
        view.findViewById(ResourceIds.sortOption2Item).setOnClickListener(this);
        view.findViewById(ResourceIds.sortOption7Item).setOnClickListener(this);
        view.findViewById(ResourceIds.sortOption3Item).setOnClickListener(this);
        view.findViewById(ResourceIds.sortOption6Item).setOnClickListener(this);
        applyButton = view.findViewById(ResourceIds.sortAscendingItem);
        applyButton.setOnClickListener(this);
        resetButton = view.findViewById(ResourceIds.sortDescendingItem);
        resetButton.setOnClickListener(this);

        // Setup for custom sort
        // 为自定义排序设置
        View anchorView = view.findViewById(ResourceIds.customSortItem);
        // 自定义排序选项只在普通图片模式的文件夹详情页中才显示
        boolean showCustomizeAnchor = mode == 2 && group != null && group.getAlbumId() != 8
              && group.getAlbumId() != 17 && group.getAlbumId() != 6;
        // The custom-sort item and its divider share visibility. Because the item is hidden when
        // group is null, toggling customSort through it needs a group.
        anchorView.setVisibility(showCustomizeAnchor ? View.VISIBLE : View.GONE);
        anchorView.setOnClickListener(this);
        view.findViewById(ResourceIds.customSortDivider).setVisibility(showCustomizeAnchor ? View.VISIBLE : View.GONE);

        view.findViewById(ResourceIds.dialogButtonEnd).setOnClickListener(this);
        view.findViewById(ResourceIds.dialogButtonStart).setOnClickListener(this);
        defaultSort = view.findViewById(ResourceIds.sortDefaultCheck);
        sortOption4 = view.findViewById(ResourceIds.sortOption4Check);
        sortOptionOther = view.findViewById(ResourceIds.sortOption1Check);
        sortOption5 = view.findViewById(ResourceIds.sortOption5Check);
        sortOption2 = view.findViewById(ResourceIds.sortOption2Check);
        sortOption7 = view.findViewById(ResourceIds.sortOption7Check);
        sortOption3 = view.findViewById(ResourceIds.sortOption3Check);
        sortOption6 = view.findViewById(ResourceIds.sortOption6Check);
        ascendingButton = view.findViewById(ResourceIds.sortAscendingCheck);
        descendingButton = view.findViewById(ResourceIds.sortDescendingCheck);
        customSortSelected = view.findViewById(ResourceIds.customSortCheck);
        // Must run after every check view is found, since refreshSelection dereferences all of
        // them.
        refreshSelection();
        return view;
    }

    @Override
    protected int getGravity() {
        return 88;
    }

    @Override
    public void onClick(View view) {
        // Item ids map to fixed type numbers (sortDefaultItem 0, sortOption1Item 1,
        // sortOption2Item 2 and so on), and these numbers are what GallerySettings and the group
        // store.
        if (view.getId() == ResourceIds.sortDefaultItem) {
            sortType = 0;
            refreshSelection();
        } else if (view.getId() == ResourceIds.sortOption4Item) {
            sortType = 4;
            refreshSelection();
        } else if (view.getId() == ResourceIds.sortOption1Item) {
            sortType = 1;
            refreshSelection();
        } else if (view.getId() == ResourceIds.sortOption5Item) {
            sortType = 5;
            refreshSelection();
        } else if (view.getId() == ResourceIds.sortOption2Item) {
            sortType = 2;
            refreshSelection();
        } else if (view.getId() == ResourceIds.sortOption7Item) {
            sortType = 7;
            refreshSelection();
        } else if (view.getId() == ResourceIds.sortOption3Item) {
            sortType = 3;
            refreshSelection();

        } else if (view.getId() == ResourceIds.sortOption6Item) {
            sortType = 6;
            refreshSelection();

        } else if (view.getId() == ResourceIds.sortAscendingItem) {
            sortDesc = false;
            refreshSelection();

        } else if (view.getId() == ResourceIds.sortDescendingItem) {
            sortDesc = true;
            refreshSelection();

        } else if (view.getId() == ResourceIds.customSortItem) {
            // Toggles rather than sets, so a second click returns to following the shared default.
            customSort = !customSort;
            refreshSelection();
        } else if (view.getId() == ResourceIds.dialogButtonEnd) {
            // On confirm, mode 2 writes to the group or to the image defaults, mode 0 to the main
            // album sort, and any other mode to the other album sort.
            if (mode == 2) {

                if (customSort) {
                    // Albums 15 and 2 store their custom sort in GallerySettings as well as on the
                    // group, and here they save and post every time without checking for a change.
                    // In these two cases the group is not written through HideDBManager.
                    if (group.getAlbumId() == 15) {
                        group.setImageSortType(sortType);
                        group.setImageSortDesc(sortDesc);
                        GallerySettings.getInstance().setRecentSortType(sortType);
                        GallerySettings.getInstance().setRecentSortReverse(sortDesc);
                        MainThreadEventBus.getInstance().post(ImageIndexEvent.create(0));
                    } else if (group.getAlbumId() == 2) {
                        group.setImageSortType(sortType);
                        group.setImageSortDesc(sortDesc);
                        GallerySettings.getInstance().setFavoriteSortType(sortType);
                        GallerySettings.getInstance().setFavoriteSortReverse(sortDesc);
                        MainThreadEventBus.getInstance().post(ImageIndexEvent.create(0));
                    } else if (sortType != group.getImageSortType() || sortDesc != group.isImageSortDesc() || sortType == 6) {
                        group.setImageSortType(sortType);
                        group.setImageSortDesc(sortDesc);
                        HideDBManager.getInstance().saveOrUpdateAlbum(group);
                        MainThreadEventBus.getInstance().post(ImageIndexEvent.create(0));
                    }
                } else {
                    // reset group customize sort parameter
                    // 重置组定制排序参数
                    boolean needRefresh = false;
                    // A positive stored type marks a custom sort, so clearing it to 0 makes the
                    // group follow the defaults again.
                    if (group != null && group.getImageSortType() > 0) {
                        group.setImageSortType(0);
                        group.setImageSortDesc(false);
                        HideDBManager.getInstance().saveOrUpdateAlbum(group);

                        needRefresh = true;
                    }

                    // Albums 15 and 2 keep their own sort in GallerySettings; align it with the
                    // values being confirmed so the album follows the defaults again.
                    if (group != null && group.getAlbumId() == 15
                          && (GallerySettings.getInstance().getRecentSortType() != sortType || GallerySettings.getInstance().isRecentSortReverse() != sortDesc)) {
                        GallerySettings.getInstance().setRecentSortType(sortType);
                        GallerySettings.getInstance().setRecentSortReverse(sortDesc);
                        needRefresh = true;
                    } else if (group != null && group.getAlbumId() == 2
                          && (GallerySettings.getInstance().getFavoriteSortType() != sortType || GallerySettings.getInstance().isFavoriteSortReverse() != sortDesc)) {
                        GallerySettings.getInstance().setFavoriteSortType(sortType);
                        GallerySettings.getInstance().setFavoriteSortReverse(sortDesc);
                        needRefresh = true;
                    }

                    // The shared image default is rewritten, and a refresh posted, when it differs
                    // from the selection or the type is 6. Example: the group had custom type 3
                    // and the default is 2 descending. The user unticks custom and keeps 2
                    // descending, so the group is reset, the default stays, and one event is
                    // posted through needRefresh.
                    if (sortType == GallerySettings.getInstance().getAlbumImageSortType() && sortDesc == GallerySettings.getInstance().isAlbumImageSortReverse()
                          && sortType != 6) {
                        // settings unchanged: refresh only if the group's own sort was reset
                        if (needRefresh) {
                            MainThreadEventBus.getInstance().post(ImageIndexEvent.create(0));
                        }
                    } else {
                        GallerySettings.getInstance().setAlbumImageSortType(sortType);
                        GallerySettings.getInstance().setAlbumImageSortReverse(sortDesc);

                        MainThreadEventBus.getInstance().post(ImageIndexEvent.create(0));
                    }
                }
            } else if (mode == 0) {
                // Saves and posts SortTypeChangeEvent only on a change, except that type 6 always
                // does. Example: stored 3 ascending and confirmed 3 ascending posts nothing, while
                // stored 6 and confirmed 6 posts anyway.
                if (sortType != GallerySettings.getInstance().getAlbumSortType() || sortDesc != GallerySettings.getInstance().isMainAlbumSortReverse()
                      || sortType == 6) {
                    GallerySettings.getInstance().setAlbumSortType(sortType);
                    GallerySettings.getInstance().setMainAlbumSortReverse(sortDesc);

                    MainThreadEventBus.getInstance().post(SortTypeChangeEvent.create());
                }
            } else {
                // Same rule as mode 0, applied to the other album sort settings.
                if (sortType != GallerySettings.getInstance().getOtherAlbumSortType() || sortDesc != GallerySettings.getInstance().isOtherAlbumSortReverse()
                      || sortType == 6) {
                    GallerySettings.getInstance().setOtherAlbumSortType(sortType);
                    GallerySettings.getInstance().setOtherAlbumSortReverse(sortDesc);

                    MainThreadEventBus.getInstance().post(SortTypeChangeEvent.create());
                }
            }
            // Confirm closes the dialog whether or not anything was saved.
            dismiss();
        } else if (view.getId() == ResourceIds.dialogButtonStart) {
            dismiss();
        }
    }

    /**
     * Clears every type check, sets both direction checks from sortDesc and the custom check from
     * customSort, then ticks the one type matching sortType. Needs createView to have bound the
     * views.
     */
    private void refreshSelection() {
        defaultSort.setSelected(false);
        sortOption4.setSelected(false);
        sortOptionOther.setSelected(false);
        sortOption5.setSelected(false);
        sortOption2.setSelected(false);
        sortOption7.setSelected(false);
        sortOption3.setSelected(false);
        sortOption6.setSelected(false);
        ascendingButton.setSelected(!sortDesc);
        descendingButton.setSelected(sortDesc);
        customSortSelected.setSelected(customSort);

        switch (sortType) {
            case 0:
                defaultSort.setSelected(true);
                break;
            case 4:
                sortOption4.setSelected(true);
                break;
            case 5:
                sortOption5.setSelected(true);
                break;
            case 2:
                sortOption2.setSelected(true);
                break;
            case 7:
                sortOption7.setSelected(true);
                break;
            case 3:
                sortOption3.setSelected(true);
                break;
            case 6:
                sortOption6.setSelected(true);
                break;
            // Type 1 and any unlisted value both land here, on the check bound to
            // sortOption1Check.
            default:
                sortOptionOther.setSelected(true);
                break;
        }

        // sort types 0 and 4 have no direction
        boolean enabled = (sortType != 0 && sortType != 4);
        // Example: sortType 4 gives enabled false, so both direction rows drop to 30% opacity and
        // ignore clicks. sortDesc keeps its value and is still saved on confirm.
        applyButton.setEnabled(enabled);
        applyButton.setAlpha(enabled ? 1.0f : 0.3f);
        resetButton.setEnabled(enabled);
        resetButton.setAlpha(enabled ? 1.0f : 0.3f);
    }

    /**
     * Opens the dialog for one album in mode 2 and works out whether it already has a custom sort;
     * entity is read at once, so it must not be null. A stored type above 0 is custom. For album
     * 15 or 2, a GallerySettings pair that differs from the shared image default also counts as
     * custom; otherwise the shared default is shown with customSort false.
     */
    public ImageSortDialog(Context context, GroupEntity entity) {
        super(context);

        mode = 2;
        group = entity;

        int defaultSortType = GallerySettings.getInstance().getAlbumImageSortType();
        boolean defaultIsDesc = GallerySettings.getInstance().isAlbumImageSortReverse();
        if (group.getImageSortType() > 0) { // custom
            customSort = true;
            sortType = group.getImageSortType();
            sortDesc = group.isImageSortDesc();
        } else {
            if (group.getAlbumId() == 15) { // Recently
                int recentSortType = GallerySettings.getInstance().getRecentSortType();
                boolean recentIsDesc = GallerySettings.getInstance().isRecentSortReverse();
                // Example: the default is 2 descending and the recent pair is 5 descending. The
                // types differ, so the dialog opens with custom ticked and 5 descending, and the
                // early return skips the default assignment below.
                if (recentSortType != defaultSortType || recentIsDesc != defaultIsDesc) {
                    customSort = true;
                    sortType = recentSortType;
                    sortDesc = recentIsDesc;
                    return;
                }
            } else if (group.getAlbumId() == 2) { // Favorites
                int recentSortType = GallerySettings.getInstance().getFavoriteSortType();
                boolean recentIsDesc = GallerySettings.getInstance().isFavoriteSortReverse();
                if (recentSortType != defaultSortType || recentIsDesc != defaultIsDesc) {
                    customSort = true;
                    sortType = recentSortType;
                    sortDesc = recentIsDesc;
                    return;
                }
            }
            sortType = defaultSortType;
            sortDesc = defaultIsDesc;
        }
    }
}
