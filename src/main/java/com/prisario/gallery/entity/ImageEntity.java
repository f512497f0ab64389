/*
 * Holds the fields of one media item as the lists, viewer and details sheet use them; setters fill
 * it, and it travels between screens as a Parcelable. Several states are timestamps where any
 * positive value means set: collectTime marks a favourite, privateTime a private item, excludeTime
 * an excluded one and deleteTime one in the trash, and the boolean getters test only that. Many
 * getters are aliases that read the same field, such as getDate and getDateTaken, or getLabel,
 * getPrivateAlbumName and getGroupName, so writing one field changes all of them. Equality, the
 * hash code and getKey all rest on the path alone, and the group reference is the only field a
 * Parcel round-trip drops.
 */
package com.prisario.gallery.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import java.io.File;
import java.text.DateFormat;
import java.util.Objects;

/**
 * One image or video, from the media store or the app's own tables. Two entities are equal when
 * their paths are equal.
 */
public class ImageEntity implements BaseImageEntity, Parcelable, Cloneable {
    private long recordId;
    private long mediaId;
    private String path;
    private long size;
    private long dateTaken;
    private long lastModify;
    private double longitude;
    private double latitude;
    private String address;
    /**
     * Starts as the media store's image type, so a new entity reports isImage as true until
     * setMediaType changes it.
     */
    private int mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    private int bucketId;
    private String bucketName;
    private int orientation;
    /**
     * Positive when the item is a favourite; isFavorite and isSelectable both read it.
     */
    private long collectTime;
    /**
     * Positive when the item is private; getPrivateDate, getDateAdded and isPrivate all read this
     * one value.
     */
    private long privateTime;
    private long excludeTime;
    /**
     * Positive while the item is in the trash; isRecycled, getTrashPath and isMediaStoreItem
     * depend on it.
     */
    private long deleteTime;
    private int width;
    private int height;
    private long duration;
    private String subtitlePath;
    private int subtitleOffset;
    private int subtitleIndex;
    private int storyType;
    /**
     * getHideTime and getHideState both read this field, and setHideTime writes it.
     */
    private long storyHideTime;
    /** The label; in the private space it names the private album the item is in. */
    private String label;
    private String originalPath;
    private String description;
    private String targetPath;
    private String title;
    private String albumTitle;
    private int groupIndex;
    private int albumSort;
    private String cameraMake;
    private String aperture;
    private String exposureTime;
    private String focalLength;
    private String iso;
    private String resolution;
    /** The header entry the item is listed under; not carried through a Parcel. */
    private Object group;

    public ImageEntity() {
    }

    /**
     * Mirrors writeToParcel field for field and in the same order. group is never read, so an
     * unparceled entity has it null until setGroup is called.
     */
    protected ImageEntity(Parcel in) {
        recordId = in.readLong();
        mediaId = in.readLong();
        path = in.readString();
        size = in.readLong();
        dateTaken = in.readLong();
        lastModify = in.readLong();
        longitude = in.readDouble();
        latitude = in.readDouble();
        address = in.readString();
        mediaType = in.readInt();
        bucketId = in.readInt();
        bucketName = in.readString();
        orientation = in.readInt();
        collectTime = in.readLong();
        privateTime = in.readLong();
        excludeTime = in.readLong();
        deleteTime = in.readLong();
        width = in.readInt();
        height = in.readInt();
        duration = in.readLong();
        subtitlePath = in.readString();
        subtitleOffset = in.readInt();
        subtitleIndex = in.readInt();
        storyType = in.readInt();
        storyHideTime = in.readLong();
        label = in.readString();
        originalPath = in.readString();
        description = in.readString();
        targetPath = in.readString();
        title = in.readString();
        albumTitle = in.readString();
        groupIndex = in.readInt();
        albumSort = in.readInt();
        cameraMake = in.readString();
        aperture = in.readString();
        exposureTime = in.readString();
        focalLength = in.readString();
        iso = in.readString();
        resolution = in.readString();
    }

