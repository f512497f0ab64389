package com.prisario.photoeditor.manager;

import android.os.Parcelable;

/**
 * Handed from the editor to the share screen for its way back home. Parcelable so it can travel
 * inside the editor's parameters.
 */
public interface IGoHomeDelegate extends Parcelable {
}
