package com.prisario.gallery.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of images: a date or similarity section header in the flat image lists (followed
 * there by its images), or a working group while stories are built.
 */
public class ImageGroupEntity implements BaseImageEntity {
    private String name;
    private String title;
    private List<ImageEntity> images = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The header text. */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<ImageEntity> getImages() {
        return images;
    }

    /** The same list as getImages. */
    public List<ImageEntity> getChildren() {
        return images;
    }

    public void setImages(List<ImageEntity> images) {
        this.images = images;
    }

    @Override
    public boolean isGroup() {
        return true;
    }

    @Override
    public int getChildCount() {
        return images.size();
    }

    @Override
    public String getGroupKey() {
        return name != null ? name : title;
    }
}
