/*
 * Runs a crop screen that shows the host activity's current bitmap in a crop view, with a
 * horizontal list of aspect ratios and buttons for confirm, cancel, reset, flips and rotate. The
 * bitmap is fetched on a background executor by CropLoadTask, then CropApplyTask hands it to
 * onBitmapLoaded on the UI thread and reapplies any saved ratio and crop info. Ratio taps and
 * loading both go through applyRatio, which updates selectedRatio and the crop view. Confirm crops
 * and returns the result with a CropConfig to the activity. Rotate crops into originalBitmap and
 * opens a CropRotateFragment given this fragment. onAttach must run before initView, since
 * initView uses activity.
 */
package app.crop.rotate;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.entity.RatioEntity;
import com.lfj.crop.CropConfig;
import com.lfj.crop.CropView;

import adapter.RatioListAdapter;
import base.BaseFragment;
import app.dialog2.CropSizeDialog;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import helper.RatioProvider;
import executor.BackgroundExecutor;
import util.DeviceUtils2;

import java.util.List;

public class CropFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, CropView.OnCropChangedListener, CropView.SizeDialogCallback {
    private RecyclerView ratioRecycler;
    /**
     * Null until the first bitmap is loaded; showCustomSizeDialog reads its width, and confirm
     * looks up its index in ratios.
     */
    private RatioEntity selectedRatio;
    private PhotoEditorActivity activity;
    private RatioListAdapter ratioAdapter;
    private CropView cropView;
    private Bitmap bitmap;
    /**
     * Holds the crop result taken when rotate is pressed and is returned by getCroppedBitmap;
     * onBitmapRestored sets it back to null.
     */
    private Bitmap originalBitmap;
    private List ratios;
    /**
     * Once true, confirm passes null to updateBitmap instead of a CropConfig.
     */
    private boolean restored;

    /**
     * The config may be null; CropApplyTask then skips restoring a saved ratio and crop area.
     */
    public static CropFragment newInstance(CropConfig config) {
        CropFragment fragment = new CropFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("key_crop_config", config);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        CropConfig config = (CropConfig) this.getArguments().getParcelable("key_crop_config");
        // onTouch returns true, so every touch on the root view counts as handled.
        view.setOnTouchListener(this);
        view.findViewById(ResourceIds.cropCancel).setOnClickListener(this);
        view.findViewById(ResourceIds.cropConfirm).setOnClickListener(this);
        view.findViewById(ResourceIds.cropCancel).setOnClickListener(this);
        view.findViewById(ResourceIds.cropConfirm).setOnClickListener(this);
        view.findViewById(ResourceIds.cropReset).setOnClickListener(this);
        view.findViewById(ResourceIds.cropFlipHorizontal).setOnClickListener(this);
        view.findViewById(ResourceIds.cropFlipVertical).setOnClickListener(this);
        view.findViewById(ResourceIds.cropRotate).setOnClickListener(this);
        // Index 0 is the default ratio after each load, and a saved config's ratio index points
        // into this list.
        this.ratios = RatioProvider.getRatios(this.activity);
        this.ratioRecycler = view.findViewById(ResourceIds.cropRatioList);
        this.ratioRecycler.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
        this.ratioAdapter = new RatioListAdapter(this.activity, this.ratios, new RatioListAdapter.RatioCallback() {
            @Override
            public boolean isSelected(RatioEntity entity) {
                // selectedRatio is read when the adapter asks, so the adapter has to be refreshed
                // after each change to show the new selection.
                return entity.equals(selectedRatio);
            }

            @Override
            public void onRatioClick(RatioEntity entity) {
                if (entity.equals(CropFragment.this.selectedRatio)) {
                    return;
                }

                CropFragment.this.applyRatio(entity, true);
                CropFragment.this.ratioAdapter.refresh();
            }
        });
        this.ratioRecycler.setAdapter(this.ratioAdapter);
        this.cropView = (CropView) view.findViewById(ResourceIds.cropView);
        this.cropView.setOnCropChangedListener(this);
        this.cropView.setSizeDialogCallback(this);
        // The loading indicator is turned off again in CropApplyTask once the bitmap is set.
        this.activity.showLoading(true);
        BackgroundExecutor.getInstance().execute(new CropFragment.CropLoadTask(this, config));
    }

    @Override
    public void onCropChanged(int width, int height) {
    }

    public Bitmap getCroppedBitmap() {
        return this.originalBitmap;
    }

    /**
     * A ratio with position 1 sends 0.0 to the crop view; any other ratio sends width divided by
     * height. Callers refresh the adapter themselves.
     */
    public void applyRatio(RatioEntity ratio, boolean animate) {
        this.selectedRatio = ratio;
        if (ratio.getPosition() == 1) {
            this.cropView.setAspectRatio(0.0F, animate);
        } else {
            this.cropView.setAspectRatio(ratio.getWidth() / ratio.getHeight(), animate);
        }

    }

