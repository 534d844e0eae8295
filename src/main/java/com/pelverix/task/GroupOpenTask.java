/*
 * Turns a bag into a shelf group. It reuses the group whose tag ID equals the bag ID, or saves a
 * new group named after the bag. It then fetches the bag's books and saves each one into that
 * group. Books already in the database keep their stored record and only change group, while new
 * books get the current time as their download time.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;

import java.util.List;

/**
 * 打开书包：以书包名建立（或找到）分组，把书包中的书放进书架的该分组
 */
public class GroupOpenTask extends BaseTask {
    @Inject
    BookDao bookDao;
    private final String bagId;
    private final String bagName;

    public GroupOpenTask(Context context, String bagId, String bagName) {
        super(context);
        this.bagId = bagId;
        this.bagName = bagName;
    }

    @Override
    protected Object execute() throws Exception {
        // Groups are looked up by bag ID, so opening the same bag twice fills the same group
        // instead of creating a second one.
        BookGroup group = bookDao.findGroupByTagId(bagId);
        if (group == null) {
            group = new BookGroup(bagName);
            group.setTagId(bagId);
            // The returned group is used because the books are given its group ID.
            group = bookDao.saveGroup(group);
        }
        List<Book> books = TaskApi.get().fetch("/Book/GetBagBooks", TaskApi.params("bagId", bagId),
                new TypeToken<List<Book>>() {
                }.getType());
        // A null book list still returns the group, with no books added.
        if (books != null) {
            for (Book b : books) {
                Book db = bookDao.findBook(b.getBookID());
                if (db != null) {
                    // The stored record replaces the server copy, so local fields are kept and
                    // only the group changes.
                    b = db;
                } else {
                    b.setDownloadTime(System.currentTimeMillis());
                }
                b.setGroupId(group.getGroupId());
                bookDao.saveBook(b);
            }
        }
        return group;
    }

    @Override
    protected void onSuccess(Object result) throws Exception {
        onSuccess((BookGroup) result);
    }

    protected void onSuccess(BookGroup group) throws Exception {
        super.onSuccess(group);
    }

    public String getBagId() {
        return bagId;
    }
}
