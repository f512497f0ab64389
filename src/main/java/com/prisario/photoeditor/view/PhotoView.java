/*
 * OpenGL ES 2 surface that shows the edited image through a PhotoRenderer: calls from the UI
 * thread set the image source, zoom and pan on the renderer, and queue tasks into its pending
 * list. This class reads and writes the renderer's image bounds only while holding their lock.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.prisario.photoeditor.view.image.ImageSource;

public class PhotoView extends GLSurfaceView {
	private final PhotoRenderer renderer;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		renderer = new PhotoRenderer(this);
		// The client version has to be set before setRenderer, and the render mode after it.
		this.setEGLContextClientVersion(2);
		this.setRenderer(renderer);
		this.setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	public final RectF getDisplayRect() {
		RectF displayRect;
		synchronized (renderer.imageBounds) {
			displayRect = new RectF(renderer.imageBounds);
		}

		return displayRect;
	}

	public final void setZoom(float zoom) {
		renderer.setScale(zoom);
	}

	public final void translate(float x, float y) {
		renderer.translate(x, y);
	}

	public final void setImageSource(ImageSource source, boolean resetZoom) {
		boolean imageSizeChanged = false;
		PhotoRenderer renderer = this.renderer;
		int sourceWidth = source == null ? 0 : source.getWidth();
		int sourceHeight = source == null ? 0 : source.getHeight();
		synchronized (renderer.imageBounds) {
			// A null source counts as 0 by 0; switching from a 640 by 480 image to an 800 by 600
			// one resets the bounds and passes true to update.
			imageSizeChanged = renderer.imageBounds.width() != sourceWidth || renderer.imageBounds.height() != sourceHeight;
			if (imageSizeChanged) {
				renderer.imageBounds.set(0.0F, 0.0F, (float) sourceWidth, (float) sourceHeight);
			}
		}

		renderer.imageSource = source;
		renderer.update(resetZoom, imageSizeChanged);
	}

	public final void queueRenderTask(Runnable task) {
		renderer.pendingTasks.add(task);
		// In this render mode frames are drawn only on request, so queuing is followed by
		// requestRender.
		this.requestRender();
	}

	public final void clearRenderTasks() {
		renderer.pendingTasks.clear();
	}

	public final void removeRenderTask(Runnable task) {
		renderer.pendingTasks.remove(task);
	}
}
