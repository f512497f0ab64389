package app.transition;

import android.view.View;

/**
 * The page leaving to the left slides away; the page behind it stays in place, fading in and
 * growing from 75% as it comes forward.
 */
public class DepthTransformer extends BaseTransformer {
    @Override
    protected void onTransform(View page, float position) {
        if (position > 0f && position < 1f) {
            page.setAlpha(1f - position);
            page.setTranslationX(page.getWidth() * -position);
            float scale = 0.75f + 0.25f * (1f - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
