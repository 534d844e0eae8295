/*
 * Lists the books of one cloud-shelf category, or of the whole shelf when no category id is given,
 * with each book's reading progress. A BaseTask fetches progress records for the logged-in user.
 * Each record's book goes into both the books list and the adapter, in the same order, so a row
 * position indexes both. A row's download button adds the book to the local shelf with
 * AddToShelfTask and then queues a ChaptersDownloadTask in TaskService. The static downloadTaskMap
 * holds a book's id from the tap until the add fails or the watcher reports the download's end,
 * and each change is followed by a list refresh so rows can show their download state.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.task.IWatcherCallback;
import com.core.sdk.task.Task;
import com.core.sdk.task.TaskService;
import com.core.sdk.task.TaskType;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.adapter.OnAdapterItemStateChangeListener;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.BaseListAdapter;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperActivity;
import com.pelverix.exception.ServerException;
import com.pelverix.holder.CloudBookShelfItemHolder;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.UpdateProgressParam;
import com.pelverix.model.User;
import com.pelverix.model.UserCloudBookShelfItem;
import com.pelverix.task.AddToShelfTask;
import com.pelverix.task.ChapterDownloadTask;
import com.pelverix.task.online.ChapterInfoCache;
import com.pelverix.util.UserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import api.UserApi;
import roboguice.inject.InjectView;

/**
 * 云书架中一个分类（或全部）的书；点击书籍查看详情，下载按钮把书放上书架并下载其章节
 */
