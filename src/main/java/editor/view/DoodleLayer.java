/*
 * Holds a bitmap plus freehand strokes stored in bitmap coordinates, and composites them so that
 * stroked areas cut the bitmap away. A stroke is built by startStroke, then moveStroke calls, then
 * finishStroke, which maps each point through the inverse layer matrix into currentPath and pushes
 * a copy onto the undo stack. Strokes live in three stacks: mergedPaths are committed, undoPaths
 * are live and undoable, redoPaths hold undone strokes. draw and exportBitmap render merged then
 * live strokes and lay the bitmap over them with SRC_OUT. Filter settings sit in an EditorState
 * that each update method replaces with the result of a with... call.
 */
package editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.util.Pair;

import com.lfj.crop.CropConfig;

import util.DensityUtils;
import app.util.DisplayUtils;

import filter.Filter;
import v9.FilterParams;

import java.util.Stack;

/**
 * 涂鸦层
 */
public class DoodleLayer extends tb.BaseLayer {

    private Paint pathPaint;
    /**
     * Committed strokes, each a Pair of Path and Paint; only commitPaths adds to it, and undo and
     * redo never touch it.
     */
    private final Stack mergedPaths = new Stack<>();
    /**
     * Strokes finished since the last commit, newest on top; undo pops from here and both
     * renderers draw these after mergedPaths.
     */
    private final Stack undoPaths = new Stack<>();
    /**
     * Strokes removed by undo and waiting for redo; finishStroke, commitPaths and clearHistory
     * empty it.
     */
    private final Stack redoPaths = new Stack<>();
    private ea.EditorState editorState;
    private Bitmap bitmap;
    /**
     * Reused for every stroke: finishStroke stores a copy and then resets it.
     */
    private final Path currentPath = new Path();
    private String originalPath; // 原始路径
    private String filePath;
    private Paint layerPaint;
    private Xfermode eraseMode;
    private int mode;
    private CropConfig cropConfig;
    /**
     * lastX and lastY are the previous mapped stroke point; lastRotation is the absolute angle
     * last passed to rotate.
     */
    private float lastX, lastY, lastRotation;
    private boolean mirrored;

    public DoodleLayer(Context context, Bitmap bitmap, String originalPath, int resourceId) {
        this.bitmap = bitmap;
        this.originalPath = originalPath;
        this.filePath = originalPath;
        // The id is stored as the mode, and any nonzero id marks the layer as mirrored.
        this.mode = resourceId;
        this.minSize = DensityUtils.dp2px(context, 0f);
        this.maxSize = (DisplayUtils.getScreenWidth(context)) * 3;
        if (resourceId == 0) {
            this.mirrored = false;
        } else {
            this.mirrored = true;
        }
        // The bitmap is assigned before initBounds and initMatrix run, the same order setBitmap
        // keeps.
        initBounds();
        initMatrix();
        this.editorState = new ea.EditorState(context);
        // SRC_OUT keeps the bitmap (source) only where the strokes already in the layer
        // (destination) are transparent, so an opaque stroke leaves a hole.
        this.eraseMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
        this.layerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha lives on layerPaint, which is used only when the bitmap is composited, so it fades
        // the bitmap but not the stroke mask.
        this.layerPaint.setAlpha(alpha);
    }

    // 清除撤销和重做记录
    public void clearHistory() {
        // Dropping undoPaths also removes every uncommitted stroke from rendering, because both
        // renderers draw only mergedPaths and undoPaths.
        this.undoPaths.clear();
        this.redoPaths.clear();
    }

