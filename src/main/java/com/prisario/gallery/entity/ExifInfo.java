package com.prisario.gallery.entity;

import android.content.Context;

import androidx.exifinterface.media.ExifInterface;

import media.album.photo.gallery.R;

/**
 * The camera details an image file's EXIF block holds, as the details sheet shows them. Each
 * getter gives null when the file lacks the tag (or is unreadable).
 */
public class ExifInfo {
    private ExifInterface exif;

    public static ExifInfo parse(String path) {
        ExifInfo info = new ExifInfo();
        try {
            info.exif = new ExifInterface(path);
        } catch (Exception ignored) {
        }
        return info;
    }

    private String get(String tag) {
        return exif == null ? null : exif.getAttribute(tag);
    }

    public String getModel() {
        return get(ExifInterface.TAG_MODEL);
    }

    public String getMake() {
        return get(ExifInterface.TAG_MAKE);
    }

    public String getLensModel() {
        return get(ExifInterface.TAG_LENS_MODEL);
    }

    /** "f/1.8" */
    public String getAperture() {
        if (get(ExifInterface.TAG_F_NUMBER) == null) {
            return null;
        }
        return "f/" + exif.getAttributeDouble(ExifInterface.TAG_F_NUMBER, 0);
    }

    /** "1/125 s" below a second, "2.0 s" from a second on. */
    public String getExposureTime() {
        if (get(ExifInterface.TAG_EXPOSURE_TIME) == null) {
            return null;
        }
        double seconds = exif.getAttributeDouble(ExifInterface.TAG_EXPOSURE_TIME, 0);
        if (seconds > 0 && seconds < 1) {
            return "1/" + Math.round(1 / seconds) + " s";
        }
        return seconds + " s";
    }

    /** Whether the flash fired (bit 0 of the flash tag). */
    public String getFlashText(Context context) {
        if (get(ExifInterface.TAG_FLASH) == null) {
            return null;
        }
        boolean fired = (exif.getAttributeInt(ExifInterface.TAG_FLASH, 0) & 1) != 0;
        return context.getString(fired ? R.string.j4_exif_flash_on : R.string.j4_exif_flash_off);
    }

    /** The metering mode's name; codes outside the EXIF list read as "Other". */
    public String getMeteringText(Context context) {
        if (get(ExifInterface.TAG_METERING_MODE) == null) {
            return null;
        }
        String[] names = context.getResources().getStringArray(R.array.j4_exif_metering_modes);
        int mode = exif.getAttributeInt(ExifInterface.TAG_METERING_MODE, 0);
        return mode >= 0 && mode < names.length ? names[mode] : names[names.length - 1];
    }
}
