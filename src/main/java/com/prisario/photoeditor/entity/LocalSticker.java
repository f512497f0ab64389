package com.prisario.photoeditor.entity;

import t9.StickerResource;

/** A sticker image on this device (a recent sticker, a downloaded or shipped one), known by path. */
public class LocalSticker implements StickerResource {
    private String path;

    public LocalSticker() {
    }

    public LocalSticker(String path) {
        this.path = path;
    }

    @Override
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LocalSticker && path != null && path.equals(((LocalSticker) other).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
