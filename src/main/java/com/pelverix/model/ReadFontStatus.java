/*
 * Pairs a state code with a progress number for one font row.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * State of a font row: 0 in use, 1 chosen, 2 can download, 3 downloading (progress 0-100).
 */
public class ReadFontStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private int stateUI;
    private int progress;

    /**
     * Leaves both fields at 0; the two-argument constructor sets them together.
     */
    public ReadFontStatus() {
    }

    /**
     * Neither value is range-checked, so a progress outside 0 to 100 is kept as given.
     */
    public ReadFontStatus(int stateUI, int progress) {
        this.stateUI = stateUI;
        this.progress = progress;
    }

    public int getStateUI() { return stateUI; }
    public void setStateUI(int stateUI) { this.stateUI = stateUI; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
}
