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
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.BookItemResult;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.task.BookListTask;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 书城搜索：按关键字搜索书籍，点击结果查看详情
 */
public class BookSearchActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    @InjectView(R.id.act_book_search_edit)
    EditText keywordEdit;

    @InjectView(R.id.act_book_search_btn)
    TextView searchButton;

    @InjectView(R.id.act_book_search_list)
    ListView listView;

    private final List<BookItem> books = new ArrayList<BookItem>();
    private final List<String> rows = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    public static Intent createIntent(Context context) {
        return new Intent(context, BookSearchActivity.class);
    }

    /**
     * @param fromShelf 是否从书架进入
     */
    public static Intent createIntent(Context context, boolean fromShelf) {
        Intent intent = createIntent(context);
        intent.putExtra("from_shelf", fromShelf);
        return intent;
    }

    public static Intent newIntent(Context context) {
        return createIntent(context);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_search_online;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("搜索");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        searchButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String keyword = keywordEdit.getText().toString().trim();
        if (keyword.length() == 0) {
            ToastUtil.show(this, "请输入书名或作者");
            return;
        }
        // 全站书籍按关键字（不限 VIP）
        new BookListTask(this, null, keyword, 1) {
            @Override
            protected void onSuccess(Object result) throws Exception {
                books.clear();
                rows.clear();
                if (result instanceof BookItemResult && ((BookItemResult) result).getBooks() != null) {
                    for (Object o : ((BookItemResult) result).getBooks()) {
                        BookItem item = (BookItem) o;
                        books.add(item);
                        rows.add(item.getTitle() + "  " + item.getAuthor());
                    }
                }
                if (rows.isEmpty()) {
                    ToastUtil.show(BookSearchActivity.this, "没有找到相关书籍");
                }
                adapter.notifyDataSetChanged();
            }
        }.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < books.size()) {
            BookItem item = books.get(position);
            startActivity(BookDetailsActivity.createIntent(this, String.valueOf(item.getId()),
                    String.valueOf(item.getTitle()), BookSearchActivity.class.getSimpleName()));
        }
    }
}
