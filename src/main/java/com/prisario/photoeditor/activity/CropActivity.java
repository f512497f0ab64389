package com.prisario.photoeditor.activity;

import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lfj.crop.CropConfig;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.manager.params.EditorParams;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import executor.BackgroundExecutor;

/**
 * A one-tool editor for a photo given by path (extra KEY_CROP_PATH, with a KEY_CROP_CONFIG to
 * start from): it opens the subclass's tool at once, and when the tool hands back its bitmap that
 * is written to a cache file, returned as RESULT_OK with its path and the crop config. Leaving the
 * tool without a result closes the screen.
 */
public abstract class CropActivity extends PhotoEditorActivity {
    protected CropConfig startConfig;
    private boolean saving;

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        imagePath = getIntent().getStringExtra(KEY_CROP_PATH);
        startConfig = getIntent().getParcelableExtra(KEY_CROP_CONFIG);
        if (imagePath == null) {
            finish();
            return true;
        }
        ImageEntity entity = new ImageEntity();
        entity.setPath(imagePath);
        params = new EditorParams().setImageEntity(entity);
        return false;
    }

    /** The tool the screen is for. */
    protected abstract Fragment createTool();

    @Override
    protected void onDataLoaded(Object param, Object result) {
        super.onDataLoaded(param, result);
        if (getCurrentBitmap() != null) {
            getSupportFragmentManager().addOnBackStackChangedListener(() -> {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0 && !saving && !isFinishing()) {
                    finish();
                }
            });
            showFragment(createTool());
        }
    }

    public Bitmap getBitmap() {
        return getCurrentBitmap();
    }

    public void setBitmap(Bitmap bitmap) {
        updateBitmap(bitmap);
    }

    @Override
    public void updateBitmap(Bitmap bitmap, boolean clearFrame, boolean record, CropConfig cropConfig) {
        super.updateBitmap(bitmap, clearFrame, record, cropConfig);
        saving = true;
        showLoading(true);
        final Bitmap result = getCurrentBitmap();
        BackgroundExecutor.getInstance().execute(() -> {
            File dir = new File(getCacheDir(), "crop");
            File file = new File(dir, "crop_" + System.currentTimeMillis() + ".png");
            boolean written = false;
            if (dir.exists() || dir.mkdirs()) {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    written = result.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (Exception e) {
                    written = false;
                }
            }
            final boolean saved = written;
            runOnUiThread(() -> {
                showLoading(false);
                List<String> paths = new ArrayList<>();
                if (saved) {
                    paths.add(file.getPath());
                }
                onSaved(paths);
                if (!saved) {
                    finish();
                }
            });
        });
    }
}
