/*
 * Shows the user's cloud-shelf categories, with an "all books" entry first. A BaseTask fetches the
 * categories as JSON text and parses it. In onSuccess, RowText finds the rows and builds one
 * category per row, adding each book count into the first entry. The categories list keeps the raw
 * rows parallel to the adapter, with null for the first entry, so a click can read the category id
 * and open UserCloudBookShelfActivity.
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
import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.ToastUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelverix.R;
import com.pelverix.adapter.BaseListAdapter;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperActivity;
import com.pelverix.holder.CloudCategoryHolder;
import com.pelverix.model.UserCloudBFCategory;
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

    /**
     * Same positions as the adapter rows; index 0 is null for the whole shelf, so no category id
     * is sent for it.
     */
    private final List<JsonObject> categories = new ArrayList<JsonObject>();
    private BaseListAdapter<UserCloudBFCategory, Void> adapter;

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
        adapter = new BaseListAdapter<UserCloudBFCategory, Void>(this) {
            @Override
            protected BaseViewHolder<UserCloudBFCategory, Void> createHolder(ViewGroup parent) {
                return new CloudCategoryHolder(LayoutInflater.from(context).inflate(R.layout.item_uc_bf_ca_list, parent, false), context);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        final User user = UserManager.getUser();
        // Without a user nothing loads; the list stays empty after the toast.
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
                // Clearing both lists together keeps their positions aligned on a reload.
                categories.clear();
                adapter.clearItems();
                // The first entry is the whole shelf: the categories' books together.
                categories.add(null);
                // Starts with 0 books and a local type; the loop below adds each category's count
                // to it.
                UserCloudBFCategory all = category("全部书籍", 0, UserCloudBFCategory.CATEGORY_TYPE.local);
                all.setImgId(R.drawable.without_icon_user_cloud_bf);
                adapter.addItem(all, null);
                // RowText.rows takes the reply's top-level array, or failing that the first array
                // held in an object, searched one level at a time.
                for (JsonObject row : RowText.rows(result)) {
                    categories.add(row);
                    // The "0" prefix turns an absent count ("") into "0" and leaves digits
                    // unchanged: "12" becomes "012", parsed as 12. A value that is not plain
                    // digits makes parseInt throw.
                    UserCloudBFCategory category = category(RowText.text(row), Integer.parseInt("0" + RowText.get(row, "bookNum")),
                            UserCloudBFCategory.CATEGORY_TYPE.normal);
                    // An absent image field gives an empty url.
                    category.setImageurl(RowText.get(row, "imageurl"));
                    adapter.addItem(category, null);
                    // For counts of 3 and 5 the first entry ends at 8.
                    all.setBookNum(all.getBookNum() + category.getBookNum());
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
        // Ignores taps beyond the rows that were loaded.
        if (position >= categories.size())
            return;
        JsonObject row = categories.get(position);
        // Stays empty for the first entry, which tells the next screen to load the whole shelf.
        String categoryId = "";
        if (row != null) {
            // The key is compared without case; a row with no "categoryID" falls back to its "id"
            // field.
            categoryId = RowText.get(row, "categoryID");
            if (categoryId.length() == 0)
                categoryId = RowText.get(row, "id");
        }
        // The title comes from the adapter item at the same position, so the next screen shows the
        // name seen in the list.
        startActivity(UserCloudBookShelfActivity.createIntent(this, categoryId, adapter.getItem(position).getData().getCategoryName()));
    }

    /**
     * Builds one row model; every row, including the first entry, is drawn with a separator line.
     */
    private static UserCloudBFCategory category(String name, int bookNum, UserCloudBFCategory.CATEGORY_TYPE type) {
        UserCloudBFCategory category = new UserCloudBFCategory();
        category.setCategoryName(name);
        category.setBookNum(bookNum);
        category.setDataType(type);
        category.setShowLine(true);
        return category;
    }
}
