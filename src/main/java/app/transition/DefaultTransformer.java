package app.transition;

import android.view.View;

/**
 * The plain slide: pages keep the reset state and move only with the pager's scrolling.
 */
public class DefaultTransformer extends BaseTransformer {
    @Override
    protected void onTransform(View page, float position) {
    }
}
