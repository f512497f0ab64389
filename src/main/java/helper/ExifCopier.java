package helper;

import android.media.ExifInterface;

import app.save.FileSaver;

import java.io.IOException;

/**
 * Carries the edited photo's camera data (time, place, camera, exposure) over to its saved copy.
 * Size and orientation are left as written, since the saved image is already upright. Only JPEG
 * files take EXIF.
 */
public final class ExifCopier {
    private static final String[] TAGS = {ExifInterface.TAG_DATETIME, ExifInterface.TAG_DATETIME_ORIGINAL,
            ExifInterface.TAG_DATETIME_DIGITIZED, ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL,
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF, ExifInterface.TAG_GPS_LONGITUDE,
            ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP, ExifInterface.TAG_EXPOSURE_TIME,
            ExifInterface.TAG_F_NUMBER, ExifInterface.TAG_ISO_SPEED_RATINGS, ExifInterface.TAG_FOCAL_LENGTH,
            ExifInterface.TAG_FLASH, ExifInterface.TAG_WHITE_BALANCE};

    private ExifCopier() {
    }

    public static void copy(ExifInterface source, ExifInterface target, FileSaver saver) {
        if (!"image/jpeg".equals(saver.getMimeType())) {
            return;
        }
        for (String tag : TAGS) {
            String value = source.getAttribute(tag);
            if (value != null) {
                target.setAttribute(tag, value);
            }
        }
        try {
            target.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
