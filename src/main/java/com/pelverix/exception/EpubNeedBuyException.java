package com.pelverix.exception;

/**
 * An EPUB chapter that must be bought before it can be read.
 */
public class EpubNeedBuyException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int chapterIndex;

    public EpubNeedBuyException(int chapterIndex) {
        super("chapter " + chapterIndex + " needs to be bought");
        this.chapterIndex = chapterIndex;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }
}
