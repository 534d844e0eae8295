/*
 * Shows a paged, pull-to-refresh list of book series for one SourceType, with mine mode and the
 * current user's ID passed to the task when the is_mine argument is set. Every load goes through
 * loadSpecialBooks, whose loading flag allows one task at a time. Top refresh asks for page 1, and
 * bottom refresh asks for page + 1 until a result reports the end. A result fills the adapter, or
 * shows a source-specific empty view for an empty first page, and the finally step resets the
 * indicators and the flag. Scrolling past the first rows reveals a button that jumps back to the
 * top.
 */
package com.pelverix.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.core.sdk.ui.holder.IOnScrollListener;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.activity.SpecialBookDetailsActivity;
import com.pelverix.adapter.BookSeriesAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.enums.SourceType;
import com.pelverix.model.BookSeries;
import com.pelverix.model.Special;
import com.pelverix.model.User;
import com.pelverix.model.bookdetail.BookRelatedSeries;
import com.pelverix.task.LoadSpecialBooksTask;
import com.pelverix.util.UserManager;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class SpecialBookListFragment extends SuperFragment implements View.OnClickListener, AdapterView.OnItemClickListener, IOnScrollListener, PullToRefreshListView.OnRefreshListener
{
    @InjectView(R.id.fg_book_list_special_lv)
    PullToRefreshListView listView;
    @InjectView(R.id.fg_bottom_suspension_button)
    View suspensionButton;
    private BookSeriesAdapter adapter = null;
    private boolean isMine = false;
    /**
     * Last page that returned items; bottom refresh asks for page + 1 and onReload repeats this
     * page.
     */
    private int page = 1;
    /**
     * True while a load task is in flight. loadSpecialBooks ignores any call made meanwhile, and
     * onFinally clears it.
     */
    private boolean loading = false;
    private boolean isCreateMode = false;
    private boolean isCollectMode = false;
    /**
     * Taken from each successful result; once true, onBottomRefresh stops asking for more pages.
     */
    private boolean isEnd = false;
    private SourceType sourceType;

    @Override
    protected int getContentView()
    {
        return R.layout.fg_book_list_special;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new BookSeriesAdapter(getActivity());
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(adapter);
        List<IOnScrollListener> iOnScrollListenerList = new ArrayList<IOnScrollListener>();
        iOnScrollListenerList.add(this);
        listView.setOnScrollStateChangedListenerList(iOnScrollListenerList);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        suspensionButton.setOnClickListener(this);
        // Collect is used when there are no arguments or no search_type. SourceType.valueOf throws
        // IllegalArgumentException for a string that names no constant.
        this.sourceType = SourceType.Collect;
        if (getArguments() != null)
        {
            this.isMine = getArguments().getBoolean("is_mine");
            String searchType = getArguments().getString("search_type");
            if (StringUtil.isNotEmpty(searchType))
            {
                this.sourceType = SourceType.valueOf(searchType);
            }
        }
        // Fixed once here so every item of the user's own lists can be marked as own publish or collected.
        this.isCreateMode = this.isMine && this.sourceType == SourceType.Create;
        this.isCollectMode = this.isMine && this.sourceType == SourceType.Collect;
        // Only this first load shows the progress dialog; reloads and refreshes rely on the list's
        // own indicators.
        loadSpecialBooks(page, true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.release();
        }
    }

    @Override
    public void onReload() {
        // Repeats the current page rather than page 1, without the dialog.
        loadSpecialBooks(page, false);
    }

    @Override
    public void onClick(View view) {
        if (view == suspensionButton) {
            // Hides the button at once; onScroll shows it again if the list is still past the
            // first rows.
            listView.smoothScrollToPosition(0);
            suspensionButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions include header rows. With one header, position 3 is adapter item 2, while a
        // tap on the header gives -1 and is ignored.
        int realSelectPosition = position - listView.getHeaderViewsCount();
        if (realSelectPosition >= 0) {
            Object obj = adapter.getAdapterItem(realSelectPosition).getData();
            // Items of any type other than Special or BookRelatedSeries open nothing.
            if (obj instanceof Special)
            {
                startActivity(SpecialBookDetailsActivity.getIntentForSpecial(getActivity(),(Special) obj));
            }else if(obj instanceof BookRelatedSeries)
            {
                startActivity(SpecialBookDetailsActivity.getIntentForSeries(getActivity(),(BookRelatedSeries) obj));
            }

        }


    }

    @Override
    public void onTopRefresh() {
        loadSpecialBooks(1, false);
    }

    @Override
    public boolean onBottomRefresh() {
        // Returns false once isEnd is set, so the list stops requesting further pages.
        if (!isEnd) {
            loadSpecialBooks(page + 1, false);
            return true;
        }
        return false;
    }

    private void loadSpecialBooks(int pageIndex, boolean showLoading) {
        // A call while another task runs does nothing, so a refresh during a load is dropped, not
        // queued.
        if (!loading) {
            loading = true;
            // The dialog appears only when asked for and when the fragment is visible and active,
            // so a page that is not shown loads silently.
            if ((showLoading) && getUserVisibleHint() && isFragmentActive()) {
                showProgressDialog("加载中...");
            }
            LoadSpecialBooksTask task = new LoadSpecialBooksTask(getActivity(), pageIndex,sourceType) {
                @Override
                protected void onSuccess(Object obj) throws Exception {
                    onSeriesLoaded((BookSeries) obj);
                }

                protected void onSeriesLoaded(BookSeries bookSeries) throws Exception {
                    super.onSuccess(bookSeries);
                    SpecialBookListFragment.this.hideEmptyView();
                    if (adapter != null) {
                        // isEnd is updated even when the page comes back empty.
                        isEnd = bookSeries.isEnd();
                        List<BookRelatedSeries> books = bookSeries.getSeriess();
                        if (books == null || books.size() == 0) {
                            // An empty page after the first leaves the list as it is. Only an
                            // empty first page shows the empty view, with image and text chosen by
                            // sourceType; other types set no empty info.
                            if (getPage() == 1) {
                                switch (sourceType)
                                {
                                    case Collect:
                                    {
                                        SpecialBookListFragment.this.setEmptyInfo(R.drawable.without_book_special_collect, "暂无收藏", "在书单详情页可添加收藏", false);
                                        break;
                                    }
                                    case Create:
                                    {
                                        SpecialBookListFragment.this.setEmptyInfo(R.drawable.without_book_special_issue, "暂无发布", "快去创建自己的书单吧", false);
                                        break;
                                    }
                                    default:break;
                                }
                                SpecialBookListFragment.this.showEmptyView();
                            }
                        } else {
                            if (getPage() == 1) {
                                // A first-page result replaces the list, which is how top refresh
                                // discards older pages; later pages are appended.
                                adapter.clearData();
                            }
                            // page moves only here, on a non-empty result. For example, with page
                            // 2 bottom refresh loads 3 and success sets page to 3, while a failed
                            // or empty page 3 leaves it at 2.
                            page = getPage();
                            for (BookRelatedSeries item : books) {
                                // The mode flags fixed in onViewCreated stamp each item before it
                                // is added; the adapter gets no separate state object.
                                if (isCreateMode)
                                {
                                    item.setMyPublish(true);
                                }
                                if (isCollectMode)
                                {
                                    item.setCollected(true);
                                }
                                adapter.addData(item, null);
                            }
                        }
                    }
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    super.onException(e);
                    // Errors on later pages keep the rows already shown; only a failed first page
                    // replaces them with the error view.
                    if (getPage() == 1) {
                        SpecialBookListFragment.this.showErrorView(e);
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // Both indicators are closed whichever refresh started the load.
                    listView.setTopRefreshComplete();
                    listView.setBottomRefreshComplete();
                    SpecialBookListFragment.this.closeProgressDialog();
                    // Clearing the flag re-opens loadSpecialBooks; if it stayed true, every later
                    // load would be skipped.
                    loading = false;
                }
            };
            if (isMine) {
                // With is_mine set a current user is required, since getUserID is called on the
                // result directly.
                User user = UserManager.getCurrentUser();
                task.setMine(isMine);
                task.setUserId(user.getUserID());
            }
            task.execute();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (getApp() != null) {
            // Posts message -11 only when getApp returns a value; executeMessage handles it on the
            // fragment's message path.
            sendEmptyMessage(-11);
        }
    }

    @Override
    public void executeMessage(Message message)
    {
        super.executeMessage(message);
        // Acts only when the list view exists and already has rows, closing any pending refresh
        // indicators. Failures of the reset are printed and swallowed.
        if (message.what == -11 && adapter != null && adapter.getCount() > 0 && listView != null) {
            try {
                listView.setTopRefreshComplete();
                listView.setBottomRefreshComplete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onScrollStateChanged(ViewGroup viewGroup, int scrollState) {

    }

    @Override
    public void onScroll(ViewGroup viewGroup, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, firstVisibleItem 6 shows the button and 5 or less hides it, so it follows
        // the scroll position both ways.
        if (firstVisibleItem > 5) {
            suspensionButton.setVisibility(View.VISIBLE);
        } else {
            suspensionButton.setVisibility(View.GONE);
        }
    }
}
