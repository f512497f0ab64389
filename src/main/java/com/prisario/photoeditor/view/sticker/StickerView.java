package com.prisario.photoeditor.view.sticker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.prisario.photoeditor.activity.PhotoEditorActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import editor.view.DoodleLayer;
import editor.view.EditListener;
import executor.BackgroundExecutor;
import filter.Filter;
import tb.BaseLayer;

/**
 * Layers (stickers) over the view's own children (the photo beneath them). The selected layer is
 * outlined; one finger moves it, two fingers scale and turn it. In edit mode touches leave the
 * layers in place; with a brush set they paint it into the selected photo layer (erasing it, or
 * restoring it). A photo layer's looks (EditorState) are applied to the photo it was made from.
 */
public class StickerView extends FrameLayout {
    private final List<BaseLayer> stickers = new ArrayList<>();
    private final Map<DoodleLayer, Bitmap> originals = new HashMap<>();
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BaseLayer current;
    private EditListener editListener;
    private boolean editMode;
    private Paint brush;
    private float lastX;
    private float lastY;
    private float lastSpan;
    private float lastAngle;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(0xFFFFFFFF);
        outlinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setEditListener(EditListener listener) {
        editListener = listener;
    }

    public List getStickers() {
        return stickers;
    }

    public DoodleLayer getCurrentSticker() {
        return current instanceof DoodleLayer ? (DoodleLayer) current : null;
    }

    public void setSelectedSticker(BaseLayer layer) {
        current = layer;
        invalidate();
    }

    /** In edit mode the layers stay put; the selected one starts an edit of its opacity. */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (editMode && current != null) {
            current.startEdit();
        }
    }

    /** The paint finger strokes use on the selected photo layer in edit mode; null: no painting. */
    public void setBrush(Paint brush) {
        this.brush = brush;
        setEditMode(brush != null);
    }

    /** Adds a layer, centred and fitted into half the view, and selects it. */
    public void addSticker(BaseLayer layer) {
        if (layer instanceof DoodleLayer) {
            originals.put((DoodleLayer) layer, (Bitmap) layer.getContent());
        }
        float scale = Math.min(getWidth() / 2f / layer.getWidth(), getHeight() / 2f / layer.getHeight());
        layer.getMatrix().setScale(scale, scale);
        layer.getMatrix().postTranslate((getWidth() - layer.getWidth() * scale) / 2f, (getHeight() - layer.getHeight() * scale) / 2f);
        stickers.add(layer);
        current = layer;
        if (editListener != null) {
            editListener.onLayerSelected(layer);
        }
        invalidate();
    }

    /** Loads the layer's photo again from its (new) file and reapplies its looks. */
    public void reloadSticker(final Activity activity, final DoodleLayer layer) {
        final String path = layer.getFilePath();
        BackgroundExecutor.getInstance().execute(() -> {
            final Bitmap bitmap = PhotoEditorActivity.decode(path, 640);
            if (bitmap != null) {
                activity.runOnUiThread(() -> {
                    // the new photo takes the old one's place and on-screen width
                    RectF shown = new RectF(layer.getBounds());
                    layer.getMatrix().mapRect(shown);
                    PointF center = layer.getCenter();
                    originals.put(layer, bitmap);
                    layer.setBitmap(bitmap);
                    float scale = shown.width() / bitmap.getWidth();
                    layer.getMatrix().setScale(scale, scale);
                    layer.getMatrix().postTranslate(center.x - bitmap.getWidth() * scale / 2f, center.y - bitmap.getHeight() * scale / 2f);
                    render(layer);
                });
            }
        });
    }

    /** Sets the filter (at its place index in the filter list) of a photo layer and redraws it. */
    public void applyFilter(Context context, DoodleLayer layer, Filter filter, int index) {
        layer.updateStateWithIndex(context, filter, index);
        render(layer);
    }

    /** Sets the effect of a photo layer and redraws it. */
    public void applyGlitch(Context context, DoodleLayer layer, Filter filter) {
        layer.updateStateWith(context, filter);
        render(layer);
    }

    private void render(DoodleLayer layer) {
        Bitmap bitmap = originals.get(layer);
        if (bitmap == null) {
            return;
        }
        for (Filter filter : new Filter[]{layer.getPrimaryParams(), layer.getSecondaryParams(), layer.getTertiaryParams()}) {
            if (filter != null && !filter.isNone()) {
                bitmap = filter.apply(bitmap);
            }
        }
        // setBitmap resets the layer's matrix; the place on screen stays
        Matrix keep = new Matrix(layer.getMatrix());
        layer.setBitmap(bitmap);
        layer.getMatrix().set(keep);
        invalidate();
    }

    /** The view's picture (children and layers, without outline) scaled by scale into width x height. */
    public Bitmap createBitmap(float scale, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.scale(scale, scale);
        BaseLayer selected = current;
        current = null;
        draw(canvas);
        current = selected;
        return result;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (BaseLayer layer : stickers) {
            layer.draw(canvas, getWidth(), getHeight());
        }
        if (current != null && !editMode) {
            RectF outline = new RectF(current.getBounds());
            current.getMatrix().mapRect(outline);
            canvas.drawRect(outline, outlinePaint);
        }
    }

    /** The layers keep their place on the picture beneath, which is resized with the view (its ratio kept). */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldw > 0 && w > 0) {
            for (BaseLayer layer : stickers) {
                layer.getMatrix().postScale((float) w / oldw, (float) w / oldw);
            }
        }
    }

    /** While editing, or when a touch starts on a layer, the layers take it before the children beneath. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (editMode) {
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            for (BaseLayer layer : stickers) {
                if (layer.contains(event.getX(), event.getY())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (editListener != null) {
            editListener.onTouchEvent(event);
        }
        float x = event.getX(), y = event.getY();
        DoodleLayer doodle = getCurrentSticker();
        if (editMode) {
            if (brush != null && doodle != null) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    doodle.startStroke(x, y, brush);
                } else if (action == MotionEvent.ACTION_MOVE) {
                    doodle.moveStroke(x, y);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    doodle.finishStroke();
                }
                invalidate();
            }
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = null;
                for (int i = stickers.size() - 1; i >= 0; i--) {
                    if (stickers.get(i).contains(x, y)) {
                        current = stickers.get(i);
                        break;
                    }
                }
                if (current != null && editListener != null) {
                    editListener.onLayerSelected(current);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpan = span(event);
                lastAngle = angle(event);
                if (doodle != null) {
                    doodle.resetRotation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (current == null) {
                    break;
                }
                if (event.getPointerCount() > 1) {
                    float span = span(event);
                    if (lastSpan > 0) {
                        current.scale(span / lastSpan);
                    }
                    lastSpan = span;
                    if (doodle != null) {
                        doodle.rotate(angle(event) - lastAngle);
                    }
                } else {
                    current.getMatrix().postTranslate(x - lastX, y - lastY);
                }
                if (editListener != null) {
                    editListener.onLayerMoved(current, true);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current != null && editListener != null) {
                    editListener.onLayerReleased(current);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                x = event.getX(remaining);
                y = event.getY(remaining);
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
