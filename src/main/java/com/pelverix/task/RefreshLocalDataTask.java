/*
 * Applies the progress list most recently stored by SyncBooksTask to local storage. Books missing
 * from the shelf are saved, and each entry's chapter, progress and last-read time overwrite that
 * book's read record in the database and in ReadRecordLoadTask's cache. Because takeLastSynced
 * clears the stored list, each sync result is applied once; running again before another sync
 * returns false. No progress dialog is shown.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.BookDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.Book;
import com.pelverix.model.UpdateProgressParam;

import java.util.List;

/**
 * 把最近一次同步得到的书籍与进度写回本地：书架上没有的书加入书架，进度写入阅读记录
 */
public class RefreshLocalDataTask extends BaseTask {
    protected String logTag = "RefreshLocalDataTask";
    @Inject
    BookDao bookDao;
    @Inject
    ReadRecordDao readRecordDao;

    public RefreshLocalDataTask(Context context) {
        super(context);
    }

    @Override
    protected Object execute() throws Exception {
        List<UpdateProgressParam> synced = SyncBooksTask.takeLastSynced();
        if (synced == null || synced.isEmpty()) {
            return false;
        }
        for (UpdateProgressParam p : synced) {
            if (p.getBookID() == null) {
                continue;
            }
            Book book = p.getBook();
            // A book already found by id is left as it is; only newly added books get a download
            // time stamped.
            if (book != null && bookDao.findBook(p.getBookID()) == null) {
                book.setDownloadTime(System.currentTimeMillis());
                bookDao.saveBook(book);
            }
            ReadRecord record = readRecordDao.getReadRecord(p.getBookID());
            // A book with no local record gets a fresh one, so every entry ends up with a saved
            // record.
            if (record == null) {
                record = ReadRecord.newInstance(p.getBookID());
            }
            record.setChapterIndex(p.getChapterIndex());
            record.setProgress(p.getProgress());
            record.setUpdateTime(p.getLastReadTime());
            readRecordDao.saveReadRecord(record);
            // Keeps the cached record in step with the one just saved to the database.
            ReadRecordLoadTask.putReadRecord(p.getBookID(), record);
        }
        return true;
    }

    @Override
    protected boolean shouldShowDialog() {
        return false;
    }

    @Override
    protected void onSuccess(Object result) throws Exception {
        onSuccess((Boolean) result);
    }

    protected void onSuccess(Boolean changed) throws Exception {
        super.onSuccess(changed);
    }
}
