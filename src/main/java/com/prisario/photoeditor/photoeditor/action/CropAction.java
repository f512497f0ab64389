/*
 * Crop action with an aspect ratio chosen by its view id. On begin it creates a disabled
 * CropFilter, shows the shared crop view with a starting rectangle for that ratio, sets the static
 * active flag and notifies the effect listener. On end it detaches the crop view listener and
 * applies the filter, and it opts out of preview.
 */
package com.prisario.photoeditor.photoeditor.action;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.prisario.photoeditor.EditorIdRes;
import com.prisario.photoeditor.photoeditor.filters.CropFilter;

public class CropAction extends EffectAction
{
    CropFilter cropFilter;
    private float aspectRatio;
    private CropView cropView;
    public CropAction(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Ratios are width divided by height, e.g. 9x16 gives 9 / 16 = 0.5625 and 16x9 gives
        // 1.7777778.
        if(getId() == EditorIdRes.cropRatio9x16)
        {
            aspectRatio = 0.56250F;
        } else
        if(getId() == EditorIdRes.cropRatio1x1)
        {
            aspectRatio = 1.0F;
        } else
        if(getId() == EditorIdRes.cropRatio3x4)
        {
            aspectRatio = 0.75F;
        } else
        if(getId() == EditorIdRes.cropRatio16x9)
        {
            aspectRatio = 1.7777778F;
        } else
        if(getId() == EditorIdRes.cropRatio4x3)
        {
            aspectRatio = 1.3333334F;
        } else
        {
            // -1 marks a free-form crop with no fixed ratio.
            aspectRatio = -1F;
        }
    }

    @Override
    public final void doBegin()
    {
        cropFilter = new CropFilter();
        // The filter starts disabled and is switched only through setFilterEnabled.
        cropFilter.setEnabled(false);
        cropView = actionFactory.getCropView();
        cropView.setListener(new CropListener(this));
        RectF rectangle = getCropRect(aspectRatio);
        cropView.setCropRect(rectangle, aspectRatio);
        active = true;
        effectListener.onEffectChanged();
    }

    public final void setFilterEnabled(boolean flag)
    {
        cropFilter.setEnabled(flag);
    }

    @Override
    public final void doEnd()
    {
        cropView.setListener(null);
        applyFilter(cropFilter, true);
    }

    @Override
    public final boolean isPreviewEnabled()
    {
        return false;
    }

    /**
     * Free-form starts from a centred rectangle covering the middle 60% on each axis; a fixed
     * ratio starts from the whole photo, which CropView then trims to the ratio and centres.
     */
    public static RectF getCropRect(float aspectRatio)
    {
        if(aspectRatio == -1)
            return new RectF(0.2F, 0.2F, 0.8F, 0.8F);
        else
            return new RectF(0F, 0F, 1.0F, 1.0F);
    }

    /**
     * Static, so one flag is shared by every CropAction; doBegin sets it true.
     */
    public static boolean active = false;

}
