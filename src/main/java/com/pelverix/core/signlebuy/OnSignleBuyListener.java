package com.pelverix.core.signlebuy;

import android.view.View;

import com.pelverix.model.OnLineChapterInfo;

/**
 * Actions of the single-chapter buy panel, handled by its host.
 */
public interface OnSignleBuyListener {

    void onOpenVip(OnLineChapterInfo chapterInfo);

    void onRecharge(OnLineChapterInfo chapterInfo);

    void onBuyClick(View view, OnLineChapterInfo chapterInfo);

    /** true: buy the whole book from now on. */
    void onBuyFlagChanged(boolean buyWholeBook);

    void onInviteShare();

    void onReadChapter(OnLineChapterInfo chapterInfo);
}
