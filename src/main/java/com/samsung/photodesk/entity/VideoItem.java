/*
 * Video variant of MediaItem that adds duration and resolution. Both are read from the video
 * columns after the shared ones, and both are appended to the parcel after the sixteen base
 * fields, which is where the Parcel constructor reads them.
 */
package com.samsung.photodesk.entity;

import android.database.Cursor;
import android.os.Parcel;
import android.provider.MediaStore.Video.Media;

/**
 * Entity for the video item
 *    implements Parcelable for easy data transfer
 */
public class VideoItem extends MediaItem {
	
	public VideoItem() {
	}

	@Override
	protected final void loadFromCursor(Cursor cursor) {
		// The shared columns are read first, so the cursor must also hold the video DURATION and
		// RESOLUTION columns.
		super.loadFromCursor(cursor);

		duration = cursor.getLong(cursor.getColumnIndex(Media.DURATION));
		resolution = cursor.getString(cursor.getColumnIndex(Media.RESOLUTION));
	}

	private long duration;
    private String resolution;

	@Override
	public final int getType() {
		// Type code for videos, distinct from FolderItem's 2.
		return 1;
	}

	public final void setDuration(long duration) {
        this.duration = duration;
	}

    public final void setResolution(String resolution) {
        this.resolution = resolution;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator CREATOR = new VideoItemCreator();

	public final long getDuration() {
        return duration;
	}

	public VideoItem(Parcel parcel) {
        // super must consume the base fields first so that the parcel is positioned at the
        // duration.
        super(parcel);
        duration = parcel.readLong();
        resolution = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(duration);
        dest.writeString(resolution);
    }
}
