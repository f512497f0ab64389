package com.prisario.photoeditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import resource.DownloadHelper;

/** The frames config (frame_art.json): the frame types and the downloadable frames. */
public class FrameBean {
    private List<Type> types = new ArrayList<>();
    private List<Frame> frames = new ArrayList<>();

    public List<Type> getTypes() {
        return types;
    }

    public List<Frame> getFrames() {
        return frames;
    }

    public static class Type {
        private String type;

        public String getType() {
            return type;
        }
    }

    /**
     * A frame: a plain border of a colour (pickerColor when the colour came from the picker), or
     * a downloaded frame, an archive (url) holding the image "frame" that is laid over the photo.
     */
    public static class Frame implements Parcelable {
        public static final Creator<Frame> CREATOR = new Creator<Frame>() {
            @Override
            public Frame createFromParcel(Parcel in) {
                Frame frame = new Frame(in.readInt(), in.readInt() == 1);
                frame.type = in.readString();
                frame.preview = in.readString();
                frame.url = in.readString();
                return frame;
            }

            @Override
            public Frame[] newArray(int size) {
                return new Frame[size];
            }
        };
        private String type;
        private String preview;
        private String url;
        private int color;
        private boolean pickerColor;

        public Frame(int color, boolean pickerColor) {
            this.color = color;
            this.pickerColor = pickerColor;
        }

        public int getColor() {
            return color;
        }

        public boolean isPickerColor() {
            return pickerColor;
        }

        public String getType() {
            return type;
        }

        public String getPreview() {
            return preview;
        }

        public String getDownloadPath() {
            return url;
        }

        /** Where the archive is downloaded to. */
        public String getSavePath() {
            return url == null ? null : DownloadHelper.getLocalPath(url);
        }

        /** The folder the archive unpacks into; it holds the frame image "frame". */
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
            if (!(other instanceof Frame)) {
                return false;
            }
            Frame frame = (Frame) other;
            return url != null ? url.equals(frame.url) : frame.url == null && color == frame.color;
        }

        @Override
        public int hashCode() {
            return url != null ? url.hashCode() : color;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(color);
            dest.writeInt(pickerColor ? 1 : 0);
            dest.writeString(type);
            dest.writeString(preview);
            dest.writeString(url);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
