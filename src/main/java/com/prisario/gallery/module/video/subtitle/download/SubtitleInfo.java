package com.prisario.gallery.module.video.subtitle.download;

/**
 * One subtitle found by a search: its file name, the title of the release it belongs to, a detail
 * text (such as the language) and its size in bytes.
 */
public class SubtitleInfo {
    private final String name;
    private final String title;
    private final String detail;
    private final long size;

    public SubtitleInfo(String name, String title, String detail, long size) {
        this.name = name;
        this.title = title;
        this.detail = detail;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public long getSize() {
        return size;
    }

    /** Where the file is fetched from; set by the search that found it. */
    private String downloadUrl;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
