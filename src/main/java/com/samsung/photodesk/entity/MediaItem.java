/*
 * Base record for gallery media read from a MediaStore row. create picks VideoItem or ImageItem by
 * MEDIA_TYPE, and the chosen subclass's loadFromCursor fills the fields; subclasses call up first
 * and then read their own columns. Items compare by path and orientation only. A parcel carries
 * sixteen fields in a fixed order that the Parcel constructor reads back; index, sortOrder and the
 * boolean flags are not carried, so they start at their defaults after unparceling.
 */
package com.samsung.photodesk.entity;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

/**
 * Entity for the Image and Video items
 *    implements Parcelable for easy data transfer
 */
public abstract class MediaItem extends BaseEntity implements Parcelable {
	
	//--------------------------------------------------------------------------------

	// Creation belongs to the subclasses
	public MediaItem() {
	}

    public static MediaItem create(Cursor cursor) {
		MediaItem item = null;
		// The cursor must include the Files MEDIA_TYPE column as well as every column that
		// loadFromCursor reads.
		int mediaType = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));
		// Only the video type becomes a VideoItem; images and any other value, such as audio or
		// none, become ImageItem.
		if (MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO == mediaType) {
			item = new VideoItem();
		} else {
			item = new ImageItem();
		}
		// A virtual call, so a VideoItem also picks up its duration and resolution columns here.
		item.loadFromCursor(cursor);
		return item;
	}

	protected void loadFromCursor(Cursor cursor) {
		mId = cursor.getLong(cursor.getColumnIndex(Media._ID));
		mTitle = cursor.getString(cursor.getColumnIndex(Media.TITLE));
		displayName = cursor.getString(cursor.getColumnIndex(Media.DISPLAY_NAME));
		description = cursor.getString(cursor.getColumnIndex(Media.DESCRIPTION));
		mPath = cursor.getString(cursor.getColumnIndex(Media.DATA));
		dateTaken = cursor.getString(cursor.getColumnIndex(Media.DATE_TAKEN));
		mLatitude = cursor.getDouble(cursor.getColumnIndex(Media.LATITUDE));
		mLongitude = cursor.getDouble(cursor.getColumnIndex(Media.LONGITUDE));
		mimeType = cursor.getString(cursor.getColumnIndex(Media.MIME_TYPE));
		mBucketId = cursor.getLong(cursor.getColumnIndex(Media.BUCKET_ID));
		mBucketName = cursor.getString(cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME));

		mWidth = cursor.getInt(cursor.getColumnIndex(Media.WIDTH));
		mHeight = cursor.getInt(cursor.getColumnIndex(Media.HEIGHT));
		mOrientation = cursor.getInt(cursor.getColumnIndex(Media.ORIENTATION));

		// If the "isprivate" column cannot be read, for example because it is absent, the
		// exception is swallowed and privateItem keeps its earlier value (false on a fresh item);
		// any value above 0 counts as private.
		try {
			long isPrivateValue = cursor.getLong(cursor.getColumnIndex("isprivate"));
			if (isPrivateValue > 0) {
				privateItem = true;
			} else {
				privateItem = false;
			}
		} catch (Exception e) {

		}
	}

	//--------------------------------------------------------------------------------
	
	private long mId;
	private String mTitle;
	private String description;
	private String displayName;
	private String mPath;
    private String dateTaken;
    private double mLatitude;
    private double mLongitude;
    private String mimeType;
	private long mBucketId;
	private String mBucketName;
	private int mWidth;
	private int mHeight;
    private int mOrientation;
    private int index;
    private int sortOrder;
    private String address;
	private String location;
	private boolean favorite;
	private boolean flagged;
    private boolean readOnly;
    private boolean privateItem;
    private boolean processed = false;

    //--------------------------------------------------------------------------------

	public final void setLatitude(double latitude) {
        this.mLatitude = latitude;
	}

	public final void setIndex(int index) {
        this.index = index;
	}

	public final void setId(long mId) {
        this.mId = mId;
	}

	public final void setTitle(String mTitle) {
        this.mTitle = mTitle;
	}

	public final void setFlagged(boolean isFlagged) {
		flagged = isFlagged;
	}

	public final int getIndex() {
		return index;
	}

	public final void setLongitude(double longitude) {
        this.mLongitude = longitude;
	}

	public final void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public final void setBucketId(long bucketId) {
        this.mBucketId = bucketId;
	}

	public final void setDisplayName(String displayName) {
        this.displayName = displayName;
	}

    public final void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

	public final int getSortOrder() {
        return sortOrder;
	}

	public final void setWidth(int width) {
        this.mWidth = width;
	}

	public final void setDescription(String description) {
        this.description = description;
	}

    public final void setPrivate(boolean mPrivate) {
        privateItem = mPrivate;
    }

	public final long getId() {
        return mId;
	}

	public final void setHeight(int mHeight) {
        this.mHeight = mHeight;
	}

	public final void setPath(String mPath) {
        this.mPath = mPath;
	}

	public final String getTitle() {
        return mTitle;
	}

	public final void setOrientation(int orientation) {
        this.mOrientation = orientation;
	}

	public final void setDateTaken(String dateTaken) {
        this.dateTaken = dateTaken;
	}
	
	//--------------------------------------------------------------------------------

    @Override
    public boolean equals(Object o) {
        // Equality uses the exact class, the path and the orientation only, so a VideoItem never
        // equals an ImageItem with the same path, and two items that differ only in id or title
        // are equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MediaItem item = (MediaItem) o;

        if (mOrientation != item.mOrientation) return false;
        if (mPath != null ? !mPath.equals(item.mPath) : item.mPath != null) return false;

        return true;
    }

    public final String getDisplayName() {
        // Returns the four-letter text "null", not a null reference, when no name is set.
        return displayName != null ? displayName : "null" ;
    }

	public final void setMimeType(String mimeType) {
        this.mimeType = mimeType;
	}

	public final String getDescription() {
        return description;
	}

	public final void setBucketName(String bucketName) {
		this.mBucketName = bucketName;
	}

	public final String getPath() {
		return mPath;
	}

	public final void setLocation(String location) {
		this.location = location;
	}

    @Override
    public int hashCode() {
        // Matches equals by hashing the same two fields; for example, a null path with orientation
        // 90 gives 31 * 0 + 90 = 90.
        int result = mPath != null ? mPath.hashCode() : 0;
        result = 31 * result + mOrientation;
        return result;
    }
	
	public final String getDateTaken() {
		// Falls back to an empty string, so callers never receive null.
		return dateTaken != null ? dateTaken : "";
	}
	
	public final String getMimeType() {
		// Falls back to "Unknown" when no MIME type was read.
		return mimeType != null ? mimeType : "Unknown";
	}
	
	public final double getLatitude() {
        return mLatitude;
	}
	
	public final double getLongitude() {
        return mLongitude;
	}
	
	public final long getBucketId() {
        return mBucketId;
	}
	
	public final String getBucketName() {
        return mBucketName;
	}
	
	public final int getWidth() {
        return mWidth;
	}
	
	public final int getHeight() {
        return mHeight;
	}
	
	public final int getOrientation() {
        return mOrientation;
	}

	public final String getLocation() {
        return location;
	}

	public final boolean isFavorite() {
		return favorite;
	}

	/**
	 * One-way here: the class offers no way to clear the favourite mark.
	 */
	public final void markFavorite() {
        favorite = true;
	}

	@Override
	public String toString() {
		return "MediaItem{" +
				"mId=" + mId +
				", mTitle='" + mTitle + '\'' +
				", mDescription='" + description + '\'' +
				", mPath='" + mPath + '\'' +
				", mLatitude=" + mLatitude +
				", mLongitude=" + mLongitude +
				", mBucketId=" + mBucketId +
				", mBucketName='" + mBucketName + '\'' +
				", mWidth=" + mWidth +
				", mHeight=" + mHeight +
				", mOrientation=" + mOrientation +
				", mAddress='" + address + '\'' +
				'}';
	}

    public final boolean isFlagged() {
		return flagged;
	}

    public final boolean isReadOnly() {
        return readOnly;
    }

	public final boolean isPrivate() {
        return privateItem;
	}

	//--------------------------------------------------------------------------------

	public MediaItem(Parcel parcel) {
		mId = parcel.readLong();
		mTitle = parcel.readString();
		displayName = parcel.readString();
		description = parcel.readString();
		mPath = parcel.readString();
		dateTaken = parcel.readString();
		mLatitude = parcel.readDouble();
		mLongitude = parcel.readDouble();
		mimeType = parcel.readString();
		mBucketId = parcel.readLong();
		mBucketName = parcel.readString();
		mWidth = parcel.readInt();
		mHeight = parcel.readInt();
		mOrientation = parcel.readInt();
		address = parcel.readString();
		location = parcel.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mId);
		dest.writeString(mTitle);
		dest.writeString(displayName);
		dest.writeString(description);
		dest.writeString(mPath);
		dest.writeString(dateTaken);
		dest.writeDouble(mLatitude);
		dest.writeDouble(mLongitude);
		dest.writeString(mimeType);
		dest.writeLong(mBucketId);
		dest.writeString(mBucketName);
		dest.writeInt(mWidth);
		dest.writeInt(mHeight);
		dest.writeInt(mOrientation);
		dest.writeString(address);
		dest.writeString(location);
	}

    public final boolean isProcessed() {
        return processed;
    }

    /**
     * One-way, like markFavorite, and it is not kept through a parcel.
     */
    public final void markProcessed() {
        processed = true;
    }

}
