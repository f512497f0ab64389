/*
 * Menu of editing categories whose items each get a MenuItemAction carrying the menu, the item's
 * id, the listener passed to setupItems and the panel layout to open; clearSelection unselects
 * whatever item is selected.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.photoeditor.EditorIdRes;
import com.prisario.photoeditor.EditorLayoutRes;

public class EffectsMenu extends RestorableView {

	public EffectsMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void addItem(EffectsMenuListener listener, final int itemId, final int panelLayoutId) {
		setAction(itemId, new MenuItemAction(this, itemId, listener, panelLayoutId));
	}

	@Override
	final protected int getLayoutId() {
		return EditorLayoutRes.effects_menu;
	}

	public final void setupItems(EffectsMenuListener clickListener) {
		// The quick item gets 0 instead of a panel layout, and the alternate frame item opens the
		// same frame panel as the regular one.
		this.addItem(clickListener, EditorIdRes.menu_quick, 0);
		this.addItem(clickListener, EditorIdRes.menu_adjust, EditorLayoutRes.panel_adjust);
		this.addItem(clickListener, EditorIdRes.menu_filter, EditorLayoutRes.panel_filter);
		this.addItem(clickListener, EditorIdRes.menu_frame, EditorLayoutRes.panel_frame);
		this.addItem(clickListener, EditorIdRes.menu_sticker, EditorLayoutRes.panel_sticker);
		this.addItem(clickListener, EditorIdRes.menu_effect, EditorLayoutRes.panel_effect);
		this.addItem(clickListener, EditorIdRes.menu_doodle, EditorLayoutRes.panel_doodle);
		this.addItem(clickListener, EditorIdRes.menu_frame_alt, EditorLayoutRes.panel_frame);
	}

	public final void clearSelection() {
		ViewGroup containerView = (ViewGroup) this.findViewById(EditorIdRes.menu_container);

		for (int index = 0; index < containerView.getChildCount(); ++index) {
			View itemView = containerView.getChildAt(index);
			if (itemView.isSelected()) {
				// Only items that are currently selected are touched, so with none selected the
				// call changes nothing.
				this.setItemSelected(itemView.getId(), false);
			}
		}

	}
}
