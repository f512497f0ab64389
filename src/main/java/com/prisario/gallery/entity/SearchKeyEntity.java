package com.prisario.gallery.entity;

import java.util.Objects;

/**
 * One search key: its type (0 typed text, 1 date, 2 place, 3 photos, 4 videos, 5 GIFs), the text
 * shown for it, and the keyword searched for, which starts as the text.
 */
public class SearchKeyEntity {
    private final int type;
    private final String text;
    private String keyword;

    public SearchKeyEntity(int type, String text) {
        this.type = type;
        this.text = text;
        this.keyword = text;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getKey() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /** Keys are equal when type and keyword are. */
    @Override
    public boolean equals(Object o) {
        return o instanceof SearchKeyEntity && type == ((SearchKeyEntity) o).type
                && Objects.equals(keyword, ((SearchKeyEntity) o).keyword);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, keyword);
    }
}
