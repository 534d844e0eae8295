/*
 * Filters a shelf list by keyword and sorts the matches into a new list, which is also kept for
 * getResult; the input list is not reordered. Matching is a case-insensitive substring test on
 * title and author. comparator orders titles and authors with a Chinese-locale Collator and
 * download order newest first. The read order uses each book's record from ReadRecordLoadTask and
 * falls back to download order.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.pelverix.base.BaseTask;
import com.pelverix.core.ReadRecord;
import com.pelverix.model.Book;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 书架排序与搜索：关键字不为空时只留书名或作者含关键字的书，再按排序方式排序。
 * 排序方式：1 书名，2 作者，3 最近下载，4 最近阅读（没有阅读记录的书排在后面，按下载时间）。
 */
public class BookSortTask extends BaseTask {
    public static final int SORT_TITLE = 1;
    public static final int SORT_AUTHOR = 2;
    public static final int SORT_DOWNLOAD = 3;
    public static final int SORT_READ = 4;
    private final List<Book> books;
    private final int sortType;
    private final String keyword;
    private List<Book> result;

    public BookSortTask(Context context, List<Book> books, int sortType, String keyword) {
        super(context);
        this.books = books;
        this.sortType = sortType;
        this.keyword = keyword;
    }

    @Override
    protected Object execute() throws Exception {
        List<Book> list = new ArrayList<Book>();
        if (books != null) {
            // key stays null for an empty keyword, which keeps every non-null book; null entries
            // are always dropped.
            String key = StringUtil.isEmpty(keyword) ? null : keyword.trim().toLowerCase(Locale.CHINA);
            for (Book b : books) {
                if (b == null) {
                    continue;
                }
                if (key == null || contains(b.getBookTitle(), key) || contains(b.getBookAuthor(), key)) {
                    list.add(b);
                }
            }
        }
        Collections.sort(list, comparator(sortType));
        result = list;
        return list;
    }

    private static boolean contains(String s, String key) {
        // A null title or author never matches; both sides are lower-cased, so "ABC" finds "abc".
        return s != null && s.toLowerCase(Locale.CHINA).contains(key);
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    private static String readTime(Book b) {
        ReadRecord r = ReadRecordLoadTask.getReadRecord(b.getBookID());
        // Yields null for a book with no record. It is called for both books on every comparison,
        // so one sort repeats lookups.
        return r == null ? null : r.getUpdateTime();
    }

    static Comparator<Book> comparator(int sortType) {
        // Orders strings by Chinese-locale rules rather than raw char codes; null titles and
        // authors compare as empty strings and sort first.
        final Collator collator = Collator.getInstance(Locale.CHINA);
        final Comparator<Book> byDownload = new Comparator<Book>() {
            @Override
            public int compare(Book a, Book b) {
                // Arguments are swapped to sort descending: a download time of 200 comes before
                // 100.
                return Long.compare(b.getDownloadTime(), a.getDownloadTime());
            }
        };
        switch (sortType) {
            case SORT_TITLE:
                return new Comparator<Book>() {
                    @Override
                    public int compare(Book a, Book b) {
                        return collator.compare(nullToEmpty(a.getBookTitle()), nullToEmpty(b.getBookTitle()));
                    }
                };
            case SORT_AUTHOR:
                return new Comparator<Book>() {
                    @Override
                    public int compare(Book a, Book b) {
                        return collator.compare(nullToEmpty(a.getBookAuthor()), nullToEmpty(b.getBookAuthor()));
                    }
                };
            case SORT_READ:
                return new Comparator<Book>() {
                    @Override
                    public int compare(Book a, Book b) {
                        String ra = readTime(a), rb = readTime(b);
                        // Two different read times are compared as strings with arguments swapped,
                        // so the greater string comes first.
                        if (ra != null && rb != null && !ra.equals(rb)) {
                            return rb.compareTo(ra);
                        }
                        // A book with a record always precedes one without. Two books without
                        // records, or with equal times, fall back to newest download first.
                        if (ra != null && rb == null) {
                            return -1;
                        }
                        if (ra == null && rb != null) {
                            return 1;
                        }
                        return byDownload.compare(a, b);
                    }
                };
            // SORT_DOWNLOAD and any unknown value both sort by download time.
            default:
                return byDownload;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onSuccess(Object result) throws Exception {
        onSuccess((List<Book>) result);
    }

    protected void onSuccess(List<Book> sorted) throws Exception {
        super.onSuccess(sorted);
    }

    public List<Book> getBooks() {
        return books;
    }

    public String getKeyword() {
        return keyword;
    }

    public List<Book> getResult() {
        return result;
    }

    public int getSortType() {
        return sortType;
    }
}
