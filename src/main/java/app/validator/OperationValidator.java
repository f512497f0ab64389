package app.validator;

import android.content.Context;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;

import app.operation.OperationItem;

/**
 * Checks an item of a FileOperationTask just before its file work (after the listener set its
 * target): its file must still be there, and a target name already taken becomes "name (n).ext"
 * with the first free n, so nothing is overwritten.
 */
public class OperationValidator {
    public boolean validate(Context context, OperationItem item) {
        ImageEntity entity = (ImageEntity) item.getData();
        if (!new File(entity.getPath()).exists()) {
            return false;
        }
        String target = entity.getTargetPath();
        if (target != null && !target.equals(entity.getPath()) && new File(target).exists()) {
            File file = new File(target);
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String base = dot > 0 ? name.substring(0, dot) : name;
            String ext = dot > 0 ? name.substring(dot) : "";
            for (int i = 1; file.exists(); i++) {
                file = new File(file.getParentFile(), base + " (" + i + ")" + ext);
            }
            entity.setTargetPath(file.getPath());
        }
        return true;
    }
}
