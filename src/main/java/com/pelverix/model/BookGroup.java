/*
 * Models a bookshelf folder with an id, a name and a tag id. It can be created empty, by name
 * alone (id 0) or by id and name, and cloneSlef builds a separate object carrying the same three
 * values.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

import java.io.Serializable;

/**
 * A folder on the bookshelf (group 0 is the shelf root).
 */
public class BookGroup implements AdapterEntity, Serializable {

    private static final long serialVersionUID = 1L;

    private int groupId;
    private String groupName;
    private String tagId;

    public BookGroup() {
    }

    /**
     * groupId stays 0 here, which is the shelf root's id, so an id must be set before this group
     * can be told apart from the root.
     */
    public BookGroup(String groupName) {
        this.groupName = groupName;
    }

    public BookGroup(int groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public int getGroupId() { return groupId; }
    public void setGroupId(int groupId) { this.groupId = groupId; }
    public String getGroupName() { return groupName; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
    public String getTagId() { return tagId; }
    public void setTagId(String tagId) { this.tagId = tagId; }

    /** A copy with the same id, name and tag. */
    public BookGroup cloneSlef() {
        // The copy shares only immutable String references, so later setter calls on the copy
        // leave the original unchanged.
        BookGroup g = new BookGroup(groupId, groupName);
        g.setTagId(tagId);
        return g;
    }
}
