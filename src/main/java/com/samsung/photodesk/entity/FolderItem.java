/*
 * Describes one media folder (bucket). It is built either from a folder name under
 * PhotoPaths.Storage.rootPath or from a MediaStore image cursor row, and it carries UI state such
 * as selection, hidden and locked. Only the bucket id and the display name pass through a parcel,
 * so after unparceling every other field starts at its default.
 */
package com.samsung.photodesk.entity;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.samsung.photodesk.core.PhotoPaths;

import java.io.File;
import java.util.ArrayList;

/**
 * Entity for the folder item
 *    implements Parcelable for easy data transfer
 */
public class FolderItem extends BaseEntity implements Parcelable {
		
	@Override
	public final int getType() {
		// Type code for folders, distinct from VideoItem's 1.
		return 2;
	}

	/**
	 * For "Trips" the path becomes rootPath followed by "Trips/", always ending in a slash.
	 */
	public FolderItem(String folderName) {
		mDisplayName = folderName;
		mPath = PhotoPaths.Storage.rootPath + folderName + '/';
	}
	
	//--------------------------------------------------------------------------------
	
	private boolean mSelected = false;

    // Folder properties
	private long mBucketId;
	private String mPath;
	private String mDisplayName;
	private int mCount;
	private String mDateTaken;
	private ArrayList mediaItems;
    private boolean mHidden = false;
    private boolean mLocked = false;

	//--------------------------------------------------------------------------------

    public FolderItem(Parcel in) {
        mBucketId = in.readLong();
        mDisplayName = in.readString();
    }

    public FolderItem() {

    }
	
	/**
	 * Every named column must be in the projection, since getColumnIndex gives -1 for a missing
	 * one. mPath here is a single image's DATA path, not the folder (getDirectory derives that),
	 * and the count and media items are left for the caller to set.
	 */
	public static FolderItem fromCursor(Cursor cursor) {
		FolderItem entity = new FolderItem();
		
		entity.mBucketId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
		entity.mPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
		entity.mDisplayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
		entity.mDateTaken = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
		
		return entity;
	}

	public final void setCount(int count) {
		mCount = count;
	}

	public final void setBucketId(long bucketId) {
		mBucketId = bucketId;
	}

	public final void setPath(String path) {
		mPath = path;
	}

	public final void setMediaItems(ArrayList items) {
		mediaItems = items;
	}

	public final void setSelected(boolean isSelected) {
		mSelected = isSelected;
	}

	public final long getBucketId() {
		return mBucketId;
	}

	public final void setDisplayName(String displayName) {
		mDisplayName = displayName;
	}

	public final void setHidden(boolean hidden) {
		mHidden = hidden;
	}
	
	/**
	 * If mPath names an existing file, returns the text up to and including its last slash, e.g.
	 * "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM/". Otherwise, including a path that does not exist,
	 * returns mPath unchanged.
	 */
	public final String getDirectory() {
		if(mPath == null) return null;
		else {
			File file = new File(mPath);
			return file.isFile() ? mPath.substring(0, mPath.lastIndexOf("/") + 1) : mPath;
		}
	}

	private boolean seen = false;

	public final void setLocked(boolean locked) {
        mLocked = locked;
	}

	public final String getDisplayName() {
		return mDisplayName;
	}

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator CREATOR = new FolderItemCreator();

    //--------------------------------------------------------------------------------
	
	public final int getCount() {
		return mCount;
	}

	public final String getDateTaken() {
		return mDateTaken;
	}

	public final ArrayList getMediaItems() {
		return mediaItems;
	}

	public final boolean isSelected() {
		return mSelected;
	}

	public final boolean isHidden() {
		return mHidden;
	}
	
	public final boolean isLocked() {
		return mLocked;
	}

	public final void markSeen() {
		seen = true;
	}
	
	//--------------------------------------------------------------------------------

	@Override
	public String toString() {
		return "FolderItem [mDisplayName=" + mDisplayName + "]";
	}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mBucketId);
        dest.writeString(mDisplayName);
    }

}
