package stubs.media;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the photos and videos of a real device: writes plain generated files into the
 * external storage folders a phone has (DCIM/Camera, Pictures/Screenshots, album folders) and
 * registers them with the media store (MediaStoreProvider, or whatever answers "media"), with the
 * columns a media scan would give them. Images are solid-colour JPEG/PNG/WEBP from
 * Bitmap.compress (real image bytes only where bitmaps are drawn natively); videos are a minimal
 * MP4 header, with the duration given here.
 */
public final class SampleMedia {
    private static final byte[] MP4_HEADER = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '2'};

    private SampleMedia() {
    }

    /** A file under the external storage root, e.g. file("DCIM/Camera", "a.jpg"). */
    public static File file(String folder, String name) {
        return new File(new File(Environment.getExternalStorageDirectory(), folder), name);
    }

    /**
     * Writes a width x height image of one colour (format from the name's extension) to
     * folder/name under external storage, dated dateMillis (taken and modified), and registers it.
     * Returns its Images Uri.
     */
    public static Uri addImage(Context context, String folder, String name, int color, long dateMillis, int width, int height) {
        File file = file(folder, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        String lower = name.toLowerCase();
        Bitmap.CompressFormat format = lower.endsWith(".png") ? Bitmap.CompressFormat.PNG
                : lower.endsWith(".webp") ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG;
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        bitmap.recycle();
        return register(context, file, dateMillis, width, height, 0, 0);
    }

    /** Writes a minimal MP4 of about sizeBytes to folder/name and registers it as a video. */
    public static Uri addVideo(Context context, String folder, String name, long dateMillis, long durationMillis, int sizeBytes) {
        File file = file(folder, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(MP4_HEADER);
            out.write(new byte[Math.max(0, sizeBytes - MP4_HEADER.length)]);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return register(context, file, dateMillis, 640, 360, durationMillis, 0);
    }

    /**
     * Registers an existing file with the media store as a scan would, and sets its modification
     * time to dateMillis. A non-zero duration makes it a video, otherwise an image.
     */
    public static Uri register(Context context, File file, long dateMillis, int width, int height, long durationMillis, int orientation) {
        file.setLastModified(dateMillis);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateMillis / 1000);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, dateMillis / 1000);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, dateMillis);
        values.put(MediaStore.MediaColumns.WIDTH, width);
        values.put(MediaStore.MediaColumns.HEIGHT, height);
        values.put(MediaStore.MediaColumns.ORIENTATION, orientation);
        values.put(MediaStore.MediaColumns.DURATION, durationMillis);
        Uri collection = durationMillis > 0 ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        return context.getContentResolver().insert(collection, values);
    }

    /**
     * A small library: 3 photos and a video in DCIM/Camera, 2 screenshots (PNG) in
     * Pictures/Screenshots, 2 photos in Pictures/Travel, 1 in Download and 1 in DCIM/Family, one
     * day apart going back from nowMillis, each with its own size. Returns their Uris, newest first.
     */
    public static List<Uri> addLibrary(Context context, long nowMillis) {
        long day = 24L * 60 * 60 * 1000;
        List<Uri> uris = new ArrayList<>();
        uris.add(addImage(context, "DCIM/Camera", "IMG_0001.jpg", Color.RED, nowMillis, 120, 90));
        uris.add(addVideo(context, "DCIM/Camera", "VID_0001.mp4", nowMillis - day, 12_000, 4096));
        uris.add(addImage(context, "DCIM/Camera", "IMG_0002.jpg", Color.GREEN, nowMillis - 2 * day, 90, 120));
        uris.add(addImage(context, "Pictures/Screenshots", "Screenshot_1.png", Color.BLUE, nowMillis - 3 * day, 72, 128));
        uris.add(addImage(context, "DCIM/Camera", "IMG_0003.jpg", Color.YELLOW, nowMillis - 4 * day, 160, 120));
        uris.add(addImage(context, "Pictures/Travel", "beach.jpg", Color.CYAN, nowMillis - 5 * day, 200, 150));
        uris.add(addImage(context, "Pictures/Screenshots", "Screenshot_2.png", Color.MAGENTA, nowMillis - 6 * day, 64, 64));
        uris.add(addImage(context, "Pictures/Travel", "mountain.jpg", Color.GRAY, nowMillis - 7 * day, 100, 100));
        uris.add(addImage(context, "Download", "poster.jpg", Color.BLACK, nowMillis - 8 * day, 50, 80));
        uris.add(addImage(context, "DCIM/Family", "party.jpg", Color.WHITE, nowMillis - 9 * day, 110, 70));
        return uris;
    }

    /**
     * For the cleaner: the same striped picture twice (a near-duplicate pair, PNG, DCIM/Camera) and a
     * noisy 1000 x 800 JPEG of over 1 MB (Pictures/Big). Needs natively drawn bitmaps. Returns their Uris.
     */
    public static List<Uri> addCleanerSet(Context context, long nowMillis) {
        List<Uri> uris = new ArrayList<>();
        Bitmap stripes = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 200; y++) {
                stripes.setPixel(x, y, x < 150 ? Color.rgb(x, 40, 200 - y) : Color.rgb(250, y, 90));
            }
        }
        uris.add(write(context, "DCIM/Camera", "DUP_1.png", stripes, Bitmap.CompressFormat.PNG, 100, nowMillis - 1000));
        uris.add(write(context, "DCIM/Camera", "DUP_2.png", stripes, Bitmap.CompressFormat.PNG, 100, nowMillis - 2000));
        java.util.Random random = new java.util.Random(7);
        int[] noise = new int[1000 * 800];
        for (int i = 0; i < noise.length; i++) {
            noise[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        Bitmap big = Bitmap.createBitmap(noise, 1000, 800, Bitmap.Config.ARGB_8888);
        uris.add(write(context, "Pictures/Big", "BIG_1.jpg", big, Bitmap.CompressFormat.JPEG, 100, nowMillis - 3000));
        return uris;
    }

    private static Uri write(Context context, String folder, String name, Bitmap bitmap, Bitmap.CompressFormat format, int quality, long dateMillis) {
        File file = file(folder, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, quality, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return register(context, file, dateMillis, bitmap.getWidth(), bitmap.getHeight(), 0, 0);
    }
}
