/*
 * Lets the user pick a sort type and order for private media, either as the global setting or as
 * an album's own setting, and saves the choice on confirm. createView decides which options are
 * visible and loads the starting values. Clicks edit sortType, descending and useGroupSort in
 * memory and redraw the check marks through updateSelection. Only the OK branch writes them back,
 * posting a PrivacySortChangeEvent when something changed; cancel discards them. The check-mark
 * views are assigned in createView, so updateSelection and onClick rely on it having run first.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.prisario.gallery.entity.GroupEntity;

import app.common.GallerySettings;

import app.event.PrivacySortChangeEvent;
import app.event.MainThreadEventBus;

import app.database.AlbumDataManager;

import res.Ids;
import res.Layouts;

import executor.BackgroundExecutor;

import app.base.BaseDialog;

public class SortDialog extends BaseDialog implements View.OnClickListener {
    /**
     * 0: only the first two sort types, without the order and album options.
     */
    private final int scope;
    /**
     * Album whose own sort may be edited; stays null when the two-argument constructor is used,
     * which hides the album option.
     */
    private GroupEntity group;
    private ImageView sortOptionView1;
    private ImageView sortOptionView2;
    private ImageView sortOptionView3;
    private ImageView sortOptionView4;
    private ImageView sortOptionView5;
    private ImageView sortOptionView6;
    private ImageView ascendingView;
    private ImageView descendingView;
    private ImageView groupView;
    /**
     * Working copies edited by clicks; sortType uses 1 to 6 for the six options, and nothing is
     * persisted until OK.
     */
    private int sortType;
    private boolean descending;
    private boolean useGroupSort;

    public SortDialog(Context context, GroupEntity group, int scope) {
        this(context, scope);
        this.group = group;
    }

    public SortDialog(Context context, int scope) {
        super(context);
        this.scope = scope;
    }

    @Override
    protected int getGravity() {
        return 88;
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(context).inflate(Layouts.dialog_sort, null);
        // Scope 0 reads the separate private sort type and shows only options 1 and 2; descending
        // and useGroupSort keep their false defaults here, and OK ignores both.
        if (scope == 0) {
            sortType = GallerySettings.getInstance().getPrivateSortType();
            view.findViewById(Ids.sort_type_3).setVisibility(View.GONE);
            view.findViewById(Ids.sort_type_4).setVisibility(View.GONE);
            view.findViewById(Ids.sort_type_5).setVisibility(View.GONE);
            view.findViewById(Ids.sort_type_6).setVisibility(View.GONE);
            view.findViewById(Ids.sort_order_title).setVisibility(View.GONE);
            view.findViewById(Ids.sort_ascending).setVisibility(View.GONE);
            view.findViewById(Ids.sort_descending).setVisibility(View.GONE);
            view.findViewById(Ids.sort_album_title).setVisibility(View.GONE);
            view.findViewById(Ids.sort_album).setVisibility(View.GONE);
        } else {
            if (group == null) {
                view.findViewById(Ids.sort_album_title).setVisibility(View.GONE);
                view.findViewById(Ids.sort_album).setVisibility(View.GONE);
            }
            // An album sort type above 0 means the album has its own setting, which then wins over
            // the global grid settings and starts with the album option checked; 0 falls back to
            // the global values.
            if (group != null && group.getImageSortType() > 0) {
                useGroupSort = true;
                sortType = group.getImageSortType();
                descending = group.isImageSortDesc();
            } else {

                sortType = GallerySettings.getInstance().getPrivateGridSortType();
                descending = GallerySettings.getInstance().isPrivacyGridSortReverse();
            }
        }
        view.findViewById(Ids.sort_type_1).setOnClickListener(this);
        view.findViewById(Ids.sort_type_2).setOnClickListener(this);
        view.findViewById(Ids.sort_type_3).setOnClickListener(this);

        view.findViewById(Ids.sort_type_4).setOnClickListener(this);
        view.findViewById(Ids.sort_type_5).setOnClickListener(this);
        view.findViewById(Ids.sort_type_6).setOnClickListener(this);

        view.findViewById(Ids.sort_ascending).setOnClickListener(this);
        view.findViewById(Ids.sort_descending).setOnClickListener(this);

        view.findViewById(Ids.sort_album).setOnClickListener(this);

        view.findViewById(Ids.dialog_ok).setOnClickListener(this);
        view.findViewById(Ids.dialog_cancel).setOnClickListener(this);
        sortOptionView1 = view.findViewById(Ids.sort_type_1_check);
        sortOptionView2 = view.findViewById(Ids.sort_type_2_check);
        sortOptionView3 = view.findViewById(Ids.sort_type_3_check);
        sortOptionView4 = view.findViewById(Ids.sort_type_4_check);
        sortOptionView5 = view.findViewById(Ids.sort_type_5_check);
        sortOptionView6 = view.findViewById(Ids.sort_type_6_check);


        ascendingView = view.findViewById(Ids.sort_ascending_check);
        descendingView = view.findViewById(Ids.sort_descending_check);
        groupView = view.findViewById(Ids.sort_album_check);
        // Draws the loaded values only after all check views are found, since updateSelection
        // touches each one.
        updateSelection();
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == Ids.sort_type_1) {
            sortType = 1;
            updateSelection();
        } else if (id == Ids.sort_type_2) {
            sortType = 2;
            updateSelection();
        } else if (id == Ids.sort_type_3) {
            sortType = 3;
            updateSelection();

        } else if (id == Ids.sort_type_4) {
            sortType = 4;
            updateSelection();

        } else if (id == Ids.sort_type_5) {
            sortType = 5;
            updateSelection();

        } else if (id == Ids.sort_type_6) {
            sortType = 6;
            updateSelection();

        } else if (id == Ids.sort_ascending) {
            descending = false;
            updateSelection();

        } else if (id == Ids.sort_descending) {
            descending = true;
            updateSelection();
        } else if (id == Ids.sort_album) {
            // The album option is a toggle rather than a radio choice: each tap flips between
            // album sort and global sort.
            useGroupSort = !useGroupSort;
            updateSelection();
        } else if (id == Ids.dialog_ok) {
            if (scope == 0) {
                // Saves and notifies only on a real change; picking the current type again posts
                // nothing.
                if (GallerySettings.getInstance().getPrivateSortType() != sortType) {
                    GallerySettings.getInstance().setPrivateSortType(sortType);
                    MainThreadEventBus.getInstance().post(PrivacySortChangeEvent.create());
                }
            } else {
                if (useGroupSort) {
                    // Album sort writes only when type or order differ from the album's stored
                    // values; the database update runs on the background executor and the event is
                    // posted from that task after it.
                    if (sortType != group.getImageSortType() || descending != group.isImageSortDesc()) {
                        group.setImageSortType(sortType);
                        group.setImageSortDesc(descending);
                        BackgroundExecutor.getInstance().execute(() -> {
                            AlbumDataManager.getInstance().updateGroup(group);
                            MainThreadEventBus.getInstance().post(PrivacySortChangeEvent.create());
                        });
                    }
                } else {
                    // Choosing global sort first clears any album-specific setting (type 0,
                    // ascending) so the album falls back to the global values, then syncs the
                    // global order and type. update records whether any of these changed, so one
                    // event is posted here besides the one from the background task.
                    boolean update = false;
                    if (group != null && group.getImageSortType() > 0) {
                        group.setImageSortType(0);
                        group.setImageSortDesc(false);
                        update = true;
                        BackgroundExecutor.getInstance().execute(() -> {
                            AlbumDataManager.getInstance().updateGroup(group);
                            MainThreadEventBus.getInstance().post(PrivacySortChangeEvent.create());
                        });
                    }
                    // The setting offers only a toggle, so it is flipped only when the stored
                    // order differs; for example stored ascending with descending true flips it
                    // once.
                    if (GallerySettings.getInstance().isPrivacyGridSortReverse() != descending) {
                        GallerySettings.getInstance().togglePrivacyGridSortReverse();
                        update = true;
                    }
                    if (GallerySettings.getInstance().getPrivateGridSortType() != sortType) {
                        GallerySettings.getInstance().setPrivateGridSortType(sortType);
                        update = true;
                    }
                    if (update) {
                        MainThreadEventBus.getInstance().post(PrivacySortChangeEvent.create());
                    }
                }
            }
            // Every OK path closes the dialog, whether or not anything was saved.
            dismiss();
        } else if (id == Ids.dialog_cancel) {
            dismiss();
        }
    }

    /**
     * Clears all six type checks, then sets the one matching sortType, so exactly one stays
     * checked for 1 to 6 and none for any other value. Ascending and descending are always
     * opposite, and the album check mirrors useGroupSort.
     */
    private void updateSelection() {
        sortOptionView1.setSelected(false);
        sortOptionView2.setSelected(false);
        sortOptionView3.setSelected(false);
        sortOptionView4.setSelected(false);
        sortOptionView5.setSelected(false);
        sortOptionView6.setSelected(false);
        ascendingView.setSelected(!descending);
        descendingView.setSelected(descending);
        groupView.setSelected(useGroupSort);
        switch (sortType) {
            case 1:
                sortOptionView1.setSelected(true);
                break;
            case 2:
                sortOptionView2.setSelected(true);
                break;
            case 3:
                sortOptionView3.setSelected(true);
                break;
            case 4:
                sortOptionView4.setSelected(true);
                break;
            case 5:
                sortOptionView5.setSelected(true);
                break;
            case 6:
                sortOptionView6.setSelected(true);
                break;
        }
    }
}
