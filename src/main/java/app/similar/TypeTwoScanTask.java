/*
 * Keeps only videos with a positive size, buckets them by a size and duration key, then turns each
 * bucket of two or more into a numbered group. Progress is reported once per video during
 * bucketing. onCount and onResult are sent only if the scan reaches the end. When the inherited
 * cancelled flag is set, the method returns early and delivers no result.
 */
package app.similar;

import android.content.Context;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.entity.SimilarImageEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.ids.StringRes;

/**
 * Duplicate-video scan: videos of the list with the same file size and duration form a group. The
 * result is flat like SimilarImageGrouper's: each group entity followed by its videos.
 */
public class TypeTwoScanTask extends BaseHashTask {
    @Override
    public void process(Context context, List list, ProgressListener listener) {
        List<ImageEntity> videos = new ArrayList<>();
        for (Object item : list) {
            // Videos with a size of zero or less are dropped, so unsized videos never form groups
            // among themselves.
            if (item instanceof ImageEntity && ((ImageEntity) item).isVideo() && ((ImageEntity) item).getSize() > 0) {
                videos.add((ImageEntity) item);
            }
        }
        // LinkedHashMap keeps keys in the order they are first seen, so groups come out in input
        // order. For example, inputs A(100,5000), B(200,3000), C(100,5000) give buckets [A, C] and
        // [B].
        Map<String, List<ImageEntity>> byKey = new LinkedHashMap<>();
        for (int i = 0; i < videos.size(); i++) {
            if (cancelled) {
                return;
            }
            ImageEntity video = videos.get(i);
            // Both values must match exactly: a size of 100 with a duration of 5000 gives
            // "100:5000".
            String key = video.getSize() + ":" + video.getDuration();
            List<ImageEntity> same = byKey.get(key);
            if (same == null) {
                byKey.put(key, same = new ArrayList<>());
            }
            same.add(video);
            if (listener != null) {
                // Counts videos bucketed so far, from 1 to videos.size().
                listener.onProgress(i + 1, videos.size());
            }
        }
        List result = new ArrayList();
        // Advances only for kept buckets, so titles are numbered 1, 2, 3 with no gaps left by
        // skipped single videos.
        int group = 1;
        for (List<ImageEntity> same : byKey.values()) {
            if (cancelled) {
                return;
            }
            if (same.size() < 2) {
                continue;
            }
            String title = context.getString(StringRes.groupTitle, group++);
            for (int i = 0; i < same.size(); i++) {
                ImageEntity video = same.get(i);
                video.setTitle(title);
                // Position within the group, starting at 0.
                video.setGroupIndex(i);
                if (video instanceof SimilarImageEntity) {
                    ((SimilarImageEntity) video).setGrouped(true);
                }
            }
            ImageGroupEntity entity = new ImageGroupEntity();
            entity.setTitle(title);
            entity.setImages(same);
            result.add(entity);
            result.addAll(same);
        }
        if (listener != null) {
            // The count is the number of videos examined, not the number of groups.
            listener.onCount(videos.size());
            listener.onResult(result);
        }
    }
}
