package app.transition;

import android.view.View;

/**
 * Pages swing around a point below their bottom centre, up to 15 degrees one page away.
 */
public class RotateTransformer extends BaseTransformer {
    @Override
    protected void onTransform(View page, float position) {
        page.setPivotY(page.getHeight());
        page.setRotation(-15f * position);
    }
}
