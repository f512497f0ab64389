/*
 * Lets the user pick a frame for the multi-fit screen from a colour row, a frame list, a "no
 * frame" button, the shop, or event-bus messages. The chosen frame is never held here:
 * getCurrentFrame and setCurrentFrame read and write it on the host activity. Every selection path
 * follows setCurrentFrame with updateFrameViews, so the outline and both adapters' highlights
 * track the activity's frame. initView records the frame in originalFrame, and back restores that
 * snapshot, while a second confirm adopts the current frame as the new baseline.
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
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.entity.FrameBean;

import adapter.FrameAdapter;
import adapter.FrameStyleAdapter;
import palette.ColorProvider;
import app.util.AppHolder;
import util.DensityUtils;
import base.BaseFragment;
import download.DownloadManager;
import editor.ActivityNavigator;
import org.greenrobot.eventbus.Subscribe;
import store.FrameStore;
import app.event.FrameRefreshEvent;
import app.event.FrameUpdateEvent;
import app.event.FrameSelectEvent;
import app.ids.ResourceIds;
import res.Layouts;
import app.ids.ColorRes;

public class FrameFragment2 extends BaseFragment implements View.OnClickListener {
    private LinearLayout bottomSheet;
    private FrameLayout noFrameButton;
    private FrameStyleAdapter colorAdapter;
    private FrameAdapter frameAdapter;
    private RecyclerView colorRecyclerView;
    private RecyclerView frameRecyclerView;
    private FrameBean.Frame originalFrame;
    private FrameBean frameBean;
    /**
     * Set in onAttach, which runs before initView, so view setup and the listeners see the host
     * activity; the cast fails if the host is not a MultiFitActivity.
     */
    private MultiFitActivity activity;

    @Override
    protected Object loadInBackground(Object obj) {
        return FrameStore.loadFrames();
    }

    @Override
    protected int getLayoutId() {
        return Layouts.fragment_frame;
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Override
    protected void initView(View view, LayoutInflater layoutInflater, Bundle bundle) {
        this.bottomSheet = (LinearLayout) view.findViewById(ResourceIds.bottom_sheet);
        view.findViewById(ResourceIds.frame_header).setVisibility(ActivityNavigator.getInstance().getConfig().isFrameExtraEnabled() ? View.VISIBLE : View.GONE);
        view.findViewById(ResourceIds.btn_shop).setOnClickListener(this);
        view.findViewById(ResourceIds.btn_shop).setVisibility(ActivityNavigator.getInstance().getConfig().isShopEnabled() ? View.VISIBLE : View.GONE);
        this.noFrameButton = (FrameLayout) view.findViewById(ResourceIds.btn_no_frame);
        this.noFrameButton.setOnClickListener(this);
        view.findViewById(ResourceIds.btn_close).setOnClickListener(this);
        view.findViewById(ResourceIds.btn_confirm).setOnClickListener(this);
        this.colorRecyclerView = (RecyclerView) view.findViewById(ResourceIds.color_recycler);
        this.colorRecyclerView.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
        this.colorAdapter = new FrameStyleAdapter(this.activity, ColorProvider.getInstance(this.activity).getColors(), new FrameStyleAdapter.Listener() {
            @Override
            public int getSelectedColor() {
                // With no frame applied, colour 0 is reported as the selected colour.
                if (FrameFragment2.this.getCurrentFrame() == null) {
                    return 0;
                }
                return FrameFragment2.this.getCurrentFrame().getColor();
            }

            @Override
            public void onColorSelected(int position, int color) {
                // Picking a colour replaces any frame with a new colour-only Frame built from that
                // colour and false.
                FrameFragment2.this.setCurrentFrame(new FrameBean.Frame(color, false));
                FrameFragment2.this.updateFrameViews();
            }
        });
        this.colorRecyclerView.setAdapter(this.colorAdapter);
        this.frameRecyclerView = (RecyclerView) view.findViewById(ResourceIds.frame_recycler);
        this.frameRecyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
        this.frameAdapter = new FrameAdapter(this.activity, new FrameAdapter.Listener() {
            @Override
            public FrameBean.Frame getSelected() {
                return FrameFragment2.this.getCurrentFrame();
            }

            @Override
            public void onSelect(FrameBean.Frame frame) {
                // Selections are ignored unless this fragment is showing and its activity is the
                // topmost one, so a pick made while another screen such as the shop is in front
                // does not change the frame here.
                if (FrameFragment2.this.isVisible() && AppHolder.getInstance().getTopActivity() == FrameFragment2.this.activity) {
                    FrameFragment2.this.setCurrentFrame(frame);
                    FrameFragment2.this.updateFrameViews();
                }
            }
        });
        this.frameRecyclerView.setAdapter(this.frameAdapter);
        // Draws the initial selection state, then records that frame as the baseline that back
        // restores.
        updateFrameViews();
        this.originalFrame = getCurrentFrame();
        // Calls the event handler directly with null to start the first frame-list load.
        onFrameUpdate(null);
        FrameStore.checkUpdate();
    }

    @Override
    protected void onDataLoaded(Object obj, Object obj2) {
        // A null result leaves the adapter's current list in place.
        if (obj2 != null) {
            this.frameBean = (FrameBean) obj2;
            this.frameAdapter.setFrame(this.frameBean);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Compared by reference; if the frame changed since the last baseline, the baseline is put
        // back on the activity before the base back handling runs.
        if (this.originalFrame != getCurrentFrame()) {
            setCurrentFrame(this.originalFrame);
        }
        return super.onBackPressed();
    }

    public FrameBean.Frame getCurrentFrame() {
        return this.activity.getFrame();
    }

    public void setCurrentFrame(FrameBean.Frame frame) {
        this.activity.setFrame(frame);
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // 36 matches the shop request code below. Views refresh even when the result carries no
        // frame.
        if (36 == i && Activity.RESULT_OK == i2 && intent != null) {
            FrameBean.Frame frame = (FrameBean.Frame) intent.getParcelableExtra("key_use_frame");
            if (frame != null) {
                setCurrentFrame(frame);
            }
            updateFrameViews();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (MultiFitActivity) context;
    }

    /**
     * Rebuilds the selection state from the activity's frame: a theme-coloured outline (2 dp
     * stroke, 4 dp corners) on the no-frame button when none is applied, no outline otherwise,
     * then both adapters refresh their highlights.
     */
    private void updateFrameViews() {
        // Outline the "no frame" button while no frame is applied
        if (getCurrentFrame() == null) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            int dpToPx = DensityUtils.dp2px(this.activity, 4.0f);
            gradientDrawable.setStroke(DensityUtils.dp2px(this.activity, 2.0f), ContextCompat.getColor(this.activity, ColorRes.theme));
            gradientDrawable.setCornerRadius((float) dpToPx);
            this.noFrameButton.setForeground(gradientDrawable);
        } else {
            this.noFrameButton.setForeground(null);
        }
        this.colorAdapter.notifySelectionChanged();
        this.frameAdapter.refreshSelection();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceIds.btn_close) {
            close();
        } else if (view.getId() == ResourceIds.btn_confirm) {
            BottomSheetBehavior from = BottomSheetBehavior.from(this.bottomSheet);
            // The first confirm only collapses the sheet, and the next one commits the current
            // frame as baseline and closes.
            if (from.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                from.setState(BottomSheetBehavior.STATE_COLLAPSED);
                return;
            } else {
                this.originalFrame = getCurrentFrame();
                close();
                return;
            }
        } else if (view.getId() == ResourceIds.btn_shop) {
            // Request code 36 is the one onActivityResult checks for a frame returned from the
            // shop.
            ShopActivity.open(this, 4, 5, false, 36);
        } else if (view.getId() == ResourceIds.btn_no_frame) {
            // Sets null on the activity, which updateFrameViews turns into the outline on this
            // button.
            setCurrentFrame(null);
            updateFrameViews();
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels all downloads before the views are torn down.
        DownloadManager.cancelAll();
        super.onDestroyView();
    }

    @Subscribe
    public void onFrameRefresh(FrameRefreshEvent frameRefreshEvent) {
        // Only redraws the list highlights; the current frame is untouched.
        this.frameAdapter.refreshSelection();
    }

    @Subscribe
    public void onFrameUpdate(FrameUpdateEvent frameUpdateEvent) {
        // Reloads the frame list; initView also calls this with null.
        loadData();
    }

    @Subscribe
    public void onSelectedFrame(FrameSelectEvent frameSelectEvent) {
        // Unlike the list's onSelect, this applies the event's frame with no visibility or
        // top-activity check.
        setCurrentFrame(frameSelectEvent.getFrame());
        updateFrameViews();
    }
}
