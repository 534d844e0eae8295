/*
 * Bundles a user's header info with a first list of CommentReplyNew entries and an end flag, the
 * same list and end pair that PersonHomePageListResult carries for later pages.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * A user's home page: header and first dynamics.
 */
public class PersonHomePageResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stays null until setUserInfo runs, so code reading the header needs a null check.
     */
    private PersonHomePageUserInfo userInfo;
    private List<CommentReplyNew> list;
    private boolean end;

    public PersonHomePageUserInfo getUserInfo() { return userInfo; }
    public void setUserInfo(PersonHomePageUserInfo userInfo) { this.userInfo = userInfo; }
    public List<CommentReplyNew> getList() { return list; }
    public void setList(List<CommentReplyNew> list) { this.list = list; }
    public boolean isEnd() { return end; }
    public void setEnd(boolean end) { this.end = end; }
}
