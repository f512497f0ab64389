/*
 * Supplies the fixed menus and option lists for the collage, freestyle, template, stitch, poster,
 * crop and photo-editing screens, and sets up the photo picker's header. Each menu is a fresh list
 * of BackgroundItem entries holding an action id, an icon and a label. In several menus the ids
 * are not the list positions, and id 101 is paired with Edit wherever it appears. The option lists
 * for collage, freestyle, template, stitch and poster all return getEditOptions, so changing that
 * method changes all five.
 */
package app.collage;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.prisario.photoeditor.activity.PhotoSelectActivity;

import java.util.ArrayList;
import java.util.List;

import model.BackgroundItem;
import provider.MenuSource;

import app.ids.ColorRes;
import app.ids.DrawableIds;
import app.ids.ResourceIds;
import app.ids.StringRes;

public class MainMenuProvider implements MenuSource {

	@Override
	public boolean isEditEnabled() {
		return true;
	}

	/**
	 * Edit sits at position 0 with id 101, so Filter at position 1 has id 0 and each later id is
	 * one less than its position.
	 */
	@Override
	public List getPhotoMenu() {
		List list = new ArrayList();
		list.add(new BackgroundItem(101, DrawableIds.menuEdit, StringRes.menuEdit));
		list.add(new BackgroundItem(0, DrawableIds.menuFilter, StringRes.menuFilter));
		list.add(new BackgroundItem(1, DrawableIds.menuAdjust, StringRes.menuAdjust));
		list.add(new BackgroundItem(2, DrawableIds.menuDelete, StringRes.menuDelete));
		return list;
	}

	@Override
	public List getTransformMenu() {
		List list = new ArrayList();
		list.add(new BackgroundItem(0, DrawableIds.menuCropRatio, StringRes.menuCrop));
		list.add(new BackgroundItem(1, DrawableIds.menuRotate, StringRes.menuRotate));
		list.add(new BackgroundItem(2, DrawableIds.menuFlipHorizontal, StringRes.menuFlipHorizontal));
		list.add(new BackgroundItem(3, DrawableIds.menuFlipVertical, StringRes.menuFlipVertical));
		return list;
	}

	@Override
	public List getCellMenu() {
		List list = new ArrayList();
		list.add(new BackgroundItem(0, DrawableIds.menuReplace, StringRes.menuReplace));
		list.add(new BackgroundItem(1, DrawableIds.menuRotate, StringRes.menuRotate));
		list.add(new BackgroundItem(101, DrawableIds.menuEdit, StringRes.menuEdit));
		list.add(new BackgroundItem(2, DrawableIds.menuDelete, StringRes.menuDelete));
		return list;
	}

	@Override
	public List getCollageMenu() {
		List list = new ArrayList();
		list.add(new BackgroundItem(101, DrawableIds.menuEdit, StringRes.menuEdit));
		list.add(new BackgroundItem(0, DrawableIds.menuText, StringRes.menuText));
		list.add(new BackgroundItem(1, DrawableIds.menuReplace, StringRes.menuReplace));
		list.add(new BackgroundItem(2, DrawableIds.menuSticker, StringRes.menuSticker));
		list.add(new BackgroundItem(3, DrawableIds.menuBorder, StringRes.menuBorder));
		list.add(new BackgroundItem(4, DrawableIds.menuBackground, StringRes.menuBackground));
		list.add(new BackgroundItem(5, DrawableIds.menuFrame, StringRes.menuFrame));
		list.add(new BackgroundItem(6, DrawableIds.menuDraw, StringRes.menuDraw));
		return list;
	}

	@Override
	public List getCollageOptions() {
		return getEditOptions();
	}

	@Override
	public List getLayoutMenu() {
		List list = new ArrayList();
		list.add(new BackgroundItem(0, DrawableIds.layoutGrid, StringRes.layoutGrid));
		list.add(new BackgroundItem(1, DrawableIds.layoutFree, StringRes.layoutFree));
		list.add(new BackgroundItem(2, DrawableIds.layoutStitch, StringRes.layoutStitch));
		return list;
	}

