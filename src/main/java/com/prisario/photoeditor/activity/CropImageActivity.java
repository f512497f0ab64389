package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.lfj.crop.CropConfig;

import app.crop.rotate.CropFragment;

/** Crops a photo (starting from a previous crop's config, if given) and returns the cropped file. */
public class CropImageActivity extends CropActivity {
    public static Intent intent(Activity activity, String path, CropConfig config) {
        return new Intent(activity, CropImageActivity.class).putExtra(KEY_CROP_PATH, path).putExtra(KEY_CROP_CONFIG, config);
    }

    @Override
    protected Fragment createTool() {
        return CropFragment.newInstance(startConfig);
    }
}
