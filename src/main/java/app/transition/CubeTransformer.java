package app.transition;

import android.view.View;

/**
 * Pages turn like the outer faces of a cube, hinged on the edge they share.
 */
public class CubeTransformer extends BaseTransformer {
    @Override
    protected void onTransform(View page, float position) {
        page.setPivotX(position < 0f ? page.getWidth() : 0f);
        page.setRotationY(90f * position);
    }
}
