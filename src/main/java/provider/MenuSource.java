package provider;

import android.widget.LinearLayout;

import com.prisario.photoeditor.activity.PhotoSelectActivity;

import java.util.List;

/** The editors' menus, each a list of model.BackgroundItem (type, icon, title). */
public interface MenuSource {
    boolean isEditEnabled();

    List getPhotoMenu();

    List getTransformMenu();

    List getCellMenu();

    List getCollageMenu();

    List getCollageOptions();

    List getLayoutMenu();

    List getFreestyleOptions();

    boolean isSelectHeaderEnabled();

    /** Fills the photo picker's header; the picker handles its clicks. */
    void setupSelectHeader(PhotoSelectActivity activity, LinearLayout header);

    List getEditorMenu();

    List getEditOptions();

    List getFreestylePhotoMenu();

    List getTemplateMenu();

    List getOrientationOptions();

    List getTemplateOptions();

    List getFreestyleMenu();

    List getStitchOptions();

    List getPosterMenu();

    List getCropMenu();

    List getStitchPhotoMenu();

    List getPosterPhotoMenu();

    List getPosterOptions();
}
