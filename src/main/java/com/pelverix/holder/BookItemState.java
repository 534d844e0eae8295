package com.pelverix.holder;

/**
 * State of a book row in a list: whether it is selected and whether it is shown in edit mode.
 */
public class BookItemState {

    private boolean selected;
    private boolean editable;

    public BookItemState(boolean selected, boolean editable) {
        this.selected = selected;
        this.editable = editable;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
