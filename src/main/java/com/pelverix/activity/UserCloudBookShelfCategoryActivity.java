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
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelverix.R;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

import java.util.ArrayList;
import java.util.List;

import api.UserApi;
import roboguice.inject.InjectView;

/**
 * 云书架：按分类列出保存在云端的书，点击分类查看其中的书
 */
public class UserCloudBookShelfCategoryActivity extends SupperActivity implements AdapterView.OnItemClickListener {

    @InjectView(R.id.act_cloud_category_list)
    ListView listView;

    private final List<JsonObject> categories = new ArrayList<JsonObject>();
    private final List<String> rows = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    public static Intent createIntent(Context context) {
        return new Intent(context, UserCloudBookShelfCategoryActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_user_cloud_book_shelf_category;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("云书架");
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
        new BaseTask(this) {
            @Override
            protected Object execute() throws Exception {
                // The reply is raw JSON text.
                return JsonParser.parseString(UserApi.getInstance().getAllCategoryByUserId(user.getUserID()));
            }

            @Override
            protected void onSuccess(Object result) throws Exception {
                categories.clear();
                rows.clear();
                // The first entry is the whole shelf.
                rows.add("全部书籍");
                categories.add(null);
                for (JsonObject row : RowText.rows(result)) {
                    categories.add(row);
                    rows.add(RowText.text(row));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                ToastUtil.show(UserCloudBookShelfCategoryActivity.this, "加载失败，请稍后重试");
            }
        }.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position >= categories.size())
            return;
        JsonObject row = categories.get(position);
        String categoryId = "";
        if (row != null) {
            categoryId = RowText.get(row, "categoryID");
            if (categoryId.length() == 0)
                categoryId = RowText.get(row, "id");
        }
        startActivity(UserCloudBookShelfActivity.createIntent(this, categoryId, rows.get(position)));
    }
}
