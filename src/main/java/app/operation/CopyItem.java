package app.operation;

import android.content.Context;

import com.prisario.file.entity.OperationParam;
import com.prisario.gallery.entity.ImageEntity;

import java.io.File;

/** Copies the entity's file to its target path; the entity keeps its own file. */
public class CopyItem extends OperationItem {
    public CopyItem(ImageEntity entity) {
        super(entity);
    }

    @Override
    public int getOperationType() {
        return OperationParam.TYPE_COPY;
    }

    @Override
    public boolean execute(Context context) {
        return copyFile(new File(entity.getPath()), new File(entity.getTargetPath()));
    }
}
