/*
 * Shows a paged, pull-to-refresh list of books fetched by keyword, with the request type chosen
 * from the launching intent's action. The static factory methods put a type value, keyword and
 * title into the intent. initReqType reads them back from onActionBarCreate. loadBooks is the one
 * entry point for the first load, reload, top refresh and bottom refresh. Its loading flag allows
 * one request at a time, and pageIndex only moves when a page returns books. Item clicks open book
 * details, and a back-to-top button follows the scroll position.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.holder.IOnScrollListener;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.adapter.BaseListAdapter.BookListItem;
import com.pelverix.adapter.BookListAdapter2;
import com.pelverix.base.SupperActivity;
import com.pelverix.enums.BookReqType;
import com.pelverix.enums.VIPReqType;
import com.pelverix.model.BookItemResult;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.task.BookListTask;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class NewBookListActivity extends SupperActivity implements AdapterView.OnItemClickListener, IOnScrollListener, PullToRefreshListView.OnRefreshListener {

    // INTENT
    private static final String VIP_ZONE_ACTION = "ACTION_VIP_ZONE";
    /**
     * Each action string selects how initReqType builds reqType; buildIntent itself sets no
     * action, so every factory method sets one afterwards.
     */
    private static final String VIP_CHANNEL_MORE_ACTION = "ACTION_VIP_CHANNEL_MORE";
    private static final String VIP_CHANNEL_RANK_ACTION = "ACTION_VIP_CHANNEL_RANK";
    private static final String BOOK_DETAIL_ACTION = "ACTION_BOOK_DETAIL";

    /**
     * Host for the error and empty views, which are only shown for page 1.
     */
    @InjectView(R.id.fg_book_list_container)
    ViewGroup container;

    @InjectView(R.id.fg_book_list_all_base_lv)
    PullToRefreshListView bookListView;

    @InjectView(R.id.fg_bottom_suspension_button)
    View backToTopButton;

    private BookListAdapter2 adapter;

    // 搜索关键字
    private String keyWord;

    // 分页请求结束
    private boolean endReached = false;

    // 加载中
    private boolean loading = false;

    // 当前分页
    private int pageIndex = 1;

    // 请求书籍具体类型
    private Object reqType;

    /**
     * typeValue is later decoded with VIPReqType.fromValue.
     */
    public static Intent vipZoneIntent(Context context, int typeValue, String keyWord, String title) {
        Intent intent = buildIntent(context, typeValue, keyWord, title);
        intent.setAction(VIP_ZONE_ACTION);
        return intent;
    }

    /**
     * typeValue is passed as 0 but initReqType ignores it for this action; the list type comes
     * from ListType.TYPE_MORE instead.
     */
    public static Intent vipChannelMoreIntent(Context context, String keyWord, String title) {
        Intent intent = buildIntent(context, 0, keyWord, title);
        intent.setAction(VIP_CHANNEL_MORE_ACTION);
        return intent;
    }

    /**
     * As with the channel-more intent, the type value is unused and ListType.TYPE_RANK is chosen
     * from the action.
     */
    public static Intent vipChannelRankIntent(Context context, String keyWord, String title) {
        Intent intent = buildIntent(context, 0, keyWord, title);
        intent.setAction(VIP_CHANNEL_RANK_ACTION);
        return intent;
    }

    /**
     * typeValue is later decoded with BookReqType.fromValue.
     */
    public static Intent bookDetailIntent(Context context, int typeValue, String keyWord, String title) {
        Intent intent = buildIntent(context, typeValue, keyWord, title);
        intent.setAction(BOOK_DETAIL_ACTION);
        return intent;
    }

    /**
     * Extras shared by all four factories: typeValue and keyWord are read in initReqType, title in
     * onActionBarCreate.
     */
    private static Intent buildIntent(Context context, int typeValue, String keyWord, String title) {
        Intent intent = new Intent(context, NewBookListActivity.class);
        intent.putExtra("typeValue", typeValue);
        intent.putExtra("keyWord", keyWord);
        intent.putExtra("title", title);
        return intent;
    }

    /**
     * Maps the intent action to reqType; an action matching none of the four constants leaves
     * reqType null, and a missing typeValue extra reaches fromValue as -1. keyWord is also read
     * here, and loadBooks does nothing while it is empty, so no load can start before this runs.
     */
    private void initReqType() {
        String action = getIntent().getAction();
        keyWord = getIntent().getStringExtra("keyWord");
        int typeValue = getIntent().getIntExtra("typeValue", -1);
        if (BOOK_DETAIL_ACTION.equals(action)) {
            reqType = BookReqType.fromValue(typeValue);
        } else if (VIP_ZONE_ACTION.equals(action)) {
            reqType = VIPReqType.fromValue(typeValue);
        } else if (VIP_CHANNEL_MORE_ACTION.equals(action)) {
            reqType = ListType.create().setType(ListType.TYPE_MORE);
        } else if (VIP_CHANNEL_RANK_ACTION.equals(action)) {
            reqType = ListType.create().setType(ListType.TYPE_RANK);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fg_book_list_all;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        // Intent parsing happens during action-bar setup, which sets keyWord and reqType for the
        // loads that follow.
        initReqType();
        String title = getIntent().getStringExtra("title");
        // A null or empty title falls back to a fixed default label.
        title = StringUtil.isEmpty(title) ? "其它" : title;
        return new ActionBarMenu(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new BookListAdapter2(this);
        bookListView.setAdapter(adapter);
        // 设置加载更多回调
        bookListView.setOnRefreshListener(this);
        // 设置列表项点击
        bookListView.setOnItemClickListener(this);
        // Hides the button at once instead of waiting for onScroll, which shows it again only
        // while the first visible position is above 5.
        backToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bookListView.smoothScrollToPosition(0);
                backToTopButton.setVisibility(View.GONE);
            }
        });
        // 滚动监听
        ArrayList<IOnScrollListener> listeners = new ArrayList<IOnScrollListener>();
        listeners.add(this);
        // This activity is the only scroll listener in the list, so onScroll alone drives the
        // back-to-top button.
        bookListView.setOnScrollStateChangedListenerList(listeners);
        // 加载列表
        loadBooks(true, pageIndex);
    }

    @Override
    protected void reloadData() {
        // Reloads page 1 with the progress dialog; ignored if a load is already running or keyWord
        // is empty.
        loadBooks(true, 1);
    }

    @Override
    public void onTopRefresh() {
        // 重新加载第一页
        if (!loadBooks(false, 1)) {
            // No task was started, so no onFinally will end the refresh indicator; it is ended
            // here instead.
            bookListView.setTopRefreshComplete();
        }
    }

    @Override
    public boolean onBottomRefresh() {
        // Requests the page after the last one that delivered books, e.g. pageIndex 3 asks for
        // page 4. Returns false without a request once the server has reported the end or while
        // another load runs.
        return (!endReached) ? loadBooks(false, (pageIndex + 1)) : false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count header views, so they are shifted by the header count; a click on a
        // header gives a negative index and is ignored.
        int adapterIndex = position - bookListView.getHeaderViewsCount();
        if (adapterIndex >= 0) {
            BookListItem item = adapter.getListItem(adapterIndex);
            if (item != null) {
                Object data = item.getData();
                // Only BookItem data opens details, passing this class's simple name as the
                // source.
                if (data instanceof BookItem) {
                    BookItem bookItem = (BookItem) data;
                    startActivity(BookDetailsActivity.createIntent(this, bookItem.getId(), bookItem.getTitle(), getClass().getSimpleName()));
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(ViewGroup view, int scrollState) {
    }

    @Override
    public void onScroll(ViewGroup view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first visible position 6 shows the button, positions 0 through 5 hide it.
        if (firstVisibleItem > 5) {
            backToTopButton.setVisibility(View.VISIBLE);
        } else {
            backToTopButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adapter is only created in onCreate, hence the guard.
        if (adapter != null) {
            adapter.destroy();
        }
    }

    /**
     * Starts a BookListTask for loadPageIndex and returns true, or returns false and does nothing
     * if keyWord is empty or a load is in progress. True means a request began, not that it
     * finished; loading stays set until onFinally clears it.
     */
    private boolean loadBooks(final boolean showLoading, final int loadPageIndex) {
        boolean result = false;
        if (!StringUtil.isEmpty(keyWord) && !loading) {
            loading = true;
            if (showLoading) {
                showProgressDialog("");
            }
            new BookListTask(this, reqType, keyWord, loadPageIndex) {
                @Override
                protected void onSuccess(Object data) throws Exception {
                    handleBookResult((BookItemResult) data);
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    super.onException(e);
                    // Only a first-page failure swaps in the error view; a failed later page keeps
                    // the rows already shown.
                    if (getPageIndex() == 1) {
                        showErrorView(container, e);
                    }
                }

                // Page 1 replaces the list and later pages append. An empty later page leaves
                // pageIndex unchanged, so the next bottom refresh asks for the same page again
                // unless the result also set endReached.
                protected void handleBookResult(BookItemResult result) throws Exception {
                    super.onSuccess(result);
                    if (adapter != null && result != null) {
                        // Set before the empty check, so an empty final page still stops further
                        // bottom refreshes.
                        endReached = result.isEnd();
                        if (getPageIndex() == 1) {
                            adapter.clearItems();
                        }
                        List<BookItem> books = result.getBooks();
                        if (books == null || books.size() == 0) {
                            if (getPageIndex() == 1) {
                                setEmptyView(R.drawable.without_icon_user_cloud_bf, "暂无内容哦", "", false);
                                showEmptyView(container);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            hideErrorView();
                            hideEmptyView();
                            // pageIndex advances only here, after a page has delivered books.
                            pageIndex = getPageIndex();
                            for (BookItem book : books) {
                                adapter.addItem(book, null);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    loading = false;
                    closeProgressDialog();
                    bookListView.setTopRefreshComplete();
                    bookListView.setBottomRefreshComplete();
                }
            }.execute();
            result = true;
        }
        return result;
    }

    /**
     * Value used as reqType for the two VIP channel actions, carrying only TYPE_MORE or TYPE_RANK;
     * built as create().setType(...).
     */
    public static class ListType {

        public final static int TYPE_MORE = 0;

        public final static int TYPE_RANK = 1;

        public int type;

        private ListType() {
        }

        /**
         * Returns this so creation and setting the type fit in one expression.
         */
        public ListType setType(int type) {
            this.type = type;
            return this;
        }

        public static ListType create() {
            return new ListType();
        }

    }
}
