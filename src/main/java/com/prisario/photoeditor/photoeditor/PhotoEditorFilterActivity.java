/*
 * Shows one photo received as bytes, offers a horizontal list of filters, and returns the filtered
 * photo on save. Filter choices are kept as Integer filter ids on two stacks: the top of undoStack
 * is the filter currently shown, and redoStack holds ids taken off by undo. Each time the shown
 * filter changes, the filter is applied to a freshly decoded copy of the original bytes through
 * the shared filterManager, so filters never pile onto an earlier result. onCreate must run first,
 * because it creates the image bytes, views and filterManager that every other method uses.
 */
package com.prisario.photoeditor.photoeditor;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.prisario.photoeditor.EditorDimenRes;
import com.prisario.photoeditor.EditorIdRes;
import com.prisario.photoeditor.EditorLayoutRes;
import com.prisario.photoeditor.filter.util.ImageFilterHelper;
import com.prisario.photoeditor.puzzle.decoration.SpaceItemDecoration;
import com.prisario.photoeditor.puzzle.filter.PuzzleFilterManager;
import com.prisario.photoeditor.ui.PhotoEditorActivity;
import com.prisario.photoeditor.utils.BitmapUtils;
import com.lb.library.image.ImageOptions;

import java.util.ArrayList;

public class PhotoEditorFilterActivity extends Activity implements View.OnClickListener {

	ImageView imageView;
	/**
	 * Raw bytes from the intent, decoded again on each filter application so every filter starts
	 * from the unedited photo.
	 */
	private byte[] imageData;
	private Bitmap originalBitmap;
	private PuzzleFilterManager filterManager;
	private RecyclerView recyclerView;
	FilterAdapter adapter;
	View undoView;
	View redoView;
	/**
	 * Raw lists of Integer filter ids, so every read casts to Integer; the last element of each
	 * list is its top.
	 */
	ArrayList undoStack = new ArrayList();
	ArrayList redoStack = new ArrayList();

	/**
	 * Disabled views are drawn at half alpha so the user can see they are inactive.
	 */
	public static void setViewsEnabled(boolean enabled, View... views) {
		for (View view : views) {
			view.setEnabled(enabled);
			view.setAlpha(enabled ? 1 : 0.5f);
		}
	}

	// Compares the device's OpenGL ES version with the required minimum.
	static boolean hasRequiredGlEsVersion(Context context) {
		// reqGlEsVersion packs the major version in the high 16 bits, so 0x20000 means OpenGL ES
		// 2.0.
		return ((ActivityManager) context.getSystemService("activity")).getDeviceConfigurationInfo().reqGlEsVersion
				>= 0x20000;
	}

	/**
	 * Sets the filter for the id on the shared filterManager, then filters a new bitmap decoded
	 * from imageData, using default ImageOptions.
	 */
	public final Bitmap getFilteredBitmap(int filterId) {
		filterManager.setFilter(ImageFilterHelper.getFilter(filterId, this));
		ImageOptions options = new ImageOptions();
		Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
		return filterManager.applyFilter(bitmap, options);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == EditorIdRes.back) {
			onBackPressed();
		} else if (id == EditorIdRes.save) {
			// If undoStack is empty or its top id is 0, no data is sent back and the activity just
			// closes.
			if (undoStack.size() > 0) {
				Integer integer = (Integer) undoStack.get(undoStack.size() - 1);
				if (integer.intValue() != 0) {
					Intent intent = new Intent();
					intent.putExtra(PhotoEditorActivity.EXTRA_DATA,
							BitmapUtils.toByteArray(getFilteredBitmap(integer.intValue())));
					// Result code 2 carries the bytes of the photo filtered by the current top id.
					setResult(2, intent);
				}
			}
			onBackPressed();
		} else if (id == EditorIdRes.undo) {
			// With one entry left, undo shows the original bitmap without filtering; otherwise the
			// entry below the top is reapplied, e.g. undo [3, 7] sends 7 to redo and shows filter
			// 3.
			if (undoStack.size() == 1) {
				imageView.setImageBitmap(originalBitmap);
				redoStack.add(this.undoStack.get(0));
				this.undoStack.remove(0);
			} else {
				Integer integer = (Integer) undoStack.get(undoStack.size() - 2);
				redoStack.add(this.undoStack.get(undoStack.size() - 1));
				this.undoStack.remove(undoStack.size() - 1);
				Bitmap bitmap = getFilteredBitmap(integer.intValue());
				imageView.setImageBitmap(bitmap);
			}
			adapter.notifyDataSetChanged();
			// Redo is enabled because undo has just pushed an id onto redoStack, and undo is
			// disabled once its stack is empty.
			setViewsEnabled(true, redoView);
			if (undoStack.size() == 0) {
				setViewsEnabled(false, undoView);
			}
		} else if (id == EditorIdRes.redo) {
			// Moves the top redo id back onto undoStack and reapplies it, e.g. redo [7] with undo
			// [3] gives undo [3, 7] and shows filter 7.
			Integer integer = (Integer) redoStack.get(redoStack.size() - 1);
			undoStack.add(redoStack.get(redoStack.size() - 1));
			setViewsEnabled(true, undoView);
			redoStack.remove(redoStack.size() - 1);
			Bitmap bitmap = getFilteredBitmap(integer.intValue());
			imageView.setImageBitmap(bitmap);
			if (redoStack.size() == 0) {
				setViewsEnabled(false, redoView);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(EditorLayoutRes.activityFilter);
		// The intent must carry the photo bytes under EXTRA_DATA; originalBitmap is kept so undo
		// can return to the unfiltered photo.
		imageData = getIntent().getByteArrayExtra(PhotoEditorActivity.EXTRA_DATA);
		originalBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
		Bitmap image = originalBitmap;
		imageView = (ImageView) findViewById(EditorIdRes.image);
		imageView.setImageBitmap(image);
		recyclerView = (RecyclerView) findViewById(EditorIdRes.filterList);
		// Orientation 0 is horizontal, not reversed.
		recyclerView.setLayoutManager(new LinearLayoutManager(this, 0, false));
		int dimensionPixelOffset = getResources().getDimensionPixelOffset(EditorDimenRes.itemSpacing);
		recyclerView.addItemDecoration(new SpaceItemDecoration(0, dimensionPixelOffset, 0));
		// Horizontal padding is the full item spacing and vertical padding is half of it.
		recyclerView.setPadding(dimensionPixelOffset, dimensionPixelOffset / 2, dimensionPixelOffset,
				dimensionPixelOffset / 2);
		adapter = new FilterAdapter(this);
		recyclerView.setAdapter(adapter);
		findViewById(EditorIdRes.back).setOnClickListener(this);
		findViewById(EditorIdRes.save).setOnClickListener(this);
		undoView = findViewById(EditorIdRes.undo);
		undoView.setOnClickListener(this);
		redoView = findViewById(EditorIdRes.redo);
		redoView.setOnClickListener(this);
		// Both stacks start empty, so undo and redo begin disabled.
		setViewsEnabled(false, undoView, redoView);
		filterManager = new PuzzleFilterManager();
	}
}
