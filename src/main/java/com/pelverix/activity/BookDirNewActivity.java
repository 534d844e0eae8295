package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.task.online.ChapterInfoCache;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 目录：列出章节，点击后回到阅读页跳到该章（ACTION_BOOK_DIR, "index"）
 */
public class BookDirNewActivity extends SupperActivity implements AdapterView.OnItemClickListener {

    @InjectView(R.id.act_book_dir_list)
    ListView listView;

    public static Intent createIntent(Context context, Book book, int chapterIndex) {
        Intent intent = new Intent(context, BookDirNewActivity.class);
        intent.putExtra("book", book);
        intent.putExtra("chapter_index", chapterIndex);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_dir_new;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("目录");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Book book = (Book) getIntent().getSerializableExtra("book");
        List<String> names = new ArrayList<String>();
        List<OnLineChapterInfo> chapters = book == null ? null : ChapterInfoCache.getChapterInfos(book.getBookID());
        if (chapters != null) {
            for (OnLineChapterInfo info : chapters) {
                names.add(String.valueOf(info.getName()));
            }
        }
        if (names.isEmpty()) {
            names.add("暂无目录");
            listView.setEnabled(false);
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(this);
        int current = getIntent().getIntExtra("chapter_index", 0);
        if (current > 0 && current < names.size()) {
            listView.setSelection(current);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent("ACTION_BOOK_DIR");
        data.putExtra("index", position);
        setResult(RESULT_OK, data);
        finish();
    }
}
