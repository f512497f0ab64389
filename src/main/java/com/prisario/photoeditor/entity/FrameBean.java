/*
 * Holds the frame types and frames read from the config, and lets one Frame, a colour border or a
 * downloaded frame, travel between screens as a Parcelable. A Frame is matched by its url when it
 * has one, and otherwise by its colour.
 */
package com.prisario.photoeditor.entity;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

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
    public static class Frame extends DownloadEntity {
        public static final Creator<Frame> CREATOR = new Creator<Frame>() {
            @Override
            public Frame createFromParcel(Parcel in) {
                // The constructor's arguments are read first, color then pickerColor as 1 or 0,
                // matching writeToParcel's order; type, preview and url follow in that same order.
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

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof Frame)) {
                return false;
            }
            Frame frame = (Frame) other;
            // A frame with a url matches only a frame with the same url. Without one, it matches a
            // url-less frame of the same colour whatever pickerColor says, so a white border from
            // the picker equals a fixed white one.
            return url != null ? url.equals(frame.url) : frame.url == null && color == frame.color;
        }

        @Override
        public int hashCode() {
            // Agrees with equals: the url's hash when there is a url, else the colour value
            // itself.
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
    }
}
