package com.pelverix.holder;

/**
 * State of a cell in the reader's theme grid: whether it is the theme in use.
 */
public class FontThemeHolder {

    private boolean selected;

    public FontThemeHolder(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
