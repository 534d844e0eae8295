package com.pelverix.holder;

/**
 * State of a file row in the file browser: selected for import, and locked (already imported,
 * so it cannot be selected).
 */
public class FileItemState {

    private boolean selected;
    private boolean locked;

    public FileItemState() {
        this(false);
    }

    public FileItemState(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        if (locked) selected = false;
    }
}
