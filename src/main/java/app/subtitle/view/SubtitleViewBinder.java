package app.subtitle.view;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;

import app.candidate.SubtitleCandidate;
import app.event.MainThreadEventBus;
import app.subtitle.ImageSubtitlePair;
import executor.BackgroundExecutor;

/**
 * Finds the subtitle of a video off the main thread (its stored subtitle file, else a .srt or
 * .vtt file of the same name beside it) and posts the result as an ImageSubtitlePair (subtitle
 * null when none), which the player screen shows in its SubtitleView.
 */
public final class SubtitleViewBinder {
    private static final String[] EXTENSIONS = {".srt", ".vtt"};

    private SubtitleViewBinder() {
    }

    public static void bind(ImageEntity image, SubtitleView view) {
        if (image == null) {
            view.setSubtitle(null, null);
            return;
        }
        BackgroundExecutor.getInstance().execute(() -> {
            SubtitleCandidate found = null;
            String stored = image.getSubtitlePath();
            if (stored != null && new File(stored).isFile()) {
                found = new SubtitleCandidate(stored);
            } else if (image.getPath() != null) {
                int dot = image.getPath().lastIndexOf('.');
                String base = dot > 0 ? image.getPath().substring(0, dot) : image.getPath();
                for (String extension : EXTENSIONS) {
                    if (new File(base + extension).isFile()) {
                        found = new SubtitleCandidate(base + extension);
                        break;
                    }
                }
            }
            MainThreadEventBus.getInstance().post(new ImageSubtitlePair(image, found));
        });
    }
}
