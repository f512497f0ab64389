package app.operation;

import com.prisario.gallery.entity.ImageEntity;

/** Moves the entity's file into another album folder (its target path). */
public class AlbumMoveItem extends MoveItem {
    public AlbumMoveItem(ImageEntity entity) {
        super(entity);
    }
}
