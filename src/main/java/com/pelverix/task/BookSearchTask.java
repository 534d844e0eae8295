/*
 * Fetches one page of a category's books from /Book/SearchBooks. When updateDb is set, each
 * returned book already in the database gets the stored group, download time and download status,
 * and is saved. Server data thus replaces the rest while shelf placement is kept, and books not
 * already stored are never saved.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;

import java.util.List;

/**
 * 分类书库按类型分页取书；setUpdateDb(true) 时把书架上已有的书更新为服务器的最新信息
 */
public class BookSearchTask extends BaseTask {

    /** 书库列表类型，以去掉下划线的名字发给服务器 */
    public enum BOOK_SEARCH_TYPE {
        _free, _new, _paid, _realfree, _comments, _recommended
    }

    @Inject
    BookDao bookDao;
    private final int categoryId;
    private final BOOK_SEARCH_TYPE searchType;
    private final int page;
    private boolean updateDb = false;

    public BookSearchTask(Context context, int categoryId, BOOK_SEARCH_TYPE searchType, int page) {
        super(context);
        this.categoryId = categoryId;
        this.searchType = searchType == null ? BOOK_SEARCH_TYPE._free : searchType;
        this.page = page;
    }

    public void setUpdateDb(boolean updateDb) {
        this.updateDb = updateDb;
    }

    @Override
    protected Object execute() throws Exception {
        // The leading underscore is removed from the type name, so _realfree is sent as realfree.
        List<Book> books = TaskApi.get().fetch("/Book/SearchBooks", TaskApi.params(
                "categoryId", String.valueOf(categoryId), "type", searchType.name().substring(1),
                "page", String.valueOf(page)), new TypeToken<List<Book>>() {
        }.getType());
        // The books saved here are the same objects returned, so the copied shelf fields also
        // appear in the result.
        if (updateDb && books != null) {
            for (Book b : books) {
                Book db = bookDao.findBook(b.getBookID());
                if (db != null) {
                    b.setGroupId(db.getGroupId());
                    b.setDownloadTime(db.getDownloadTime());
                    b.setDownloadStatus(db.getDownloadStatus());
                    bookDao.saveBook(b);
                }
            }
        }
        return books;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onSuccess(Object result) throws Exception {
        onSuccess((List<Book>) result);
    }

    protected void onSuccess(List<Book> books) throws Exception {
        super.onSuccess(books);
    }

    public int getPage() {
        return page;
    }
}
