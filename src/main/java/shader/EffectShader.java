package shader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;

/**
 * What a brush paints with, over an image of a given size. This one paints the image itself
 * back (an eraser for effects drawn over it).
 */
public class EffectShader {
    protected final Context context;

    public EffectShader(Context context) {
        this.context = context;
    }

    /** The paint shader for a brush over image, in the image's pixel coordinates. */
    public Shader createShader(Bitmap image) {
        return new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    }
}
