/*
 * Lists the user's uploaded books under a header row with a book count, with pull-to-refresh
 * paging and an inline search mode. loadBooks fetches one page at a time behind the loading flag
 * and sets bookCount and the header from the adapter's size. Opening search stores the adapter's
 * items in savedItems. searchBooks then replaces the list with matches, and cancelling re-adds the
 * stored items and the bookCount header. While searching, loads leave the header alone, bottom
 * paging is off, and a top refresh or hiding the page cancels search.
 */
package com.pelverix.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.UITask;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.UserUploadActivity;
import com.pelverix.adapter.BookUploadAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.holder.BookUploadHolder;
import com.pelverix.model.Book;
import com.pelverix.service.SettingService;
import com.pelverix.task.LoadUploadedBooksTask;
import com.pelverix.task.SearchUploadedBooksTask;
import com.pelverix.util.KeyBoardManager;
import com.pelverix.util.EventTracker;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class UserUploadListFragment extends SuperFragment implements View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, PullToRefreshListView.OnRefreshListener {

    @InjectView(R.id.act_user_upload_list_new_view)
    PullToRefreshListView listView;

    @InjectView(R.id.act_upload_root_layout)
    LinearLayout rootLayout;

    @InjectView(R.id.act_user_upload_top_search)
    LinearLayout topSearchLayout;

    @InjectView(R.id.act_upload_bottom_search)
    LinearLayout bottomSearchLayout;

    @InjectView(R.id.act_user_upload_search_iv)
    ImageView searchIcon;

    @InjectView(R.id.act_user_upload_search_edi)
    EditText searchEdit;

    @InjectView(R.id.act_user_upload_search_cancel)
    ImageView searchCancel;

    /**
     * Inflated with the header in initHeaderView rather than injected, so it is set only after
     * that runs.
     */
    TextView countView;

    private BookUploadAdapter adapter;
    /**
     * Counts finished load attempts, successful or not; while it is 0, search refuses to open.
     */
    private int loadedPages = 0;

    /**
     * Starts from the host activity and is replaced by the adapter's size after each load. Upload
     * count events shift it, and the header shows it whenever search is not active.
     */
    private volatile int bookCount = 0;
    /**
     * True from opening search until cancel; several handlers branch on it.
     */
    private boolean searching = false;


    volatile boolean loading = false;

    /**
     * Last page that returned books; bottom refresh asks for page + 1.
     */
    int page = 1;

    @Override
    protected int getContentView() {
        return R.layout.act_user_upload_new;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topSearchLayout.setOnClickListener(this);
        searchCancel.setOnClickListener(this);
        searchIcon.setOnClickListener(this);

        searchEdit.setOnEditorActionListener(this);
        this.adapter = new BookUploadAdapter(getActivity(), 0);
        topSearchLayout.setOnClickListener(this);
        initHeaderView();
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);

        loadBooks(true, page);
    }

    private void initHeaderView() {

        View headerView = LayoutInflater.from(getActivity())
                .inflate(R.layout.header_user_cloud_bf_layout, null);
        countView = (TextView) headerView
                .findViewById(R.id.tv_book_num);
        // The host must be UserUploadActivity; any other host fails this cast.
        bookCount = ((UserUploadActivity)getActivity()).getBookCount();
        countView.setText(String.format("共%d本", bookCount));
        listView.addHeaderView(headerView);
    }

    private void loadBooks(final boolean showDialog, int page) {

        // A call while a load is running does nothing, so overlapping refreshes are dropped.
        if (!loading) {

            loading = true;
            LoadUploadedBooksTask loadUploadedBooksTask = new LoadUploadedBooksTask(getActivity(), page) {
                @Override
                protected void onSuccess(Object obj) throws Exception {
                    onBooksLoaded((List<Book>) obj);
                }

                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    if (showDialog) {
                        showProgressDialog("正在加载...");
                    }
                }

                @Override
                protected void onBooksLoaded(List<Book> books) throws Exception {
                    super.onBooksLoaded(books);
                    // Cleared before the result is checked, so an empty first page also empties
                    // the list before the empty view shows.
                    if (getPage() == 1) {
                        UserUploadListFragment.this.adapter.clearItems();
                    }
                    if (books == null || books.size() == 0) {
                        if (getPage() == 1) {
                            UserUploadListFragment.this.setEmptyInfo(R.drawable.without_icon_user_cloud_bf, "", "没有上传过书籍哦", false);
                            UserUploadListFragment.this.showEmptyViewIn(rootLayout);
                        }
                    } else {
                        UserUploadListFragment.this.removeEmptyView();
                        // page moves only when a page has books; an empty or failed page leaves it
                        // unchanged.
                        UserUploadListFragment.this.page = getPage();
                        // For example, three books add items 0 and 1 with dividers and item 2
                        // without, hiding the divider under the page's last row.
                        for (int i = 0; i < books.size(); i++) {
                            Book localBook = books.get(i);
                            BookUploadHolder holder = new BookUploadHolder();
                            if (i == books.size() - 1) {
                                holder.setShowDivider(false);
                            }
                            UserUploadListFragment.this.adapter.addItem(localBook, holder);
                        }
                    }
                    // The header counts the books loaded so far.
                    bookCount = UserUploadListFragment.this.adapter.getCount();
                    // During search the header keeps the search result text; cancel later restores
                    // it from bookCount.
                    if (!searching) {
                        countView.setText(String.format("共%d本", bookCount));
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    // Counted even when the load fails, which is enough to let search open after
                    // the first attempt.
                    loadedPages++;
                    if (showDialog) {
                        closeProgressDialog();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // Cleared before the indicators reset so the next refresh can start a load.
                    loading = false;
                    listView.setTopRefreshComplete();
                    listView.setBottomRefreshComplete();
                }
            };
            loadUploadedBooksTask.execute();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hiding the page while searching runs the cancel path, which restores the stored list,
        // the header and the top search bar.
        if (!isVisibleToUser && searchEdit != null && searching) {
            searchCancel.performClick();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == topSearchLayout) {
            EventTracker.onEvent("Cloud_Uploading", "已上传的搜索");
            // Search opens only after the first load has finished and the list has at least one
            // book; each failing case shows its own toast instead.
            if (loadedPages == 0) {
                ToastUtil.show(getActivity(), "请稍等,正在处理数据...");
                return;
            } else if (adapter == null || adapter.getCount() == 0) {
                ToastUtil.show(getActivity(), "暂无上传书籍");
                return;
            }
            searching = true;
            topSearchLayout.setVisibility(View.GONE);
            searchEdit.setFocusable(true);
            searchEdit.requestFocus();
            bottomSearchLayout.setVisibility(View.VISIBLE);
            KeyBoardManager.getInstance(getActivity()).showSoftInput(searchEdit);
            if (savedItems != null) {
                savedItems.clear();
            }
            // Stores the adapter's current items, which searchCancel re-adds after search results
            // have replaced the list.
            savedItems = adapter.getItems();

        } else if (v == searchCancel) {
            // Leaving search mode first lets the bookCount header, loads' header updates and
            // bottom paging apply again.
            searching = false;
            searchEdit.setText("");
            topSearchLayout.setVisibility(View.VISIBLE);
            bottomSearchLayout.setVisibility(View.GONE);
            KeyBoardManager.getInstance(getActivity()).hideSoftInputFromView(searchEdit);
            if (savedItems != null) {
                adapter.clearItems();
                // Rebuilds the list from the stored items. The header uses bookCount, which
                // searchBooks never changes.
                for (AdapterItem<Book, BookUploadHolder> item : savedItems) {
                    adapter.addItem(item);
                }
                adapter.notifyDataSetChanged();
                countView.setText(String.format("共%d本", bookCount));
            }

        } else if (v == searchIcon) {
            String key = searchEdit.getText().toString();
            // Blank keys stop here with a toast; onEditorAction reaches the same check through
            // performClick.
            if (StringUtil.isEmpty(key)) {
                ToastUtil.show(getActivity(), "请输入搜索关键字!");
            } else {
                KeyBoardManager.getInstance(getActivity()).hideSoftInputFromView(searchEdit);
                searchBooks(key);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int headerCount = this.listView.getHeaderViewsCount();
        // Taps on header rows are ignored; with one header, position 1 is adapter item 0.
        if (position >= headerCount) {
            int realPosition = position - headerCount;
            AdapterItem<Book, BookUploadHolder> item = adapter.getItem(realPosition);
            Book bookInfo = item.getData();
            if (bookInfo == null) {
                ToastUtil.show(getActivity(), "data is error");
            } else {
                KeyBoardManager.getInstance(getActivity()).hideSoftInputFromView(searchEdit);
                startActivity(BookDetailsActivity.getLaunchIntent(getActivity(), bookInfo,
                        UserUploadListFragment.class.getSimpleName()));
            }
        }
    }

    @Override
    public void onTopRefresh() {
        // Pulling down during search does not reload: it closes both indicators at once and
        // cancels search, which brings back the stored list.
        if (searching) {
            listView.setBottomRefreshComplete();
            listView.setTopRefreshComplete();
            searchCancel.performClick();
        } else {
            // Otherwise it resets to page 1 and reloads without a dialog; loadBooks replaces the
            // list on success.
            page = 1;
            loadBooks(false, page);
        }
    }

    @Override
    public boolean onBottomRefresh() {
        // Asks for another page only outside search and when the row count is a multiple of 25.
        // For example, 50 rows load page + 1, while 37 rows return false and end paging.
        if (adapter != null && !searching &&
                adapter.getCount() % 25 == 0) {
            loadBooks(false, page + 1);
            return true;
        }
        return false;
    }

    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        if (event != null
                && event.getWhat() == SettingService.EVENT_UPLOAD_COUNT_CHANGED) {
            // The event data must be an Integer change to add to bookCount. The page-1 reload
            // started next sets bookCount to the adapter's size again when its result arrives.
            bookCount += ((Integer) event.getData()).intValue();
            loadBooks(false, 1);
            // The header text and the host's count are updated through postRunOnUi, and the host
            // must again be UserUploadActivity.
            this.postRunOnUi(new UITask() {
                @Override
                public void run() {
                    countView.setText(String.format("共%d本", bookCount));
                    ((UserUploadActivity)getActivity()).setBookCount(bookCount);
                }
            });
        }
    }

    /**
     * Starts empty; the top search bar's click handler replaces it with the adapter's items.
     */
    private ArrayList<AdapterItem<Book, BookUploadHolder>> savedItems = new ArrayList<>();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.destory();
        }
    }

    /**
     * Unlike loadBooks, this neither checks nor sets loading and leaves page, bookCount and
     * loadedPages alone, so cancel can return to the earlier list and count.
     */
    private void searchBooks(String key) {
        SearchUploadedBooksTask searchUploadedBooksTask = new SearchUploadedBooksTask(getActivity(), key) {
            @Override
            protected void onSuccess(Object obj) throws Exception {
                onSearchResult((List<Book>) obj);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在搜索...");
            }

            protected void onSearchResult(List<Book> books) throws Exception {
                super.onSuccess(books);
                // Clears the list first, so no results means an empty list and a header saying
                // there is no data.
                adapter.clearItems();
                if (books == null || books.size() == 0) {
                    ToastUtil.show(getContext(), "没有相关数据");
                    countView.setText("没有相关数据");
                } else {
                    countView.setText(String.format("共%d本", books.size()));
                    for (Book book : books) {
                        // Results get new default holders; unlike loadBooks, no row's divider is
                        // hidden here.
                        adapter.addItem(book, new BookUploadHolder());
                    }
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                closeProgressDialog();
            }
        };
        searchUploadedBooksTask.execute();
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            searchIcon.performClick();
        }
        // Returns true for every action, so the editor treats all of them as handled, not just
        // search.
        return true;
    }
}
