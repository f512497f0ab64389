package com.prisario.photoeditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

import resource.DownloadHelper;

/** A downloadable font (font_art.json): an archive (url) holding the font file and its "preview". */
public class FontEntity implements Parcelable {
    public static final Creator<FontEntity> CREATOR = new Creator<FontEntity>() {
        @Override
        public FontEntity createFromParcel(Parcel in) {
            FontEntity font = new FontEntity();
            font.name = in.readString();
            font.thumbPath = in.readString();
            font.url = in.readString();
            return font;
        }

        @Override
        public FontEntity[] newArray(int size) {
            return new FontEntity[size];
        }
    };
    private String name;
    private String thumbPath;
    private String url;

    public String getName() {
        return name;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getDownloadPath() {
        return url;
    }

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
    public boolean equals(Object other) {
        return other instanceof FontEntity && url != null && url.equals(((FontEntity) other).url);
    }

    @Override
    public int hashCode() {
        return url == null ? 0 : url.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(thumbPath);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
