/*
 * A bottom sheet showing details for one or more images. newInstance stores the list and two
 * optional views in an activity-scoped view model, and onCreateContentView reads them back and
 * clears the views. For several images it shows the count and total size. For one image it fills
 * name, dates, address, size, resolution, description, path and EXIF rows, hiding rows that have
 * no value. The action button is usable only when both views were supplied.
 */
package app.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ExifInfo;
import com.prisario.gallery.entity.ImageEntity;

import app.common.DateFormatter2;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

import option.SelectOptions;

import app.util.DisplayUtils;
import app.util.FileUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import ui.BaseSheet;

public class ImageInfoDialog extends BaseSheet {
    /**
     * Filled from the view model in onCreateContentView, not at construction.
     */
    public List images;
    private View anchorView;
    private View detailView;
    /**
     * True only when both anchor and detail views were handed over. It gates the action button.
     */
    private boolean canShare;

    /**
     * Passes null views, so the action button stays unusable.
     */
    public static ImageInfoDialog newInstance(BaseActivity activity, List list) {
        return newInstanceWithViews(activity, list, null, null);
    }

    public static ImageInfoDialog newInstanceWithViews(BaseActivity activity, List list, View anchor, View detail) {
        // The arguments are handed over through the activity's view model
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        // Uses the activity's store, so onCreateContentView's lookup gets this same instance. The
        // returned dialog carries no arguments of its own.
        ImageInfoViewModel viewModel = new ViewModelProvider(activity.getViewModelStore(), factory).get(ImageInfoViewModel.class);
        viewModel.setEntities(list);
        viewModel.setAnchorView(anchor);
        viewModel.setDetailView(detail);
        return new ImageInfoDialog();
    }

    @Override
    protected View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        // Must resolve the same activity-scoped instance that newInstanceWithViews filled.
        ImageInfoViewModel viewModel = new ViewModelProvider(activity.getViewModelStore(), factory).get(ImageInfoViewModel.class);

        this.images = viewModel.getEntities();
        this.anchorView = viewModel.getAnchorView();
        this.detailView = viewModel.getDetailView();
        // The store keeps the views only until a dialog has read them.
        viewModel.setAnchorView(null);
        viewModel.setDetailView(null);
        // Read before the clears above take effect on the fields, because the fields already hold
        // copies.
        this.canShare = (anchorView != null && detailView != null);

        View view = layoutInflater.inflate(ResourceIdsGroupOne.dialogImageInfo, null);
        ImageView shareBtn = view.findViewById(ResourceIds.infoActionButton);
        shareBtn.setOnClickListener(v -> {
            dismiss();
            // Acts on the first image only, wrapped in a one-element list. The flag passed is true
            // when that image has no description.
            if (!images.isEmpty() && canShare) {
                ImageEntity firstImage = (ImageEntity) images.get(0);
                List<ImageEntity> selection = new ArrayList<>(1);
                selection.add(firstImage);
                SelectOptions options = new SelectOptions(anchorView, detailView, false);
                ((BaseActivity) activity).showConfirmDialogWithRequest(selection, TextUtils.isEmpty(firstImage.getDescription()), null, options);
            }
        });

