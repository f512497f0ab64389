package app.transition;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A page transition. Each page is first put back to its plain state, so that a page keeps nothing
 * of the transition used before, then moved by onTransform; position is 0 for the current page,
 * -1 one page to the left and 1 one page to the right.
 */
public abstract class BaseTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        page.setAlpha(1f);
        page.setTranslationX(0f);
        page.setScaleX(1f);
        page.setScaleY(1f);
        page.setRotation(0f);
        page.setRotationY(0f);
        page.setPivotX(page.getWidth() / 2f);
        page.setPivotY(page.getHeight() / 2f);
        onTransform(page, position);
    }

    protected abstract void onTransform(View page, float position);
}
