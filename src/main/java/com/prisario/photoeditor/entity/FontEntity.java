/*
 * Lets a font's name, thumbnail path and archive url travel between screens as a Parcelable, with
 * the save and unpack paths coming from DownloadEntity from the url.
 */
package com.prisario.photoeditor.entity;

import android.os.Parcel;

/** A downloadable font (font_art.json): an archive (url) holding the font file and its "preview". */
public class FontEntity extends DownloadEntity {
    public static final Creator<FontEntity> CREATOR = new Creator<FontEntity>() {
        @Override
        public FontEntity createFromParcel(Parcel in) {
            // Fields are read back in the exact order writeToParcel writes them (name, thumbPath,
            // url); changing one side alone mixes the values up.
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

    public String getName() {
        return name;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    @Override
    public boolean equals(Object other) {
        // Identity is the url alone: name and thumbPath are ignored, and a font whose url is null
        // matches no font.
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
}
