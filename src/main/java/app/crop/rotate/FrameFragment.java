/*
 * Runs a frame panel for collage and freestyle host activities. The user can remove the frame,
 * pick a solid color, open the host's color picker, choose a frame from a list, or open the shop.
 * The current frame lives on the host activity. getCurrentFrame, applyFrame, hideActivityPanel and
 * lockActivityPanel switch on its type, so any other host gives null or does nothing. Frame data
 * comes from loadInBackground, and onDataLoaded passes it to the frame adapter. The load starts
 * from initView and again on each FrameUpdateEvent. originalFrame is captured when the panel
 * opens, restored on back and replaced on confirm. After each change, updateFrameForeground keeps
 * the none outline and both adapters' selections in step.
 */
package app.crop.rotate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.FrameBean;

import adapter.FrameAdapter;
import adapter.FrameTabAdapter;
import base.BaseFragment;
import org.greenrobot.eventbus.Subscribe;
import download.DownloadManager;
import app.event.FrameRefreshEvent;
import app.event.FrameSelectEvent;
import app.event.FrameUpdateEvent;
import app.ids.ColorRes;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import editor.ActivityNavigator;
import store.FrameStore;
import app.util.AppHolder;
import util.DensityUtils;

public class FrameFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout bottomSheet;
    /**
     * This is the "none" item, clicked to remove the frame; its foreground carries the outline
     * drawn while no frame is set.
     */
    private FrameLayout previewFrame;
    private RecyclerView colorRecycler;
    private RecyclerView frameRecycler;
    private BaseActivity activity;
    private FrameBean frameBean;
    /**
     * Compared by reference in onBackPressed to decide whether to put the earlier frame back.
     */
    private FrameBean.Frame originalFrame;
    private FrameTabAdapter colorAdapter;
    private FrameAdapter frameAdapter;

    @Override
    protected Object loadInBackground(Object args) {
        // Returns the stored frames; onDataLoaded casts the object it receives to FrameBean.
        return FrameStore.loadFrames();
    }

    /**
     * The color tab reverses this by unlocking the edit panel before it starts the picker.
     */
    public void lockActivityPanel() {
        BaseActivity baseActivity = this.activity;
        if (baseActivity instanceof CollageActivity) {
            ((CollageActivity) baseActivity).editPanel.setLocked(true);
        } else if (baseActivity instanceof FreestyleActivity) {
            ((FreestyleActivity) baseActivity).editPanel.setLocked(true);
        }
    }

    @Override
    protected void initView(View view, LayoutInflater layoutInflater, Bundle bundle) {
        this.bottomSheet = view.findViewById(ResourceIds.frameBottomSheet);
        // Both the extra bar and the shop button are shown or hidden from the navigator's config
        // flags.
        view.findViewById(ResourceIds.frameExtraBar).setVisibility(ActivityNavigator.getInstance().getConfig().isFrameExtraEnabled() ? View.VISIBLE : View.GONE);
        view.findViewById(ResourceIds.frameShop).setOnClickListener(this);
        view.findViewById(ResourceIds.frameShop).setVisibility(ActivityNavigator.getInstance().getConfig().isShopEnabled() ? View.VISIBLE : View.GONE);
        FrameLayout frameLayout = view.findViewById(ResourceIds.frameNone);
        this.previewFrame = frameLayout;
        frameLayout.setOnClickListener(this);
        view.findViewById(ResourceIds.frameCancel).setOnClickListener(this);
        view.findViewById(ResourceIds.frameConfirm).setOnClickListener(this);
        RecyclerView recyclerView = view.findViewById(ResourceIds.frameColorList);
        this.colorRecycler = recyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
        FrameTabAdapter colorAdapter = new FrameTabAdapter(this.activity, 0, new FrameTabAdapter.FrameTabListener() {
            @Override
            public void onItemClick(int tab, int value) {
                // Tab 0 hands off to the host's color picker and returns without changing the
                // frame. For any other tab, value is used as a color and applied as a new frame
                // with the flag false.
                if (tab == 0) {
                    // The sheet is collapsed before the picker opens.
                    BottomSheetBehavior from = BottomSheetBehavior.from(bottomSheet);
                    if (from.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        from.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                    // Hosts other than the two editors just return, so the tab does nothing there.
                    BaseActivity baseActivity = activity;
                    if (baseActivity instanceof CollageActivity) {
                        ((CollageActivity) baseActivity).editPanel.setLocked(false);
                        ((CollageActivity) activity).startColorPicker();
                        return;
                    } else if (baseActivity instanceof FreestyleActivity) {
                        ((FreestyleActivity) baseActivity).editPanel.setLocked(false);
                        ((FreestyleActivity) activity).startColorPicker();
                        return;
                    } else {
                        return;
                    }
                }
                hideActivityPanel();
                applyFrame(new FrameBean.Frame(value, false));
                updateFrameForeground();
            }

            @Override
            public int getSelectedColor() {
                // With no frame, 0 is reported as the selected color and the picker flag is false.
                if (getCurrentFrame() == null) {
                    return 0;
                }
                return getCurrentFrame().getColor();
            }

            @Override
            public boolean isPickerColor() {
                if (getCurrentFrame() == null) {
                    return false;
                }
                return getCurrentFrame().isPickerColor();
            }
        });
        this.colorAdapter = colorAdapter;
        this.colorRecycler.setAdapter(colorAdapter);
        RecyclerView recyclerView2 = view.findViewById(ResourceIds.frameList);
        this.frameRecycler = recyclerView2;
        recyclerView2.setLayoutManager(new LinearLayoutManager(this.activity));
        FrameAdapter frameAdapter = new FrameAdapter(this.activity, new FrameAdapter.Listener() {
            @Override
            public void onSelect(FrameBean.Frame frame) {
                // A selection is applied only while this fragment is visible and its host is the
                // top activity, as AppHolder reports it.
                if (FrameFragment.this.isVisible() && AppHolder.getInstance().getTopActivity() == activity) {
                    hideActivityPanel();
                    applyFrame(frame);
                    updateFrameForeground();
                }
            }

            @Override
            public FrameBean.Frame getSelected() {
                return getCurrentFrame();
            }
        });
        this.frameAdapter = frameAdapter;
        this.frameRecycler.setAdapter(frameAdapter);
        // Order matters: the outline is drawn first, then the frame in place at open time is saved
        // for back, then onFrameUpdate(null) starts the load and FrameStore checks for updates.
        updateFrameForeground();
        this.originalFrame = getCurrentFrame();
        onFrameUpdate(null);
        FrameStore.checkUpdate();
    }

    @Override
    protected void onDataLoaded(Object args, Object result) {
        // A null result leaves the adapter's current data as it is.
        if (result == null) {
            return;
        }

        this.frameBean = (FrameBean) result;
        this.frameAdapter.setFrame(this.frameBean);
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // Restore the frame that was active when the panel was opened
        FrameBean.Frame frame = this.getCurrentFrame();
        // The check compares references, so an equal but separate frame object is applied again.
        // The outline and adapters are not refreshed here.
        if (this.originalFrame != frame) {
            this.applyFrame(this.originalFrame);
        }

        return super.onBackPressed();
    }

    public FrameBean.Frame getCurrentFrame() {
        BaseActivity baseActivity = this.activity;
        if (baseActivity instanceof CollageActivity) {
            return ((CollageActivity) baseActivity).getFrame();
        } else {
            // Any host other than the two editors has no frame, so null is returned.
            return baseActivity instanceof FreestyleActivity ? ((FreestyleActivity) baseActivity).getFrame() : null;
        }
    }

    public void applyFrame(FrameBean.Frame frame) {
        BaseActivity baseActivity = this.activity;
        if (baseActivity instanceof CollageActivity) {
            ((CollageActivity) baseActivity).setFrame(frame);
        } else if (baseActivity instanceof FreestyleActivity) {
            ((FreestyleActivity) baseActivity).setFrame(frame);
        }
    }

    /**
     * A color of 0 is ignored. hadColor is read before the new frame replaces the old one. If the
     * old frame had a color, only the color list needs redrawing. Otherwise the none outline and
     * the frame list change too. For example, from no frame, applyColor with a non-zero color
     * finds hadColor false and calls updateFrameForeground, which removes the outline.
     */
    public void applyColor(int color) {
        if (color != 0) {
            boolean hadColor = this.getCurrentFrame() != null && this.getCurrentFrame().getColor() != 0;
            this.applyFrame(new FrameBean.Frame(color, true));
            if (hadColor) {
                this.colorAdapter.refreshSelection();
            } else {
                this.updateFrameForeground();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 36 is the request code used when opening the shop.
        if (requestCode == 36 && Activity.RESULT_OK == resultCode && data != null) {
            // The extra may be missing. The outline and lists are refreshed in either case.
            FrameBean.Frame frame = data.getParcelableExtra("key_use_frame");
            if (frame != null) {
                this.applyFrame(frame);
            }

            this.updateFrameForeground();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (BaseActivity) context;
    }

    @Override
    public void onClick(View view) {
        // Every click, cancel included, hides the host's open panels first.
        this.hideActivityPanel();
        int id = view.getId();
        if (id == ResourceIds.frameCancel) {
            this.close();
        } else if (id == ResourceIds.frameConfirm) {
            BottomSheetBehavior from = BottomSheetBehavior.from(this.bottomSheet);
            // With the sheet expanded, confirm only collapses it, so a second press is needed to
            // close.
            if (from.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                from.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else {
                // Accept the current frame as the new original
                this.originalFrame = this.getCurrentFrame();
                this.close();
            }
        } else if (id == ResourceIds.frameShop) {
            BaseActivity baseActivity = this.activity;
            if (baseActivity instanceof CollageActivity) {
                // Each host type passes its own first argument. The last argument, 36, is the
                // request code that onActivityResult checks.
                ShopActivity.open(this, 1, 5, false, 36);
            } else if (baseActivity instanceof FreestyleActivity) {
                ShopActivity.open(this, 2, 5, false, 36);
            } else {
                ShopActivity.open(this, 4, 5, false, 36);
            }
        } else if (id == ResourceIds.frameNone) {
            // Clearing the frame makes updateFrameForeground draw the outline on the none item.
            this.applyFrame(null);
            this.updateFrameForeground();
        }

    }

    @Override
    public void onDestroyView() {
        // DownloadManager is released each time the view is destroyed.
        DownloadManager.release();
        super.onDestroyView();
    }

    @Subscribe
    public void onFrameRefresh(FrameRefreshEvent frameRefreshEvent) {
        // Only redraws the frame list's selection. The data is not reloaded.
        this.frameAdapter.refreshSelection();
    }

    @Subscribe
    public void onFrameUpdate(FrameUpdateEvent frameUpdateEvent) {
        // Reloads the frame data. initView also calls this with null, and the event argument is
        // not used.
        this.loadData();
    }

    @Subscribe
    public void onSelectedFrame(FrameSelectEvent frameSelectEvent) {
        // Works like a list selection but skips the visibility and top-activity check.
        this.hideActivityPanel();
        this.applyFrame(frameSelectEvent.getFrame());
        this.updateFrameForeground();
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.collageFrameFragment;
    }

    private void hideActivityPanel() {
        BaseActivity baseActivity = this.activity;
        if (baseActivity instanceof CollageActivity) {
            ((CollageActivity) baseActivity).hideAllPanels();
        } else if (baseActivity instanceof FreestyleActivity) {
            ((FreestyleActivity) baseActivity).hideAllPanels();
        }

    }

    private void updateFrameForeground() {
        // Outline the "no frame" item while no frame is applied
        if (this.getCurrentFrame() == null) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            // Sizes are given in dp and converted to pixels: a 2dp stroke in the accent color with
            // 4dp rounded corners.
            int cornerRadius = DensityUtils.dp2px(this.activity, 4.0F);
            gradientDrawable.setStroke(DensityUtils.dp2px(this.activity, 2.0F), ContextCompat.getColor(this.activity, ColorRes.accent));
            gradientDrawable.setCornerRadius((float) cornerRadius);
            this.previewFrame.setForeground(gradientDrawable);
        } else {
            this.previewFrame.setForeground(null);
        }

        // Both adapters are refreshed whether or not a frame is set, so their highlighted items
        // match the host's frame.
        this.colorAdapter.refreshSelection();
        this.frameAdapter.refreshSelection();
    }
}
