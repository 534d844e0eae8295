package com.pelverix.exception;

import com.pelverix.model.OnLineChapterInfo;

/**
 * A paid chapter that is not bought, so it cannot be downloaded by itself.
 */
public class NotCanAutoDownloadException extends Exception {

    private static final long serialVersionUID = 1L;

    private final OnLineChapterInfo chapterInfo;

    public NotCanAutoDownloadException(OnLineChapterInfo chapterInfo) {
        super("chapter needs to be bought");
        this.chapterInfo = chapterInfo;
    }

    public OnLineChapterInfo getChapterInfo() {
        return chapterInfo;
    }
}
