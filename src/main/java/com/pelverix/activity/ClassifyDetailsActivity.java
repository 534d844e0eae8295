/*
 * Shows the books of the category passed in the launching intent, fetching them page by page with
 * CategoryBooksTask and appending them to a FamiliarRecyclerView. The first-page response also
 * supplies the category's tags, from which rows of filter tags are built once. Each tag click
 * stores its value in the filter fields and shows a mask layer, which starts a fresh first-page
 * load with those filters. Loading, pull-to-refresh, load-more and the mask share the loading flag
 * and the static pendingCount, so overlapping requests are turned away and tag clicks are ignored
 * while a filter change is pending. A spacer header in the list is resized to hold the empty or
 * error view when the first page has no books or a load fails.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;
import cn.iwgang.familiarrecyclerview.refresh.OnLoadMoreListener;

import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.adapter.BookListAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.enums.BookRechargeType;
import com.pelverix.enums.Order;
import com.pelverix.enums.WritingStatus;
import com.pelverix.model.Book;
import com.pelverix.model.CategoryBooks;
import com.pelverix.model.SmallCategory;
import com.pelverix.model.TagItem;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.task.CategoryBooksTask;
import com.pelverix.util.EventTracker;
import com.pelverix.widget.PtrRefreshHeader;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import roboguice.inject.InjectView;

/**
 * <p/>
 * 类目详情界面
 */
