/*
 * Configures a shader-based beauty filter whose four tuning values are fixed at construction and
 * whose display name is chosen from the filter type id. The four values reach the params vec4
 * uniform once, in onInit, right after the uniform locations are looked up. The stored intensity
 * follows in onInitialized, and the two-pixel step offset is refreshed on every output size
 * change. All variants share one shader resource and differ in the values passed in and in the
 * type id.
 */
package beauty;

import android.content.Context;
import android.opengl.GLES20;

import app.ids.DrawableIds;
import app.ids.ResourceIdsGroupFour;

import filter.Filter;

import opengl.ShaderUtils;

public class BeautyMultiFilter extends Filter {
    /**
     * Kept only until onInit copies them into the shader; being final, a different tuning needs a
     * new filter instance.
     */
    private final float beautyParam1;
    private final float beautyParam2;
    private final float beautyParam3;
    private final float beautyParam4;
    private int singleStepOffsetLocation;
    /**
     * Protected, so subclasses can reach the params uniform location.
     */
    protected int paramsLocation;

    public BeautyMultiFilter(Context ct, float param1, float param2, float param3,
                             float param4, int type) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                ShaderUtils.readShader(ct, ResourceIdsGroupFour.beautyMultiShader));
        this.beautyParam1 = param1;
        this.beautyParam2 = param2;
        this.beautyParam3 = param3;
        this.beautyParam4 = param4;
        filterType = type;
    }

    /**
     * The step spans two pixels per axis: a 720×1280 output gives (2/720, 2/1280) ≈ (0.00278,
     * 0.00156).
     */
    private void setSingleStepOffset(float width, float height) {
        setFloatVec2(singleStepOffsetLocation, new float[]{2.0f / width, 2.0f / height});
    }

    @Override
    public String getName() {
        // Any id other than the eight checked here falls through to "Beauty12".
        if (filterType == DrawableIds.beauty4) {
            return "Beauty4";
        } else if (filterType == DrawableIds.beauty5) {
            return "Beauty5";
        } else if (filterType == DrawableIds.beauty6) {
            return "Beauty6";
        } else if (filterType == DrawableIds.beauty7) {
            return "Beauty7";
        } else if (filterType == DrawableIds.beauty8) {
            return "Beauty8";
        } else if (filterType == DrawableIds.beauty9) {
            return "Beauty9";
        } else if (filterType == DrawableIds.beauty10) {
            return "Beauty10";
        } else if (filterType == DrawableIds.beauty11) {
            return "Beauty11";
        } else {
            return "Beauty12";
        }
    }

    @Override
    protected void onInit() {
        super.onInit();
        singleStepOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "singleStepOffset");
        paramsLocation = GLES20.glGetUniformLocation(getProgram(), "params");

        // Written here rather than in the constructor because the location only exists once the
        // program is set up in onInit.
        setFloatVec4(paramsLocation, new float[]{beautyParam1, beautyParam2, beautyParam3, beautyParam4});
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
        // Maps the 0–100 percentage onto 0.0–1.0, e.g. 75 becomes 0.75.
        setFloat(intensityLocation, v / 100.0f);
    }
}
