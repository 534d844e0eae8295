package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.Book;
import com.pelverix.model.UpdateProgressParam;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import api.UserApi;
import roboguice.inject.InjectView;

/**
 * 云书架中一个分类（或全部）的书；点击书籍查看详情
 */
public class UserCloudBookShelfActivity extends SupperActivity implements AdapterView.OnItemClickListener {

    /**
     * Books being downloaded from the cloud shelf, by book id; rows of these books show the
     * downloading label instead of the download icon.
     */
    public static final Map<String, String> downloadTaskMap = new ConcurrentHashMap<String, String>();

    @InjectView(R.id.act_cloud_book_list)
    ListView listView;

    private final List<Book> books = new ArrayList<Book>();
    private final List<String> rows = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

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
        return new ActionBarMenu(name == null ? "云书架" : name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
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
                if (StringUtil.isEmpty(categoryId)) {
                    return api.getProgressBooksByUserId(user.getUserID(), user.getPassword());
                }
                return api.getProgressBooksByCategory(user.getUserID(), user.getPassword(), categoryId, "1");
            }

            @Override
            protected void onSuccess(Object result) throws Exception {
                books.clear();
                rows.clear();
                if (result instanceof List) {
                    for (Object o : (List<?>) result) {
                        Book book = ((UpdateProgressParam) o).getBook();
                        if (book != null) {
                            books.add(book);
                            rows.add(book.getBookTitle());
                        }
                    }
                }
                if (rows.isEmpty()) {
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
        if (position < books.size()) {
            startActivity(BookDetailsActivity.createIntent(this, books.get(position),
                    UserCloudBookShelfActivity.class.getSimpleName()));
        }
    }
}
