package com.pelverix.holder;

/**
 * State of a row in the upload list: which parts show (FLAG_* bits), checked, upload progress,
 * whether the file can be uploaded and whether the divider below the row shows.
 */
public class BookUploadHolder {

    public static final int FLAG_CHECK = 1;
    public static final int FLAG_PROGRESS = 1 << 1;
    public static final int FLAG_ERROR = 1 << 2;

    private int flags = FLAG_CHECK;
    private boolean checked = false;
    private int progress = 0;
    private boolean uploadable = true;
    private boolean showDivider = true;

    public BookUploadHolder() {
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isUploadable() {
        return uploadable;
    }

    public void setUploadable(boolean uploadable) {
        this.uploadable = uploadable;
    }

    public boolean isShowDivider() {
        return showDivider;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }
}
