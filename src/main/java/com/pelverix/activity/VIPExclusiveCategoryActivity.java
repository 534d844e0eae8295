/*
 * Shows the VIP categories in a list. On create, and again through the reload hook, it runs a
 * category load task. The task's callbacks drive the progress dialog and the empty and error views
 * over the list container. A non-empty result goes to showCategories, which reorders the
 * categories so the user's hobby group leads, marks each one as VIP and appends it to the adapter.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.adapter.CategoryAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.BigCategory;
import com.pelverix.task.CategoryLoadTask;
import com.pelverix.util.UserManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import roboguice.inject.InjectView;

public class VIPExclusiveCategoryActivity extends SupperActivity {

    @InjectView(R.id.g_book_list_only_lv_container)
    private LinearLayout listContainer;

    @InjectView(R.id.fg_book_list_only_lv_2)
    private ListView listView;

    private CategoryAdapter adapter = null;

    public static Intent createIntent(Context context) {
        return new Intent(context, VIPExclusiveCategoryActivity.class);
    }


    @Override
    protected int getContentView() {
        return R.layout.fg_book_list_only_2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter must exist before loadCategories runs, since the task's success path adds
        // items to it.
        adapter = new CategoryAdapter(this);
        listView.setAdapter(adapter);
        loadCategories();
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("VIP专区-分类");
    }

    @Override
    protected void reloadData() {
        loadCategories();
    }

    private void loadCategories() {
        // onFinally closes the dialog that onPreExecute opened, whether the load succeeded or
        // failed.
        new CategoryLoadTask(this) {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("加载中...");
            }

            @Override
            protected void onSuccess(List<BigCategory> bigCategories) throws Exception {
                super.onSuccess(bigCategories);
                // State views are cleared first, so a reload after an empty or error state removes
                // that view before the list or a new empty view is shown.
                hideStateViews();
                if (bigCategories == null || bigCategories.size() == 0) {
                    showEmptyView(listContainer);
                    return;
                }
                showCategories(bigCategories);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                showErrorView(listContainer, e);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
        }.execute();
    }

    private void showCategories(List<BigCategory> bigCategories) {
        if (bigCategories == null || bigCategories.size() == 0) {
            return;
        }

        // Order the categories so that the user's preferred hobby comes first
        int favoriteHobbyId = UserManager.getHobbyId();
        // A hobby id of zero or below falls back to 2, which gives the same order as the default
        // case.
        if (favoriteHobbyId <= 0) {
            favoriteHobbyId = 2;
        }
        BigCategory articleCategory = null, pgCategory = null, other = null;
        // Each category is matched by its hobby id. If two share one of these ids, the later one
        // in the list is kept, and an id that nothing matches leaves its variable null.
        for (BigCategory c : bigCategories) {
            int id = c.getHobbyIdByTypename();
            if (id == 1) {
                articleCategory = c;
            }
            if (id == 2) {
                pgCategory = c;
            }
            if (id == 22) {
                other = c;
            }
        }
        // Groups other than these three follow them, in the server's order.
        List<BigCategory> others = new ArrayList<>(bigCategories);
        // The three picks, some possibly null, are removed from the copy so they are not added
        // twice when the remainder is appended.
        others.removeAll(Arrays.asList(articleCategory, pgCategory, other));
        // The task's own list is emptied and rebuilt in place, so afterwards it holds the new
        // order.
        bigCategories.clear();
        // Worked example: hobby 22 with server order [id 1, id 5, id 22, id 2] gives [id 22, id 2,
        // id 1, id 5].
        switch (favoriteHobbyId) {
            case 1:
                insertCategory(bigCategories, 0, articleCategory);
                insertCategory(bigCategories, 1, pgCategory);
                insertCategory(bigCategories, 2, other);
                break;
            case 2:
                insertCategory(bigCategories, 0, pgCategory);
                insertCategory(bigCategories, 1, articleCategory);
                insertCategory(bigCategories, 2, other);
                break;
            case 22:
                insertCategory(bigCategories, 0, other);
                insertCategory(bigCategories, 1, pgCategory);
                insertCategory(bigCategories, 2, articleCategory);
                break;
            default:
                insertCategory(bigCategories, 0, pgCategory);
                insertCategory(bigCategories, 1, articleCategory);
                insertCategory(bigCategories, 2, other);
                break;

        }
        bigCategories.addAll(others);
        // Every category is flagged as VIP and added with a null second argument, and the adapter
        // is refreshed once after the loop.
        for (BigCategory bc : bigCategories) {
            bc.setVip(true);
            adapter.addItem(bc, null);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * A null category is skipped, and an index past the end is clamped to the list size, so a
     * missing earlier group does not throw. For example, in case 2 with no pgCategory,
     * articleCategory asks for index 1 on an empty list and lands at 0.
     */
    private void insertCategory(List<BigCategory> categories, int index, BigCategory category) {
        if (category != null) {
            if (index > categories.size()) {
                index = categories.size();
            }
            categories.add(index, category);
        }
    }

    private void removeCategory(List<BigCategory> categories, BigCategory category) {
        if (category != null) {
            categories.remove(category);
        }
    }

}
