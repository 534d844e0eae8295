/*
 * One message of the message centre. It holds an id, a title, a body, a creation time, a read
 * marker and a MsgLandModel target.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * A message of the message centre.
 */
public class MsgItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String content;
    /**
     * The creation time is text here, so ordering messages by it depends on the string format.
     */
    private String createTime;
    /**
     * An int rather than a boolean, so any value is accepted; which values mean read or unread is
     * decided by the code that sets it.
     */
    private int isRead;
    private MsgLandModel land;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getCreateTime() { return createTime; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }
    public int getIsRead() { return isRead; }
    public void setIsRead(int isRead) { this.isRead = isRead; }
    public MsgLandModel getLand() { return land; }
    public void setLand(MsgLandModel land) { this.land = land; }
}
