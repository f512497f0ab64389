/*
 * Shows a resource's preview and a progress bar while its download runs. The preview and download
 * paths travel as fragment arguments set by withArguments. onCreateView registers the dialog with
 * DownloadHelper under the download path, and onDestroyView unregisters it with that same path.
 * The events in between update the status text and the bar. The finish event or the dismiss button
 * closes the dialog.
 */
package dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisario.base.activity.BaseDialog;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.TemplateBean;

import download.DownloadListener;
import loader.ImageLoader;
import media.album.photo.gallery.R;
import resource.DownloadHelper;
import resource.LibraryPaths;

/** Follows a resource's download: its preview and progress; it closes once the download ends. */
public class DownloadDialog extends BaseDialog<BaseActivity> implements DownloadListener, View.OnClickListener {
    private String downloadPath;
    private TextView statusText;
    private ProgressBar progressBar;

    public static DownloadDialog newInstance(TemplateBean.Template template) {
        return withArguments(new DownloadDialog(), template.getPreview(), template.getDownloadPath());
    }

    /** Sets the resource the dialog follows: its preview and download paths on the server. */
    protected static <T extends DownloadDialog> T withArguments(T dialog, String preview, String downloadPath) {
        Bundle arguments = new Bundle();
        arguments.putString("key_preview", preview);
        arguments.putString("key_path", downloadPath);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because onDestroyView needs the same key to unregister.
        downloadPath = getArguments().getString("key_path");
        View view = inflater.inflate(R.layout.dialog_download, container, false);
        ImageLoader.loadRounded(activity, LibraryPaths.baseUrl + getArguments().getString("key_preview"),
                (ImageView) view.findViewById(R.id.downloadPreview), 8);
        statusText = view.findViewById(R.id.downloadStatus);
        progressBar = view.findViewById(R.id.downloadBar);
        view.findViewById(R.id.downloadDismiss).setOnClickListener(this);
        DownloadHelper.addListener(downloadPath, this);
        return view;
    }

    @Override
    public void onDestroyView() {
        DownloadHelper.removeListener(downloadPath, this);
        super.onDestroyView();
    }

    @Override
    public void onDownloadStart(String key) {
        statusText.setText(R.string.e1_downloading);
        progressBar.setProgress(0);
    }

    @Override
    public void onDownloadProgress(String key, long downloaded, long total) {
        // Multiplies in long before dividing so the ratio is not cut to zero: 512 of 2048 bytes
        // with a max of 100 gives 51200 / 2048 = 25; an unknown or zero total shows 0.
        progressBar.setProgress(total <= 0 ? 0 : (int) (downloaded * progressBar.getMax() / total));
    }

    @Override
    public void onDownloadFinished(String key, int status) {
        // Closes on every status, success or not; the state-loss variant avoids the exception a
        // plain dismiss throws once the host has saved its state.
        dismissAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {
        dismissAllowingStateLoss();
    }
}
