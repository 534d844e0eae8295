/*
 * Searches a book's text for a keyword and hands the chosen hit back to the calling activity. A
 * tap on the search button runs a background task. For a book with a cached chapter list, the task
 * reads each downloaded chapter file; otherwise it reads a local .txt file split into chapters.
 * addMatches turns every hit into a result that carries its chapter and line index. onSuccess
 * fills the parallel results and rows lists, and a tap on a row returns its result under
 * "search_result" with RESULT_OK.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperActivity;
import com.pelverix.core.ChapterInfo;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.task.ReaderAsyncTask;
import com.pelverix.task.online.ChapterInfoCache;
import com.pelverix.util.PathUtil;
import com.pelverix.util.ReglexUtil;

import java.io.File;
import reader.ReaderLine;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 全文搜索：在已下载的章节（在线书）或书籍文件（txt）里查找关键字，
 * 点击结果后回到阅读页（"search_result"）
 */
public class BookReadSearchActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    @InjectView(R.id.act_book_read_search_edit)
    EditText keywordEdit;

    @InjectView(R.id.act_book_read_search_btn)
    TextView searchButton;

    @InjectView(R.id.act_book_read_search_list)
    ListView listView;

    private Book book;
    /**
     * Search hits in display order. rows holds each hit's text at the same index, so a list
     * position maps straight to its result.
     */
    private final List<ReglexUtil.SearchResult> results = new ArrayList<ReglexUtil.SearchResult>();
    private final List<String> rows = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    public static Intent createIntent(Context context, Book book) {
        Intent intent = new Intent(context, BookReadSearchActivity.class);
        intent.putExtra("book", book);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_read_search;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("全文搜索");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        book = (Book) getIntent().getSerializableExtra("book");
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        searchButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final String keyword = keywordEdit.getText().toString().trim();
        // A missing book shows the same keyword prompt, so no search runs unless both a keyword
        // and a book are present.
        if (keyword.length() == 0 || book == null) {
            ToastUtil.show(this, "请输入关键字");
            return;
        }
        new BaseTask(this) {
            @Override
            protected Object execute() throws Exception {
                List<ReglexUtil.SearchResult> found = new ArrayList<ReglexUtil.SearchResult>();
                List<OnLineChapterInfo> chapters = ChapterInfoCache.getChapterInfos(book.getBookID());
                // A non-empty cached chapter list marks an online book; a null or empty list falls
                // through to the local-file path.
                if (chapters != null && chapters.size() > 0) {
                    // i is the chapter's position in the full list. Chapters whose file is not
                    // downloaded are skipped without shifting it, e.g. a hit in the third chapter
                    // is index 2 even when the second is missing.
                    for (int i = 0; i < chapters.size(); i++) {
                        String path = PathUtil.getChapterPath(book.getBookID(), chapters.get(i).getId());
                        if (new File(path).exists()) {
                            // 行序号与阅读时相同（第 0 行是章节名），结果才能打开到那一行
                            List<ReaderLine> lines = new ArrayList<ReaderLine>();
                            lines.add(new ReaderLine(String.valueOf(chapters.get(i).getName()), ReaderLine.TYPE_TITLE));
                            ReaderAsyncTask.addTextLines(lines, FileUtil.getTextByFilePath(path));
                            addMatches(found, lines, keyword, i);
                        }
                    }
                } else {
                    String path = PathUtil.getBookFilePath(book);
                    // Only an existing file with a .txt extension is searched; any other local
                    // file gives no results.
                    if (path.toLowerCase().endsWith(".txt") && new File(path).exists()) {
                        // 按阅读时的分章与行序号搜索，结果才能打开到所在章节的那一行
                        List<List<ReaderLine>> chapterLines = ReaderAsyncTask.loadLocalChapters(book);
                        for (int i = 0; i < chapterLines.size(); i++) {
                            addMatches(found, chapterLines.get(i), keyword, i);
                        }
                    }
                }
                return found;
            }

            @Override
            protected void onSuccess(Object result) throws Exception {
                results.clear();
                rows.clear();
                // The task result is the list built in execute, so each element is a SearchResult.
                for (Object o : (List<?>) result) {
                    ReglexUtil.SearchResult r = (ReglexUtil.SearchResult) o;
                    results.add(r);
                    rows.add(r.getText());
                }
                if (rows.isEmpty()) {
                    ToastUtil.show(BookReadSearchActivity.this, "没有找到相关内容");
                }
                adapter.notifyDataSetChanged();
            }
        }.start();
    }

    /**
     * Each hit of the keyword in the chapter's lines, placed by chapter and line index.
     */
    private static void addMatches(List<ReglexUtil.SearchResult> found, List<ReaderLine> lines, String keyword, int chapter) {
        for (int j = 0; j < lines.size(); j++) {
            for (ReglexUtil.SearchResult r : ReglexUtil.search(lines.get(j).getText(), keyword, chapter)) {
                found.add(new ReglexUtil.SearchResult(chapter, j, keyword, r.getText()));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores taps at positions past the end of the result list.
        if (position < results.size()) {
            Intent data = new Intent();
            data.putExtra("search_result", results.get(position));
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
