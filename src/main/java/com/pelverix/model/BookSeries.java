package com.pelverix.model;

import com.pelverix.model.bookdetail.BookRelatedSeries;

import java.io.Serializable;
import java.util.List;

/**
 * A page of book lists (series); end is true on the last page.
 */
public class BookSeries implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<BookRelatedSeries> seriess;
    private boolean end;

    public List<BookRelatedSeries> getSeriess() { return seriess; }
    public void setSeriess(List<BookRelatedSeries> seriess) { this.seriess = seriess; }
    public boolean isEnd() { return end; }
    public void setEnd(boolean end) { this.end = end; }
}
