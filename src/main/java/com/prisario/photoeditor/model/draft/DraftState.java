package com.prisario.photoeditor.model.draft;

import android.graphics.Bitmap;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BaseEditorActivity;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.entity.RatioEntity;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.prisario.photoeditor.manager.params.PhotoParams;
import com.prisario.photoeditor.view.collage.CollageView;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.freestyle.ItemPlacement;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What a draft keeps of its editor (draft.json in the draft's folder) besides its "thumb": the
 * photos in the order they lie, the folder the result goes to, and the layout. The photo editor
 * (type 0) keeps its photo with every applied edit in the folder, named as the original; the grid
 * collage (1) its ratio, grid and border; the freestyle collage (2) its ratio, background and each
 * photo's place.
 */
public class DraftState {
    public static final int TYPE_EDITOR = 0;
    public static final int TYPE_COLLAGE = 1;
    public static final int TYPE_FREESTYLE = 2;
    private static final int THUMB_WIDTH = 360;

    public List<String> photos = new ArrayList<>();
    public String outputDir;
    public RatioEntity ratio;
    public int layout;
    public float border;
    public int background;
    public List<float[]> places = new ArrayList<>();
    /** Written as files, not in draft.json: the list's picture, and the photo editor's edited photo. */
    public transient Bitmap thumb;
    public transient Bitmap edited;

    /** The draft type of the editor (DraftActivity opens each type in its editor); -1: it keeps none. */
    public static int typeOf(BaseEditorActivity editor) {
        return editor instanceof PhotoEditorActivity ? TYPE_EDITOR : editor instanceof CollageActivity ? TYPE_COLLAGE
                : editor instanceof FreestyleActivity ? TYPE_FREESTYLE : -1;
    }

    /** The editor's work as it is now; outputDir is the folder its params name. */
    public static DraftState of(BaseEditorActivity editor, String outputDir) {
        DraftState state = new DraftState();
        state.outputDir = outputDir;
        if (editor instanceof PhotoEditorActivity) {
            state.photos.add(((PhotoEditorActivity) editor).getImagePath());
            state.edited = ((PhotoEditorActivity) editor).getCurrentBitmap();
            state.thumb = Bitmap.createScaledBitmap(state.edited, THUMB_WIDTH,
                    Math.max(1, THUMB_WIDTH * state.edited.getHeight() / state.edited.getWidth()), true);
        } else if (editor instanceof CollageActivity) {
            CollageView view = ((CollageActivity) editor).getCollageView();
            for (CollagePhoto photo : view.getPhotos()) {
                state.photos.add(photo.getImage().getPath());
            }
            state.ratio = ((CollageActivity) editor).getCurrentRatio();
            state.layout = view.getLayout();
            state.border = view.getBorderFraction();
            state.thumb = view.createBitmap(THUMB_WIDTH);
        } else {
            FreeStyleView view = ((FreestyleActivity) editor).getFreeStyleView();
            view.clearSelection();
            for (FreeStyleView.Item item : view.getItems()) {
                state.photos.add(item.getImage().getPath());
                state.places.add(ItemPlacement.of(item));
            }
            state.ratio = ((FreestyleActivity) editor).getRatio();
            state.background = view.getBackgroundColor();
            state.thumb = view.createBitmap(THUMB_WIDTH);
        }
        return state;
    }

    /** The file the photo editor's edited photo is kept in, in the draft's folder. */
    public File editedFile(DraftEntity draft) {
        return new File(draft.getPath(), new File(photos.get(0)).getName());
    }

    /** Fills the params the editor opens with: the draft's photos and output folder. */
    public void fill(PhotoParams<?> params, DraftEntity draft) {
        List<ImageEntity> images = new ArrayList<>();
        for (String path : photos) {
            ImageEntity image = new ImageEntity();
            image.setPath(path);
            images.add(image);
        }
        params.setPhotos(images).setOutputDir(outputDir);
        if (params instanceof EditorParams) {
            ImageEntity image = new ImageEntity();
            image.setPath(editedFile(draft).getPath());
            ((EditorParams) params).setImageEntity(image);
        }
    }

    /** Lays the kept layout over the editor's loaded photos. */
    public void applyTo(BaseEditorActivity editor) {
        if (editor instanceof CollageActivity) {
            CollageView view = ((CollageActivity) editor).getCollageView();
            ((CollageActivity) editor).setRatio(ratio);
            view.setLayout(layout);
            view.setBorderFraction(border);
        } else if (editor instanceof FreestyleActivity) {
            FreeStyleView view = ((FreestyleActivity) editor).getFreeStyleView();
            ((FreestyleActivity) editor).setRatio(ratio);
            view.setBackgroundColor(background);
            List<FreeStyleView.Item> items = view.getItems();
            for (int i = 0; i < items.size() && i < places.size(); i++) {
                ItemPlacement.apply(items.get(i), places.get(i));
            }
            view.invalidate();
        }
    }
}
