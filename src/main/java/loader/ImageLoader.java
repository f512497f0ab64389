package loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.exifinterface.media.ExifInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.request.target.Target;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.story.entity.Story;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Puts images into views through Glide. Gallery items and album covers are shown turned by the
 * rotation the app keeps for them (ImageActions.rotateImage changes only that value, not the file).
 */
public final class ImageLoader {
    private ImageLoader() {
    }

    /** Stops a pending load into the view and lets go of what it shows. */
    public static void clear(Context context, ImageView view) {
        Glide.with(context).clear(view);
    }

    /** A gallery item cropped to its cell; a video shows a frame. */
    public static void load(Context context, ImageEntity entity, ImageView view) {
        item(context, entity.getPath(), entity.getOrientation(), entity.isImage(), new CenterCrop()).into(view);
    }

    public static void loadImage(Context context, ImageEntity entity, ImageView view) {
        load(context, entity, view);
    }

    /** A gallery item whole, as large as the view, for the viewer's pages. */
    public static void display(Context context, ImageEntity entity, ImageView view) {
        item(context, entity.getPath(), entity.getOrientation(), entity.isImage(), new FitCenter()).into(view);
    }

    /** An album's cover (its newest item or the cover the user chose) cropped to the view. */
    public static void load(Context context, GroupEntity group, ImageView view) {
        item(context, group.getPath(), group.getOrientation(), true, new CenterCrop()).into(view);
    }

    public static void loadAlbumCover(Context context, GroupEntity group, ImageView view) {
        load(context, group, view);
    }

    /** A story's cover decoded at size x size px. */
    public static void loadStoryCover(Context context, Story story, int size, ImageView view) {
        item(context, story.getPath(), story.getOrientation(), true, new CenterCrop()).override(size, size).into(view);
    }

    /** Any model Glide takes: a file path, a URL, a file:///android_asset/ path, a resource id, a Uri. */
    public static void load(Context context, Object model, ImageView view) {
        Glide.with(context).load(model).into(view);
    }

    /** As load, cropped to the view with corners rounded by radiusDp. */
    public static void loadRounded(Context context, Object model, ImageView view, int radiusDp) {
        int radius = Math.max(1, Math.round(radiusDp * context.getResources().getDisplayMetrics().density));
        Glide.with(context).load(model).transform(new CenterCrop(), new RoundedCorners(radius)).into(view);
    }

    /** The item's picture turned as shown in the gallery, at most 2048 px a side; blocks, so never on the main thread. */
    public static Bitmap loadBitmap(Context context, ImageEntity entity) throws Exception {
        return Glide.with(context).asBitmap().load(entity.getPath())
                .transform(new Orientation(entity.getPath(), entity.isImage() ? entity.getOrientation() : 0))
                .submit(2048, 2048).get();
    }

    /** The file's picture at full size into target. */
    public static void loadBitmap(Context context, String path, Target<Bitmap> target) {
        Glide.with(context).asBitmap().load(path).into(target);
    }

    private static RequestBuilder<?> item(Context context, String path, int orientation, boolean image, BitmapTransformation fit) {
        RequestBuilder<?> builder = Glide.with(context).load(path);
        // videos: Glide turns their frames by the video's own rotation already
        return image
                ? builder.transform(new Orientation(path, orientation), fit) : builder.transform(fit);
    }

    /**
     * Turns a decoded picture to the stored orientation. Glide has already applied the file's EXIF
     * rotation, so only the difference is added.
     */
    private static final class Orientation extends BitmapTransformation {
        private static final String ID = "loader.ImageLoader.Orientation";
        private final String path;
        private final int orientation;

        Orientation(String path, int orientation) {
            this.path = path;
            this.orientation = orientation;
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap bitmap, int outWidth, int outHeight) {
            int exif = 0;
            try {
                exif = new ExifInterface(path).getRotationDegrees();
            } catch (Exception ignored) {
                // not a picture ExifInterface reads: no rotation of its own
            }
            int degrees = ((orientation - exif) % 360 + 360) % 360;
            return degrees == 0 ? bitmap : TransformationUtils.rotateImage(bitmap, degrees);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Orientation && ((Orientation) o).orientation == orientation && ((Orientation) o).path.equals(path);
        }

        @Override
        public int hashCode() {
            return (ID + path).hashCode() * 31 + orientation;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest digest) {
            digest.update((ID + path + orientation).getBytes(Charset.forName("UTF-8")));
        }
    }
}
