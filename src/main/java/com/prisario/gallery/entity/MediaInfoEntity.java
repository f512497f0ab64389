package com.prisario.gallery.entity;

/**
 * The details the gallery's image table keeps for one media id: its place and its resolution.
 * The camera fields stay null, as the table stores no EXIF camera data.
 */
public class MediaInfoEntity {
    private final double latitude;
    private final double longitude;
    private final String resolution;
    private String cameraMake;
    private String aperture;
    private String exposureTime;
    private String focalLength;
    private String iso;

    public MediaInfoEntity(double latitude, double longitude, String resolution) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.resolution = resolution;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getResolution() {
        return resolution;
    }

    public String getCameraMake() {
        return cameraMake;
    }

    public String getAperture() {
        return aperture;
    }

    public String getExposureTime() {
        return exposureTime;
    }

    public String getFocalLength() {
        return focalLength;
    }

    public String getIso() {
        return iso;
    }
}
