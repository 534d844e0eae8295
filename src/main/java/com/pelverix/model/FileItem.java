/*
 * Wraps one File for the file browser.
 */
package com.pelverix.model;

import java.io.File;
import java.io.Serializable;

/**
 * A file shown in the file browser.
 */
public class FileItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * java.io.File is itself Serializable, so the item can be serialized; it holds only a path,
     * and the file need not exist.
     */
    private File file;

    public FileItem(File file) {
        this.file = file;
    }

    public File getFile() { return file; }
    public void setFile(File file) { this.file = file; }
}
