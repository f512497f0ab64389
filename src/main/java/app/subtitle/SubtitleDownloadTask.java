/*
 * Bundles a subtitle request, its subtitle info and a name as final fields set once in the
 * constructor; getters expose the name and the info, and the request is stored alongside them.
 */
package app.subtitle;

import com.prisario.gallery.module.video.subtitle.download.SubtitleInfo;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;

/**
 * Subtitle download task model class
 */
public class SubtitleDownloadTask {

    private final SubtitleRequest request;
    private final SubtitleInfo info;
    private final String subtitleName;

    public SubtitleDownloadTask(SubtitleRequest request, SubtitleInfo info, String subtitleName) {
        this.request = request;
        this.info = info;
        this.subtitleName = subtitleName;
    }

    // Getters
    public String getSubtitleName() {
        return subtitleName;
    }

    public SubtitleInfo getInfo() {
        return info;
    }
}
