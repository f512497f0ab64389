package app.similar;

import android.content.Context;

import com.prisario.gallery.entity.SimilarImageEntity;

import java.util.ArrayList;
import java.util.List;

/** Similar-photo scan: the pHash grouping of SimilarImageGrouper over the still images of the list only. */
public class TypeOneScanTask extends SimilarImageGrouper {
    @Override
    public void process(Context context, List list, ProgressListener listener) {
        List<SimilarImageEntity> photos = new ArrayList<>();
        for (Object item : list) {
            if (item instanceof SimilarImageEntity && ((SimilarImageEntity) item).isSupported()) {
                photos.add((SimilarImageEntity) item);
            }
        }
        super.process(context, photos, listener);
    }
}
