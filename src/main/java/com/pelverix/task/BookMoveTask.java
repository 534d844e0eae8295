/*
 * Moves books into a group by rewriting each found book's group id and saving it, and returns how
 * many were moved. Ids with no stored book are skipped and not counted, and a null list gives 0.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;

import java.util.List;

/**
 * 把书移到指定分组，结果为移动的本数
 */
public class BookMoveTask extends BaseTask {
    @Inject
    BookDao bookDao;
    private final List<String> bookIds;
    private final int groupId;

    public BookMoveTask(Context context, List<String> bookIds, int groupId) {
        super(context);
        this.bookIds = bookIds;
        this.groupId = groupId;
    }

    @Override
    protected Object execute() throws Exception {
        int count = 0;
        if (bookIds != null) {
            for (String id : bookIds) {
                Book book = bookDao.findBook(id);
                if (book != null) {
                    book.setGroupId(groupId);
                    bookDao.saveBook(book);
                    count++;
                }
            }
        }
        // For example three ids, one of them unknown, give 2.
        return count;
    }

    @Override
    protected void onSuccess(Object result) throws Exception {
        onSuccess((Integer) result);
    }

    protected void onSuccess(Integer count) throws Exception {
        super.onSuccess(count);
    }

    public int getGroupId() {
        return groupId;
    }
}