    /**
     * Every load resets the ratio to the first entry without animation, which clears any earlier
     * choice.
     */
    public void onBitmapLoaded(Bitmap loaded) {
        this.bitmap = loaded;
        this.cropView.setBitmap(this.bitmap);
        this.applyRatio((RatioEntity) this.ratios.get(0), false);
        this.ratioAdapter.refresh();
    }

    /**
     * Receives a replacement bitmap. Setting restored makes a later confirm send no CropConfig,
     * and the bitmap kept for the rotate step is released.
     */
    public void onBitmapRestored(Bitmap restoredBitmap) {
        this.bitmap = restoredBitmap;
        this.cropView.setBitmap(this.bitmap);
        this.applyRatio((RatioEntity) this.ratios.get(0), false);
        this.ratioAdapter.refresh();
        this.restored = true;
        this.originalBitmap = null;
    }

    @Override
    public void showCustomSizeDialog() {
        if (DeviceUtils2.isClickAllowed()) {
            // The second argument is true only when the selected ratio's width is negative.
            CropSizeDialog dialog = new CropSizeDialog(this.cropView, this.selectedRatio.getWidth() < 0.0F);
            dialog.setListener(new CropSizeDialog.SizeListener() {
                @Override
                public void onSizeConfirmed(int width, int height) {
                    cropView.setCropSize(width, height);
                }
            });
            dialog.show(this.activity.getDialogFragmentManager(), CropSizeDialog.class.getSimpleName());
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (PhotoEditorActivity) context;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.cropCancel) {
            this.close();
        } else if (id == ResourceIds.cropConfirm) {
            // A new crop starts only while none is running, so repeated taps don't produce two
            // results.
            if (!this.cropView.isCropping()) {
                this.cropView.crop(new CropView.CropCallback() {
                    @Override
                    public void onCropStart() {
                    }

                    @Override
                    public void onCropResult(Bitmap result, CropView.CropInfo info) {
                        // indexOf gives -1 if selectedRatio is not in ratios.
                        CropConfig cropConfig = new CropConfig(ratios.indexOf(selectedRatio), info);
                        activity.updateBitmap(result, false, true, restored ? null : cropConfig);
                        CropFragment.this.close();
                    }
                });
            }
        } else if (id == ResourceIds.cropReset) {
            this.cropView.reset();
        } else if (id == ResourceIds.cropFlipHorizontal) {
            this.cropView.flipHorizontal();
        } else if (id == ResourceIds.cropFlipVertical) {
            this.cropView.flipVertical();
        } else if (id == ResourceIds.cropRotate && !this.cropView.isCropping()) {
            this.cropView.crop(new CropView.CropCallback() {
                @Override
                public void onCropStart() {
                }

                @Override
                public void onCropResult(Bitmap result, CropView.CropInfo info) {
                    originalBitmap = result;
                    activity.showFragment(new CropRotateFragment(CropFragment.this));
                }
            });
        }

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.fragmentCrop;
    }

    // Loads the source bitmap off the main thread, then shows it on the UI thread
    static class CropLoadTask implements Runnable {
        final CropFragment fragment;
        final CropConfig config;

        CropLoadTask(CropFragment fragment, CropConfig config) {
            this.fragment = fragment;
            this.config = config;
        }

        @Override
        public void run() {
            // A bitmap already set on the fragment is reused. Otherwise it is read from the
            // activity on the background thread.
            if (this.fragment.bitmap == null) {
                this.fragment.bitmap = this.fragment.activity.getCurrentBitmap();
            }

            // View and adapter work must run on the main thread, so the rest is posted there.
            this.fragment.activity.runOnUiThread(new CropApplyTask(this));
        }

        static class CropApplyTask implements Runnable {
            final CropLoadTask loadTask;

            CropApplyTask(CropLoadTask loadTask) {
                this.loadTask = loadTask;
            }

            @Override
            public void run() {
                this.loadTask.fragment.activity.showLoading(false);
                // Order matters: onBitmapLoaded sets the bitmap and the default ratio first. The
                // saved ratio and crop info below then override that default.
                this.loadTask.fragment.onBitmapLoaded(this.loadTask.fragment.bitmap);
                if (this.loadTask.config != null) {
                    // The saved ratio index must be within ratios, or get throws.
                    this.loadTask.fragment.applyRatio((RatioEntity) this.loadTask.fragment.ratios.get(this.loadTask.config.getRatioIndex()), false);
                    this.loadTask.fragment.cropView.restoreCropInfo(this.loadTask.config.getCropInfo());
                    this.loadTask.fragment.ratioAdapter.refresh();
                }

            }
        }
    }
}
