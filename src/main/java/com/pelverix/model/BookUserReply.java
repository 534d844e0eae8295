package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * A page of comment replies; end is true on the last page.
 */
public class BookUserReply implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<CommentReplyNew> replies;
    private boolean end;

    public List<CommentReplyNew> getReplies() { return replies; }
    public void setReplies(List<CommentReplyNew> replies) { this.replies = replies; }
    public boolean isEnd() { return end; }
    public void setEnd(boolean end) { this.end = end; }
}
