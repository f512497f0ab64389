/*
 * Builds a GPU image filter from a vertex shader that passes position and texture coordinate
 * through unchanged and a fragment shader read from a resource. It feeds that shader the size of
 * one pixel and a 0–1 strength. onInit looks up the two texel uniforms after the base init,
 * onInitialized pushes the stored intensity, and each output size change recomputes the texel
 * offsets.
 */
package beauty;

import android.content.Context;
import android.opengl.GLES20;

import app.ids.ResourceIdsGroupFour;

import filter.Filter;

import opengl.ShaderUtils;

public class Beauty1Filter extends Filter {

    private int texelWidthLocation;
    private int texelHeightLocation;

    public Beauty1Filter(Context ct, int type) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                ShaderUtils.readShader(ct, ResourceIdsGroupFour.beautyOneShader));
        filterType = type;
    }

    /**
     * One texel in texture coordinates is the reciprocal of the output size, e.g. a 1080-pixel
     * width gives 1/1080 ≈ 0.000926.
     */
    private void setTexelOffsets(float width, float height) {
        setFloat(texelWidthLocation, 1.0f / width);
        setFloat(texelHeightLocation, 1.0f / height);
    }

    @Override
    public String getName() {
        return "Beauty1";
    }

    @Override
    protected void onInit() {
        super.onInit();
        // Looked up after super.onInit so that getProgram refers to the program built there;
        // setTexelOffsets writes through these locations.
        texelWidthLocation = GLES20.glGetUniformLocation(getProgram(), "texelWidthOffset");
        texelHeightLocation = GLES20.glGetUniformLocation(getProgram(), "texelHeightOffset");
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        // Re-sends the intensity held before the program existed so the shader uniform starts in
        // step with it.
        setIntensity(intensity);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        setTexelOffsets(width, height);
    }

    @Override
    public void setIntensity(int v) {
        super.setIntensity(v);
        // The intensity is a percentage; the shader expects 0.0 to 1.0
        setFloat(intensityLocation, v / 100.0f);
    }
}
