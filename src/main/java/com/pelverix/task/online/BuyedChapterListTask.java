/*
 * Performs the same bought-chapter lookup as BuyHistoryLoadTask, but isShowLoading returns false,
 * so no progress dialog is shown.
 */
package com.pelverix.task.online;

import android.content.Context;

import com.pelverix.enums.Request_Type_For_Buyed_List;

/**
 * 单章购买界面用的已购买章节表（与 BuyHistoryLoadTask 相同，不显示进度框）
 */
public class BuyedChapterListTask extends BuyHistoryLoadTask {

    public BuyedChapterListTask(Context context, String bookId, Request_Type_For_Buyed_List type) {
        super(context, bookId, type);
    }

    @Override
    protected boolean isShowLoading() {
        return false;
    }
}
