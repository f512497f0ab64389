/*
 * Lets the user pick a destination album for a list of items handed over through StateStorage, or
 * create a new album, and then moves the items there. initView builds a toolbar that flips between
 * a title and a search field, and a list whose first row is a new-album entry. It then loads the
 * album groups on a background thread through run(), and updateGroups copies them into allGroups
 * on the UI thread. The search watcher filters allGroups into the adapter. A group row click and
 * CreateAlbumCallback both move the items off the UI thread, then report back, post a
 * PrivacyChangeEvent, set RESULT_OK and finish.
 */
package com.prisario.gallery.activity;

import app.dialog.TextInputDialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.SearchKeyEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.search.SpannableEditText;

import app.album.AlbumHelper;
import app.common.AlbumNameHelper;
import app.database.AlbumDataManager;
import app.event.CancelLockEvent;
import app.event.LockPrivateEventBus;
import app.event.MainThreadEventBus;
import app.event.PrivacyChangeEvent;
import app.ids.DrawableIds;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

import executor.BackgroundExecutor;
import loader.ImageLoader;
import theme.ThemeConfig;
import theme.ThemeManager;
import util.KeyboardUtils;
import utils.StateStorage;
import util.ToastUtils;
import gallery.adapter.HeaderAdapter;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Runnable so the activity itself is the background task that loads the album groups.
 */
public class MoveToPrivacyAlbumActivity extends BaseGalleryActivity implements Runnable {
    private ViewFlipper flipper;
    private SpannableEditText searchEdit;
    /**
     * Full unfiltered album list, written only in updateGroups on the UI thread and read by the
     * search filter and by CreateAlbumCallback.
     */
    final List<GroupEntity> allGroups = new ArrayList<>();
    private GroupAdapter groupAdapter;
    /**
     * Items to move; replaced in initView by the list stored under "move_list" and shared with
     * CreateAlbumCallback.
     */
    List moveList = new ArrayList();

