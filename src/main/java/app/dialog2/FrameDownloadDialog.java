/*
 * Creates a download dialog for one frame by passing its preview and download path to
 * withArguments.
 */
package app.dialog2;

import com.prisario.photoeditor.entity.FrameBean;

import dialog.DownloadDialog;

/** Follows a frame's download. */
public class FrameDownloadDialog extends DownloadDialog {
    public static FrameDownloadDialog newInstance(FrameBean.Frame frame) {
        return withArguments(new FrameDownloadDialog(), frame.getPreview(), frame.getDownloadPath());
    }
}
