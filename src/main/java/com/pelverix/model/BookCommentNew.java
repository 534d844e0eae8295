package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * A page of book comments; end is true on the last page.
 */
public class BookCommentNew implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<CommentReplyNew> comments;
    private boolean end;

    public List<CommentReplyNew> getComments() { return comments; }
    public void setComments(List<CommentReplyNew> comments) { this.comments = comments; }
    public boolean isEnd() { return end; }
    public void setEnd(boolean end) { this.end = end; }
}