public class ClassifyDetailsActivity extends SupperActivity
        implements View.OnClickListener,
        FamiliarRecyclerView.OnItemClickListener,
        OnLoadMoreListener,
        PtrHandler {

    /**
     * onCreate reads the category back from the "category" extra and finishes at once if it is
     * absent, so callers must pass a non-null category.
     */
    public static Intent newIntent(Context context, SmallCategory category) {
        Intent intent = new Intent(context, ClassifyDetailsActivity.class);
        intent.putExtra("category", category);
        return intent;
    }


    @InjectView(R.id.act_classify_bar_icon_left)
    View leftIconView;

    @InjectView(R.id.act_classify_bar_middle)
    View middleView;

    @InjectView(R.id.act_classify_bar_title)
    TextView titleView;

    @InjectView(R.id.act_classify_bar_hung_flag)
    View hungFlagView;

    @InjectView(R.id.act_classify_bar_right)
    View rightView;

    @InjectView(R.id.act_classify_refresh_layout)
    PtrFrameLayout refreshLayout;

    @InjectView(R.id.act_classify_refresh_header)
    PtrRefreshHeader refreshHeader;

    @InjectView(R.id.act_classify_app_bar_layout)
    AppBarLayout appBarLayout;

    @InjectView(R.id.act_classify_tag_container)
    LinearLayout tagContainer;

    @InjectView(R.id.act_classify_tag_scroll)
    HorizontalScrollView tagScroll;

    @InjectView(R.id.act_classify_recycler_view)
    FamiliarRecyclerView recyclerView;

    @InjectView(R.id.act_classify_mater_layout)
    LinearLayout materLayout;

    @InjectView(R.id.act_classify_refresh_mater)
    MaterialHeader materHeader;

    /**
     * Holds the book rows; a first-page result clears it, later pages append to it.
     */
    private BookListAdapter adapter;

    //逻辑
    private SmallCategory category;
    /**
     * Title shown while the app bar is not fully collapsed; it falls back to "其它" when the
     * category name is empty.
     */
    private String categoryName;

    /**
     * Last offset reported by the app bar: 0 when fully expanded, negative as it collapses;
     * pull-to-refresh is allowed only at 0.
     */
    private int verticalOffset = 0;
    /**
     * Page of the last load that returned books; onLoadMore asks for pageIndex + 1.
     */
    private int pageIndex = 1;
    /**
     * Running sum of the list's vertical scroll deltas, reset to 0 whenever a first page is shown
     * or found empty; a value of 0 or less means the list is back at its top.
     */
    private int scrollOffset = 0;

    //筛选索引
    private String filterCategoryId = "";
    /**
     * Together with filterCategoryId these are the filter values sent with every
     * CategoryBooksTask; FilterTagListener overwrites them, and their starting values match the
     * tags created selected.
     */
    private Order order = Order.Hot;
    private WritingStatus writingStatus = WritingStatus.Unknown;
    private BookRechargeType rechargeType = BookRechargeType.Default;

    /**
     * Pieces joined into the collapsed title. Each chosen value other than "全部" ends with "，", and
     * orderLabel closes the text: picking "连载" and "按最新" gives "" + "连载，" + "" + "按最新" = "连载，按最新".
     */
    private String categoryLabel = "";
    private String stateLabel = "";
    private String typeLabel = "";
    private String orderLabel = "按热门";

    /**
     * Static, so it is shared by every instance. A tag click increments it before notifying its
     * listener, releasePendingLoad decrements it, and tag clicks are dropped while it is nonzero.
     * onCreate and onDestroy reset it to 0.
     */
    private static AtomicLong pendingCount = new AtomicLong();

    /**
     * One dp in pixels, computed on first use in updateHeaderHeight.
     */
    private int unitHeight = 0;
    /**
     * Spacer height while the empty or error view fills the list: screen height minus 260 dp.
     */
    private int contentHeight;
    private FrameLayout spacerView;
    private View emptyView;
    private View errorView;
    /**
     * Set after the first page-1 response, so later page-1 responses don't add the filter rows
     * again.
     */
    private boolean tagsLoaded = false;
    /**
     * True from the start of a CategoryBooksTask until its onFinally; load-more, refresh, the mask
     * and loadBooks itself check it to avoid overlapping requests.
     */
    private boolean loading = false;
    /** A filter chosen while another load ran: loaded when that one ends. */
    private boolean filterPending = false;

    /**
     * 列表是否加载到底
     */
    private boolean endReached = false;

    /**
     * Text colours for unselected and selected tags, used both when a row is drawn and when a
     * click moves the selection.
     */
    private static final int COLOR_TEXT_DEFAULT = 0xff353c46;
    private static final int COLOR_TEXT_SELECTED = 0xffff73af;

    @Override
    protected int getContentView() {
        return R.layout.act_classify_details;
    }

    /**
     * Restarts from page 1 with the progress dialog shown, keeping the current filters.
     */
    @Override
    protected void reloadData() {
        loadBooks(true, 1);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static counter outlives activities, so any count left by an earlier instance is
        // cleared before this screen's tags can be clicked.
        ClassifyDetailsActivity.pendingCount.set(0);

        // Without a category there is nothing to load, so the screen closes before any views are
        // wired.
        category = (SmallCategory) getIntent().getSerializableExtra("category");
        if (category == null) {
            finish();
            return;
        }

        categoryName = category.getName();
        if (StringUtil.isEmpty(categoryName)) {
            categoryName = "其它";
        }
        titleView.setText(categoryName);

        leftIconView.setOnClickListener(this);
        rightView.setOnClickListener(this);
        middleView.setOnClickListener(this);

        // Skips child layout while a pull-to-refresh is in progress and swallows layout
        // exceptions, so the list is not relaid out under an active refresh.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    if (refreshLayout == null || !refreshLayout.isRefreshing()) {
                        super.onLayoutChildren(recycler, state);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Adds the spacer header and prepares the empty and error views that showLoadError later
        // places inside it.
        initHeaderAndEmptyViews();

        if (EventTracker.isRippleSupported()) {
            recyclerView.setItemRippleResource(R.drawable.item_ripple_def);
        }
        adapter = new BookListAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setOnItemClickListener(this);

        refreshLayout.setPtrHandler(this);
        refreshLayout.addPtrUIHandler(refreshHeader);
        refreshLayout.disableWhenHorizontalMove(true);
        materHeader.setColorSchemeColors(new int[]{0xff529bff});

        setupListeners();

        // The first load shows the progress dialog; its result also builds the filter rows.
        loadBooks(true, pageIndex);
    }

    /**
     * middleView is enabled only while the app bar is fully collapsed, so tapping the title
     * expands the bar back to the filters just then.
     */
    @Override
    public void onClick(View v) {
        if (v == leftIconView) {
            finish();
            return;
        }

        if (v == rightView) {
            //打开搜索窗口
            startActivity(BookSearchActivity.newIntent(this));
            return;
        }

        if (v == middleView) {
            appBarLayout.setExpanded(true);
            return;
        }
    }

    /**
     * 设置各种监听器
     */
    private void setupListeners() {

        // When the bar is fully collapsed the title lists the chosen filters and the hanging flag
        // appears; otherwise it shows the category name. With a bar 300 px high, offset -300 takes
        // the collapsed branch and offset -120 the other one.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {

                verticalOffset = offset;

                // The bar's height serves as its scroll range; a height of 0 means it is not laid
                // out yet, so the flag stays hidden and the title area disabled.
                int totalScrollRange = ClassifyDetailsActivity.this.appBarLayout.getHeight();
                if (totalScrollRange == 0) {
                    hungFlagView.setVisibility(View.GONE);
                    middleView.setEnabled(false);
                } else if (offset <= -totalScrollRange) {
                    if (hungFlagView.getVisibility() != View.VISIBLE) {
                        hungFlagView.setVisibility(View.VISIBLE);
                    }
                    middleView.setEnabled(true);
                    titleView.setText(categoryLabel
                            + stateLabel
                            + typeLabel
                            + orderLabel);
                } else {
                    if (hungFlagView.getVisibility() != View.GONE) {
                        hungFlagView.setVisibility(View.GONE);
                    }
                    middleView.setEnabled(false);
                    titleView.setText(categoryName);
                }
            }
        });

        // Keeps scrollOffset current; when a fling is settling at or above the top, the app bar is
        // expanded so the filters come back into view.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollOffset += dy;
                if (ClassifyDetailsActivity.this.recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING
                        && scrollOffset <= 0) {
                    appBarLayout.setExpanded(true);
                }
            }
        });
    }

    /**
     * 初始化头部、空视图、错误视图
     */
    private void initHeaderAndEmptyViews() {
        LayoutInflater inflater = LayoutInflater.from(this);

        // The spacer is 9 dp high with 9 dp of top padding, giving the gap above the first book;
        // updateHeaderHeight switches it between this height and contentHeight.
        int spaceHeight = ScreenUtil.dip2px(this, 9);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(-1, spaceHeight);
        spacerView = new FrameLayout(this);
        spacerView.setLayoutParams(params);
        spacerView.setBackgroundColor(0xfff6f6f6);
        spacerView.setPadding(0, spaceHeight, 0, 0);
        recyclerView.addHeaderView(spacerView);

        // Inflated without a parent because showLoadError adds them to spacerView only when
        // needed.
        emptyView = inflater.inflate(R.layout.layout_with_out_data, null);
        TextView tv = (TextView) emptyView.findViewById(R.id.tv_without_data_msg);
        tv.setText("该标签没有书籍哟，换个试试吧");

        errorView = inflater.inflate(R.layout.layout_error_on_retry_view, null);

        emptyView.setBackgroundColor(0xffffffff);
        errorView.setBackgroundColor(0xffffffff);
        // Retry reloads page 1 with the progress dialog and the current filters.
        errorView.findViewById(R.id.layout_error_on_retry_view_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadBooks(true, 1);
            }
        });

        DisplayMetrics outMetrics = new DisplayMetrics();
        ScreenUtil.getDisplay(this).getMetrics(outMetrics);
        // At 3x density on a 1920 px screen: 1920 - 260 * 3 = 1140 px.
        contentHeight = outMetrics.heightPixels - ScreenUtil.dip2px(this, 260);
    }

    /**
     * 显示加载错误
     */
    private void showLoadError(Exception e) {
        // Empties the list and fills the spacer with exactly one view: the empty view when e is
        // null, as for a first page without books, otherwise the error view. Earlier children are
        // removed first because a view can have only one parent. The error text depends on whether
        // the network is available.
        clearBookList();
        spacerView.setVisibility(View.VISIBLE);
        if (spacerView.getChildCount() > 0) {
            spacerView.removeAllViews();
        }
        updateHeaderHeight(true);
        if (e == null) {
            spacerView.addView(emptyView);
        } else {
            String errMsg = NetworkUtil.isAvailable(SupperApplication.getInstance()) ? "加载失败，请稍后再试！" : "网络无法连接";
            TextView txtErrMsg = (TextView) errorView.findViewById(R.id.layout_error_on_retry_view_err_msg);
            txtErrMsg.setText(errMsg);
            spacerView.addView(errorView);
        }
    }

    /**
     * 更新占位视图高度
     */
    private void updateHeaderHeight(boolean isFull) {
        // isFull sets contentHeight for the empty or error view; otherwise 9 dp, the spacer's
        // normal height. Layout params are reapplied only when the height actually changes,
        // avoiding a needless relayout.
        if (unitHeight == 0) {
            unitHeight = ScreenUtil.dip2px(ClassifyDetailsActivity.this, 1);
        }
        boolean heightChanged = false;
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) spacerView.getLayoutParams();
        params.width = -1;
        if (isFull) {
            if (params.height != contentHeight) {
                params.height = contentHeight;
                heightChanged = true;
            }
        } else {
            int normalHeight = unitHeight * 9;
            if (params.height != normalHeight) {
                params.height = normalHeight;
                heightChanged = true;
            }
        }
        if (heightChanged) {
            spacerView.setLayoutParams(params);
        }
    }

    /**
     * 添加筛选标签
     */
    private void addFilterTags(boolean isMaterial) {
        // isMaterial is true when the category has no tags; then only the writing-status and order
        // rows are added, otherwise the recharge-type row goes between them.
        int padding = ScreenUtil.dip2px(ClassifyDetailsActivity.this, 6);
        if (isMaterial) {
            tagContainer.addView(createTagLayout(0x01, padding));
            tagContainer.addView(createTagLayout(0x03, padding));
        } else {
            tagContainer.addView(createTagLayout(0x01, padding));
            tagContainer.addView(createTagLayout(0x02, padding));
            tagContainer.addView(createTagLayout(0x03, padding));
        }
    }

    /**
     * 创建单个标签布局
     */
    private TagLayout createTagLayout(final int flag, int padding) {
        // flag picks the row's tags and tells its listener which filter to set: 0x01 writing
        // status, 0x02 recharge type, 0x03 order. Any other flag, such as 0x00 for category tags,
        // returns an empty, undrawn row; the caller adds tags and calls drawTagViews itself. The
        // first tag of each row starts selected, matching the fields' starting values.
        TagLayout tagCont;
        tagCont = new TagLayout(ClassifyDetailsActivity.this);
        int tagPadding = ScreenUtil.dip2px(ClassifyDetailsActivity.this, 15);
        int tagHeight = ScreenUtil.dip2px(ClassifyDetailsActivity.this, 25);
        tagCont.setTagHeight(tagHeight);
        tagCont.setTagMargin(0, padding, 0, padding);
        tagCont.setTagPadding(tagPadding, 0, tagPadding, 0);
        tagCont.setOnTagListener(new FilterTagListener(flag));
        switch (flag) {
            case 0x01:
                tagCont.addTag(FilterTag.create("全部", WritingStatus.Unknown, true));
                tagCont.addTag(FilterTag.create("连载", WritingStatus.Writing));
                tagCont.addTag(FilterTag.create("完结", WritingStatus.Completed));
                break;
            case 0x02:
                tagCont.addTag(FilterTag.create("全部", BookRechargeType.Default, true));
                tagCont.addTag(FilterTag.create("VIP", BookRechargeType.Vip));
                tagCont.addTag(FilterTag.create("收费", BookRechargeType.Recharge));
                tagCont.addTag(FilterTag.create("免费", BookRechargeType.Free));
                break;
            case 0x03:
                tagCont.addTag(FilterTag.create("按热门", Order.Hot, true));
                tagCont.addTag(FilterTag.create("按收藏", Order.DownTimes));
                tagCont.addTag(FilterTag.create("按最新", Order.New));
                tagCont.addTag(FilterTag.create("按评分", Order.Star));
                break;
            default:
                return tagCont;
        }
        tagCont.drawTagViews();
        return tagCont;
    }

    /**
     * 加载书籍列表
     *
     * @param showProgressbar 是否显示进度条
     * @param page            页码
     */
    private void loadBooks(boolean showProgressbar, final int page) {
        // A call made while a load or refresh is running is dropped, but still releases one
        // pending count, so a tag click that led here does not leave the tags unclickable.
        if (loading || refreshLayout.isRefreshing()) {
            releasePendingLoad();
            return;
        }
        loading = true;

        if (showProgressbar) {
            showProgressDialog("");
        }
        // Every request carries the current filter values, so a later page after a filter change
        // also uses the new filters.
        new CategoryBooksTask(this, category.getId(),
                filterCategoryId, rechargeType, writingStatus, order, page) {
            @Override
            protected void onSuccess(Object result) throws Exception {
                CategoryBooks categoryBooks = (CategoryBooks) result;
                super.onSuccess(categoryBooks);
                if (categoryBooks != null) {
                    // Tag rows are built only from a page-1 response and only once; a category
                    // without tags gets the two-row filter set.
                    if (getPageIndex() == 1) {
                        List<TagItem> tags = categoryBooks.getTags();
                        if (tags != null && tags.size() > 0) {
                            if (!tagsLoaded) {
                                int padding = ScreenUtil.dip2px(ClassifyDetailsActivity.this, 6);
                                // Its "全部" tag has an empty id, which FilterTagListener copies
                                // into filterCategoryId to clear the tag filter.
                                TagLayout tagView = createTagLayout(0x00, padding);
                                tagView.addTag(FilterTag.create("全部", "", true));
                                for (int i = 0, count = tags.size(); i < count; i++) {
                                    TagItem item = tags.get(i);
                                    tagView.addTag(FilterTag.create(item.getName(),item.getId()));
                                }
                                tagView.drawTagViews();
                                tagScroll.addView(tagView);
                                addFilterTags(false);
                            }
                        } else {
                            if (!tagsLoaded) {
                                addFilterTags(true);
                            }
                        }
                        tagsLoaded = true;
                    }

                    // Only a non-empty book list removes the empty or error view and updates
                    // pageIndex and endReached; an empty first page shows the empty view, and an
                    // empty later page changes nothing.
                    List<BookItem> books = categoryBooks.getBooks();
                    if (books != null && books.size() != 0) {
                        endReached = categoryBooks.isEnd();
                        // books show: the empty or error view leaves the spacer
                        spacerView.removeAllViews();
                        updateHeaderHeight(false);
                        pageIndex = getPageIndex();
                        if (pageIndex == 1) {
                            scrollOffset = 0;
                            adapter.clear();
                        }
                        int length = books.size();
                        // The offset is taken before appending: with 20 rows present and 20 new
                        // books this calls notifyItemRangeInserted(20, 20), and if that throws, a
                        // full refresh is done.
                        int offset = Math.max(0, adapter.getItemCount());
                        for (BookItem book: books) {
                            adapter.addItem(book, null);
                        }
                        if (pageIndex <= 1) {
                            adapter.notifyDataSetChanged();
                        } else {
                            try {
                                adapter.notifyItemRangeInserted(offset, length);
                            } catch (Exception e) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        Map<String, String> map = new HashMap<String, String>();
                        // Reports which page was fetched.
                        map.put("Category_Request", "" + pageIndex);
                        EventTracker.onEvent(ClassifyDetailsActivity.this, "Category_Request", map);
                    } else if (getPageIndex() == 1) {
                        scrollOffset = 0;
                        showLoadError(null);
                    }
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // Any failure clears the list and shows the error view in the spacer, whatever
                // page was requested.
                showLoadError(e);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Runs after success or failure: releases a pending count, ends every progress
                // indicator, clears loading and, if a filter was chosen during this load, shows
                // the mask, which starts the filtered first-page load. loading must be false
                // before that call, or setMaterVisible would only set filterPending again.
                super.onFinally();
                releasePendingLoad();
                closeProgressDialog();
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.refreshComplete();
                }
                recyclerView.refreshBootomComplete();
                setMaterVisible(false);
                loading = false;
                if (filterPending) {
                    filterPending = false;
                    setMaterVisible(true);
                }
            }
        }.execute();
    }

    /**
     * 释放未完成的加载请求
     */
    private void releasePendingLoad() {
        // Decrements only above zero, so the calls made at every load end and every rejected load
        // cannot drive the counter negative.
        if (pendingCount.get() > 0) {
            pendingCount.decrementAndGet();
        }
    }

    /**
     * 清空书籍列表
     */
    private void clearBookList() {
        // Notifies the adapter only when there were rows to remove.
        if (adapter != null && adapter.getItemCount() > 0) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The counter is reset on destroy as well as on create, so a closed screen leaves no
        // pending count for the next one.
        if (adapter != null) {
            adapter.destroy();
            pendingCount.set(0);
        }
    }

    @Override
    public void onLoadMore() {
        // Refused when the last page was reached, a load or refresh is running, or the mask is
        // shown; refreshBootomComplete is called either way so the list's bottom-load state is
        // ended.
        if (endReached || loading || refreshLayout.isRefreshing() || materLayout.getVisibility() == View.VISIBLE) {
            recyclerView.refreshBootomComplete();
            return;
        }
        loadBooks(false, pageIndex + 1);
    }

    @Override
    public void onItemClick(FamiliarRecyclerView parent, View view, int position) {
        // A row may hold a Book or a BookItem; each opens the details screen, with a different
        // source suffix after the class name.
        if (position < adapter.getItemCount()) {
            Object data = adapter.getItem(position).getData();
            if (data instanceof Book) {
                Book book = (Book) data;
                startActivity(BookDetailsActivity.newIntent(this, book.getBookID(), book.getBookTitle(), getClass().getSimpleName() + "_a"));
            } else if (data instanceof BookItem) {
                BookItem book = (BookItem) data;
                startActivity(BookDetailsActivity.newIntent(this, book.getId(), book.getTitle(), getClass().getSimpleName() + "_b"));
            }
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pull-to-refresh starts only with the app bar fully expanded and the list scrolled to its
        // top.
        return verticalOffset == 0 && scrollOffset == 0;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Under these conditions the refresh gesture is ended at once; otherwise page 1 is
        // reloaded without the dialog.
        if (loading || refreshLayout.isRefreshing() || materLayout.getVisibility() == View.VISIBLE) {
            refreshLayout.refreshComplete();
            return;
        }
        loadBooks(false, 1);
    }

    /**
     * 设置蒙层可见性
     */
    private void setMaterVisible(boolean visible) {
        // Showing the mask starts a fresh first-page load with the current filters. While
        // something else is loading, that load's end starts it; hiding it never loads.
        if (visible) {
            if (!loading && !refreshLayout.isRefreshing()) {
                materLayout.setVisibility(View.VISIBLE);
                materHeader.onUIRefreshBegin(null);
                loadBooks(false, 1);
            } else {
                // onFinally of the running load consumes this flag and calls this method again, so
                // the filtered reload still happens.
                filterPending = true;
            }
        } else {
            materLayout.setVisibility(View.GONE);
            materHeader.onUIReset(null);
        }
    }

    /**
     * Callback from a TagLayout to FilterTagListener when a tag is clicked.
     */
    interface OnTagSelectListener {
        void onTagSelected(FilterTag tag);
    }

    /**
     * A tag's label and the filter value it applies: a String id, WritingStatus, BookRechargeType
     * or Order, depending on its row. checked only decides how the tag looks when first drawn;
     * clicks restyle the views without updating it.
     */
    static final class FilterTag {
        private final String label;
        private final Object value;
        private boolean checked = false;

        private FilterTag(String label, Object value, boolean selected) {
            this.label = label;
            this.value = value;
            this.checked = selected;
        }

        public String getLabel() {
            return label;
        }

        public Object getValue() {
            return value;
        }

        public static FilterTag create(String label, Object value) {
            return new FilterTag(label, value, false);
        }

        public static FilterTag create(String label, Object value, boolean selected) {
            return new FilterTag(label, value, selected);
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    /**
     * A horizontal row of text tags. The size, padding and margin setters only store values that
     * drawTagViews reads, so they must be called before it; views already drawn keep their old
     * settings. Selection is single per row: a click styles the clicked view as selected and every
     * other child as unselected.
     */
    static class TagLayout extends LinearLayout {

        private ArrayList<FilterTag> mData = new ArrayList<>();
        private OnTagSelectListener mOnTagListener;
        private GradientDrawable mCheckBg;
        private int tagWidth = 0;
        private int tagHeight = 0;

        private int paddingTop = 0;
        private int paddingLeft = 0;
        private int paddingRight = 0;
        private int paddingBottom = 0;

        private int marginTop = 0;
        private int marginLeft = 0;
        private int marginRight = 0;
        private int marginBottom = 0;

        public TagLayout(Context context) {
            super(context);
            init(context);
        }

        public TagLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public TagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context);
        }

        private void init(Context context) {
            setOrientation(HORIZONTAL);
            setHorizontalScrollBarEnabled(false);
            // One drawable shared as the background of whichever tag in the row is selected.
            mCheckBg = new GradientDrawable();
            mCheckBg.setColor(0xffffffff);
            mCheckBg.setCornerRadius(ScreenUtil.dip2px(context, 20));
            mCheckBg.setStroke(ScreenUtil.dip2px(context, 1), 0xffff73af);
        }

        public void setOnTagListener(OnTagSelectListener listener) {
            mOnTagListener = listener;
        }

        public void setTagHeight(int height) {
            tagHeight = height;
        }

        public void setTagWidth(int width) {
            tagWidth = width;
        }

        public void setTagPadding(int padding) {
            setTagPadding(padding, padding, padding, padding);
        }

        public void setTagPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
            this.paddingTop = paddingTop;
            this.paddingLeft = paddingLeft;
            this.paddingRight = paddingRight;
            this.paddingBottom = paddingBottom;
        }

        public void setTagPaddingTop(int padding) {
            paddingTop = padding;
        }

        public void setTagPaddingLeft(int padding) {
            paddingLeft = padding;
        }

        public void setTagPaddingRight(int padding) {
            paddingRight = padding;
        }

        public void setTagPaddingBottom(int padding) {
            paddingBottom = padding;
        }

        public void setTagMargin(int margin) {
            setTagMargin(margin, margin, margin, margin);
        }

        public void setTagMargin(int marginLeft, int marginTop, int marginRight, int marginBottom) {
            this.marginTop = marginTop;
            this.marginLeft = marginLeft;
            this.marginRight = marginRight;
            this.marginBottom = marginBottom;
        }

        public void setTagMarginTop(int margin) {
            marginTop = margin;
        }

        public void setTagMarginLeft(int margin) {
            marginLeft = margin;
        }

        public void setTagMarginRight(int margin) {
            marginRight = margin;
        }

        public void setTagMarginBottom(int margin) {
            marginBottom = margin;
        }

        /**
         * Null tags are skipped.
         */
        public void addTag(FilterTag tag) {
            checkTagArr();
            if (tag != null) {
                mData.add(tag);
            }
        }

        public void addTags(FilterTag[] tags) {
            for (FilterTag tag : tags) {
                addTag(tag);
            }
        }

        public void addTags(ArrayList<FilterTag> tags) {
            for (FilterTag tag : tags) {
                addTag(tag);
            }
        }

        /**
         * Appends one TextView per stored tag without removing views added earlier, so each call
         * adds the whole list again.
         */
        public void drawTagViews() {
            if (mData == null || mData.size() == 0) {
                return;
            }
            for (FilterTag tag : mData) {
                final TextView tagView = new TextView(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
                params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
                // A tag width or height of 0 keeps wrap content.
                if (tagWidth != 0) {
                    params.width = tagWidth;
                }
                if (tagHeight != 0) {
                    params.height = tagHeight;
                }
                tagView.setGravity(Gravity.CENTER);
                tagView.setLayoutParams(params);
                tagView.setText(tag.getLabel());
                tagView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                tagView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                if (tag.isChecked()) {
                    tagView.setTextColor(COLOR_TEXT_SELECTED);
                    tagView.setBackgroundDrawable(mCheckBg);
                } else {
                    tagView.setTextColor(COLOR_TEXT_DEFAULT);
                    tagView.setBackgroundColor(0x00000000);
                }
                tagView.setTag(tag);
                tagView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignores the click while a filter change is still pending in any row.
                        if (ClassifyDetailsActivity.pendingCount.get() != 0) {
                            return;
                        }
                        final FilterTag selectedTag = (FilterTag) v.getTag();
                        if (selectedTag != null) {
                            for (int i = 0, count = getChildCount(); i < count; i++) {
                                // Every child is cast to TextView, so the row must hold only views
                                // made by drawTagViews.
                                TextView view = (TextView) getChildAt(i);
                                if (view == v) {
                                    view.setTextColor(COLOR_TEXT_SELECTED);
                                    view.setBackgroundDrawable(mCheckBg);
                                } else {
                                    view.setTextColor(COLOR_TEXT_DEFAULT);
                                    view.setBackgroundColor(0x00000000);
                                }
                            }
                            // Counted before the listener runs; the load it starts, or its
                            // rejection, releases the count.
                            ClassifyDetailsActivity.pendingCount.incrementAndGet();
                            if (mOnTagListener != null) {
                                mOnTagListener.onTagSelected(selectedTag);
                            }
                        }
                    }
                });
                addView(tagView);
            }
        }

        private void checkTagArr() {
            if (mData == null) {
                mData = new ArrayList<>();
            }
        }

    }

    /**
     * filterIndex equals the createTagLayout flag and decides which filter field and title piece
     * the clicked tag sets; the mask is then shown, which reloads page 1, and the choice is logged
     * with its label. Example: "完结" in row 0x01 sets writingStatus to Completed and stateLabel to
     * "完结，".
     */
    class FilterTagListener implements OnTagSelectListener {

        private int filterIndex;

        public FilterTagListener(int index) {
            super();
            this.filterIndex = index;
        }

        @Override
        public void onTagSelected(FilterTag tag) {
            Object filter = tag.getValue();
            String label = tag.getLabel();
            String eventName = "";
            switch (filterIndex) {
                case 0x00:
                    // The String cast holds because row 0x00 is built only from category tag ids
                    // and the empty "全部" id.
                    categoryLabel = "全部".equals(label) ? "" : label + "，";
                    filterCategoryId = (String) filter;
                    eventName = "Category_Filter_Label";
                    break;
                case 0x01:
                    stateLabel = "全部".equals(label) ? "" : label + "，";
                    writingStatus = (WritingStatus) filter;
                    eventName = "Category_Filter_State";
                    break;
                case 0x02:
                    typeLabel = "全部".equals(label) ? "" : label + "，";
                    rechargeType = (BookRechargeType) filter;
                    eventName = "Category_Filter_Type";
                    break;
                case 0x03:
                    orderLabel = label;
                    order = (Order) filter;
                    eventName = "Category_Filter_Order";
                    break;
                default:
                    break;
            }
            setMaterVisible(true);
            Map<String, String> map = new HashMap<String, String>();
            map.put(eventName, label);
            EventTracker.onEvent(ClassifyDetailsActivity.this, eventName, map);
        }
    }

}
