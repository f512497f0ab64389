/*
 * Carries one album or album group between screens and through saved state as a Parcelable,
 * holding its sort settings, cover, counts, time range and flags. The Parcel constructor and
 * writeToParcel have to handle the fields in the same order and with the same types, with booleans
 * sent as 1 or 0. The nested cover albums are written and read as a typed list through this
 * class's own CREATOR, so each one carries its own cover list as well. The value of groupType
 * decides which fields equals and hashCode compare.
 */
package com.prisario.gallery.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One album (a folder or bucket, or a special album such as favourites) or one group of albums.
 * The sort fields start at 9999 and the album type at 1, the album table's column defaults. Two
 * groups are equal when their group ids are; two albums when their album ids and album paths are.
 */
public class GroupEntity implements Parcelable {
    /**
     * Together with albumPath, this is an album's identity in equals and hashCode; for a group it
     * is ignored.
     */
    private int albumId;
    private String albumPath;
    private String bucketName;
    private int bucketId;
    private int sort = 9999;
    private int imageSortType;
    private boolean imageSortDesc;
    private int photoAlbumSort = 9999;
    private int videoAlbumSort = 9999;
    private int defaultSort = 9999;
    /**
     * 0 means not pinned, and isPin is true for any positive value.
     */
    private long pinTime;
    private int albumType = 1;
    private String coverPath;
    private long dateTaken;
    private long lastModify;
    /** 0 for an album, 1 for a group of albums. */
    private int groupType;
    /**
     * This is a group's only identity in equals and hashCode; for an album it is ignored.
     */
    private int groupId;
    private int parentId;
    private String path;
    private int orientation;
    private int count;
    private int imageCount;
    private int videoCount;
    private long size;
    private long startTime;
    private long endTime;
    private int dataType;
    private boolean hide;
    private boolean selected;
    /**
     * The field initializer creates this list empty and runs before the Parcel constructor's body,
     * so readTypedList at the end of that constructor fills an existing list. There is no setter,
     * so the list is never replaced.
     */
    private List<GroupEntity> coverAlbumList = new ArrayList<>();

    /**
     * groupType stays at 0, so the result is an album, with the sort and album type defaults above
     * and an empty cover list.
     */
    public GroupEntity() {
    }

    /** A group (1) or an album (0). */
    public GroupEntity(int groupType) {
        // The value is not checked. Anything other than 0 or 1 makes both isAlbum and isGroup
        // false, and equals then compares album id and path as it does for an album.
        this.groupType = groupType;
    }

    /**
     * groupType stays 0, so this builds an album whose albumPath is null. equals treats it as the
     * same album as any other with this id and a null path.
     */
    public GroupEntity(int albumId, String bucketName) {
        this.albumId = albumId;
        this.bucketName = bucketName;
    }

