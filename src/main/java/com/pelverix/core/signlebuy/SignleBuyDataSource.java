package com.pelverix.core.signlebuy;

import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;

/**
 * Data the single-chapter buy panel reads from its host.
 */
public interface SignleBuyDataSource {

    /** Index of the chapter the panel starts on. */
    int showBuyPanel();

    /** Chapter at the index, shown after a swipe. */
    OnLineChapterInfo updateBuyImage(int currentIndex);

    Book getBook();

    int getChapterCount();
}
