/*
 * Top action bar of the editor: it inflates its own layout, enables undo, redo and confirm from
 * the state it is given, and runs the Runnables registered for the confirm and back items when
 * asked.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.util.AttributeSet;

import com.prisario.photoeditor.EditorIdRes;
import com.prisario.photoeditor.EditorLayoutRes;
import com.prisario.photoeditor.photoeditor.action.CropAction;

public class ActionBar extends RestorableView {
	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	final protected int getLayoutId() {
		return EditorLayoutRes.action_bar;
	}

	public final void setFocusSelected(boolean selected) {
		findViewById(EditorIdRes.action_confirm).setSelected(selected);
	}

	public final void updateButtons(boolean undoEnabled, boolean redoEnabled) {
		setItemEnabled(EditorIdRes.action_undo, undoEnabled);
		setItemEnabled(EditorIdRes.action_redo, redoEnabled);
		// Confirm stays usable during a crop even with nothing to undo, and the crop also keeps it
		// drawn as selected.
		setItemEnabled(EditorIdRes.action_confirm, undoEnabled || CropAction.cropping);
		setFocusSelected(CropAction.cropping);
	}

	public final void runActionCallback() {
		// With no Runnable registered for confirm the call does nothing.
		Runnable runnable = (Runnable) actions.get(EditorIdRes.action_confirm);
		if (runnable != null) {
			runnable.run();
		}
	}

	public void doBackOperation() {
		Runnable runnable = (Runnable) actions.get(EditorIdRes.action_back);
		if (runnable != null) {
			runnable.run();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Every button starts disabled until the editor reports history.
		updateButtons(false, false);
	}
}
