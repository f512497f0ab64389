package com.prisario.photoeditor.view.stitch;

import com.prisario.photoeditor.entity.StitchPhoto;

/** Told which photo of the strip the user tapped; null when the tap selected none. */
public interface OnStitchViewOperateListener {
    void onSelect(StitchPhoto photo);
}
