package com.pelverix.holder;

/**
 * State of a choice row (hobby, pay type, batch-buy option): selected, and marked (e.g. a
 * recommended option shown with a badge).
 */
public class HobbyItemState {

    private boolean selected;
    private boolean marked;

    public HobbyItemState() {
        this(false);
    }

    public HobbyItemState(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }
}
