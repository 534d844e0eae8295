/*
 * Holds one page of community posts as CommentReplyNew items with an end flag. end stays false
 * until set, so a page built without it reads as not the last.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * A page of community posts.
 */
public class BookPost implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<CommentReplyNew> posts;
    private boolean end;

    public List<CommentReplyNew> getPosts() { return posts; }
    public void setPosts(List<CommentReplyNew> posts) { this.posts = posts; }
    public boolean isEnd() { return end; }
    public void setEnd(boolean end) { this.end = end; }
}
