package com.pelverix.holder;

/**
 * State of a bookshelf cell (a book or a group): edit mode on/off and selected in edit mode.
 */
public class ShelfItemState {

    private boolean editable;
    private boolean selected;

    public ShelfItemState(boolean editable, boolean selected) {
        this.editable = editable;
        this.selected = selected;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
