/*
 * Lets the user pick a frame for the activity's current image and apply it back to the activity.
 * Frame data comes from FrameStore through loadInBackground into the recent-frames adapter, and
 * loading reruns on each FrameUpdateEvent. The colour tabs, frame list, picker, events, shop
 * result and the no-frame button each set a frame on frameView and then usually call
 * applyFrameState to sync the no-frame highlight and both adapters. fitFrameToCanvas sizes
 * frameView and the picker to the image's aspect ratio inside editFrameLayout, and runs again
 * whenever that layout reports a change. Saving collapses an expanded bottom sheet first; only a
 * press while it is not expanded applies the frame and closes.
 */
package app.crop.rotate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.FrameAdapter;
import adapter.FrameTabAdapter;
import base.BaseFragment;
import app.util.AppHolder;
import util.DensityUtils;
import editor.ActivityNavigator;
import download.DownloadManager;
import app.event.FrameRefreshEvent;
import app.event.FrameSelectEvent;
import app.event.FrameUpdateEvent;
import app.ids.ColorRes;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import store.FrameStore;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.view.ColorPickerView;
import com.prisario.photoeditor.view.EditFrameLayout;
import com.prisario.photoeditor.view.editor.frame.FrameView;
import org.greenrobot.eventbus.Subscribe;

