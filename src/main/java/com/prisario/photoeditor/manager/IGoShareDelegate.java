package com.prisario.photoeditor.manager;

import android.app.Activity;

import android.os.Parcelable;

/**
 * Decides when the share step after a save runs: it gets that step as shareAction and runs it
 * (at once or later). Parcelable so it can travel inside the editor's parameters.
 */
public interface IGoShareDelegate extends Parcelable {
    void goShare(Activity activity, Runnable shareAction);
}
