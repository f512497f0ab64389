/*
 * Shows download progress for one font from the shared DownloadManager. The FontEntity arrives
 * through the arguments. The dialog registers as a download listener when its view is created and
 * unregisters when the view is destroyed. Each callback is ignored unless its path equals the
 * font's download path. On success it shows a done message and closes four seconds later; any
 * other status, or a click, closes it at once.
 */
package app.dialog2;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisario.adv.NativeAdsContainer;
import com.prisario.base.activity.BaseDialog;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.FontEntity;

import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

import util.DensityUtils;
import app.util.DrawableUtils;
import util.StringUtils;

import download.DownloadListener;
import download.DownloadManager;

import app.ads.BannerSizeListener;

import resource.LibraryPaths;

import loader.ImageLoader;

public class FontDownloadDialog extends BaseDialog<BaseActivity> implements View.OnClickListener, DownloadListener {
    private TextView statusText;
    private ProgressBar progressBar;
    private FontEntity font;

    /**
     * Uses dismissAllowingStateLoss so the delayed close still works after the activity has saved
     * its state.
     */
    private final Runnable dismissTask = new Runnable() {

        @Override
        public void run() {
            dismissAllowingStateLoss();
        }
    };

    @Override
    protected Drawable getBackgroundDrawable() {
        return DrawableUtils.roundedBackground(DensityUtils.dp2px(activity, 14.0f), -1);
    }

    @Override
    protected void setupWindowAttributes(WindowManager.LayoutParams layoutParams) {
        super.setupWindowAttributes(layoutParams);
        layoutParams.y = -DensityUtils.dp2px(activity, 32.0f);
    }

    @Override
    public void onDownloadProgress(String str, long downloaded, long total) {
        if (font != null && StringUtils.isEqual(str, font.getDownloadPath())) {
            // Scales the downloaded fraction to the bar's maximum; 512 of 1024 bytes with a
            // maximum of 100 gives 50.
            progressBar.setProgress((int) ((((float) downloaded) / ((float) total)) * ((float) progressBar.getMax())));
        }
    }

    @Override
    public void onDownloadStart(String str) {
        if (font != null && StringUtils.isEqual(str, font.getDownloadPath())) {
            statusText.setText(StringRes.fontDownloading);
            progressBar.setProgress(0);
        }
    }

    @Override
    public void onDownloadFinished(String str, int status) {
        if (font != null && StringUtils.isEqual(str, font.getDownloadPath())) {
            // Status 0 is treated as success.
            if (status == 0) {
                statusText.setText(StringRes.fontDownloadDone);
                progressBar.setProgress(100);
                // Dropping any pending close first means a repeated success report restarts the
                // four-second wait instead of queueing a second close.
                progressBar.removeCallbacks(dismissTask);
                progressBar.postDelayed(dismissTask, (long) 4000);
                return;
            }
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View view) {
        dismissAllowingStateLoss();
    }

    public static FontDownloadDialog newInstance(FontEntity font) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("KEY_FONT", font);
        FontDownloadDialog fragment = new FontDownloadDialog();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (getArguments() != null) {
            font = getArguments().getParcelable("KEY_FONT");
        }
        View inflate = LayoutInflater.from(getContext()).inflate(ResourceIdsGroupOne.dialogFontDownload, null);
        inflate.findViewById(ResourceIds.btnDismiss).setOnClickListener(this);
        ImageView thumbView = (ImageView) inflate.findViewById(ResourceIds.ivFontThumb);
        // The thumbnail path is appended to LibraryPaths.basePath before loading.
        ImageLoader.loadRounded(activity, LibraryPaths.basePath + font.getThumbPath(), thumbView, 8);
        statusText = (TextView) inflate.findViewById(ResourceIds.tvDownloadStatus);
        progressBar = (ProgressBar) inflate.findViewById(ResourceIds.progressDownload);
        // Registration comes after statusText and progressBar are assigned, because the download
        // callbacks write to them.
        DownloadManager.addListener(this);
        NativeAdsContainer nativeAdsContainer = (NativeAdsContainer) inflate.findViewById(ResourceIds.nativeAdContainer);
        if (nativeAdsContainer != null) {
            nativeAdsContainer.setOnAdSizeChangedListener(new BannerSizeListener() {

                @Override
                public void onBannerSizeChanged(int i, int i2) {
                    // The ad spacer is hidden when the second reported size value is zero, and
                    // shown otherwise.
                    inflate.findViewById(ResourceIds.adSpace).setVisibility(i2 == 0 ? View.GONE : View.VISIBLE);
                }
            });
        }
        return inflate;
    }

    @Override
    public void onDestroyView() {
        // Cancelling the pending close and unregistering before the view goes away keeps later
        // timers and download events from touching the destroyed views.
        progressBar.removeCallbacks(dismissTask);
        DownloadManager.removeListener(this);
        super.onDestroyView();
    }
}