    private final TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Any editor action just hides the keyboard and is reported as handled, since
            // filtering already happens on each text change.
            KeyboardUtils.hideKeyboard(searchEdit, MoveToPrivacyAlbumActivity.this);
            return true;
        }
    };

    private final TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Filtering uses the edit's parsed search keys rather than the raw text, and a group
            // is kept when its name contains any key, ignoring case; for example, the key "cam"
            // matches "Camera" but not "Screenshots". The break stops a group from being added
            // twice when several keys match it, and text that yields no keys leaves the list
            // empty.
            if (s.length() > 0) {
                List<GroupEntity> tempList = new ArrayList<>();
                List<SearchKeyEntity> searchKeys = searchEdit.getSearchKeys();
                for (GroupEntity entity : allGroups) {
                    for (SearchKeyEntity keyEntity : searchKeys) {
                        if (entity.getBucketName().toLowerCase().contains(keyEntity.getKeyword().toLowerCase())) {
                            tempList.add(entity);
                            break;
                        }
                    }
                }
                groupAdapter.setGroups(tempList);
            } else {
                // Empty text restores the full list; setGroups copies it, so the adapter's list
                // stays separate from allGroups.
                groupAdapter.setGroups(allGroups);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    };

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Subscribe
    public void onCancelLock(CancelLockEvent event) {
        finish();
    }

    @Subscribe
    public void onLockPrivate(LockPrivateEventBus event) {
        openLockIfPrivate();
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.moveToPrivacyAlbumLayout;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        View view = getLayoutInflater().inflate(ResourceIdsGroupOne.toolbarSearchLayout, null);
        // The inflated search layout fills the toolbar so the flipper can swap the title and the
        // search field in place.
        toolbar.addView(view, new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT));
        flipper = ((ViewFlipper) view.findViewById(ResourceIds.toolbarFlipper));
        ((TextView) view.findViewById(ResourceIds.toolbarTitle)).setText(StringRes.moveToPrivacyAlbum);
        searchEdit = view.findViewById(ResourceIds.searchEdit);
        searchEdit.setOnEditorActionListener(editorListener);
        searchEdit.addTextChangedListener(searchWatcher);

        ThemeConfig config = (ThemeConfig) ThemeManager.getInstance().getCurrentTheme();
        // The hint colour is one of two fixed values, chosen by whether the current theme is
        // light; the cast requires the theme manager to return a ThemeConfig.
        searchEdit.setHintTextColor(config.isLight() ? 0xFFCCCCCC : 0xCCFFFFFF);
        searchEdit.setTextColor(config.getTextColor());
        searchEdit.setHint(StringRes.searchHint);

        // Toggles between the toolbar title and the search field
        final ImageView imageSearch = (ImageView) findViewById(ResourceIds.searchButton);
        imageSearch.setOnClickListener(v -> {
            // Child 1 is the search field. Closing it first clears the text, which through the
            // watcher restores the full list, and then switches back to the title.
            if (flipper.getDisplayedChild() == 1) {
                searchEdit.setText("");
                flipper.setDisplayedChild(0);
                KeyboardUtils.hideKeyboard(searchEdit, MoveToPrivacyAlbumActivity.this);
                imageSearch.setImageResource(DrawableIds.searchIcon);
            } else {
                flipper.setDisplayedChild(1);
                // Focus is requested before the keyboard is shown so that typing goes into the
                // search field.
                searchEdit.requestFocus();
                KeyboardUtils.showKeyboard(searchEdit, MoveToPrivacyAlbumActivity.this);
                imageSearch.setImageResource(DrawableIds.closeIcon);
            }
        });

        GalleryRecyclerView recyclerView = findViewById(ResourceIds.albumList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        groupAdapter = new GroupAdapter(this);
        recyclerView.setEmptyViewEnabled(false);
        recyclerView.setAdapter(groupAdapter);
        // Reads the list put by startForMoveList. When none is found, the screen shows a toast and
        // finishes, returning before the group load starts.
        moveList = (List) StateStorage.get("move_list", true);
        if (moveList == null) {
            ToastUtils.show(this, StringRes.moveListMissing);
            finish();
            return;
        }

        // Runs run() on a background thread; the adapter already exists, so its header row shows
        // until the groups arrive.
        BackgroundExecutor.getInstance().execute(this);
    }

    public static void startForMoveList(BaseActivity activity, List list) {
        Intent intent = new Intent(activity, MoveToPrivacyAlbumActivity.class);
        // The list travels through StateStorage instead of the Intent, so it must be put before
        // the activity starts; the caller gets the result under request code 8.
        StateStorage.put("move_list", list);
        activity.startActivityForResult(intent, 8);
    }

    @Override
    public void run() {
        // Runs on the background executor: it initialises the album name helper before building
        // the group list, then hands the list to the UI thread.
        AlbumNameHelper.init();
        List<GroupEntity> groups = AlbumHelper.getSearchGroupList();
        runOnUiThread(() -> updateGroups(groups));
    }

    private void updateGroups(List<GroupEntity> groups) {
        // Clears before adding, so a repeated load leaves no duplicate groups.
        allGroups.clear();
        allGroups.addAll(groups);
        groupAdapter.setGroups(groups);
    }

    private void showCreateAlbumDialog() {
        // The callback takes this activity to reach allGroups and moveList; any exception from
        // show() is swallowed and the screen stays as it is.
        TextInputDialog dialog = new TextInputDialog(this, 2, new CreateAlbumCallback(this));
        try {
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Header-based adapter in which positions 1..n map to groups[position - 1]; for example, three
     * albums give four rows and row 2 shows groups[1].
     */
    class GroupAdapter extends HeaderAdapter {
        /**
         * The adapter's own copy of the visible groups, refilled by setGroups, so filtering never
         * changes allGroups.
         */
        private final List<GroupEntity> groups = new ArrayList<>();
        private final BaseGalleryActivity activity;

        GroupAdapter(BaseGalleryActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getItemCount() {
            return groups.size() + 1;
        }

        @Override
        public int getDataCount() {
            // Counts only album rows, leaving out the header row.
            return groups.size();
        }

        @Override
        public void bindHolder(HeaderViewHolder holder, int position, List list) {
            // The header row's text is set once in its holder, so only album rows are bound here,
            // with alpha reset to 1 on each bind.
            if (position > 0) {
                GroupHolder groupHolder = (GroupHolder) holder;
                GroupEntity info = groups.get(position - 1);
                groupHolder.itemView.setAlpha(1f);
                groupHolder.nameView.setText(info.getBucketName());
                ImageLoader.loadAlbumCover(activity, info, groupHolder.thumbView);
                groupHolder.countView.setText(activity.getString(StringRes.itemCountFormat, info.getCount()));
            }
        }

        /**
         * Lets the nested holders reach the activity's moveList and finish the activity.
         */
        final MoveToPrivacyAlbumActivity outerActivity() {
            return MoveToPrivacyAlbumActivity.this;
        }

        @Override
        public HeaderViewHolder createItemHolder(ViewGroup parent, int viewType) {
            // View type 0 comes from getItemViewType for position 0 only.
            if (viewType == 0) {
                return new AddAlbumHolder(LayoutInflater.from(activity).inflate(ResourceIdsGroupOne.addAlbumItemLayout, parent, false));
            }
            return new GroupHolder(LayoutInflater.from(activity).inflate(ResourceIdsGroupOne.albumItemLayout, parent, false));
        }

        /**
         * Copies the given list and redraws all rows, so passing allGroups leaves the two lists
         * independent afterwards.
         */
        public void setGroups(List<GroupEntity> gs) {
            groups.clear();
            groups.addAll(gs);
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // Position 0 is the "new album" header, the rest are albums
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            }
            return 1;
        }

        class AddAlbumHolder extends HeaderViewHolder implements View.OnClickListener {
            AddAlbumHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                ((TextView) itemView.findViewById(ResourceIds.addAlbumText)).setText(StringRes.newAlbum);
            }

            @Override
            public void onClick(View v) {
                // Tapping the header opens the name dialog, and the move then runs from
                // CreateAlbumCallback.onConfirm.
                showCreateAlbumDialog();
            }
        }

        class GroupHolder extends HeaderViewHolder implements View.OnClickListener {
            ImageView thumbView;
            public TextView nameView;
            public TextView countView;

            GroupHolder(View itemView) {
                super(itemView);
                thumbView = itemView.findViewById(ResourceIds.albumThumb);
                nameView = itemView.findViewById(ResourceIds.albumName);
                countView = itemView.findViewById(ResourceIds.albumCount);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Subtracts the header row. A row with no adapter position (NO_POSITION, -1) gives
                // a negative index and is ignored.
                int position = getAdapterPosition() - 1;
                if (position < 0) {
                    return;
                }
                // The bucket name is read on the click thread before the move goes to the
                // background, so later filtering cannot change the target.
                final String bucketName = outerAdapter().groups.get(position).getBucketName();
                BackgroundExecutor.getInstance().execute(() -> {
                    if (AlbumDataManager.getInstance().moveToAlbum(outerActivity().moveList, bucketName)) {
                        outerAdapter().outerActivity().runOnUiThread(() -> {
                            // The plural message is chosen when more than one item moved; for
                            // example, 3 items give the plural text formatted with 3, and 1 item
                            // gives the singular text.
                            int messageId = outerActivity().moveList.size() > 1 ? StringRes.movedItemsPlural : StringRes.movedItemsSingular;
                            ToastUtils.show(outerActivity(), outerActivity().getString(messageId, outerActivity().moveList.size()));
                            MainThreadEventBus.getInstance().post(new PrivacyChangeEvent());
                            outerActivity().setResult(RESULT_OK);
                            outerActivity().finish();
                        });
                    } else {
                        // On failure the screen stays open with a toast, so another album can be
                        // chosen.
                        outerAdapter().outerActivity().runOnUiThread(() -> ToastUtils.show(outerAdapter().outerActivity(), StringRes.moveFailed));
                    }
                });
            }

            private GroupAdapter outerAdapter() {
                return GroupAdapter.this;
            }
        }
    }
}