    /**
     * The Parcel constructor reads the fields in this order, so a field inserted in only one of
     * the two methods shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(recordId);
        dest.writeLong(mediaId);
        dest.writeString(path);
        dest.writeLong(size);
        dest.writeLong(dateTaken);
        dest.writeLong(lastModify);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeString(address);
        dest.writeInt(mediaType);
        dest.writeInt(bucketId);
        dest.writeString(bucketName);
        dest.writeInt(orientation);
        dest.writeLong(collectTime);
        dest.writeLong(privateTime);
        dest.writeLong(excludeTime);
        dest.writeLong(deleteTime);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(duration);
        dest.writeString(subtitlePath);
        dest.writeInt(subtitleOffset);
        dest.writeInt(subtitleIndex);
        dest.writeInt(storyType);
        dest.writeLong(storyHideTime);
        dest.writeString(label);
        dest.writeString(originalPath);
        dest.writeString(description);
        dest.writeString(targetPath);
        dest.writeString(title);
        dest.writeString(albumTitle);
        dest.writeInt(groupIndex);
        dest.writeInt(albumSort);
        dest.writeString(cameraMake);
        dest.writeString(aperture);
        dest.writeString(exposureTime);
        dest.writeString(focalLength);
        dest.writeString(iso);
        dest.writeString(resolution);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageEntity> CREATOR = new Creator<ImageEntity>() {
        @Override
        public ImageEntity createFromParcel(Parcel in) {
            return new ImageEntity(in);
        }

        @Override
        public ImageEntity[] newArray(int size) {
            return new ImageEntity[size];
        }
    };

    /** A new entity of the same class with the same field values. */
    public ImageEntity copy() {
        // Object.clone copies the fields one by one, so the copy shares the String values and the
        // group object with this entity. The catch cannot be reached while the class implements
        // Cloneable.
        try {
            return (ImageEntity) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Example: an entity with mediaId 10 and one with mediaId 42, both with path /pics/a.jpg, are
     * equal. Two entities whose paths are both null are also equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImageEntity)) {
            return false;
        }
        return Objects.equals(path, ((ImageEntity) o).path);
    }

    @Override
    public int hashCode() {
        // Uses the path alone, matching equals. Changing the path of an entity held in a hash set
        // or map leaves it in the wrong bucket.
        return Objects.hashCode(path);
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    /**
     * The media store _ID, the same value as getMediaId.
     */
    public void setId(long id) {
        // Writes mediaId, so this method and setMediaId do the same thing.
        this.mediaId = id;
    }

    public long getMediaId() {
        return mediaId;
    }

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** Identifies the file, so entities for the same file share a key. */
    public String getKey() {
        return path;
    }

    public String getDisplayPath() {
        return path;
    }

    /** The file name with its extension, or null without a path. */
    public String getName() {
        // Example: /pics/trip/a.jpg gives a.jpg. Building the File only splits the string and does
        // not access the disk.
        return path == null ? null : new File(path).getName();
    }

    public String getDisplayName() {
        return getName();
    }

    /**
     * The bucket id of the folder the file is in now: the hash of its lower-cased path, as the
     * media store computes it. 0 without a parent folder.
     */
    public int getParentBucketId() {
        // Example: /pics/Trip/a.jpg has the parent /pics/Trip, which is lower-cased to /pics/trip,
        // and the result is that string's String.hashCode. A bare name such as a.jpg has no parent
        // and gives 0. toLowerCase uses the default locale.
        String parent = path == null ? null : new File(path).getParent();
        return parent == null ? 0 : parent.toLowerCase().hashCode();
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public long getDate() {
        return dateTaken;
    }

    /** The taken date in the default locale's medium date format. */
    public String getDateText() {
        // DateFormat.format takes the long as milliseconds since the epoch and uses the default
        // time zone, so a dateTaken of 0 prints the epoch date. Each call builds a new formatter.
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(dateTaken);
    }

    public long getLastModify() {
        return lastModify;
    }

    public long getLastModified() {
        return lastModify;
    }

    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * A media type other than image or video makes both isImage and isVideo false.
     */
    public boolean isImage() {
        return mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    }

    public boolean isVideo() {
        return mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
    }

    public int getBucketId() {
        return bucketId;
    }

    public void setBucketId(int bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getAlbumName() {
        return bucketName;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public long getCollectTime() {
        return collectTime;
    }

    public void setCollectTime(long collectTime) {
        this.collectTime = collectTime;
    }

    /**
     * Any positive collectTime counts, so setting it to 0 removes the favourite.
     */
    public boolean isFavorite() {
        return collectTime > 0;
    }

    /**
     * True for a favourite: SelectionManager.allSelectable reads it to choose between adding and
     * removing favourites.
     */
    public boolean isSelectable() {
        return isFavorite();
    }

    public long getPrivateDate() {
        return privateTime;
    }

    /** When the item was added to the private album; 0 for items that are not private. */
    public long getDateAdded() {
        return privateTime;
    }

    public void setPrivateTime(long privateTime) {
        this.privateTime = privateTime;
    }

    public boolean isPrivate() {
        return privateTime > 0;
    }

    public boolean isPrivacy() {
        return isPrivate();
    }

    /** Excluded from the gallery. */
    public boolean isHidden() {
        return excludeTime > 0;
    }

    public long getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(long deleteTime) {
        this.deleteTime = deleteTime;
    }

    /**
     * getTrashPath, isInRecycleBin and isMediaStoreItem all go through this test.
     */
    public boolean isRecycled() {
        return deleteTime > 0;
    }

    public boolean isInRecycleBin() {
        return isRecycled();
    }

    /** The file's path inside the trash, or null when the item is not in the trash. */
    public String getTrashPath() {
        // The trash path is the stored path itself, and no other location is derived from it.
        return isRecycled() ? path : null;
    }

    /** Neither private nor in the trash, so the file is one the media store lists. */
    public boolean isMediaStoreItem() {
        // excludeTime is not checked, so an excluded item still counts as a media store item here.
        return !isPrivate() && !isRecycled();
    }

    /** True when the path is no file this app may write, such as a content URI. */
    public boolean isReadOnly() {
        // File.canWrite is false for a file that does not exist, so a missing file also reads as
        // read-only. The check touches the file system on every call.
        return path == null || !new File(path).canWrite();
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getSubtitlePath() {
        return subtitlePath;
    }

    public void setSubtitlePath(String subtitlePath) {
        this.subtitlePath = subtitlePath;
    }

    public int getSubtitleOffset() {
        return subtitleOffset;
    }

    public void setSubtitleOffset(int subtitleOffset) {
        this.subtitleOffset = subtitleOffset;
    }

    public int getSubtitleIndex() {
        return subtitleIndex;
    }

    public void setSubtitleIndex(int subtitleIndex) {
        this.subtitleIndex = subtitleIndex;
    }

    public int getStoryType() {
        return storyType;
    }

    public void setStoryType(int storyType) {
        this.storyType = storyType;
    }

    /** The story the item belongs to, which is its story type. */
    public int getStoryId() {
        return storyType;
    }

    public long getHideTime() {
        return storyHideTime;
    }

    public void setHideTime(long hideTime) {
        this.storyHideTime = hideTime;
    }

    /** Above 0 while the item is hidden from stories. */
    public long getHideState() {
        return storyHideTime;
    }

    public String getLabel() {
        return label;
    }

    public String getPrivateAlbumName() {
        return label;
    }

    public String getGroupName() {
        return label;
    }

    /**
     * Writes label, so getLabel, getPrivateAlbumName and getGroupName all return this value
     * afterwards.
     */
    public void setPrivateFolder(String privateFolder) {
        this.label = privateFolder;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getDescription() {
        return description;
    }

    public String getNote() {
        return description;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    /**
     * Implements the interface's title. This class overrides neither isGroup nor getGroupKey, so
     * an entity is never a section header and its group key is this title.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSectionTitle() {
        return title;
    }

    /**
     * getGroupIndex and getIndexInGroup return the same value.
     */
    public int getGroupIndex() {
        return groupIndex;
    }

    public int getIndexInGroup() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public void setAlbumSort(int albumSort) {
        this.albumSort = albumSort;
    }

    /**
     * The field is untyped and not parceled, and a copy made with copy shares the same object.
     */
    public void setGroup(Object group) {
        this.group = group;
    }

    /** The media item this entry stands for: the entity itself. */
    public ImageEntity getImage() {
        // No copy is made, so changes made through the returned reference change this entity.
        return this;
    }

    /**
     * The camera fields set by these setters have no getters in this class, but they are written
     * to and read from a Parcel with the other fields.
     */
    public void setCameraMake(String cameraMake) {
        this.cameraMake = cameraMake;
    }

    public void setAperture(String aperture) {
        this.aperture = aperture;
    }

    public void setExposureTime(String exposureTime) {
        this.exposureTime = exposureTime;
    }

    public void setFocalLength(String focalLength) {
        this.focalLength = focalLength;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    /**
     * Controls isHidden: any positive value hides the item, and 0 shows it again.
     */
    public void setExcludeTime(long excludeTime) {
        this.excludeTime = excludeTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
