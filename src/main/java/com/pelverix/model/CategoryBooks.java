package com.pelverix.model;

import com.pelverix.model.bookdetail.BookItem;

import java.io.Serializable;
import java.util.List;

/**
 * A page of a category's books with the category's tags; end is true on the last page.
 */
public class CategoryBooks implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<BookItem> books;
    private List<TagItem> tags;
    private boolean end;

    public List<BookItem> getBooks() { return books; }
    public void setBooks(List<BookItem> books) { this.books = books; }
    public List<TagItem> getTags() { return tags; }
    public void setTags(List<TagItem> tags) { this.tags = tags; }
    public boolean isEnd() { return end; }
    public void setEnd(boolean end) { this.end = end; }
}
