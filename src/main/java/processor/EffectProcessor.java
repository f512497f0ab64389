package processor;

import android.content.Context;
import android.graphics.Bitmap;

import app.util.DisplayUtils;
import effect.EffectItem;

/**
 * Runs the blur tool's effects. The effect works on a copy at most the screen's width on its longer
 * side (blur loses nothing to that), and the result is scaled back to the source's size.
 */
public class EffectProcessor {
    private final int workSize;
    private Bitmap source;
    private Bitmap work;
    private EffectItem effect;

    public EffectProcessor(Context context) {
        workSize = DisplayUtils.getScreenWidth(context);
    }

    public void setSourceBitmap(Bitmap source) {
        this.source = source;
        float scale = Math.min(1f, workSize / (float) Math.max(source.getWidth(), source.getHeight()));
        work = scale >= 1f ? source : Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)),
                Math.max(1, Math.round(source.getHeight() * scale)), true);
    }

    public void setEffect(EffectItem effect) {
        this.effect = effect;
    }

    public Bitmap getResultBitmap() {
        Bitmap result = effect.apply(work);
        return result.getWidth() == source.getWidth() ? result
                : Bitmap.createScaledBitmap(result, source.getWidth(), source.getHeight(), true);
    }
}
