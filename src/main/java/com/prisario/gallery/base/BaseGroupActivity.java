/*
 * Base preview screen that holds group state for subclasses: the selected group entity behind
 * accessors, plus public index, list, directory and selector fields that subclasses fill.
 */
package com.prisario.gallery.base;

import com.prisario.gallery.entity.GroupDirectory;
import com.prisario.gallery.entity.GroupEntity;

import java.util.ArrayList;

import app.gallery.page.BaseDirectoryPage;

public abstract class BaseGroupActivity extends BasePreviewActivity {

    protected GroupEntity groupEntity;
    public int groupIndex;
    /**
     * Raw list, starting empty rather than null, so subclasses can add to it without a null check.
     */
    protected ArrayList groupList = new ArrayList();
    public GroupDirectory groupDirectory;
    public BaseDirectoryPage groupSelector;

    public GroupEntity getGroupEntity() {
        return this.groupEntity;
    }

    public void setGroupEntity(GroupEntity entity) {
        this.groupEntity = entity;
    }
}
