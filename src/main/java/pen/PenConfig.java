package pen;

/**
 * A brush: its size runs from minSize to maxSize (pixels on screen) as progress goes from 0 to
 * maxProgress. strokeScale is how far (in pixels) a finger moves before the stroke takes a new
 * point; alphaRatio is the opacity of the brush outline shown while drawing.
 */
public class PenConfig {
    private float strokeScale = 1f;
    private float alphaRatio = 1f;
    private int maxProgress = 100;
    private float minSize;
    private float maxSize;
    private int progress;
    private boolean antiAlias;
    private boolean dither;

    public PenConfig setStrokeScale(float strokeScale) {
        this.strokeScale = strokeScale;
        return this;
    }

    public PenConfig setAlphaRatio(float alphaRatio) {
        this.alphaRatio = alphaRatio;
        return this;
    }

    public PenConfig setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        return this;
    }

    public PenConfig setMinSize(float minSize) {
        this.minSize = minSize;
        return this;
    }

    public PenConfig setMaxSize(float maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    public PenConfig setProgress(int progress) {
        this.progress = progress;
        return this;
    }

    public PenConfig setAntiAlias(boolean antiAlias) {
        this.antiAlias = antiAlias;
        return this;
    }

    public PenConfig setDither(boolean dither) {
        this.dither = dither;
        return this;
    }

    public int getProgress() {
        return progress;
    }

    public float getSize() {
        return minSize + (maxSize - minSize) * progress / Math.max(1, maxProgress);
    }

    public float getStrokeScale() {
        return strokeScale;
    }

    public float getAlphaRatio() {
        return alphaRatio;
    }

    public boolean isAntiAlias() {
        return antiAlias;
    }

    public boolean isDither() {
        return dither;
    }
}
