/*
 * Bottom editing bar that alternates between an EffectsMenu and one inflated effect panel, and
 * drives EffectAction objects against the shared EditorSession. setupEditor must run first, since
 * it caches the menu, header, title and toolbar views the other methods use. Opening a panel
 * applies and drops the current action and clears overlays and tools, while starting an action
 * begins it with an ActionHost and, for doodling, wires the panel buttons. Done, cancel and back
 * commit the current action under a busy indicator; static flags on CropAction, DoodleAction and
 * EffectAction are shared with those classes.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.photoeditor.EditorIdRes;
import com.prisario.photoeditor.EditorLayoutRes;
import com.prisario.photoeditor.EditorStringRes;
import com.prisario.photoeditor.photoeditor.action.ActionHost;
import com.prisario.photoeditor.photoeditor.action.CropAction;
import com.prisario.photoeditor.photoeditor.action.DoodleAction;
import com.prisario.photoeditor.photoeditor.action.EffectAction;
import com.prisario.photoeditor.ui.PhotoEditorActivity;

public class EffectsBar extends LinearLayout {
	View adjustLayout;
	com.prisario.photoeditor.photoeditor.session.EditorSession editor;
	EffectAction currentAction;
	ViewGroup currentPanel;
	final LayoutInflater layoutInflater;
	View filterLayout;
	View headerView;
	ImageView primaryIcon;
	ImageView secondaryIcon;
	View brushButton;
	View eraserButton;
	View clearButton;
	private TextView titleText;
	PhotoEditorActivity activity;
	View leftButton;
	View rightButton;
	EffectsMenu menu;
	View panelView;
	/**
	 * Compared with menu_doodle in closePanel to decide whether the doodle undo and redo buttons
	 * are swapped back out.
	 */
	public int currentMode;

	public EffectsBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = (PhotoEditorActivity) context;
	}

	final void showPanel(int panelLayoutId, Runnable initializer) {
		if (this.panelView != null) {
			this.removeView(this.panelView);
		}

		// Inflated without attaching so the initializer can fill currentPanel before it is added
		// to the scroll container.
		this.panelView = this.layoutInflater.inflate(EditorLayoutRes.effect_panel, this, false);
		ViewGroup paneScrollView = (ViewGroup) this.panelView.findViewById(EditorIdRes.panel_container);
		this.currentPanel = (ViewGroup) this.layoutInflater.inflate(panelLayoutId, paneScrollView, false);
		if (initializer != null) {
			initializer.run();
		}

		paneScrollView.addView(this.currentPanel);
		// Each new panel starts scrolled to its beginning.
		paneScrollView.scrollTo(0, 0);
		this.menu.setVisibility(View.GONE);
		// Inserted at child index 1, after the bar's first child, while the menu is hidden.
		this.addView(this.panelView, 1);
	}

	// Selects the given child of the group if it was not selected; deselects every other selected child.
	static void toggleSelection(ViewGroup group, View view) {
		int childCount = group.getChildCount();
		for (int index = 0; index < childCount; ++index) {
			View child = group.getChildAt(index);
			// Clicking the already selected child falls to the else branch and deselects it: with
			// A selected and B clicked, A is cleared and B set; clicking A again then leaves
			// nothing selected.
			if (view == child && !child.isSelected()) {
				child.setSelected(true);
			} else if (child.isSelected()) {
				child.setSelected(false);
			}
		}
	}

	static void startAction(EffectsBar bar, int actionId) {
		if (bar.currentAction != null) {
			// The previous action is applied with no callback before it is replaced.
			bar.currentAction.apply((Runnable) null);
		}
		bar.currentAction = null;
		bar.menu.clearSelection();
		bar.clearEditorViews();
		bar.activity.resetTools();
		// The action view is looked up by id inside the menu, and the panel must already be
		// showing because the doodle wiring below reads its buttons from panelView.
		bar.currentAction = (EffectAction) bar.menu.findViewById(actionId);
		bar.currentAction.begin(bar.editor, new ActionHost(bar.activity.getPhotoView(), bar.layoutInflater));
		if (bar.currentAction instanceof DoodleAction) {
			DoodleAction doodleAction = (DoodleAction) bar.currentAction;
			bar.editor.setChangeListener(new DoodleChangeListener(bar, doodleAction));
			bar.brushButton = bar.panelView.findViewById(EditorIdRes.doodle_brush);
			bar.brushButton.setOnClickListener(new DoodleBrushClickListener(bar, doodleAction));
			bar.eraserButton = bar.panelView.findViewById(EditorIdRes.doodle_eraser);
			bar.eraserButton.setOnClickListener(new DoodleEraserClickListener(bar, doodleAction));
			bar.clearButton = bar.panelView.findViewById(EditorIdRes.doodle_clear);
			bar.clearButton.setOnClickListener(new DoodleClearClickListener(bar, doodleAction));
			bar.leftButton.setOnClickListener(new DoodleUndoClickListener(bar, doodleAction));
			bar.rightButton.setOnClickListener(new DoodleRedoClickListener(bar, doodleAction));
			// Undo and redo start disabled at half opacity and are then handed to the doodle
			// action.
			bar.rightButton.setAlpha(0.5F);
			bar.rightButton.setEnabled(false);
			bar.leftButton.setAlpha(0.5F);
			bar.leftButton.setEnabled(false);
			doodleAction.setUndoRedoViews(bar.leftButton, bar.rightButton);
		}
	}

	final void clearEditorViews() {
		// Searched from the root view, so the overlay is removed wherever it is attached; if it is
		// absent, only the tool container is emptied.
		View filterView = this.getRootView().findViewById(EditorIdRes.editor_overlay);
		if (filterView != null) {
			ViewGroup parentFilterView = (ViewGroup) filterView.getParent();
			parentFilterView.removeView(filterView);
		}

		this.activity.getToolContainer().removeAllViews();
	}

	static void openPanel(EffectsBar bar, int panelLayoutId) {
		EffectAction.needsReset = true;
		bar.menu.clearSelection();
		if (bar.currentAction != null) {
			bar.currentAction.apply((Runnable) null);
		}
		bar.currentAction = null;
		bar.clearEditorViews();
		bar.activity.resetTools();
		// The doodle panel is used as inflated; every other panel gets its items wired up.
		if (panelLayoutId == EditorLayoutRes.panel_doodle) {
			bar.showPanel(panelLayoutId, null);
		} else {
			bar.showPanel(panelLayoutId, new PanelSetupTask(bar));
		}
	}

	static void bindAction(EffectsBar bar, EffectAction action) {
		// Unlike commitAction, no busy indicator is shown; ActionResultTask is the callback.
		action.apply(new ActionResultTask(bar, action));
	}

	private boolean commitAction() {
		boolean actionApplied = false;
		if (this.currentAction != null) {
			// The indicator covers photo_container and is passed to the ApplyFinishedTask
			// callback; with no current action nothing is shown and false is returned.
			BusyIndicator fragment = BusyIndicator.show((ViewGroup) this.getRootView().findViewById(EditorIdRes.photo_container));
			this.currentAction.apply(new ApplyFinishedTask(this, fragment));
			actionApplied = true;
		}

		return actionApplied;
	}

	private void clearPanelSelection() {
		EffectAction.needsReset = true;
		if (this.currentPanel != null) {
			// Only the panel's direct children are deselected.
			for (int child = 0; child < this.currentPanel.getChildCount(); ++child) {
				this.currentPanel.getChildAt(child).setSelected(false);
			}
		}
	}

	public final void setTitleById(int resId) {
		// Ids other than these six leave the title unchanged.
		if (resId == EditorIdRes.menu_adjust) {
			this.titleText.setText(EditorStringRes.title_adjust);
		} else if (resId == EditorIdRes.menu_frame) {
			this.titleText.setText(EditorStringRes.title_frame);
		} else if (resId == EditorIdRes.menu_effect) {
			this.titleText.setText(EditorStringRes.title_effect);
		} else if (resId == EditorIdRes.menu_sticker) {
			this.titleText.setText(EditorStringRes.title_sticker);
		} else if (resId == EditorIdRes.menu_doodle) {
			this.titleText.setText(EditorStringRes.title_doodle);
		} else if (resId == EditorIdRes.menu_filter) {
			this.titleText.setText(EditorStringRes.title_filter);
		}
	}

	public final void setSelectedPanelItem(View newSelectedItem) {
		// Every panel child must contain item_icon and item_label; both are selected for the
		// matching child and cleared for the rest, and currentPanel must already be set by
		// showPanel.
		for (int childIndex = 0; childIndex < this.currentPanel.getChildCount(); ++childIndex) {
			View child = this.currentPanel.getChildAt(childIndex);
			child.findViewById(EditorIdRes.item_icon).setSelected(child.equals(newSelectedItem));
			child.findViewById(EditorIdRes.item_label).setSelected(child.equals(newSelectedItem));
		}

	}

	public final void setupEditor(com.prisario.photoeditor.photoeditor.session.EditorSession editor) {
		this.editor = editor;
		this.headerView = this.findViewById(EditorIdRes.effects_header);
		// The toolbar views are cached here so closePanel can restore their visibility later.
		this.primaryIcon = (ImageView) this.activity.findViewById(EditorIdRes.action_confirm);
		this.secondaryIcon = (ImageView) this.activity.findViewById(EditorIdRes.action_back);
		this.adjustLayout = this.activity.findViewById(EditorIdRes.action_redo);
		this.filterLayout = this.activity.findViewById(EditorIdRes.action_undo);
		this.leftButton = this.activity.findViewById(EditorIdRes.doodle_undo);
		this.rightButton = this.activity.findViewById(EditorIdRes.doodle_redo);
		this.headerView.setVisibility(View.GONE);
		this.titleText = (TextView) this.findViewById(EditorIdRes.effects_title);
		this.menu = (EffectsMenu) this.findViewById(EditorIdRes.effects_menu);
		this.menu.setupItems(new EffectsMenuHandler(this, editor));
		// The bar starts disabled with its header hidden.
		this.setEnabled(false);
		this.findViewById(EditorIdRes.effects_close).setOnClickListener(new CloseClickListener(this));
		this.findViewById(EditorIdRes.effects_done).setOnClickListener(new DoneClickListener(this, editor));
	}

	public final void exitAction(Runnable exitRunnable) {
		// Outside a crop the action is committed, the panel closed and exitRunnable run, so it
		// must not be null. During a crop the crop is finished and committed, but the panel stays
		// open and exitRunnable is not run.
		if (this.currentAction == null || !(this.currentAction instanceof CropAction)) {
			this.menu.clearSelection();
			this.commitAction();
			this.closePanel();
			exitRunnable.run();
		} else {
			((CropAction) this.currentAction).finishCrop(true);
			this.commitAction();
			this.menu.clearSelection();
		}
	}

	public final boolean closePanel() {
		if (this.currentMode == EditorIdRes.menu_doodle) {
			this.adjustLayout.setVisibility(View.VISIBLE);
			this.filterLayout.setVisibility(View.VISIBLE);
			this.leftButton.setVisibility(View.GONE);
			this.rightButton.setVisibility(View.GONE);
		}

		// The editor is refreshed even when no panel is open.
		this.editor.refresh();
		this.headerView.setVisibility(View.GONE);
		this.primaryIcon.setVisibility(View.VISIBLE);
		this.secondaryIcon.setVisibility(View.VISIBLE);
		this.activity.resetTools();
		if (DoodleAction.isErasing) {
			DoodleAction.isErasing = false;
		}

		this.activity.getEditorActionBar().setFocusSelected(false);
		if (this.panelView != null) {
			// The action view lives in the first child of the panel's scroll container and is
			// detached from it before the panel is dropped.
			if (this.currentAction != null) {
				ViewGroup scrollContainer = (ViewGroup) this.panelView.findViewById(EditorIdRes.panel_container);
				ViewGroup actionView = (ViewGroup) scrollContainer.getChildAt(0);
				actionView.removeView(this.currentAction);
			}

			this.removeView(this.panelView);
			this.panelView = null;
			if (CropAction.cropping) {
				CropAction.cropping = false;
			}

			this.menu.setVisibility(View.VISIBLE);
			// True means a panel was showing; doBackOperation uses false to run its exit step.
			return true;
		} else {
			return false;
		}
	}

	public final void cancelAction(Runnable exitRunnable) {
		this.menu.clearSelection();
		this.clearPanelSelection();
		// The cropping flag is cleared before finishCrop(false) runs.
		if (this.currentAction instanceof CropAction) {
			CropAction.cropping = false;
			((CropAction) this.currentAction).finishCrop(false);
		}

		this.activity.getEditorActionBar().setFocusSelected(false);
		// Unlike doBackOperation, the session is not reverted and the panel is not closed here;
		// exitRunnable must be non-null.
		this.commitAction();
		exitRunnable.run();
	}

	public void doBackOperation(Runnable exitRunner) {
		this.menu.clearSelection();
		this.clearPanelSelection();
		if (this.currentAction instanceof CropAction) {
			CropAction.cropping = false;
			((CropAction) this.currentAction).finishCrop(false);
		}

		this.activity.getEditorActionBar().setFocusSelected(false);
		// The session is reverted before the current action is applied.
		this.editor.revert();
		this.commitAction();
		// Back first closes an open panel; only when none was open does exitRunner run, so a
		// second back leaves.
		if (!this.closePanel() && exitRunner != null) {
			exitRunner.run();
		}

	}
}
