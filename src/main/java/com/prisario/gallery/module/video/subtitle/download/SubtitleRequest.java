package com.prisario.gallery.module.video.subtitle.download;

import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

/**
 * A subtitle search for one video: the text searched for, the wanted languages and the user agent
 * sent to the subtitle site. Results and downloads are matched back to the request object itself.
 */
public class SubtitleRequest {
    private ImageEntity image;
    private List languages;
    private String query;
    private String userAgent;

    public ImageEntity getImageEntity() {
        return image;
    }

    public SubtitleRequest setImage(ImageEntity image) {
        this.image = image;
        return this;
    }

    public List getLanguages() {
        return languages;
    }

    public SubtitleRequest setLanguages(List languages) {
        this.languages = languages;
        return this;
    }

    public String getQuery() {
        return query;
    }

    public SubtitleRequest setQuery(String query) {
        this.query = query;
        return this;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public SubtitleRequest setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }
}
