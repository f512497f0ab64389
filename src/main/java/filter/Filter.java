/*
 * Runs an image through a GLSL program, or copies it unchanged for the plain filter. init compiles
 * the program and looks up its attribute and uniform locations. onDraw switches to the program,
 * flushes queued uniform setters and draws a full-screen quad textured with the image, and destroy
 * deletes the program. renderOffscreen wraps that sequence in a throwaway EGL context and a
 * pbuffer sized to the bitmap, so each apply on a shader filter builds and tears down its own GL
 * state. Subclasses hook in through onInit, onInitialized and onOutputSizeChanged, and queue
 * uniforms with the set methods.
 */
package filter;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

import opengl.ShaderUtils;

/**
 * An image filter. A shader filter draws its vertex and fragment shaders over the image's texture:
 * uniforms set through setFloat and friends wait until the program is in use. apply runs the
 * filter on a bitmap: shader filters render it offscreen through EGL (so they need a GL device),
 * pixel filters override apply and work on the bitmap's pixels. A plain Filter is "no filter".
 * intensity is a percentage; filterType is the filter's thumbnail drawable.
 */
public class Filter {
    public static final String NO_FILTER_VERTEX_SHADER = "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\nvoid main()\n{\n    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n}";
    public static final String NO_FILTER_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\nvoid main()\n{\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}";
    /**
     * Clip-space corners in triangle-strip order (bottom-left, bottom-right, top-left, top-right),
     * so four vertices cover the whole viewport.
     */
    private static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Texture coordinates paired one to one with CUBE's corners, which maps the whole texture, 0
     * to 1 on both axes, onto the quad.
     */
    private static final float[] TEXTURE = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    protected int filterType;
    /**
     * 100 is full strength; ColorMatrixFilter and DownloadFilter divide it by 100 to get their
     * blend factor.
     */
    protected int intensity = 100;
    /**
     * Stays -1 when the program has no uniform named intensity, and GL ignores uniform calls at
     * location -1.
     */
    protected int intensityLocation = -1;
    private final String vertexShader;
    private final String fragmentShader;
    /**
     * Uniform setters waiting for the program to be in use, run in the order queued; every access
     * is synchronized on the list itself.
     */
    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    private int program;
    private int attribPosition;
    private int attribTextureCoordinate;
    private int uniformTexture;
    private boolean initialized;

    public Filter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public Filter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public String getName() {
        return getClass().getSimpleName();
    }

    public int getFilterType() {
        return filterType;
    }

    /** The drawable shown for this filter in the lists. */
    public int getThumbnail() {
        return filterType;
    }

    public int getIntensity() {
        return intensity;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    /** True for the plain filter, which leaves images as they are. */
    public boolean isNone() {
        // This is an exact class check, so any subclass, even one that changes nothing, counts as
        // a real filter and goes through renderOffscreen unless it overrides apply.
        return getClass() == Filter.class;
    }

    /** The filtered image, a new bitmap; the source stays untouched. */
    public Bitmap apply(Bitmap source) {
        if (isNone()) {
            return source.copy(Bitmap.Config.ARGB_8888, true);
        }
        return renderOffscreen(source);
    }

    // ---- GL ----

    public final void init() {
        // initialized is set between the two hooks, so onInit runs before it is true and
        // onInitialized after.
        onInit();
        initialized = true;
        onInitialized();
    }

    protected void onInit() {
        // Needs a current GL context; renderOffscreen calls init only after eglMakeCurrent.
        program = ShaderUtils.loadProgram(vertexShader, fragmentShader);
        attribPosition = GLES20.glGetAttribLocation(program, "position");
        attribTextureCoordinate = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        uniformTexture = GLES20.glGetUniformLocation(program, "inputImageTexture");
        intensityLocation = GLES20.glGetUniformLocation(program, "intensity");
    }

    protected void onInitialized() {
    }

    public void onOutputSizeChanged(int width, int height) {
    }

    public int getProgram() {
        return program;
    }

    public void destroy() {
        // After this the filter can be initialised again; renderOffscreen does so on every call.
        initialized = false;
        GLES20.glDeleteProgram(program);
        program = 0;
    }

    /** Draws the texture through the program onto the current framebuffer. */
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // The program must be in use before the queued runnables run, because glUniform calls act
        // on the current program.
        GLES20.glUseProgram(program);
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                runOnDraw.removeFirst().run();
            }
        }
        // Rewound because glVertexAttribPointer reads from the buffer's current position.
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(attribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(attribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(attribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(attribTextureCoordinate);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // The sampler is set to unit 0, matching the texture bound on GL_TEXTURE0 just above.
        GLES20.glUniform1i(uniformTexture, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Attribute arrays and the texture binding are reset, so later draws in this context don't
        // pick up this filter's arrays or texture.
        GLES20.glDisableVertexAttribArray(attribPosition);
        GLES20.glDisableVertexAttribArray(attribTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    protected void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    protected void setInteger(final int location, final int value) {
        runOnDraw(() -> GLES20.glUniform1i(location, value));
    }

    protected void setFloat(final int location, final float value) {
        runOnDraw(() -> GLES20.glUniform1f(location, value));
    }

    protected void setFloatVec2(final int location, final float[] values) {
        runOnDraw(() -> GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(values)));
    }

    protected void setFloatVec4(final int location, final float[] values) {
        runOnDraw(() -> GLES20.glUniform4fv(location, 1, FloatBuffer.wrap(values)));
    }

    /** Renders the bitmap through the shaders in a pbuffer of its size and reads the result back. */
    protected Bitmap renderOffscreen(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(display, version, 0, version, 1);
        // Asks for an RGBA8888 pbuffer config that can run ES 2, so glReadPixels can return 8-bit
        // RGBA.
        int[] attributes = {EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_SURFACE_TYPE,
                EGL14.EGL_PBUFFER_BIT, EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, new int[1], 0);
        EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
        // All GL calls below run in this context; the finally block unbinds it and destroys the
        // surface, the context and the display connection, even if a step throws.
        EGL14.eglMakeCurrent(display, surface, surface, context);
        try {
            int[] texture = new int[1];
            GLES20.glGenTextures(1, texture, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, source, 0);
            GLES20.glViewport(0, 0, width, height);
            init();
            // Called with the pbuffer size after init, so size-dependent uniforms are queued
            // before onDraw flushes them.
            onOutputSizeChanged(width, height);
            onDraw(texture[0], buffer(CUBE), buffer(TEXTURE));
            // Four bytes per pixel for RGBA, so a 100x50 image needs 20000 bytes.
            ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // copyPixelsFromBuffer reads from the buffer's position, so it is set back to the
            // first byte.
            pixels.rewind();
            result.copyPixelsFromBuffer(pixels);
            // The program and the texture belong to this context and are deleted before the
            // context is destroyed.
            destroy();
            GLES20.glDeleteTextures(1, texture, 0);
            return result;
        } finally {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglTerminate(display);
        }
    }

    private static FloatBuffer buffer(float[] values) {
        // GL reads vertex data from direct buffers in native byte order; at 4 bytes per float,
        // eight values take 32 bytes.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
