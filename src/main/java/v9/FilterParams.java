package v9;

import data.ToolDataStore;
import filter.ColorMatrixFilter;
import filter.Filter;

/** A layer's basic colour settings: brightness (-255..255 offset), contrast and saturation (1 = as is). */
public class FilterParams {
    private final float brightness;
    private final float contrast;
    private final float saturation;

    public FilterParams(float brightness, float contrast, float saturation) {
        this.brightness = brightness;
        this.contrast = contrast;
        this.saturation = saturation;
    }

    /** The settings as one filter. */
    public Filter toFilter() {
        return new ColorMatrixFilter(0, "", ToolDataStore.matrix(saturation, contrast, brightness, 1f, 1f, 1f));
    }
}
