/*
 * Picks a page background color resource from the saved reader style's page style and records the
 * chosen index so getBookIndex can report it.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.base.BaseTask;
import com.pelverix.core.ReaderStyle;
import com.pelverix.db.BookDao2;

/**
 * 打开书籍动画用的阅读背景：按保存的阅读样式取背景颜色资源
 */
public class ReadBgLoadTask extends BaseTask {
    private static final int[] PAGE_BACKGROUNDS = {
            R.color.tasks_read_bg_0, R.color.tasks_read_bg_1, R.color.tasks_read_bg_2, R.color.tasks_read_bg_3
    };
    @Inject
    BookDao2 bookDao2;
    /**
     * Set by execute, so it reads 0 until the task has run.
     */
    private int bookIndex = 0;

    public ReadBgLoadTask(Context context) {
        super(context);
    }

    @Override
    protected Object execute() throws Exception {
        ReaderStyle style = bookDao2 == null ? null : bookDao2.getReaderStyle();
        int pageStyle = style == null ? 0 : style.getPageStyle();
        // Out-of-range page styles fall back to 0. For example, style 3 selects the fourth color,
        // while style 4 or -1 selects the first. A missing style or DAO also gives 0.
        bookIndex = pageStyle >= 0 && pageStyle < PAGE_BACKGROUNDS.length ? pageStyle : 0;
        return PAGE_BACKGROUNDS[bookIndex];
    }

    @Override
    protected void onSuccess(Object result) throws Exception {
        onSuccess((Integer) result);
    }

    protected void onSuccess(Integer resId) throws Exception {
        super.onSuccess(resId);
    }

    /** 阅读背景的序号（阅读样式的页面样式） */
    public int getBookIndex() {
        return bookIndex;
    }
}
