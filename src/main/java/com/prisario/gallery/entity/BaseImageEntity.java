package com.prisario.gallery.entity;

/**
 * A row of the flat image lists: an image, or the header of the section that follows it.
 */
public interface BaseImageEntity {
    String getTitle();

    void setTitle(String title);

    /** A section header rather than an image. */
    default boolean isGroup() {
        return false;
    }

    /** The images a header stands for. */
    default int getChildCount() {
        return 0;
    }

    default int getImageCount() {
        return getChildCount();
    }

    /** What the rows of one section share: a section split across two loads joins where the keys match. */
    default String getGroupKey() {
        return getTitle();
    }
}
