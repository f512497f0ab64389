package com.prisario.photoeditor.entity;

import java.util.ArrayList;
import java.util.List;

/** A tab of mosaics: its name (a key of the known groups, or shown as is) and its mosaics. */
public class MosaicGroup {
    private final String group;
    private final List<MosaicEntity> mosaicList = new ArrayList<>();

    public MosaicGroup(String group) {
        this.group = group;
    }

    public String getGroup() {
        return group;
    }

    public List<MosaicEntity> getMosaicList() {
        return mosaicList;
    }

    /**
     * One mosaic: the asset of its texture ("mosaic/0_shader.webp" and "mosaic/1_shader.webp" are
     * the pixel and blur mosaics, made from the photo) and its thumbnail, an asset path or a
     * drawable.
     */
    public static class MosaicEntity {
        private final String shaderPath;
        private final String thumbPath;
        private final int thumbResource;

        public MosaicEntity(String shaderPath, String thumbPath, int thumbResource) {
            this.shaderPath = shaderPath;
            this.thumbPath = thumbPath;
            this.thumbResource = thumbResource;
        }

        public String getShaderPath() {
            return shaderPath;
        }

        public String getThumbPath() {
            return thumbPath;
        }

        public int getThumbResource() {
            return thumbResource;
        }
    }
}
