/*
 * Copies media metadata into an ImageEntity: date taken and GPS position from EXIF for images, and
 * duration and location from MediaMetadataRetriever for videos. Every method swallows its own
 * exceptions. The location methods store -360 for both coordinates whenever no usable position is
 * found, while failures in the date and duration methods leave the entity unchanged.
 */
package app.common;

import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.prisario.gallery.entity.ImageEntity;

import java.util.Date;

public abstract class MediaMetaUtils {

    public static void setDateFromExif(ImageEntity imageEntity, ExifInterface exifInterface, DateParser dateParser) {
        long time;
        try {
            String attribute = exifInterface.getAttribute("DateTime");
            if (!TextUtils.isEmpty(attribute)) {
                Date d;
                // Strings longer than 20 characters try parseExtended first. Shorter strings, or a
                // null result from parseExtended, fall back to parse.
                if (attribute.length() > 20) {
                    d = dateParser.parseExtended(attribute);
                } else {
                    d = null;
                }
                if (d == null) {
                    d = dateParser.parse(attribute);
                }
                if (d != null) {
                    time = d.getTime();
                    // The time is accepted only if it is above 1,000,000,000,000 ms since the
                    // epoch and earlier than the entity's last-modified time; otherwise date taken
                    // is left as it was.
                    if (time > 1000000000000L && time < imageEntity.getLastModified()) {
                        imageEntity.setDateTaken(time);
                        return;
                    }
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    public static void setLocationFromExif(ImageEntity imageEntity, ExifInterface exifInterface) {
        try {
            float[] latLong = new float[2];
            exifInterface.getLatLong(latLong);
            // A zero in either coordinate counts as no position, so both coordinates are set to
            // -360 together.
            if (latLong[0] == 0.0f || latLong[1] == 0.0f) {
                imageEntity.setLatitude(-360.0d);
                imageEntity.setLongitude(-360.0d);
                return;
            }
            imageEntity.setLatitude((double) latLong[0]);
            imageEntity.setLongitude((double) latLong[1]);
        } catch (Exception e) {
            imageEntity.setLatitude(-360.0d);
            imageEntity.setLongitude(-360.0d);
        }
    }

    public static void setVideoDuration(ImageEntity imageEntity, MediaMetadataRetriever mediaMetadataRetriever) {
        try {
            // A missing duration makes parseLong throw, and the exception is swallowed. A duration
            // of zero or below is ignored, so the entity keeps its previous duration in both
            // cases.
            long duration = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            if (duration > 0) {
                imageEntity.setDuration(duration);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The loop skips index 0 so the latitude's own sign is not taken as the split point. All
     * characters other than digits, dots and minus signs are then stripped: "+37.42-122.08/" gives
     * 37.42 and -122.08. A null string throws and sets -360.
     */
    public static void setVideoLocation(ImageEntity imageEntity, MediaMetadataRetriever mediaMetadataRetriever) {
        String latitudeText = null;
        try {
            String location = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
            char[] chars = location.toCharArray();
            String longitudeText = null;
            // split the location string at the sign that starts the longitude
            for (int i = 0; i < chars.length; i++) {
                if (chars[i] == '+' || chars[i] == '-') {
                    // A string whose only sign is the leading one, such as "+37.42", never splits
                    // here, so latitudeText stays null and both coordinates become -360.
                    if (i > 0) {
                        latitudeText = location.substring(0, i);
                        longitudeText = location.substring(i, chars.length);
                        break;
                    }
                }
            }
            if (latitudeText != null) {
                // Text that still fails to parse after stripping throws in parseDouble and is
                // caught, which also stores -360 for both coordinates.
                longitudeText = longitudeText.replaceAll("[^0-9.-]+", "");
                latitudeText = latitudeText.replaceAll("[^0-9.-]+", "");
                imageEntity.setLatitude(Double.parseDouble(latitudeText));
                imageEntity.setLongitude(Double.parseDouble(longitudeText));
                return;
            }
            imageEntity.setLatitude(-360.0d);
            imageEntity.setLongitude(-360.0d);
        } catch (Exception e) {
            imageEntity.setLatitude(-360.0d);
            imageEntity.setLongitude(-360.0d);
        }
    }
}