public class UserCloudBookShelfActivity extends SupperActivity implements AdapterView.OnItemClickListener,
        OnAdapterItemStateChangeListener<UserCloudBookShelfItem, Void> {

    /**
     * Books being downloaded from the cloud shelf, by book id; rows of these books show the
     * downloading label instead of the download icon.
     */
    public static final Map<String, String> downloadTaskMap = new ConcurrentHashMap<String, String>();

    @InjectView(R.id.act_cloud_book_list)
    ListView listView;

    /**
     * Holds the same books as the adapter rows, in row order, so onItemClick can open a book by
     * its list position.
     */
    private final List<Book> books = new ArrayList<Book>();
    private BaseListAdapter<UserCloudBookShelfItem, Void> adapter;

    /**
     * A null or empty category id makes the screen load the whole shelf, as the first entry of the
     * category screen does.
     */
    public static Intent createIntent(Context context, String categoryId, String categoryName) {
        Intent intent = new Intent(context, UserCloudBookShelfActivity.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("category_name", categoryName);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_user_cloud_book_shelf;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        String name = getIntent().getStringExtra("category_name");
        // Without a category name the title falls back to "云书架".
        return new ActionBarMenu(name == null ? "云书架" : name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new BaseListAdapter<UserCloudBookShelfItem, Void>(this) {
            @Override
            protected BaseViewHolder<UserCloudBookShelfItem, Void> createHolder(ViewGroup parent) {
                return new CloudBookShelfItemHolder(LayoutInflater.from(context).inflate(R.layout.item_user_cloud_bf_list, parent, false), context);
            }
        };
        // The adapter is attached before the login check, so a logged-out user sees an empty list
        // and a toast.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        final User user = UserManager.getUser();
        if (user == null) {
            ToastUtil.show(this, "请先登录");
            return;
        }
        final String categoryId = getIntent().getStringExtra("category_id");
        new BaseTask(this) {
            @Override
            protected Object execute() throws Exception {
                UserApi api = UserApi.getInstance();
                // Without a category the progress of all the user's books is fetched; otherwise
                // only the category's books.
                if (StringUtil.isEmpty(categoryId)) {
                    return api.getProgressBooksByUserId(user.getUserID(), user.getPassword());
                }
                return api.getProgressBooksByCategory(user.getUserID(), user.getPassword(), categoryId, "1");
            }

            @Override
            protected void onSuccess(Object result) throws Exception {
                // Both lists are cleared together so that a reload cannot shift positions between
                // them.
                books.clear();
                adapter.clearItems();
                if (result instanceof List) {
                    for (Object o : (List<?>) result) {
                        // Each element is cast to UpdateProgressParam; a record with no book is
                        // skipped in both lists, so they stay aligned.
                        Book book = ((UpdateProgressParam) o).getBook();
                        if (book != null) {
                            books.add(book);
                            UserCloudBookShelfItem item = new UserCloudBookShelfItem();
                            item.setBook(book);
                            item.setLastReadTime(((UpdateProgressParam) o).getLastReadTime());
                            item.setTotalPercent(((UpdateProgressParam) o).getProgress());
                            adapter.addItem(new AdapterItem<UserCloudBookShelfItem, Void>(item, null, UserCloudBookShelfActivity.this));
                        }
                    }
                }
                // Tested after the loop, so a result that is not a List, or holds only records
                // without books, also shows the empty-shelf toast.
                if (books.isEmpty()) {
                    ToastUtil.show(UserCloudBookShelfActivity.this, "云书架暂无书籍");
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                ToastUtil.show(UserCloudBookShelfActivity.this, "加载失败，请稍后重试");
            }
        }.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Guards against a position beyond the loaded books.
        if (position < books.size()) {
            startActivity(BookDetailsActivity.createIntent(this, books.get(position),
                    UserCloudBookShelfActivity.class.getSimpleName()));
        }
    }

    /** A row's download button: the book goes on the shelf and its chapters are fetched. */
    @Override
    public void onStateChanged(AdapterItem<UserCloudBookShelfItem, Void> item, View view, int groupPosition, int position) {
        // Item state changes come from any view of the row; only the download button starts a
        // download.
        if (view.getId() != R.id.item_user_cloud_bf_list_download)
            return;
        final Book book = item.getData().getBook();
        // The book is marked before any work starts and the list redrawn, so its row changes at
        // once; it is unmarked in onDownloadEnd.
        downloadTaskMap.put(book.getBookID(), book.getBookTitle());
        adapter.notifyDataSetChanged();
        new AddToShelfTask(this, book, false) {
            @Override
            protected void onSuccess(Object result) throws Exception {
                // The base success handling of AddToShelfTask runs first; the chapters are queued
                // only after the book is on the shelf.
                super.onSuccess(result);
                // The task id is the book id, so every watcher callback passes the book id on to
                // onDownloadEnd.
                TaskService.addTask(new ChaptersDownloadTask(book), new DownloadWatcher());
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // A failed add ends the download at once: the mark is removed and a failure toast
                // shown.
                onDownloadEnd(book.getBookID(), "下载失败");
            }
        }.execute();
    }

    /**
     * Unmarks the book, redraws the rows and tells the user how the download ended.
     */
    private void onDownloadEnd(String bookId, String tip) {
        downloadTaskMap.remove(bookId);
        adapter.notifyDataSetChanged();
        ToastUtil.show(this, tip);
    }

    /** Fetches the chapters of a book of the cloud shelf; its id is the book id, which the row checks. */
    private static class ChaptersDownloadTask extends Task {
        /**
         * Kept apart from the task id so doWork reads the book id directly.
         */
        private final String bookId;

        ChaptersDownloadTask(Book book) {
            // Built with the book id as the task id and the title as the task's name, as a
            // download-type task.
            super(book.getBookID(), book.getBookTitle(), TaskType.download);
            this.bookId = book.getBookID();
        }

        @Override
        protected Object doWork() throws Exception {
            // Without a logged-in user, chapters are requested with an empty user id.
            User user = UserManager.getUser();
            List<OnLineChapterInfo> chapters = ChapterInfoCache.loadChapterInfos(bookId);
            // Stops between chapters once the task is canceled; a running chapter download is not
            // interrupted.
            for (int i = 0; i < chapters.size() && !isCanceled(); i++) {
                try {
                    ChapterDownloadTask.downloadNow(chapters.get(i), user == null ? "" : user.getUserID(), bookId);
                } catch (ServerException e) {
                    // a chapter not bought is not given: the reader offers it for sale
                }
                // Progress counts every chapter tried, including skipped ones: after the third of
                // 10 chapters it publishes 3 and 10.
                publishProgress(i + 1, chapters.size());
            }
            // The book id is the result handed to the watcher's onSuccess.
            return bookId;
        }
    }

    /**
     * Reports the end of each queued chapter download back to the activity; success, error and
     * cancel each call onDownloadEnd, and only success shows the completed tip.
     */
    private class DownloadWatcher implements IWatcherCallback {
        private final List<String> taskIds = new ArrayList<String>();

        /**
         * Records the id of each task created under this watcher, which getTaskIdList returns.
         */
        public void onCreated(Task task) { taskIds.add(task.getId()); }
        public void onStatusChanged(String taskId, Task task, Task.Status oldStatus, Task.Status newStatus) { }
        public void onProgressUpdate(String taskId, Task.Progress progress) { }
        public void onSuccess(String taskId, Object returnValue) { onDownloadEnd(taskId, "下载完成"); }
        public void onError(String taskId, Throwable throwable) { onDownloadEnd(taskId, "下载失败"); }
        public void onCanceled(String taskId) { onDownloadEnd(taskId, "下载失败"); }
        public List<String> getTaskIdList() { return taskIds; }
        public int getType() { return 0; }
        public TaskType getTaskType() { return TaskType.download; }
        public boolean isDisabled() { return false; }
    }
}
