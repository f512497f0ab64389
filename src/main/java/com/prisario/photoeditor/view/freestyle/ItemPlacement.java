package com.prisario.photoeditor.view.freestyle;

/** Where a freestyle photo lies, as a draft keeps it: centre x, y (fractions), width (fraction of the canvas width), turn. */
public final class ItemPlacement {
    private ItemPlacement() {
    }

    public static float[] of(FreeStyleView.Item item) {
        return new float[]{item.centerX, item.centerY, item.width, item.rotation};
    }

    public static void apply(FreeStyleView.Item item, float[] place) {
        item.centerX = place[0];
        item.centerY = place[1];
        item.width = place[2];
        item.rotation = place[3];
    }
}
