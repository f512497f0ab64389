/*
 * Runs one beauty shader for two variants, choosing between them with an integer mode uniform
 * taken from the constructor's beauty value. onInit finds the step and mode uniform locations and
 * pushes the mode. onInitialized pushes the stored intensity as a fraction, and each output size
 * change updates the two-pixel step offset.
 */
package beauty;

import android.content.Context;
import android.opengl.GLES20;

import app.ids.DrawableIds;
import app.ids.ResourceIdsGroupFour;

import filter.Filter;

import opengl.ShaderUtils;

public class BeautyTwoThreeFilter extends Filter {
    /**
     * Copied into the params uniform in onInit; later calls to setParamsValue change the uniform
     * but leave this field as it was.
     */
    private final int beautyType;
    private int singleStepOffsetLocation;
    private int paramsLocation;

    public BeautyTwoThreeFilter(Context ct, int beauty, int type) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                ShaderUtils.readShader(ct, ResourceIdsGroupFour.beautyTwoThreeShader));
        beautyType = beauty;
        filterType = type;
    }

    private void setSingleStepOffset(float width, float height) {
        // Two pixels per axis, e.g. a 1080-wide output gives 2/1080 ≈ 0.00185.
        setFloatVec2(singleStepOffsetLocation, new float[]{2.0f / width, 2.0f / height});
    }

    /**
     * Meaningful only after onInit has fetched paramsLocation.
     */
    public void setParamsValue(int v) {
        setInteger(paramsLocation, v);
    }

    @Override
    public String getName() {
        // Every type id other than beauty2 is named "Beauty3".
        if (filterType == DrawableIds.beauty2) {
            return "Beauty2";
        } else {
            return "Beauty3";
        }
    }

    @Override
    protected void onInit() {
        super.onInit();
        singleStepOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "singleStepOffset");
        paramsLocation = GLES20.glGetUniformLocation(getProgram(), "params");
        // The mode must be set here, after the location lookup, because the shader program does
        // not exist at construction time.
        setParamsValue(beautyType);
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        setIntensity(intensity);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        setSingleStepOffset(width, height);
    }

    @Override
    public void setIntensity(int v) {
        super.setIntensity(v);
        // A percentage of 40 becomes 0.4 in the shader.
        setFloat(intensityLocation, v / 100.0f);
    }
}
