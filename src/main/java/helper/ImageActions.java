package helper;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.lfj.crop.CropConfig;
import com.prisario.photoeditor.activity.CropImageActivity;

/**
 * Editor actions on a photo. openCrop crops the photo at path (reapplying config, when given);
 * the result (RESULT_OK with "key_crop_path" and "key_crop_config") comes to onActivityResult.
 */
public final class ImageActions {
    private ImageActions() {
    }

    public static void openCrop(Fragment fragment, int requestCode, String path, CropConfig config) {
        fragment.startActivityForResult(CropImageActivity.intent(fragment.requireActivity(), path, config), requestCode);
    }

    public static void openCrop(Activity activity, int requestCode, String path, CropConfig config) {
        activity.startActivityForResult(CropImageActivity.intent(activity, path, config), requestCode);
    }

    /** Opens the photo at path in the photo editor; its result carries the saved copy's path. */
    public static void openEditor(Activity activity, String path, int requestCode) {
        com.prisario.gallery.entity.ImageEntity image = new com.prisario.gallery.entity.ImageEntity();
        image.setPath(path);
        editor.ActivityNavigator.openEditor(activity, requestCode,
                new com.prisario.photoeditor.manager.params.EditorParams().setImageEntity(image));
    }
}