        // Any exception, for example get(0) on an empty list, returns the view as filled so far.
        try {
            if (images.size() > 1) {
                shareBtn.setVisibility(View.GONE);
                view.findViewById(ResourceIds.infoMultipleLayout).setVisibility(View.VISIBLE);
                long totalSize = 0;
                // Sums sizes in a long. For example, files of 1.5MB and 2.5MB give about 4MB,
                // which is formatted as "4.0 MB".
                for (ImageEntity entity : (List<ImageEntity>) images) {
                    totalSize += entity.getSize();
                }
                // The formatter's unit is upper-cased, so "kB" becomes "KB".
                String sizeStr = Formatter.formatFileSize(activity, (long) totalSize).toUpperCase();
                ((TextView) view.findViewById(ResourceIds.infoCountText)).setText(getString(StringRes.multiImageCountFormat, images.size()));
                ((TextView) view.findViewById(ResourceIds.infoTotalSizeText)).setText(sizeStr);
                return view;
            } else {
                view.findViewById(ResourceIds.infoSingleLayout).setVisibility(View.VISIBLE);
                ImageEntity entity = (ImageEntity) images.get(0);
                // Shown only when both views were given and the image is not read-only.
                shareBtn.setVisibility(canShare && !entity.isReadOnly() ? View.VISIBLE : View.GONE);
                String sizeStr = Formatter.formatFileSize(activity, (long) entity.getSize()).toUpperCase();
                String path = entity.getPath();
                ((TextView) view.findViewById(ResourceIds.infoNameText)).setText(FileUtils.getFileName(entity.getPath()));
                ((TextView) view.findViewById(ResourceIds.infoModifiedText)).setText(DateFormatter2.formatDate(new File(entity.getPath()).lastModified(), "yyyy-MM-dd HH:mm"));
                ((TextView) view.findViewById(ResourceIds.infoTakenText)).setText(DateFormatter2.formatDate(entity.getDateTaken(), "yyyy-MM-dd HH:mm"));
                // Blank or the literal "unknow_address" hides the address row.
                if (!TextUtils.isEmpty(entity.getAddress()) && !entity.getAddress().equals("unknow_address")) {
                    String addr = entity.getAddress();
                    // Adds a space after each comma, so "a,b" becomes "a, b".
                    if (entity.getAddress().indexOf(',') != -1) {
                        addr = entity.getAddress().replaceAll(",", ", ");
                    }
                    ((TextView) view.findViewById(ResourceIds.infoAddressText)).setText(addr);
                } else {
                    view.findViewById(ResourceIds.infoAddressRow).setVisibility(View.GONE);
                }
                ((TextView) view.findViewById(ResourceIds.infoSizeText)).setText(sizeStr);
                int w = entity.getWidth();
                int h = entity.getHeight();
                // Megapixels are w*h/1e6 to one decimal. For example, 4000x3000 gives "12.0".
                DecimalFormat df = new DecimalFormat("0.0");
                // Resolution in megapixels followed by width and height
                ((TextView) view.findViewById(ResourceIds.infoResolutionText)).setText(getString(StringRes.dimensionsFormat, df.format((float) (w * h) / 1000.0f / 1000.0f), w, h));
                // The text is set first, then the row is hidden if either side is zero.
                if (w == 0 || h == 0) {
                    view.findViewById(ResourceIds.infoResolutionRow).setVisibility(View.GONE);
                }
                if (TextUtils.isEmpty(entity.getDescription())) {
                    view.findViewById(ResourceIds.infoDescriptionRow).setVisibility(View.GONE);
                } else {
                    ((TextView) view.findViewById(ResourceIds.infoDescriptionText)).setText(entity.getDescription());
                }
                ((TextView) view.findViewById(ResourceIds.infoPathText)).setText(entity.getPath());
                // A zero added-date hides its row.
                if (entity.getDateAdded() == 0) {
                    view.findViewById(ResourceIds.infoAddedRow).setVisibility(View.GONE);
                } else {
                    ((TextView) view.findViewById(ResourceIds.infoAddedText)).setText(DateFormatter2.formatDate(entity.getDateAdded()));
                }
                // EXIF is parsed from the file path. Any failure falls to the catch below.
                ExifInfo exifInfo = ExifInfo.parse(path);
                // The model row is hidden on null or empty text, while the other EXIF rows are
                // hidden only on null.
                if (!TextUtils.isEmpty(exifInfo.getModel())) {
                    ((TextView) view.findViewById(ResourceIds.infoModelText)).setText(exifInfo.getModel());
                } else {
                    view.findViewById(ResourceIds.infoModelRow).setVisibility(View.GONE);
                }
                if (exifInfo.getMake() != null) {
                    ((TextView) view.findViewById(ResourceIds.infoMakeText)).setText(exifInfo.getMake());
                } else {
                    view.findViewById(ResourceIds.infoMakeRow).setVisibility(View.GONE);
                }
                if (exifInfo.getAperture() != null) {
                    ((TextView) view.findViewById(ResourceIds.infoApertureText)).setText(exifInfo.getAperture());
                } else {
                    view.findViewById(ResourceIds.infoApertureRow).setVisibility(View.GONE);
                }
                if (exifInfo.getExposureTime() != null) {
                    ((TextView) view.findViewById(ResourceIds.infoExposureText)).setText(exifInfo.getExposureTime());
                } else {
                    view.findViewById(ResourceIds.infoExposureRow).setVisibility(View.GONE);
                }
                if (exifInfo.getFlashText(activity) != null) {
                    ((TextView) view.findViewById(ResourceIds.infoFlashText)).setText(exifInfo.getFlashText(activity));
                } else {
                    view.findViewById(ResourceIds.infoFlashRow).setVisibility(View.GONE);
                }
                if (exifInfo.getMeteringText(activity) != null) {
                    ((TextView) view.findViewById(ResourceIds.infoMeteringText)).setText(exifInfo.getMeteringText(activity));
                } else {
                    view.findViewById(ResourceIds.infoMeteringRow).setVisibility(View.GONE);
                }
                if (exifInfo.getLensModel() != null) {
                    ((TextView) view.findViewById(ResourceIds.infoLensText)).setText(exifInfo.getLensModel());
                } else {
                    view.findViewById(ResourceIds.infoLensRow).setVisibility(View.GONE);
                }
                return view;
            }
        } catch (Exception e) {
            return view;
        }
    }

    @Override
    protected void updatePeekHeight(BottomSheetBehavior bottomSheetBehavior, boolean isLandscape, boolean flag) {
        // The sheet opens collapsed, at the peek height set below.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        // The peek height is 68% of screen height in landscape or 90% of available height
        // otherwise. For example, 2000px available gives 1800px.
        int peekHeight = (int) (isLandscape ? 0.68f * DisplayUtils.getScreenHeight(activity) : 0.9f * DisplayUtils.getAvailableHeight(activity));
        bottomSheetBehavior.setPeekHeight(peekHeight);
    }

    /**
     * Scoped to the activity's store, so it outlives each dialog and keeps the last list set. The
     * two View references are held only until a dialog reads them.
     */
    public static class ImageInfoViewModel extends ViewModel {
        /**
         * Package-private fields reached through the accessors below.
         */
        List entities;
        View anchorView;
        View detailView;

        public View getAnchorView() {
            return anchorView;
        }

        public View getDetailView() {
            return detailView;
        }

        public List getEntities() {
            return entities;
        }

        public void setAnchorView(View anchor) {
            anchorView = anchor;
        }

        public void setDetailView(View detail) {
            detailView = detail;
        }

        public void setEntities(List list) {
            entities = list;
        }
    }
}
