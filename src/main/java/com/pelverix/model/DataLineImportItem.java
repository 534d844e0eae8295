/*
 * One step of the cable-import help, pairing a picture resource id with a step label and its text.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * A step of the cable-import help: picture, step label and text.
 */
public class DataLineImportItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * An int resource id, not an image; 0 is not rejected here.
     */
    private int imageRes;
    private String step;
    private String desc;

    /**
     * The only constructor, so every item must be built with all three values; the class has no
     * no-argument form.
     */
    public DataLineImportItem(int imageRes, String step, String desc) {
        this.imageRes = imageRes;
        this.step = step;
        this.desc = desc;
    }

    public int getImageRes() { return imageRes; }
    public void setImageRes(int imageRes) { this.imageRes = imageRes; }
    public String getStep() { return step; }
    public void setStep(String step) { this.step = step; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
}
