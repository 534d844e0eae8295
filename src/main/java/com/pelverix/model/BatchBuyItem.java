/*
 * Pairs a batch-buy label with its chapter count. The only constructor fixes both, and the setters
 * can replace either later with no check on the count's range.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * A batch-buy choice: its label and the number of chapters (0: custom).
 */
public class BatchBuyItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private int count;

    public BatchBuyItem(String title, int count) {
        this.title = title;
        this.count = count;
    }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
}
