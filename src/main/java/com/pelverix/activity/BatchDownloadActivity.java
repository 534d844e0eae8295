/*
 * Lists a book's cached chapters from a chosen chapter onward, marks each row as downloaded,
 * locked or first, and queues the rows the user selects for download. onCreate reads the Book and
 * first chapter id that createIntent put in the intent and takes every chapter info from
 * ChapterInfoCache. It adds each shown chapter to both the chapters list and the adapter in the
 * same order, so position i means the same chapter in both. firstIndex records where the shown
 * range starts in the full list. onClick adds firstIndex to the first selected row's position and
 * returns that index to the caller.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseApplication;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.BaseListAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.holder.BatchDownloadChildHolder;
import com.pelverix.holder.ChapterDownloadState;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.User;
import com.pelverix.task.ChapterDownloadTask;
import com.pelverix.task.online.ChapterInfoCache;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 自定义章节下载：从指定章节起列出章节，勾选后加入下载列表
 */
public class BatchDownloadActivity extends SupperActivity implements View.OnClickListener {

    @InjectView(R.id.act_batch_download_list)
    ListView listView;

    @InjectView(R.id.act_batch_download_btn)
    TextView downloadButton;

    private Book book;
    private final List<OnLineChapterInfo> chapters = new ArrayList<OnLineChapterInfo>();
    /**
     * Index in the full cached list of the first listed chapter; stays 0 when no first chapter id
     * is given.
     */
    private int firstIndex = 0;
    private BaseListAdapter<OnLineChapterInfo, ChapterDownloadState> adapter;

    public static Intent createIntent(Context context, Book book, String firstChapterId) {
        Intent intent = new Intent(context, BatchDownloadActivity.class);
        intent.putExtra("book", book);
        intent.putExtra("first_chapter_id", firstChapterId);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_batch_download;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("自定义下载");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        book = (Book) getIntent().getSerializableExtra("book");
        String firstChapterId = getIntent().getStringExtra("first_chapter_id");
        List<OnLineChapterInfo> all = book == null ? null : ChapterInfoCache.getChapterInfos(book.getBookID());
        adapter = new BaseListAdapter<OnLineChapterInfo, ChapterDownloadState>(this) {
            @Override
            protected BaseViewHolder<OnLineChapterInfo, ChapterDownloadState> createHolder(ViewGroup parent) {
                return new BatchDownloadChildHolder(getLayoutInflater().inflate(R.layout.item_batch_down_child, parent, false), BatchDownloadActivity.this, 0);
            }
        };
        if (all != null) {
            // A null first chapter id lists from the first chapter; an id that matches no chapter
            // leaves the list empty.
            boolean started = firstChapterId == null;
            // Worked out once for the whole book: for a VIP book and a VIP user, every chapter
            // counts as owned.
            boolean vipFree = book.isVip() && UserManager.isVip();
            for (int i = 0; i < all.size(); i++) {
                OnLineChapterInfo info = all.get(i);
                if (!started && firstChapterId.equals(info.getId())) {
                    started = true;
                    firstIndex = i;
                }
                if (started) {
                    chapters.add(info);
                    // downloaded: its text is here; disabled: a paid chapter neither bought nor VIP-free; highlighted: the first one
                    File file = new File(PathUtil.getChapterPath(book.getBookID(), info.getId()));
                    boolean owned = vipFree || BookReadingActivityNew.isChapterBought(info.getId())
                            || ChapterInfoCache.getChapterState(info, book, info.getCoin()) == ChapterInfoCache.STATE_AVAILABLE;
                    // A file of 10 bytes or less, or a missing one (length 0), counts as not
                    // downloaded; chapters.size() == 1 holds only for the first row added.
                    adapter.addItem(info, new ChapterDownloadState(false, file.length() > 10, !owned, chapters.size() == 1));
                }
            }
        }
        listView.setAdapter(adapter);
        downloadButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from other views are ignored, and without a book there is no book id to queue
        // against.
        if (v != downloadButton || book == null)
            return;
        User user = UserManager.getUser();
        // With no logged-in user, the download task gets an empty user id.
        String userId = user == null ? "" : user.getUserID();
        int first = -1;
        int count = 0;
        // Walks chapters by index and relies on adapter item i being chapter i.
        for (int i = 0; i < chapters.size(); i++) {
            if (adapter.getItem(i).getState().isSelected()) {
                // Keeps the position of the earliest selected row only.
                if (first < 0)
                    first = i;
                ChapterDownloadTask.addToDownload(BaseApplication.getDefaultMessageSender(), null,
                        chapters.get(i), userId, book.getBookID());
                count++;
            }
        }
        // When nothing is selected, nothing is queued and the screen stays open.
        if (count == 0) {
            ToastUtil.show(this, "请选择要下载的章节");
            return;
        }
        ToastUtil.show(this, "已加入到下载列表");
        // The reader opens the first chapter chosen.
        Intent data = new Intent();
        // Example: the list began at full index 12 and rows 3 and 5 were selected, so first is 3
        // and the result index is 15.
        data.putExtra("start_chapter_id_index", firstIndex + first);
        setResult(RESULT_OK, data);
        finish();
    }
}
