package com.prisario.photoeditor.entity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import resource.LibraryPaths;

/**
 * A resource list of the server (bg_art.json, sticker_art.json, decorate_art.json): groups of
 * images, each group downloaded as a whole into LibraryPaths.DOWNLOAD_DIR + its name.
 */
public class ResourceBean {
    private List<GroupBean> backgrounds = new ArrayList<>();
    private List<GroupBean> stickers = new ArrayList<>();
    private List<GroupBean> decorates = new ArrayList<>();

    public List<GroupBean> getBackgrounds() {
        return backgrounds;
    }

    public List<GroupBean> getStickers() {
        return stickers;
    }

    public List<GroupBean> getDecorates() {
        return decorates;
    }

    /** A group: its name, cover and preview images and its items (urls relative to the server). */
    public static class GroupBean implements Serializable {
        private String group_name;
        private String group_bg_url;
        private String preview_bg_url;
        private List<DataListBean> dataList = new ArrayList<>();

        public String getGroup_name() {
            return group_name;
        }

        public String getGroup_bg_url() {
            return group_bg_url;
        }

        public String getPreview_bg_url() {
            return preview_bg_url;
        }

        public List<DataListBean> getDataList() {
            return dataList;
        }

        /** The folder the group's items are downloaded into. */
        public String getGroupPath() {
            return LibraryPaths.DOWNLOAD_DIR + group_name;
        }

        /** Where an item of the group is kept once downloaded. */
        public String getLocalPath(DataListBean item) {
            return new File(getGroupPath(), new File(item.getUrl()).getName()).getPath();
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof GroupBean && group_name != null && group_name.equals(((GroupBean) other).group_name);
        }

        @Override
        public int hashCode() {
            return group_name == null ? 0 : group_name.hashCode();
        }

        public static class DataListBean implements Serializable {
            private String url;

            public String getUrl() {
                return url;
            }
        }
    }
}
