package com.prisario.gallery.module.story.entity;

import android.os.Parcel;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One story ("memory"): the images that share a story type. The story type is the story's id
 * (ImageEntity.getStoryId holds the same value), so two stories are equal when their types are.
 * A built-in story turned into a custom one keeps its built-in type as subType, which still
 * picks its title.
 */
public class Story extends GroupEntity {
    private int storyType;
    private int subType;
    private String storyAddress;
    private double latitude;
    private String musicPath;
    private String tag;
    private String storyTime;
    private final List<ImageEntity> images = new ArrayList<>();

    public Story() {
    }

    protected Story(Parcel in) {
        super(in);
        storyType = in.readInt();
        subType = in.readInt();
        storyAddress = in.readString();
        latitude = in.readDouble();
        musicPath = in.readString();
        tag = in.readString();
        storyTime = in.readString();
        in.readTypedList(images, ImageEntity.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(storyType);
        dest.writeInt(subType);
        dest.writeString(storyAddress);
        dest.writeDouble(latitude);
        dest.writeString(musicPath);
        dest.writeString(tag);
        dest.writeString(storyTime);
        dest.writeTypedList(images);
    }

    public static final Creator<Story> CREATOR = new Creator<Story>() {
        @Override
        public Story createFromParcel(Parcel in) {
            return new Story(in);
        }

        @Override
        public Story[] newArray(int size) {
            return new Story[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Story && storyType == ((Story) o).storyType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(storyType);
    }

    /** The story's id: its story type. */
    public int getId() {
        return storyType;
    }

    public int getStoryId() {
        return storyType;
    }

    public int getStoryType() {
        return storyType;
    }

    public void setStoryType(int storyType) {
        this.storyType = storyType;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public String getStoryAddress() {
        return storyAddress;
    }

    public void setStoryAddress(String storyAddress) {
        this.storyAddress = storyAddress;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /** An asset path ("music/..."), a local file, or empty for no music. */
    public String getMusicPath() {
        return musicPath;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /** The date text shown under the title. */
    public String getStoryTime() {
        return storyTime;
    }

    public void setStoryTime(String storyTime) {
        this.storyTime = storyTime;
    }

    public void addImage(ImageEntity image) {
        images.add(image);
    }

    /** The image whose path is the cover path, or null when the story does not hold it. */
    public ImageEntity getCoverImage() {
        for (ImageEntity image : images) {
            if (Objects.equals(image.getPath(), getCoverPath())) {
                return image;
            }
        }
        return null;
    }
}
