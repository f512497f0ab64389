/*
 * Exposes the editor's eleven tool categories and their items through the FilterManager interface,
 * reading every item list from a ToolDataStore built from the Context. Three methods share one
 * fixed category order: getTools lists the tool entries, getItemsAt maps an index to its item
 * list, and getAllItems concatenates the lists in that same order. getStartPosition and
 * getToolIndex translate between a position in that flat list and a tool index, so reordering one
 * of the three without the others misaligns them. Item getters delegate straight to the store with
 * no caching here.
 */
package app.collage;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import manager.FilterManager;

import data.ToolDataStore;

import app.ids.DrawableIds;
import app.ids.StringRes;

import filter.Filter;
import tool.ToolInfo;

public class EditorToolProvider implements FilterManager {
	private ToolDataStore dataSource;
	private Context context;

	public EditorToolProvider(Context context) {
		this.context = context;
		this.dataSource = new ToolDataStore(context);
	}

	// Index of the tool whose item list contains the given item; positions inside the collage list map to 0
	@Override
	public int getToolIndex(Filter info, int size) {
		// Any size below the collage count falls in tool 0. Otherwise tools 1 to 10 are searched
		// with List.contains, which uses equals. The first list holding the item wins, and an item
		// found nowhere also yields 0.
		if (size < getCollageItems().size()) {
			return 0;
		}
		for (int i = 1; i < getTools().size(); i++) {
			if (getItemsAt(i).contains(info)) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public List loadItems() {
		return dataSource.loadItems(context);
	}

	// Number of items in all tool lists before the given one
	@Override
	public int getStartPosition(int position) {
		// Example: with 5 collage and 8 freestyle items, position 2 returns 13, the offset of the
		// first template item in getAllItems. Position 0 returns 0.
		int count = 0;
		for (int i = 0; i < position; i++) {
			count += getItemsAt(i).size();
		}
		return count;
	}

	@Override
	public int getInitialTool(int imageMode) {
		return dataSource.getInitialTool(imageMode);
	}

	@Override
	public Filter getDefaultItem() {
		return dataSource.getDefaultItem();
	}

	@Override
	public List getAllItems() {
		// The order here must match getItemsAt and getTools so that offsets from getStartPosition
		// point at the right items.
		List list = new ArrayList();
		list.addAll(getCollageItems());
		list.addAll(getFreestyleItems());
		list.addAll(getTemplateItems());
		list.addAll(getMosaicItems());
		list.addAll(getCutoutItems());
		list.addAll(getMirrorItems());
		list.addAll(getFrameItems());
		list.addAll(getLocalStickerItems());
		list.addAll(getDecorateItems());
		list.addAll(getBgItems());
		list.addAll(getFontItems());
		return list;
	}

	@Override
	public List getTools() {
		// Entry i belongs to getItemsAt(i). The list is rebuilt on each call, and its size of 11
		// bounds the search in getToolIndex.
		List list = new ArrayList();
		list.add(new ToolInfo(StringRes.toolCollage, "P", DrawableIds.toolCollage, -872378113));
		list.add(new ToolInfo(StringRes.toolFreestyle, "P", DrawableIds.toolFreestyle, -868893241));
		list.add(new ToolInfo(StringRes.toolTemplate, "C", DrawableIds.toolTemplate, -855664309));
		list.add(new ToolInfo(StringRes.toolMosaic, "N", DrawableIds.toolMosaic, -866535904));
		list.add(new ToolInfo(StringRes.toolCutout, "F", DrawableIds.toolCutout, -868893241));
		list.add(new ToolInfo(StringRes.toolMirror, "M", DrawableIds.toolMirror, -855929241));
		list.add(new ToolInfo(StringRes.toolFrame, "A", DrawableIds.toolFrame, -861687975));
		list.add(new ToolInfo(StringRes.toolLocalSticker, "S", DrawableIds.toolLocalSticker, -860447423));
		list.add(new ToolInfo(StringRes.toolDecorate, "D", DrawableIds.toolDecorate, -866662513));
		list.add(new ToolInfo(StringRes.toolBg, "B", DrawableIds.toolBg, -867546550));
		list.add(new ToolInfo(StringRes.toolFont, "D", DrawableIds.toolFont, -858419257));
		return list;
	}

	public List getBgItems() {
		return dataSource.getBgItems();
	}

	public List getCollageItems() {
		return dataSource.getCollageItems();
	}

	public List getCutoutItems() {
		return dataSource.getCutoutItems();
	}

	public List getDecorateItems() {
		return dataSource.getDecorateItems();
	}

	public List getFontItems() {
		return dataSource.getFontItems();
	}

	public List getFreestyleItems() {
		return dataSource.getFreestyleItems();
	}


	public List getFrameItems() {
		return dataSource.getFrameItems();
	}

	/**
	 * Index 10 falls through to the font list, and so does any negative index or one above 10, so
	 * an out-of-range position never throws here.
	 */
	public List getItemsAt(int position) {
		if (position == 0) {
			return getCollageItems();
		} else if (position == 1) {
			return getFreestyleItems();
		} else if (position == 2) {
			return getTemplateItems();
		} else if (position == 3) {
			return getMosaicItems();
		} else if (position == 4) {
			return getCutoutItems();
		} else if (position == 5) {
			return getMirrorItems();
		} else if (position == 6) {
			return getFrameItems();
		} else if (position == 7) {
			return getLocalStickerItems();
		} else if (position == 8) {
			return getDecorateItems();
		} else if (position == 9) {
			return getBgItems();
		} else {
			return getFontItems();
		}
	}

	public List getLocalStickerItems() {
		return dataSource.getLocalStickerItems();
	}

	public List getMirrorItems() {
		return dataSource.getMirrorItems();
	}

	public List getMosaicItems() {
		return dataSource.getMosaicItems();
	}

	public List getTemplateItems() {
		return dataSource.getTemplateItems();
	}

}
