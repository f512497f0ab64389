/*
 * The latest percent is kept in a field, so a value set before the view exists is shown once
 * createView builds it. Later calls update the bar and the label directly.
 */
package com.prisario.gallery.module.video.videoeditor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.base.BaseDialog;
import media.album.photo.gallery.R;

/** Shows how far a video cut got, in percent; it cannot be sent away while the cut runs. */
public class CutProgressDialog extends BaseDialog {
    private ProgressBar progressBar;
    private TextView percentView;
    private int progress;

    public CutProgressDialog(Context context) {
        super(context);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_video_cut_progress, null);
        progressBar = view.findViewById(R.id.videoCutProgress);
        percentView = view.findViewById(R.id.videoCutPercent);
        // Replays any progress set before the layout was inflated.
        setProgress(progress);
        return view;
    }

    /** progress from 0 to 100. */
    public void setProgress(int progress) {
        this.progress = progress;
        // The views are null until createView runs, so until then only the field is stored.
        if (progressBar != null) {
            progressBar.setProgress(progress);
            percentView.setText(progress + "%");
        }
    }
}
