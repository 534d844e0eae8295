/*
 * Lists books in one of two modes, chosen by the intent. With a Category in "data" from the
 * category overload, it hides its own list and hosts BookListFragment, handing over all intent
 * extras as the fragment's arguments. With only "tag_name", it runs a BookListTask for that
 * keyword and shows the titles in a plain list. In that mode books and rows are filled together in
 * the same order, so a tapped position finds its BookItem and opens BookDetailsActivity by id.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.BookListFragment;
import com.pelverix.model.BookTag;
import com.pelverix.model.BookItemResult;
import com.pelverix.model.Category;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.task.BookListTask;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 标签下的书籍列表；带分类时由 BookListFragment 按搜索类型列出该分类的书
 */
public class BookListActivity extends SupperActivity implements AdapterView.OnItemClickListener {

    @InjectView(R.id.act_book_list_list)
    ListView listView;

    private final List<BookItem> books = new ArrayList<BookItem>();
    private final List<String> rows = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    public static Intent createIntent(Context context, BookTag tag) {
        Intent intent = new Intent(context, BookListActivity.class);
        // A null tag gives an empty tag name, which is used as both the title and the keyword.
        intent.putExtra("tag_name", tag == null ? "" : String.valueOf(tag.getTagName()));
        return intent;
    }

    /** searchType: 0 免费, 1 新书, 2 付费, 3 评论, 4 推荐（BookListFragment 的参数） */
    public static Intent createIntent(Context context, Category category, int searchType) {
        Intent intent = new Intent(context, BookListActivity.class);
        intent.putExtra("data", category);
        // These extras reach BookListFragment unchanged as its arguments.
        intent.putExtra("isAll", true);
        intent.putExtra("search_type", searchType);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_list;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        Category category = (Category) getIntent().getSerializableExtra("data");
        // The category name is the title when present, otherwise the tag name.
        return new ActionBarMenu(category != null ? category.getName() : getIntent().getStringExtra("tag_name"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getSerializableExtra("data") != null) {
            listView.setVisibility(View.GONE);
            // After recreation the fragment manager restores the fragment, so adding another one
            // would stack a duplicate.
            if (savedInstanceState == null) {
                BookListFragment fragment = new BookListFragment();
                fragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().add(R.id.act_book_list_root, fragment).commit();
            }
            // In category mode none of the list setup below runs, so adapter stays null.
            return;
        }
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // 全站书籍按关键字（不限 VIP）
        new BookListTask(this, null, getIntent().getStringExtra("tag_name"), 1) {
            @Override
            protected void onSuccess(Object result) throws Exception {
                books.clear();
                rows.clear();
                // Any other result type, or a null book list, leaves both lists empty and leads to
                // the toast below.
                if (result instanceof BookItemResult && ((BookItemResult) result).getBooks() != null) {
                    for (Object o : ((BookItemResult) result).getBooks()) {
                        BookItem item = (BookItem) o;
                        books.add(item);
                        rows.add(String.valueOf(item.getTitle()));
                    }
                }
                if (rows.isEmpty()) {
                    ToastUtil.show(BookListActivity.this, "暂无相关书籍");
                }
                // Called even when empty so rows from an earlier result are cleared on screen.
                adapter.notifyDataSetChanged();
            }
        }.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside books are ignored.
        if (position < books.size()) {
            BookItem item = books.get(position);
            startActivity(BookDetailsActivity.createIntent(this, String.valueOf(item.getId()),
                    String.valueOf(item.getTitle()), BookListActivity.class.getSimpleName()));
        }
    }
}