    // 导出最终的 Bitmap
    public Bitmap exportBitmap() {
        // Renders at the bitmap's own size with no layer matrix, so strokes stored in bitmap
        // coordinates line up with its pixels whatever the on-screen position or rotation.
        Bitmap result = Bitmap.createBitmap(this.bitmap.getWidth(), this.bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // 保存图层
        int saveCount = canvas.saveLayer(0.0F, 0.0F, result.getWidth(), result.getHeight(), null, 31);
        // 画出绘制路径
        for (Pair pair : (Stack<Pair>) this.mergedPaths) {
            if (((Pair) pair).first != null)
                canvas.drawPath((Path) ((Pair) pair).first, (Paint) ((Pair) pair).second);
        }
        for (Pair pair : (Stack<Pair>) this.undoPaths) {
            if (((Pair) pair).first != null)
                canvas.drawPath((Path) ((Pair) pair).first, (Paint) ((Pair) pair).second);
        }
        // 设置混合模式
        this.layerPaint.setXfermode(this.eraseMode);
        // The result is the bitmap minus stroke coverage; stroke colours do not show. Example: a
        // fully opaque stroke pixel gives a transparent pixel, a half-transparent one keeps half
        // the bitmap's alpha.
        canvas.drawBitmap(this.bitmap, 0.0F, 0.0F, this.layerPaint);
        // 清除混合模式
        this.layerPaint.setXfermode(null);
        // 恢复画布状态
        canvas.restoreToCount(saveCount);
        return result;
    }

    public Filter getPrimaryParams() {
        return this.editorState.getPrimaryFilter();
    }

    public int getMode() {
        return this.mode;
    }

    public CropConfig getCropConfig() {
        return this.cropConfig;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public Filter getSecondaryParams() {
        return this.editorState.getSecondaryFilter();
    }

    public int getParamIndex() {
        return this.editorState.getFilterIndex();
    }

    public Filter getTertiaryParams() {
        return this.editorState.getTertiaryFilter();
    }

    public String getOriginalPath() {
        return this.originalPath;
    }

    public ea.EditorState getEditorState() {
        return this.editorState;
    }

    public boolean isMirrored() {
        return this.mirrored;
    }


    public void startStroke(float offsetX, float offsetY, Paint pathPaint) {
        this.pathPaint = pathPaint;
        float[] point = {offsetX, offsetY};
        // The inverse matrix turns a screen point into bitmap coordinates, so strokes stay
        // attached to the bitmap when the layer is moved, scaled or rotated.
        getInverseMatrix().mapPoints(point);
        this.currentPath.moveTo(point[0], point[1]);
        this.lastX = point[0];
        this.lastY = point[1];
    }

    public void moveStroke(float offsetX, float offsetY) {
        float[] point = {offsetX, offsetY};
        getInverseMatrix().mapPoints(point);
        // The previous mapped point is the control point and the new point the end of each
        // segment.
        this.currentPath.quadTo(this.lastX, this.lastY, point[0], point[1]);
        this.lastX = point[0];
        this.lastY = point[1];
    }

    public void finishStroke() {
        // Path and Paint are copied so that resetting currentPath or later changes to the caller's
        // paint do not alter the stored stroke.
        this.undoPaths.push(new Pair<>(new Path(this.currentPath), new Paint(this.pathPaint)));
        // A new stroke discards redo history.
        this.redoPaths.clear();
        this.currentPath.reset();
    }

    public void redo() {
        // Does nothing when no undone stroke exists.
        if (this.redoPaths.size() > 0) {
            Pair pair = (Pair) this.redoPaths.pop();
            if (pair != null)
                this.undoPaths.push(pair);
        }
    }

    public void resetRotation() {
        // The next rotate call then measures its angle from zero, so a new gesture does not jump
        // by the previous gesture's final angle.
        this.lastRotation = 0.0F;
    }

    public void commitPaths() {
        // Live strokes go on top of mergedPaths in order and can no longer be undone.
        this.mergedPaths.addAll(this.undoPaths);
        this.undoPaths.clear();
        this.redoPaths.clear();
    }

    public void updateState(Context context, FilterParams state) {
        this.editorState = this.editorState.withParams(context, state);
    }

    public void setCropConfig(CropConfig cropConfig) {
        this.cropConfig = cropConfig;
    }

    public void setBitmap(Object data) {
        // An argument that is not a Bitmap fails with ClassCastException here; bounds and matrix
        // are then rebuilt for the new bitmap.
        this.bitmap = (Bitmap) data;
        initBounds();
        initMatrix();
    }

    @Override
    public void draw(Canvas canvas, int width, int height) {
        // The offscreen layer makes SRC_OUT see only this layer's strokes as destination, not
        // whatever the canvas already holds beneath.
        int saveCount = canvas.saveLayer(0.0F, 0.0F, width, height, null, 31);
        // Strokes are drawn under the layer matrix, and restore removes it before the bitmap pass.
        canvas.save();
        canvas.concat(getMatrix());
        // 画出绘制路径
        for (Pair pair : (Stack<Pair>) this.mergedPaths) {
            if (((Pair) pair).first != null)
                canvas.drawPath((Path) ((Pair) pair).first, (Paint) ((Pair) pair).second);
        }
        for (Pair pair : (Stack<Pair>) this.undoPaths) {
            if (((Pair) pair).first != null)
                canvas.drawPath((Path) ((Pair) pair).first, (Paint) ((Pair) pair).second);
        }
        // 在当前画布绘制路径
        if (!this.currentPath.isEmpty()) {
            // Shows the stroke in progress, which is not yet on any stack.
            canvas.drawPath(this.currentPath, this.pathPaint);
        }
        // 画布恢复之前状态
        canvas.restore();
        // The bitmap is pre-drawn with the matrix into a full-size bitmap so it can be composited
        // at 0,0 in the same screen space as the transformed strokes.
        Bitmap layerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas layerCanvas = new Canvas(layerBitmap);
        layerCanvas.drawBitmap(this.bitmap, getMatrix(), null);
        // 设置混合模式
        this.layerPaint.setXfermode(this.eraseMode);
        canvas.drawBitmap(layerBitmap, 0.0F, 0.0F, this.layerPaint);
        // 清除混合模式
        this.layerPaint.setXfermode(null);
        // 恢复之前画布状态
        canvas.restoreToCount(saveCount);
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public int getAlpha() {
        return this.layerPaint.getAlpha();
    }

    public void updateStateWithIndex(Context context, Filter state, int index) {
        this.editorState = this.editorState.withFilterAt(context, state, index);
    }

    public void updateStateWith(Context context, Filter state) {
        this.editorState = this.editorState.withFilter(context, state);
    }

    public void rotate(float angle) {
        // angle is absolute and only the change since the last call is posted. Example: rotate(30)
        // then rotate(45) turns by 30 and then 15 degrees about the current center.
        float deltaAngle = angle - this.lastRotation;
        this.lastRotation = angle;
        PointF center = getCenter();
        getMatrix().postRotate(deltaAngle, center.x, center.y);
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public void undo() {
        if (this.undoPaths.size() > 0) {
            // Does nothing when no live stroke exists.
            Pair pair = (Pair) this.undoPaths.pop();
            if (pair != null)
                this.redoPaths.push(pair);
        }
    }


    @Override
    public Object getContent() {
        return this.bitmap;
    }

    @Override
    public int getHeight() {
        return this.bitmap.getHeight();
    }

    @Override
    public int getWidth() {
        return this.bitmap.getWidth();
    }

}
