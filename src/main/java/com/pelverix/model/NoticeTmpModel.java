package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * The notices of the rolling notice bar and the one showing now.
 */
public class NoticeTmpModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<JXBuglet> lst;
    private JXBuglet selItem;

    public List<JXBuglet> getLst() { return lst; }
    public void setLst(List<JXBuglet> lst) { this.lst = lst; }
    public JXBuglet getSelItem() { return selItem; }
    public void setSelItem(JXBuglet selItem) { this.selItem = selItem; }
}