	@Override
	public List getFreestyleOptions() {
		return getEditOptions();
	}

	@Override
	public boolean isSelectHeaderEnabled() {
		return true;
	}

	@Override
	public void setupSelectHeader(final PhotoSelectActivity activity, LinearLayout header) {
		// The header and its action child both send clicks to the activity, which is passed as the
		// listener and so must implement View.OnClickListener.
		header.setOnClickListener(activity);
		header.findViewById(ResourceIds.selectHeaderAction).setOnClickListener(activity);
		// findViewById returns null if the header lacks this view, and setText below would then
		// throw.
		TextView tv = header.findViewById(ResourceIds.selectHeaderText);
		// The keyword is read from the same resource twice, once formatted into the hint and once
		// as the search string. Both reads must use that one resource for the highlight to find
		// it.
		String text = activity.getString(StringRes.selectHeaderHint, activity.getString(StringRes.selectHeaderKeyword));
		String keyword = activity.getString(StringRes.selectHeaderKeyword);
		// Highlight the keyword inside the hint text
		SpannableString spanText = new SpannableString(text);
		// The keyword is formatted into the hint, so indexOf normally finds it. If the hint text
		// before the placeholder already holds the keyword, that first occurrence gets the colour.
		// If a translation drops the placeholder, indexOf returns -1 and setSpan throws. Text
		// inserted at the span start takes the colour, text at the end does not.
		spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, ColorRes.highlight)), text.indexOf(keyword), text.indexOf(keyword) + keyword.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		tv.setText(spanText);
	}

	@Override
	public List getEditorMenu() {
		List list = new ArrayList();
		list.add(new BackgroundItem(0, DrawableIds.menuAdjust, StringRes.menuAdjust));
		list.add(new BackgroundItem(1, DrawableIds.menuSticker, StringRes.menuSticker));
		list.add(new BackgroundItem(101, DrawableIds.menuEdit, StringRes.menuEdit));
		list.add(new BackgroundItem(2, DrawableIds.menuMosaic, StringRes.menuMosaic));
		list.add(new BackgroundItem(3, DrawableIds.menuBlur, StringRes.menuBlur));
		list.add(new BackgroundItem(4, DrawableIds.menuFilter, StringRes.menuFilter));
		list.add(new BackgroundItem(5, DrawableIds.menuMirror, StringRes.menuMirror));
		list.add(new BackgroundItem(6, DrawableIds.menuText, StringRes.menuText));
		list.add(new BackgroundItem(7, DrawableIds.menuBeauty, StringRes.menuBeauty));
		list.add(new BackgroundItem(8, DrawableIds.menuEnhance, StringRes.menuEnhance));
		list.add(new BackgroundItem(9, DrawableIds.menuPortrait, StringRes.menuPortrait));
		list.add(new BackgroundItem(10, DrawableIds.menuCutout, StringRes.menuCutout));
		list.add(new BackgroundItem(11, DrawableIds.menuDelete, StringRes.menuDelete));
		return list;
	}

	@Override
	public List getEditOptions() {
		// Text-only entries that pass 0 as the icon. Ids 0, 1 and 2 go with add, edit and remove
		// here, whereas the template menu uses 100, 101 and 102 for the same labels.
		List list = new ArrayList();
		list.add(new BackgroundItem(0, 0, StringRes.menuAdd));
		list.add(new BackgroundItem(1, 0, StringRes.menuEdit));
		list.add(new BackgroundItem(2, 0, StringRes.menuRemove));
		return list;
	}

	@Override
	public List getFreestylePhotoMenu() {
		// Edit (101) sits at position 2, and ids 0 to 6 otherwise follow list order.
		List list = new ArrayList();
		list.add(new BackgroundItem(0, DrawableIds.menuCollage, StringRes.menuCollage));
		list.add(new BackgroundItem(1, DrawableIds.menuCrop, StringRes.menuCrop));
		list.add(new BackgroundItem(101, DrawableIds.menuEdit, StringRes.menuEdit));
		list.add(new BackgroundItem(2, DrawableIds.menuMosaic, StringRes.menuMosaic));
		list.add(new BackgroundItem(3, DrawableIds.menuBlur, StringRes.menuBlur));
		list.add(new BackgroundItem(4, DrawableIds.menuMirror, StringRes.menuMirror));
		list.add(new BackgroundItem(5, DrawableIds.menuAdjust, StringRes.menuAdjust));
		list.add(new BackgroundItem(6, DrawableIds.menuDelete, StringRes.menuDelete));
		return list;
	}

	@Override
	public List getTemplateMenu() {
		// Ids are out of list order: Layout 0, Rotate 1, then Add, Edit and Remove as 100 to 102,
		// then Text 3, Sticker 6, Replace 2, Border 4, Background 5, Frame 7. For example, the
		// entry at position 7 is Replace with id 2, so position cannot stand in for id.
		List list = new ArrayList();
		list.add(new BackgroundItem(0, DrawableIds.menuLayout, StringRes.menuLayout));
		list.add(new BackgroundItem(1, DrawableIds.menuRotate, StringRes.menuRotate));
		list.add(new BackgroundItem(100, DrawableIds.menuAdd, StringRes.menuAdd));
		list.add(new BackgroundItem(101, DrawableIds.menuEdit, StringRes.menuEdit));
		list.add(new BackgroundItem(102, DrawableIds.menuRemove, StringRes.menuRemove));
		list.add(new BackgroundItem(3, DrawableIds.menuText, StringRes.menuText));
		list.add(new BackgroundItem(6, DrawableIds.menuSticker, StringRes.menuSticker));
		list.add(new BackgroundItem(2, DrawableIds.menuReplace, StringRes.menuReplace));
		list.add(new BackgroundItem(4, DrawableIds.menuBorder, StringRes.menuBorder));
		list.add(new BackgroundItem(5, DrawableIds.menuBackground, StringRes.menuBackground));
		list.add(new BackgroundItem(7, DrawableIds.menuFrame, StringRes.menuFrame));
		return list;
	}

	@Override
	public List getOrientationOptions() {
		// Two text-only entries: portrait has id 0 and landscape id 1.
		List list = new ArrayList();
		list.add(new BackgroundItem(0, 0, StringRes.menuPortrait));
		list.add(new BackgroundItem(1, 0, StringRes.menuLandscape));
		return list;
	}

	@Override
	public List getTemplateOptions() {
		return getEditOptions();
	}

	@Override
	public List getFreestyleMenu() {
		// Edit (101) is at position 2, and the other twelve entries take ids 0 to 11 in order, so
		// Draw at position 12 has id 11.
		List list = new ArrayList();
		list.add(new BackgroundItem(0, DrawableIds.menuSpacing, StringRes.menuSpacing));
		list.add(new BackgroundItem(1, DrawableIds.menuReplace, StringRes.menuReplace));
		list.add(new BackgroundItem(101, DrawableIds.menuEdit, StringRes.menuEdit));
		list.add(new BackgroundItem(2, DrawableIds.menuText, StringRes.menuText));
		list.add(new BackgroundItem(3, DrawableIds.menuBorder, StringRes.menuBorder));
		list.add(new BackgroundItem(4, DrawableIds.menuBackground, StringRes.menuBackground));
		list.add(new BackgroundItem(5, DrawableIds.menuShadow, StringRes.menuShadow));
		list.add(new BackgroundItem(6, DrawableIds.menuOpacity, StringRes.menuOpacity));
		list.add(new BackgroundItem(7, DrawableIds.menuColor, StringRes.menuColor));
		list.add(new BackgroundItem(8, DrawableIds.menuFont, StringRes.menuFont));
		list.add(new BackgroundItem(9, DrawableIds.menuSticker, StringRes.menuSticker));
		list.add(new BackgroundItem(10, DrawableIds.menuFrame, StringRes.menuFrame));
		list.add(new BackgroundItem(11, DrawableIds.menuDraw, StringRes.menuDraw));
		return list;
	}

	@Override
	public List getStitchOptions() {
		return getEditOptions();
	}

	@Override
	public List getPosterMenu() {
		List list = new ArrayList();
		list.add(new BackgroundItem(0, DrawableIds.menuReplace, StringRes.menuReplace));
		list.add(new BackgroundItem(101, DrawableIds.menuEdit, StringRes.menuEdit));
		list.add(new BackgroundItem(2, DrawableIds.menuBorder, StringRes.menuBorder));
		list.add(new BackgroundItem(3, DrawableIds.menuBackground, StringRes.menuBackground));
		list.add(new BackgroundItem(4, DrawableIds.menuShadow, StringRes.menuShadow));
		list.add(new BackgroundItem(5, DrawableIds.menuOpacity, StringRes.menuOpacity));
		list.add(new BackgroundItem(6, DrawableIds.menuColor, StringRes.menuColor));
		list.add(new BackgroundItem(7, DrawableIds.menuFont, StringRes.menuFont));
		list.add(new BackgroundItem(8, DrawableIds.menuSticker, StringRes.menuSticker));
		list.add(new BackgroundItem(1, DrawableIds.menuText, StringRes.menuText));
		list.add(new BackgroundItem(9, DrawableIds.menuFrame, StringRes.menuFrame));
		return list;
	}

	@Override
	public List getCropMenu() {
		List list = new ArrayList();
		list.add(new BackgroundItem(0, DrawableIds.menuStraighten, StringRes.menuStraighten));
		list.add(new BackgroundItem(1, DrawableIds.menuCropRatio, StringRes.menuCrop));
		list.add(new BackgroundItem(2, DrawableIds.menuRotate, StringRes.menuRotate));
		list.add(new BackgroundItem(3, DrawableIds.menuFlipHorizontal, StringRes.menuFlipHorizontal));
		list.add(new BackgroundItem(4, DrawableIds.menuFlipVertical, StringRes.menuFlipVertical));
		return list;
	}

	@Override
	public List getStitchPhotoMenu() {
		// Delete keeps id 1 at position 1, and Edit (101) is at position 2, so Mosaic at position
		// 3 has id 2.
		List list = new ArrayList();
		list.add(new BackgroundItem(0, DrawableIds.menuSharpen, StringRes.menuSharpen));
		list.add(new BackgroundItem(1, DrawableIds.menuDelete, StringRes.menuDelete));
		list.add(new BackgroundItem(101, DrawableIds.menuEdit, StringRes.menuEdit));
		list.add(new BackgroundItem(2, DrawableIds.menuMosaic, StringRes.menuMosaic));
		list.add(new BackgroundItem(3, DrawableIds.menuBlur, StringRes.menuBlur));
		list.add(new BackgroundItem(4, DrawableIds.menuMirror, StringRes.menuMirror));
		return list;
	}

	@Override
	public List getPosterPhotoMenu() {
		// Edit (101) is at position 5, between Mosaic (4) and Blur (5), and Delete ends the list
		// at position 9 with id 8.
		List list = new ArrayList();
		list.add(new BackgroundItem(0, DrawableIds.menuCollage, StringRes.menuCollage));
		list.add(new BackgroundItem(1, DrawableIds.menuStraighten, StringRes.menuStraighten));
		list.add(new BackgroundItem(2, DrawableIds.menuRotate, StringRes.menuRotate));
		list.add(new BackgroundItem(3, DrawableIds.menuCrop, StringRes.menuCrop));
		list.add(new BackgroundItem(4, DrawableIds.menuMosaic, StringRes.menuMosaic));
		list.add(new BackgroundItem(101, DrawableIds.menuEdit, StringRes.menuEdit));
		list.add(new BackgroundItem(5, DrawableIds.menuBlur, StringRes.menuBlur));
		list.add(new BackgroundItem(6, DrawableIds.menuMirror, StringRes.menuMirror));
		list.add(new BackgroundItem(7, DrawableIds.menuAdjust, StringRes.menuAdjust));
		list.add(new BackgroundItem(8, DrawableIds.menuDelete, StringRes.menuDelete));
		return list;
	}

	@Override
	public List getPosterOptions() {
		return getEditOptions();
	}

}
