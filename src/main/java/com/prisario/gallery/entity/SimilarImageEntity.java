package com.prisario.gallery.entity;

/**
 * An image taking part in the similar-image scan, with its perceptual hash (0 until hashed), the
 * mean of its 8x8 DCT block and the mean red, green and blue of its 32x32 thumbnail.
 */
public class SimilarImageEntity extends ImageEntity {
    private long hash;
    private int average;
    private int avgRed;
    private int avgGreen;
    private int avgBlue;
    private boolean grouped;

    /** Only still images are hashed; videos are skipped. */
    public boolean isSupported() {
        return isImage();
    }

    public long getHash() {
        return hash;
    }

    public void setHash(long hash) {
        this.hash = hash;
    }

    public int getAverage() {
        return average;
    }

    public void setAverage(int average) {
        this.average = average;
    }

    public int getAvgRed() {
        return avgRed;
    }

    public void setAvgRed(int avgRed) {
        this.avgRed = avgRed;
    }

    public int getAvgGreen() {
        return avgGreen;
    }

    public void setAvgGreen(int avgGreen) {
        this.avgGreen = avgGreen;
    }

    public int getAvgBlue() {
        return avgBlue;
    }

    public void setAvgBlue(int avgBlue) {
        this.avgBlue = avgBlue;
    }

    /** True once the image belongs to a group of the current scan. */
    public boolean isGrouped() {
        return grouped;
    }

    public void setGrouped(boolean grouped) {
        this.grouped = grouped;
    }
}
