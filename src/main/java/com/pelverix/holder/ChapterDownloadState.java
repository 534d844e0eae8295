/*
 * Holds four separate flags for one chapter row in batch download. The class does not link them,
 * so setting one never changes another.
 */
package com.pelverix.holder;

/**
 * State of a chapter row in batch download: selected, already downloaded, disabled (cannot be
 * picked) and highlighted (e.g. the chapter being read).
 */
public class ChapterDownloadState {

    private boolean selected;
    private boolean downloaded;
    private boolean disabled;
    private boolean highlighted;

    /**
     * All four flags start as false.
     */
    public ChapterDownloadState() {
    }

    /**
     * The arguments follow field order: selected, downloaded, disabled, highlighted.
     */
    public ChapterDownloadState(boolean selected, boolean downloaded, boolean disabled, boolean highlighted) {
        this.selected = selected;
        this.downloaded = downloaded;
        this.disabled = disabled;
        this.highlighted = highlighted;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }
}