    public GroupEntity(int albumId, String bucketName, String albumPath) {
        this.albumId = albumId;
        this.bucketName = bucketName;
        this.albumPath = albumPath;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A field added to or moved
     * in only one of the two methods shifts every later read onto the wrong value.
     */
    protected GroupEntity(Parcel in) {
        albumId = in.readInt();
        albumPath = in.readString();
        bucketName = in.readString();
        bucketId = in.readInt();
        sort = in.readInt();
        imageSortType = in.readInt();
        // Booleans travel as ints, so any nonzero int reads back as true.
        imageSortDesc = in.readInt() != 0;
        photoAlbumSort = in.readInt();
        videoAlbumSort = in.readInt();
        defaultSort = in.readInt();
        pinTime = in.readLong();
        albumType = in.readInt();
        coverPath = in.readString();
        dateTaken = in.readLong();
        lastModify = in.readLong();
        groupType = in.readInt();
        groupId = in.readInt();
        parentId = in.readInt();
        path = in.readString();
        orientation = in.readInt();
        count = in.readInt();
        imageCount = in.readInt();
        videoCount = in.readInt();
        size = in.readLong();
        startTime = in.readLong();
        endTime = in.readLong();
        dataType = in.readInt();
        hide = in.readInt() != 0;
        selected = in.readInt() != 0;
        // Each cover album is rebuilt through CREATOR, which runs this constructor again, so
        // nested cover lists come back too. The result holds new objects, not the ones that were
        // written.
        in.readTypedList(coverAlbumList, CREATOR);
    }

    /**
     * The field order here is the format the Parcel constructor relies on, so the two must change
     * together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(albumId);
        dest.writeString(albumPath);
        dest.writeString(bucketName);
        dest.writeInt(bucketId);
        dest.writeInt(sort);
        dest.writeInt(imageSortType);
        dest.writeInt(imageSortDesc ? 1 : 0);
        dest.writeInt(photoAlbumSort);
        dest.writeInt(videoAlbumSort);
        dest.writeInt(defaultSort);
        dest.writeLong(pinTime);
        dest.writeInt(albumType);
        dest.writeString(coverPath);
        dest.writeLong(dateTaken);
        dest.writeLong(lastModify);
        dest.writeInt(groupType);
        dest.writeInt(groupId);
        dest.writeInt(parentId);
        dest.writeString(path);
        dest.writeInt(orientation);
        dest.writeInt(count);
        dest.writeInt(imageCount);
        dest.writeInt(videoCount);
        dest.writeLong(size);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeInt(dataType);
        dest.writeInt(hide ? 1 : 0);
        dest.writeInt(selected ? 1 : 0);
        // writeTypedList calls writeToParcel on every cover album, so each one's own cover list is
        // written in turn.
        dest.writeTypedList(coverAlbumList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel constructor also uses this to read the nested cover albums.
     */
    public static final Creator<GroupEntity> CREATOR = new Creator<GroupEntity>() {
        @Override
        public GroupEntity createFromParcel(Parcel in) {
            return new GroupEntity(in);
        }

        @Override
        public GroupEntity[] newArray(int size) {
            return new GroupEntity[size];
        }
    };

    /**
     * Example: two groups with groupId 7 are equal even when their names and counts differ. An
     * album and a group are never equal, because their groupType differs even when every id
     * matches.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GroupEntity)) {
            return false;
        }
        GroupEntity other = (GroupEntity) o;
        if (groupType != other.groupType) {
            return false;
        }
        // groupType has already matched at this point, so isGroup describes both sides.
        if (isGroup()) {
            return groupId == other.groupId;
        }
        return albumId == other.albumId && Objects.equals(albumPath, other.albumPath);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares for each kind, so equal entities always
        // share a hash code. Changing groupType, groupId, albumId or albumPath on an entity
        // already held in a hash set or map leaves it in the wrong bucket.
        return isGroup() ? Objects.hash(groupType, groupId) : Objects.hash(groupType, albumId, albumPath);
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public String getAlbumPath() {
        return albumPath;
    }

    public void setAlbumPath(String albumPath) {
        this.albumPath = albumPath;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public int getBucketId() {
        return bucketId;
    }

    public void setBucketId(int bucketId) {
        this.bucketId = bucketId;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getImageSortType() {
        return imageSortType;
    }

    public void setImageSortType(int imageSortType) {
        this.imageSortType = imageSortType;
    }

    public boolean isImageSortDesc() {
        return imageSortDesc;
    }

    public void setImageSortDesc(boolean imageSortDesc) {
        this.imageSortDesc = imageSortDesc;
    }

    public int getPhotoAlbumSort() {
        return photoAlbumSort;
    }

    public void setPhotoAlbumSort(int photoAlbumSort) {
        this.photoAlbumSort = photoAlbumSort;
    }

    public int getVideoAlbumSort() {
        return videoAlbumSort;
    }

    public void setVideoAlbumSort(int videoAlbumSort) {
        this.videoAlbumSort = videoAlbumSort;
    }

    public int getDefaultSort() {
        return defaultSort;
    }

    public void setDefaultSort(int defaultSort) {
        this.defaultSort = defaultSort;
    }

    public long getPinTime() {
        return pinTime;
    }

    public void setPinTime(long pinTime) {
        this.pinTime = pinTime;
    }

    /**
     * Depends on pinTime alone, so setting pinTime to 0 unpins the album.
     */
    public boolean isPin() {
        return pinTime > 0;
    }

    public int getAlbumType() {
        return albumType;
    }

    public void setAlbumType(int albumType) {
        this.albumType = albumType;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public long getLastModify() {
        return lastModify;
    }

    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }

    /**
     * isAlbum and isGroup test the exact values 0 and 1, so at most one of them is true.
     */
    public boolean isAlbum() {
        return groupType == 0;
    }

    public boolean isGroup() {
        return groupType == 1;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    /** The path of the image shown as the cover. */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** Up to four albums whose covers stand for a group; the live list. */
    public List<GroupEntity> getCoverAlbumList() {
        // No copy is made. Adding to or clearing the returned list changes this entity and what
        // writeToParcel writes.
        return coverAlbumList;
    }
}
