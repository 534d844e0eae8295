package com.pelverix.holder;

/**
 * State of a book row in a list: whether it is selected and whether it is shown in edit mode
 * (the same two flags as a shelf cell; note the argument order).
 */
public class BookItemState extends ShelfItemState {

    public BookItemState(boolean selected, boolean editable) {
        super(editable, selected);
    }
}
