package shader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.Shader;

/**
 * Paints a mosaic: type 0 and 1 stretch their bitmap (a shrunken, blocky or blurred copy of the
 * image) over the whole image; type 2 tiles a texture.
 */
public class MosaicShader extends EffectShader {
    private int type;
    private Bitmap bitmap;

    public MosaicShader(Context context) {
        super(context);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public Shader createShader(Bitmap image) {
        if (bitmap == null) {
            return super.createShader(image);
        }
        if (type == 2) {
            return new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setScale(image.getWidth() / (float) bitmap.getWidth(), image.getHeight() / (float) bitmap.getHeight());
        shader.setLocalMatrix(matrix);
        return shader;
    }
}
