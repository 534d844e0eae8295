/*
 * Shows the store's categories in a list. Each time the view is created, a fresh adapter is bound
 * to the list view and a background category load starts. On success each category is appended and
 * the list is redrawn. A non-list or empty result shows the empty view instead, and a failure
 * shows the error view.
 */
package com.pelverix.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.pelverix.R;
import com.pelverix.adapter.CategoryAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.model.BigCategory;
import com.pelverix.task.CategoryLoadTask;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * 书库：书城的分类（大类及其小类），点击小类进入分类书籍列表
 */
public class BookLibraryFragment extends SuperFragment {

    @InjectView(R.id.fg_book_library_list)
    ListView listView;

    private CategoryAdapter adapter;

    @Override
    protected int getContentView() {
        return R.layout.fg_book_library;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new adapter is made each time the view is created, so categories from an earlier view
        // are not added a second time.
        adapter = new CategoryAdapter(getActivity());
        listView.setAdapter(adapter);
        loadCategories();
    }

    private void loadCategories() {
        new CategoryLoadTask(getActivity()) {
            @Override
            protected void onSuccess(Object result) throws Exception {
                // A null result also fails the instanceof test, so it takes this empty-state path.
                if (!(result instanceof List) || ((List<?>) result).isEmpty()) {
                    BookLibraryFragment.this.setEmptyInfo(R.drawable.ic_book_default, "暂无分类", "请稍后再试", false);
                    BookLibraryFragment.this.showEmptyView();
                    return;
                }
                BookLibraryFragment.this.hideEmptyView();
                for (Object o : (List<?>) result) {
                    // Every element must be a BigCategory. Each is added with no extra data, and
                    // notifyDataSetChanged below redraws the list once after the loop.
                    adapter.addItem((BigCategory) o, null);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                BookLibraryFragment.this.showErrorView(e);
            }
        }.start();
    }
}
