/*
 * Exposes styleable attribute arrays and the indices into them, grouped by the view they
 * configure. Each int[] is the attribute set used to obtain styled attributes. Each int after it
 * is an index into the TypedArray built from that same array, so an index only has meaning with
 * its own group's array.
 */
package app.ids;

import media.album.photo.gallery.R;

/** Styleable arrays and their attribute indices (res/values/h8_attrs.xml). */
public abstract class StyleableIds {
    /**
     * The AnimationSizeView fields are camel-cased renamings, while the WaveView, CursorSeekBar
     * and BannerAdsViewGroup fields keep R's names.
     */
    public static int[] animationSizeView = R.styleable.AnimationSizeView;
    public static int animationSizeViewSpacing = R.styleable.AnimationSizeView_spacing;
    public static int animationSizeViewVerticalSpacing = R.styleable.AnimationSizeView_verticalSpacing;
    public static int animationSizeViewLabel = R.styleable.AnimationSizeView_label;
    public static int animationSizeViewSize = R.styleable.AnimationSizeView_size;
    public static int animationSizeViewInline = R.styleable.AnimationSizeView_inline;
    public static int animationSizeViewCentered = R.styleable.AnimationSizeView_centered;
    public static int animationSizeViewUnitMode = R.styleable.AnimationSizeView_unitMode;
    public static int animationSizeViewValueTextSize = R.styleable.AnimationSizeView_valueTextSize;
    public static int animationSizeViewUnitTextSize = R.styleable.AnimationSizeView_unitTextSize;
    public static int animationSizeViewLabelTextSize = R.styleable.AnimationSizeView_labelTextSize;
    public static int animationSizeViewValueColor = R.styleable.AnimationSizeView_valueColor;
    public static int animationSizeViewUnitColor = R.styleable.AnimationSizeView_unitColor;
    public static int animationSizeViewLabelColor = R.styleable.AnimationSizeView_labelColor;
    public static int[] WaveView = R.styleable.WaveView;
    public static int WaveView_maxSize = R.styleable.WaveView_maxSize;
    public static int WaveView_minRadius = R.styleable.WaveView_minRadius;
    public static int WaveView_duration = R.styleable.WaveView_duration;
    public static int WaveView_interval = R.styleable.WaveView_interval;
    /**
     * CursorSeekBar and BannerAdsViewGroup each have their own array; their indices must not be
     * read from another group's TypedArray.
     */
    public static int[] CursorSeekBar = R.styleable.CursorSeekBar;
    public static int CursorSeekBar_fadeEnabled = R.styleable.CursorSeekBar_fadeEnabled;
    public static int[] BannerAdsViewGroup = R.styleable.BannerAdsViewGroup;
    public static int BannerAdsViewGroup_positionId = R.styleable.BannerAdsViewGroup_positionId;
    public static int BannerAdsViewGroup_showContent = R.styleable.BannerAdsViewGroup_showContent;
}
