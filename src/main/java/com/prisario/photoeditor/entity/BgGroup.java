package com.prisario.photoeditor.entity;

/**
 * A tile of the background group lists: a built-in group (negative index, with its icon and name
 * resources) or the downloadable group at resourcesIndex of the server list.
 */
public class BgGroup {
    private final int resourcesIndex;
    private int iconId;
    private int nameId;
    private ResourceBean.GroupBean groupBean;

    public BgGroup(int resourcesIndex, int iconId, int nameId) {
        this.resourcesIndex = resourcesIndex;
        this.iconId = iconId;
        this.nameId = nameId;
    }

    public BgGroup(int resourcesIndex, ResourceBean.GroupBean groupBean) {
        this.resourcesIndex = resourcesIndex;
        this.groupBean = groupBean;
    }

    public int getResourcesIndex() {
        return resourcesIndex;
    }

    public int getIconId() {
        return iconId;
    }

    public int getNameId() {
        return nameId;
    }

    /** The server group; null for a built-in one. */
    public ResourceBean.GroupBean getGroupBean() {
        return groupBean;
    }
}
