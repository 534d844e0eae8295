/*
 * Groups ReadTimeItem entries under a uuid, a user id and a send time, so the entries travel as
 * one batch.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reading times whose upload failed, kept to be sent again.
 */
public class ReadTimeFailModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uuid;
    private String userId;
    /**
     * Stored as a long; 0 when unset.
     */
    private long sendDateTime;
    /**
     * Null after the empty constructor until setLst runs; the setter stores the reference rather
     * than a copy.
     */
    private List<ReadTimeItem> lst;

    public ReadTimeFailModel() {
    }

    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public long getSendDateTime() { return sendDateTime; }
    public void setSendDateTime(long sendDateTime) { this.sendDateTime = sendDateTime; }
    public List<ReadTimeItem> getLst() { return lst; }
    public void setLst(List<ReadTimeItem> lst) { this.lst = lst; }
}
