package com.prisario.photoeditor.entity;

import android.os.Parcelable;

import java.io.File;

import resource.DownloadHelper;

/** A downloadable resource: an archive (url) saved under DownloadHelper's folder and unpacked next to it. */
public abstract class DownloadEntity implements Parcelable {
    protected String url;

    public String getDownloadPath() {
        return url;
    }

    /** Where the archive is downloaded to. */
    public String getSavePath() {
        return url == null ? null : DownloadHelper.getLocalPath(url);
    }

    /** The folder the archive unpacks into. */
    public String getUnzipPath() {
        String save = getSavePath();
        if (save == null) {
            return null;
        }
        int dot = save.lastIndexOf('.');
        return dot > save.lastIndexOf(File.separatorChar) ? save.substring(0, dot) : save + "_files";
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
