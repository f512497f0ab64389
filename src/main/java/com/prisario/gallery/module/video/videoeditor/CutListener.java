package com.prisario.gallery.module.video.videoeditor;

/** Told on the main thread how a VideoCutter run goes. */
public interface CutListener {
    /** progress from 0 to 1. */
    void onCutProgress(float progress);

    /** The new file's path, or null when the cut failed or was cancelled. */
    void onCutFinished(String newPath);
}
