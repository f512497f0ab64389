package app.operation;

import android.content.Context;

import com.prisario.file.entity.OperationParam;
import com.prisario.gallery.entity.ImageEntity;

/** Moves the entity's file to its target path (into or out of the vault or the trash). */
public class MoveItem extends OperationItem {
    public MoveItem(ImageEntity entity) {
        super(entity);
    }

    @Override
    public int getOperationType() {
        return OperationParam.TYPE_MOVE;
    }

    @Override
    public boolean execute(Context context) {
        return moveFile(context, entity.getPath(), entity.getTargetPath());
    }
}
