/*
 * Parcelable holder of three paths (animation, MIDI and voice), written as three strings in that
 * order, which AnimationDataCreator must read back in the same order.
 */
package com.samsung.photodesk.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AnimationData implements Parcelable {

    String animationPath;
    String midiPath;
    String voicePath;

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator CREATOR = new AnimationDataCreator();

    @Override
    public String toString() {
        return "AnimationData [mAnimationPath=" + animationPath + ", mMidiPath=" + midiPath + ", mVoicePath=" + voicePath + "]";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(animationPath);
        parcel.writeString(midiPath);
        parcel.writeString(voicePath);
    }
}
