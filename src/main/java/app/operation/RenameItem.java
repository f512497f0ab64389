package app.operation;

import com.prisario.file.entity.OperationParam;
import com.prisario.gallery.entity.ImageEntity;

/** Renames the entity's file to its target path, in the same folder. */
public class RenameItem extends MoveItem {
    public RenameItem(ImageEntity entity) {
        super(entity);
    }

    @Override
    public int getOperationType() {
        return OperationParam.TYPE_RENAME;
    }
}
