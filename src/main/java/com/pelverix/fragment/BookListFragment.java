/*
 * Shows the books of one category, passed in the arguments, as a paged pull-to-refresh list with a
 * header grid of category tags above it. onViewCreated turns the arguments into a search type,
 * then starts the first page load and the tag load. loadBooks runs one BookSearchTask at a time. A
 * first-page result replaces the rows, a later page appends to them, and the page that loaded is
 * recorded for the next bottom refresh. The tag header is dropped when no tags arrive. A tap on a
 * tag opens that tag's list, and a tap on a book opens its details.
 */
package com.pelverix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.gridview.ScrollbarGridView;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookListActivity;
import com.pelverix.adapter.BookListAdapter3;
import com.pelverix.adapter.BookTagAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.holder.BookItemState;
import com.pelverix.model.Book;
import com.pelverix.model.BookTag;
import com.pelverix.model.Category;
import com.pelverix.task.BookSearchTask;
import com.pelverix.task.BookTagLoadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import roboguice.inject.InjectView;

/**
 * Listens for item clicks from both the header grid and the book list, and tells them apart by the
 * AdapterView reference.
 */
public class BookListFragment extends SuperFragment implements
        AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener
{
    /**
     * 图书数据
     */
    @InjectView(R.id.fg_book_list_only_lv_2)
    PullToRefreshListView bookListView;

    /**
     * 图书分类容器
     */
    ScrollbarGridView categoryGridView;
    /**
     * Filled by loadCategoryTags with at most six tags.
     */
    BookTagAdapter categoryAdapter;

    /**
     * 图书列表适配器
     */
    BookListAdapter3 bookAdapter = null;

    /**
     * 当前搜索的类型
     */
    private BookSearchTask.BOOK_SEARCH_TYPE searchType = null;

    /***
     * 分类对象
     */
    private Category category;

    /**
     * 数据分页
     */
    private int page = 1;
    /**
     * Holds the last page that returned books. The loading flag is set before a task starts and
     * cleared in onFinally; while it is true, any further load request is dropped, not queued.
     */
    volatile boolean loading = false;

    /**
     * Inflated once per view in initCategoryHeader, and removed from the list when no tags end up
     * in the grid.
     */
    View headerView = null;

    @Override
    protected int getContentView()
    {
        return R.layout.fg_book_list_only_2;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Fields outlive the fragment's view, so paging restarts from 1 whenever the view is
        // rebuilt.
        page = 1;
        bookAdapter = new BookListAdapter3(getActivity());

        // Needs the injected bookListView and adds the header before the adapter is set.
        initCategoryHeader();

        bookListView.setAdapter(bookAdapter);
        bookListView.setOnRefreshListener(this);
        bookListView.setOnItemClickListener(this);

        bookListView.setHeaderDividersEnabled(false);

        // Without a "data" category nothing is loaded, and searchType stays null; getArguments()
        // must not be null here.
        category = (Category) getArguments().getSerializable("data");
        if (category != null)
        {
            boolean isAll = getArguments().getBoolean("isAll");
            bookAdapter.setIsAll(isAll);
            // The mapping is 0 to free, 1 to new, 3 to comments and 4 to recommended, and any
            // other value falls back to free. For 2 the flag decides: with isAll false,
            // search_type 2 gives _realfree.
            int stype = getArguments().getInt("search_type");
            if (stype == 0)
            {
                searchType = BookSearchTask.BOOK_SEARCH_TYPE._free;
            } else if (stype == 1)
            {
                searchType = BookSearchTask.BOOK_SEARCH_TYPE._new;
            } else if (stype == 2)
            {
                if (isAll)
                {
                    searchType = BookSearchTask.BOOK_SEARCH_TYPE._paid;
                } else
                {
                    searchType = BookSearchTask.BOOK_SEARCH_TYPE._realfree;
                }
            } else if (stype == 3)
            {
                searchType = BookSearchTask.BOOK_SEARCH_TYPE._comments;
            } else if (stype == 4)
            {
                searchType = BookSearchTask.BOOK_SEARCH_TYPE._recommended;
            } else
            {
                searchType = BookSearchTask.BOOK_SEARCH_TYPE._free;
            }

            // The first load shows the dialog (if the page is visible), asks for page 1 and does
            // not update the database.
            loadBooks(true, 1, false);
            loadCategoryTags(String.valueOf(category.getId()));
        }

    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onTopRefresh()
    {
        // Pull-down reloads page 1 and is the only path that asks the task to update the database.
        loadBooks(false, 1, true);
    }

    @Override
    public boolean onBottomRefresh()
    {
        // page only moves forward when a page returns books. With page 3, this asks for 4; if 4 is
        // empty, page stays 3 and the next pull asks for 4 again.
        loadBooks(false, page + 1, false);
        return true;
    }

    @Override
    protected void reloadBooks()
    {
        loadBooks(false, 1, false);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i,
                            long l)
    {

        //通过adapterview的引用看得出点的是类别，还是图书
        if (adapterView == categoryGridView)
        {
            BookTag bookTag = (BookTag) categoryAdapter.getItem(i).getData();
            Intent intent = BookListActivity.createIntent(this.getActivity(), bookTag);
            startActivity(intent);
        } else
        {
            // List positions count the header rows. With one header, position 1 maps to book 0,
            // and a tap on the header gives -1, which is ignored.
            i = i - bookListView.getHeaderViewsCount();
            if (i >= 0)
            {
                if (bookAdapter.getCount() == 0 || i >= bookAdapter.getCount())
                    return;

                AdapterEntity book = (AdapterEntity) bookAdapter.getItem(i).getData();
                // Only entries that are Book instances open the details screen.
                if (book instanceof Book)
                {
                    Book info = (Book) book;
                    Intent intent = BookDetailsActivity.buildBookIntent(getActivity(), info,
                            BookListActivity.class.getSimpleName());
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * 加载图书列表
     *
     * @param isShowDialog 是否使用dialog
     * @param tpage        当前的页码
     */
    protected void loadBooks(boolean isShowDialog, final int tpage,
                             boolean isUpdateDb)
    {
        if (loading)
            return;
        loading = true;
        // The dialog appears only while this fragment is visible to the user.
        if (isShowDialog && this.getUserVisibleHint())
        {
            showProgressDialog("加载中...");
        }

        // With no category the search uses id 0.
        int id = 0;
        if (category != null)
        {
            id = category.getId();
        }
        BookSearchTask task = new BookSearchTask(this.getActivity(), id,
                searchType, tpage)
        {
            @SuppressWarnings("unchecked")
            @Override
            protected void onSuccess(Object t) throws Exception
            {
                List<Book> books = (List<Book>) t;
                handleBooks(books);
            }

            protected void handleBooks(List<Book> books) throws Exception
            {
                BookListFragment.this.hideTipView();
                if (bookAdapter == null)
                    return;

                // An empty or null result on page 1 shows the "nothing here" tip. On a later page
                // nothing changes, so the rows already shown stay.
                if (books == null || books.size() == 0)
                {
                    if (getPage() == 1)
                    {
                        BookListFragment.this.setTipText("抱歉o(╯□╰)o", "还没有相关内容哟");
                        BookListFragment.this.showTipView();
                    }
                } else
                {
                    if (getPage() == 1)
                    {
                        // Page 1 replaces the list, so a top refresh never duplicates rows.
                        bookAdapter.clearItems();
                    }
                    // 设置分页
                    page = getPage();

                    for (Book book : books)
                    {
                        bookAdapter.addItem(book, new BookItemState(false,
                                false));
                    }
                    bookAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException
            {
                super.onException(e);

                // Only a failed first page shows the error tip; later pages fail quietly apart
                // from the base handling.
                if (getPage() == 1)
                {
                    BookListFragment.this.showErrorTip(e);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException
            {

                // Runs after success or failure alike: it clears the flag so the next load can
                // start, and ends both refresh indicators.
                loading = false;
                closeProgressDialog();
                bookListView.setBottomRefreshComplete();
                bookListView.setTopRefreshComplete();
            }
        };
        task.setUpdateDb(isUpdateDb);
        task.execute();
    }

    /**
     * 初始化图书分类标签
     */
    private void initCategoryHeader()
    {
        headerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.layout_category_header, null);

        categoryGridView = (ScrollbarGridView) headerView
                .findViewById(R.id.layout_category_header_gv);
        categoryAdapter = new BookTagAdapter(getActivity());
        categoryGridView.setAdapter(categoryAdapter);
        categoryGridView.setOnItemClickListener(this);
        bookListView.addHeaderView(headerView);
    }

    /**
     * 选取随机的分类标签,保证个数不能超过六个
     */
    private List<BookTag> pickRandomTags(List<BookTag> data)
    {
        // Returns null for empty input, but the only caller has already returned in that case.
        if (data == null || data.size() == 0)
            return null;
        // Six or fewer tags come back as the same list, in their order.
        if (data.size() <= 6)
            return data;
        Map<String, String> indexMap = new HashMap<String, String>();
        Random random = new Random();
        List<BookTag> picked = new ArrayList<BookTag>();
        // Draws random indices, skips any already in indexMap, and stops at six distinct ones.
        // Because size is above 6, the loop always ends. The picked list is in draw order.
        while (true)
        {
            int index = random.nextInt(data.size());
            String key = String.valueOf(index);
            if (indexMap.containsKey(key))
                continue;
            BookTag bookTag = data.get(index);
            indexMap.put(key, null);
            picked.add(bookTag);
            if (indexMap.size() >= 6)
                break;
        }
        return picked;
    }

    /**
     * 获取分类标签
     *
     * @param categoryId
     */
    private void loadCategoryTags(String categoryId)
    {
        new BookTagLoadTask(getActivity(), null, categoryId)
        {

            @SuppressWarnings("unchecked")
            @Override
            protected void onSuccess(Object t) throws Exception
            {
                showCategoryTags((List<BookTag>) t);
            }

            protected void showCategoryTags(List<BookTag> data) throws Exception
            {
                super.onSuccess(data);
                // An empty result leaves the grid as it was; onFinally then removes the header if
                // the grid is still empty.
                if (data == null || data.size() == 0)
                    return;
                categoryAdapter.clearItems();
                data = pickRandomTags(data);
                for (BookTag bookTag : data)
                {
                    categoryAdapter.addItem(bookTag, null);
                }
                categoryAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException
            {
                super.onException(e);
            }

            @Override
            protected void onFinally() throws RuntimeException
            {
                super.onFinally();
                // Also runs after a failed load, so a header with no tags never takes space above
                // the books.
                if ((categoryAdapter == null || categoryAdapter.getCount() == 0)
                        && headerView != null)
                {
                    bookListView.removeHeaderView(headerView);
                }
            }
        }.execute();
    }

}
