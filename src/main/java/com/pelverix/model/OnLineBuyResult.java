/*
 * Reply of a chapter purchase, holding the list of bought chapters with their text, and a balance.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a chapter purchase: the bought chapters with their text.
 */
public class OnLineBuyResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The field name is lower-case after "content", and getContentlist keeps the same spelling.
     */
    private List<OnLineChapterContent> contentlist;
    /**
     * Stored as received; nothing here recomputes it from the chapters bought.
     */
    private int balance;

    public List<OnLineChapterContent> getContentlist() { return contentlist; }
    public void setContentlist(List<OnLineChapterContent> contentlist) { this.contentlist = contentlist; }
    public int getBalance() { return balance; }
    public void setBalance(int balance) { this.balance = balance; }
}
