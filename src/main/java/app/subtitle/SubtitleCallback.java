package app.subtitle;

import com.prisario.gallery.module.video.subtitle.download.SubtitleInfo;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;

import java.util.ArrayList;

/** Results of a subtitle search and download, delivered on the UI thread. */
public interface SubtitleCallback {
    /** The subtitles found (SubtitleInfo), empty when none were found or the search failed. */
    void onSearchResult(SubtitleRequest request, ArrayList subtitles);

    /** filePath is the saved file, or null when the download failed. */
    void onDownloadResult(SubtitleRequest request, SubtitleInfo subtitle, String filePath);
}
