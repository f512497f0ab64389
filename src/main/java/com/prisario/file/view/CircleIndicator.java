/*
 * Draws one small view per pager page in a horizontal row and moves the selected look between them
 * as pages change. The constructors set default drawables and animator resources, and init applies
 * XML overrides and loads two Animators that all dots share. The in-animator plays on the newly
 * selected dot and the out-animator on the dot it leaves. setViewPager rebuilds the dots and must
 * be called before setOnPageChangeListener, whose listener receives each page event before this
 * view reacts to it.
 */
package com.prisario.file.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.prisario.file.IndicatorAnimatorRes;
import com.prisario.file.IndicatorAttrs;
import com.prisario.file.IndicatorDrawableRes;

/**
 * 翻页指示器
 */
public class CircleIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
	private int inAnimatorResId;
	private int outAnimatorResId;
	private Animator inAnimator;
	private Animator outAnimator;
	/**
	 * 选中显示的图标
	 */
	private int selectedDrawableResId;
	/**
	 * 未选中显示的图标
	 */
	private int unselectedDrawableResId;

	/**
	 * 指示器宽度
	 */
	private int itemWidth = -1;
	/**
	 * 指示器高度
	 */
	private int itemHeight = -1;
	/**
	 * 每个指示器的两侧边距
	 */
	private int itemMargin = -1;

	/**
	 * 当前位置
	 */
	private int currentPosition = 0;

	private ViewPager viewPager;

	private ViewPager.OnPageChangeListener pageListener;

	public CircleIndicator(Context context) {
		super(context);
		// With no attributes, both states use the same drawable, because readAttributes only
		// replaces these values when attrs are given.
		inAnimatorResId = IndicatorAnimatorRes.indicator_animator;
		outAnimatorResId = -1;
		selectedDrawableResId = IndicatorDrawableRes.indicator_background;
		unselectedDrawableResId = IndicatorDrawableRes.indicator_background;
		init(context, null);
	}

	public CircleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// When attrs are present, readAttributes replaces these with the XML values, and missing
		// entries fall back to separate selected and unselected drawables.
		inAnimatorResId = IndicatorAnimatorRes.indicator_animator;
		outAnimatorResId = -1;
		selectedDrawableResId = IndicatorDrawableRes.indicator_background;
		unselectedDrawableResId = IndicatorDrawableRes.indicator_background;
		init(context, attrs);
	}

	/**
	 * Rounds to the nearest pixel: 8dp at density 2.75 is 22.0 + 0.5, truncated to 22; 5dp gives
	 * 13.75 + 0.5, truncated to 14.
	 */
	private int dpToPx(float number) {
		float px = number * getResources().getDisplayMetrics().density;
		return (int) (px + 0.5f);
	}

	private void addIndicator(int backgroundDrawableId, Animator animator) {
		// The animator is shared, so a running animation is ended before it is retargeted; after
		// the row is built, only the last dot added still holds this animator.
		if (animator.isRunning())
			animator.end();
		View indicator = new View(getContext());
		indicator.setBackgroundResource(backgroundDrawableId);
		// Width and height are already resolved to pixels by readAttributes, never -1 at this
		// point.
		addView(indicator, itemWidth, itemHeight);
		LayoutParams params = (LayoutParams) indicator.getLayoutParams();
		params.leftMargin = itemMargin;
		params.rightMargin = itemMargin;
		indicator.setLayoutParams(params);
		animator.setTarget(indicator);
		animator.start();
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		readAttributes(context, attrs);
		inAnimator = AnimatorInflater.loadAnimator(context, inAnimatorResId);
		// With no reverse animator given, the in-animator resource is loaded again as a second
		// instance and given IndicatorInterpolator, so in and out never share one Animator object.
		if (outAnimatorResId == -1) {
			outAnimator = AnimatorInflater.loadAnimator(context,
					inAnimatorResId);
			outAnimator.setInterpolator(new IndicatorInterpolator());
		} else
			outAnimator = AnimatorInflater
					.loadAnimator(context, outAnimatorResId);
	}

	/**
	 * 获取XML属性
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					IndicatorAttrs.CircleIndicator);
			itemWidth = typedArray.getDimensionPixelSize(
					IndicatorAttrs.CircleIndicator_width, -1);
			itemHeight = typedArray.getDimensionPixelSize(
					IndicatorAttrs.CircleIndicator_height, -1);
			itemMargin = typedArray.getDimensionPixelSize(
					IndicatorAttrs.CircleIndicator_margin, -1);
			inAnimatorResId = typedArray.getResourceId(
					IndicatorAttrs.CircleIndicator_animator, IndicatorAnimatorRes.indicator_animator);
			outAnimatorResId = typedArray.getResourceId(
					IndicatorAttrs.CircleIndicator_animator_reverse, -1);
			selectedDrawableResId = typedArray.getResourceId(
					IndicatorAttrs.CircleIndicator_drawable, IndicatorDrawableRes.indicator_selected);
			unselectedDrawableResId = typedArray.getResourceId(
					IndicatorAttrs.CircleIndicator_drawable_unselected, IndicatorDrawableRes.indicator_unselected);
			typedArray.recycle();
		}
		// -1 marks a size that was not set, either by the field initialiser or by a missing
		// attribute; the defaults become 8dp wide, 8dp high and a 5dp margin.
		itemWidth = this.itemWidth == -1 ? dpToPx(8.0f) : this.itemWidth;
		itemHeight = this.itemHeight == -1 ? dpToPx(8.0f) : this.itemHeight;
		itemMargin = this.itemMargin == -1 ? dpToPx(5.0f) : this.itemMargin;
	}

	@Override
	public final void onPageSelected(int i) {
		if (pageListener != null)
			pageListener.onPageSelected(i);
		// Both shared animators are ended before being retargeted, so neither keeps driving the
		// dot it had before.
		if (outAnimator.isRunning())
			outAnimator.end();
		if (inAnimator.isRunning())
			inAnimator.end();
		// currentPosition must index an existing child. If i equals currentPosition, the same dot
		// is set unselected and then selected, and the in-animator is started last.
		View currentIndicator = getChildAt(currentPosition);
		currentIndicator.setBackgroundResource(unselectedDrawableResId);
		outAnimator.setTarget(currentIndicator);
		outAnimator.start();
		View selectedIndicator = getChildAt(i);
		selectedIndicator.setBackgroundResource(selectedDrawableResId);
		inAnimator.setTarget(selectedIndicator);
		inAnimator.start();
		currentPosition = i;
	}

	@Override
	public final void onPageScrolled(int i, float offset, int position2) {
		if (pageListener != null)
			pageListener.onPageScrolled(i, offset, position2);
	}

	public final void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		int selectedPosition = this.viewPager.b();
		// Child 0 is built as the selected dot, so currentPosition starts at 0 to match, and then
		// onPageSelected moves the selection to selectedPosition.
		currentPosition = 0;
		removeAllViews();
		int count = viewPager.a().a();
		// With no pages, no dots exist, and onPageSelected is skipped because it would read a
		// child that isn't there.
		if (count > 0) {
			addIndicator(selectedDrawableResId, inAnimator);
			for (int i = 1; i < count; i++) {
				addIndicator(unselectedDrawableResId, outAnimator);
			}
		}
		this.viewPager.a(this);
		if (count > 0)
			onPageSelected(selectedPosition);
	}

	public final void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
		// A call before setViewPager fails here with a NullPointerException.
		if (viewPager == null)
			throw new NullPointerException(
					"can not find Viewpager , setViewPager first");
		pageListener = onPageChangeListener;
		viewPager.a(this);
	}

	@Override
	public final void onPageScrollStateChanged(int position) {
		if (pageListener != null)
			pageListener.onPageScrollStateChanged(position);
	}

}