public class FrameToolFragment extends BaseFragment implements View.OnClickListener, ColorPickerView.OnColorPickListener {
    private FrameView frameView;
    private ColorPickerView colorPicker;
    /**
     * The "no frame" button; applyFrameState gives it a stroked outline while frameView has no
     * frame.
     */
    private FrameLayout frameOverlay;
    private LinearLayout bottomSheet;
    private PhotoEditorActivity activity;
    private EditFrameLayout editFrameLayout;
    private RecyclerView frameList;
    private RecyclerView recentFrameList;
    private FrameTabAdapter frameAdapter;
    private FrameAdapter recentAdapter;
    private Bitmap sourceBitmap;
    /**
     * The last non-null object from the background load, cast to FrameBean and given to
     * recentAdapter.
     */
    private FrameBean selectedFrame;

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.fragmentFrame;
    }

    @Override
    protected Object loadInBackground(Object bundle) {
        // The returned object is what onDataLoaded receives as obj.
        return FrameStore.loadFrames();
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        sourceBitmap = this.activity.getCurrentBitmap();
        editFrameLayout = (EditFrameLayout) rootView.findViewById(ResourceIds.editFrameLayout);

        // The edit area consumes every touch so touches do not pass through to views below.
        editFrameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        this.bottomSheet = (LinearLayout) rootView.findViewById(ResourceIds.bottomSheet);
        // The extra layout and the shop button appear only when their config flags are set.
        rootView
            .findViewById(ResourceIds.frameExtraLayout)
            .setVisibility(ActivityNavigator.getInstance().getConfig().isFrameExtraEnabled() ? View.VISIBLE : View.GONE);
        rootView.findViewById(ResourceIds.shopButton)
            .setOnClickListener(this);
        rootView.findViewById(ResourceIds.shopButton)
            .setVisibility(ActivityNavigator.getInstance().getConfig().isShopEnabled() ? View.VISIBLE : View.GONE);
        frameOverlay = (FrameLayout) rootView.findViewById(ResourceIds.noFrameLayout);
        frameOverlay.setOnClickListener(this);
        rootView.findViewById(ResourceIds.frameCloseButton)
            .setOnClickListener(this);
        rootView.findViewById(ResourceIds.frameSaveButton)
            .setOnClickListener(this);
        frameList = (RecyclerView) rootView.findViewById(ResourceIds.frameColorList);
        frameList.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false));
        frameAdapter = new FrameTabAdapter(this.activity, 0, new FrameTabAdapter.FrameTabListener() {
            @Override
            public void onItemClick(final int position, final int color) {
                // Position 0 opens the colour picker
                if (position != 0) {
                    hideColorPicker();
                    // false marks a colour chosen from a tab, while onColorPicked builds frames
                    // with true; isPickerColor reports that flag back to the adapter.
                    frameView.setFrame(new FrameBean.Frame(color, false));
                    applyFrameState();
                } else {
                    expandColorSheet();
                }
            }

            @Override
            public int getSelectedColor() {
                // 0 stands for "no frame selected" when the adapter asks for a colour.
                return frameView.getFrame() == null ? 0 : frameView.getFrame()
                    .getColor();
            }

            @Override
            public boolean isPickerColor() {
                return frameView.getFrame() != null && frameView.getFrame()
                    .isPickerColor();
            }
        });
        frameList.setAdapter(frameAdapter);
        recentFrameList = (RecyclerView) rootView.findViewById(ResourceIds.frameList);
        recentFrameList.setLayoutManager(new LinearLayoutManager(this.activity));
        recentAdapter = new FrameAdapter(this.activity, new FrameAdapter.Listener() {
            @Override
            public void onSelect(FrameBean.Frame frame) {
                // Selections are applied only while this fragment is visible and its activity is
                // on top, so a selection made on another screen is ignored.
                if (isVisible()) {
                    if (AppHolder.getInstance()
                        .getTopActivity() == activity) {
                        hideColorPicker();
                        frameView.setFrame(frame);
                        applyFrameState();
                    }
                }
            }

            @Override
            public FrameBean.Frame getSelected() {
                return frameView.getFrame();
            }
        });
        recentFrameList.setAdapter(recentAdapter);
        frameView = (FrameView) rootView.findViewById(ResourceIds.frameView);
        frameView.setImageBitmap(sourceBitmap);
        // Starts from the activity's current frame; a null frame shows the no-frame highlight.
        frameView.setFrame(this.activity.getFrame());
        applyFrameState();
        colorPicker = (ColorPickerView) rootView.findViewById(ResourceIds.colorPicker);
        colorPicker.setOnColorPickListener(this);
        // Posts one fit now; the listener below refits whenever editFrameLayout reports a new
        // size.
        fitFrameToCanvas();
        editFrameLayout.setOnEditFrameChangedListener(new EditFrameLayout.OnEditFrameChangedListener() {
            @Override
            public void onFrameChanged(int width, int height) {
                fitFrameToCanvas();
            }
        });
        // Called directly with null to trigger the first load; the handler does not read the
        // event.
        onFrameUpdate(null);
        FrameStore.checkUpdate();
    }

    @Override
    protected void onDataLoaded(Object bundle, Object obj) {
        // A null result leaves the adapter with its previous data.
        if (obj != null) {
            selectedFrame = (FrameBean) obj;
            recentAdapter.setFrame(selectedFrame);

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (PhotoEditorActivity) context;
    }

    @Override
    public void onColorPicked(int color) {
        // Colour 0 is ignored. If the old frame already had a non-zero colour, only the colour
        // tabs are refreshed. Otherwise, for example when coming from no frame, applyFrameState
        // also removes the no-frame highlight and refreshes the frame list.
        if (color != 0) {
            boolean hadColor = frameView.getFrame() != null && frameView.getFrame()
                .getColor() != 0;
            frameView.setFrame(new FrameBean.Frame(color, true));
            if (hadColor) {
                frameAdapter.refreshSelection();
            } else {
                applyFrameState();
            }
        }
    }

    private void applyFrameState() {
        // No frame means the no-frame button gets a 2 dp stroke with 4 dp corners; any frame
        // removes that outline. Both adapters are then refreshed to show the new selection.
        if (frameView.getFrame() == null) {
            GradientDrawable shape = new GradientDrawable();
            int dp4 = 4;
            shape.setStroke(DensityUtils.dp2px(this.activity, 2.0f),
                ContextCompat.getColor(this.activity, ColorRes.selectedStroke));
            shape.setCornerRadius((float) DensityUtils.dp2px(this.activity, (float) dp4));
            frameOverlay.setForeground(shape);
        } else {
            frameOverlay.setForeground(null);
        }
        frameAdapter.refreshSelection();
        recentAdapter.refreshSelection();
    }

    private void fitFrameToCanvas() {
        // Posting waits for editFrameLayout to be measured. For example, a 1000x800 container
        // (1.25) with a 3000x2000 image (1.5): 1.25 > 1.5 is false, so the width is 1000 and the
        // height is (int)(1000 / 1.5) = 666, truncated rather than rounded.
        frameView.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams lp;
                float containerRatio = ((float) editFrameLayout.getWidth()) / editFrameLayout.getHeight();
                float imgRatio = ((float) sourceBitmap.getWidth()) / sourceBitmap.getHeight();
                lp = (FrameLayout.LayoutParams) frameView.getLayoutParams();
                if (containerRatio > imgRatio) {
                    lp.height = editFrameLayout.getHeight();
                    lp.width = (int) (editFrameLayout.getHeight() * imgRatio);
                } else {
                    lp.width = editFrameLayout.getWidth();
                    lp.height = (int) (editFrameLayout.getWidth() / imgRatio);
                }
                frameView.setLayoutParams(lp);
                FrameLayout.LayoutParams pickerLp = (FrameLayout.LayoutParams) colorPicker.getLayoutParams();
                // The picker is given frameView's size so that it covers the framed image exactly.
                pickerLp.width = lp.width;
                pickerLp.height = lp.height;
                colorPicker.setLayoutParams(pickerLp);

            }
        });
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Subscribe
    public void onFrameUpdate(FrameUpdateEvent frameUpdateEvent) {
        // Reloads frame data in the background whenever a FrameUpdateEvent is posted.
        loadData();
    }

    @Subscribe
    public void onSelectedFrame(FrameSelectEvent frameSelectEvent) {
        hideColorPicker();
        frameView.setFrame(frameSelectEvent.getFrame());
        applyFrameState();
    }

    @Subscribe
    public void onFrameRefresh(FrameRefreshEvent frameRefreshEvent) {
        recentAdapter.refreshSelection();
    }

    @Override
    public void onDestroyView() {
        DownloadManager.release();
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the shop result from request code 36. The state is refreshed even when no
        // "key_use_frame" extra came back.
        if (requestCode == 36 && Activity.RESULT_OK == resultCode && frameView != null && null != data) {
            FrameBean.Frame frame = data.getParcelableExtra("key_use_frame");
            if (null != frame) {
                frameView.setFrame(frame);
            }
            applyFrameState();

        }
    }

    @Override
    public void onClick(View view) {
        // Every click hides the picker before it is handled.
        hideColorPicker();
        final int id = view.getId();
        if (id == ResourceIds.frameCloseButton) {
            close();
        } else if (id == ResourceIds.frameSaveButton) {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            // When the sheet is expanded, the first press only collapses it, and a later press
            // applies the frame and closes.
            if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else {
                this.activity.applyFrame(this.frameView.getFrame());
                close();
            }
        } else if (id == ResourceIds.shopButton) {
            // Request code 36 here is the one onActivityResult checks.
            ShopActivity.open(this, 0, 5, false, 36);
        } else if (id == ResourceIds.noFrameLayout) {
            this.frameView.setFrame(null);
            applyFrameState();
        }
    }

    public void expandColorSheet() {
        // The sheet is collapsed so it does not cover the picker. The picker samples frameView's
        // preview bitmap and starts from a reset state.
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        colorPicker.setVisibility(View.VISIBLE);
        colorPicker.setSourceBitmap(frameView.getPreviewBitmap());
        colorPicker.resetPicker();
    }

    @Override
    public void hideColorPicker() {
        // Only visibility changes; the picker keeps its last source bitmap until expandColorSheet
        // sets a new one.
        colorPicker.setVisibility(View.GONE);
    }
}
