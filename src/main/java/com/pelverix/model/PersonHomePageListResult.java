/*
 * Carries a list of CommentReplyNew entries together with an end flag; end defaults to false, so a
 * page counts as not last until setEnd(true) is called.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * A page of a user's dynamics.
 */
public class PersonHomePageListResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<CommentReplyNew> list;
    private boolean end;

    public List<CommentReplyNew> getList() { return list; }
    public void setList(List<CommentReplyNew> list) { this.list = list; }
    public boolean isEnd() { return end; }
    public void setEnd(boolean end) { this.end = end; }
}
