/*
 * Holds one page of a chapter's discussion as CommentReplyNew items, with a total count and an end
 * flag, in a serializable bean.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * A page of a chapter's discussion.
 */
public class ChapterDiscussData implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<CommentReplyNew> discusses;
    /**
     * total is its own int, not the size of discusses, so it can count items beyond this page.
     */
    private int total;
    private boolean end;

    public List<CommentReplyNew> getDiscusses() { return discusses; }
    public void setDiscusses(List<CommentReplyNew> discusses) { this.discusses = discusses; }
    public int getTotal() { return total; }
    public void setTotal(int total) { this.total = total; }
    public boolean isEnd() { return end; }
    public void setEnd(boolean end) { this.end = end; }
}
