/*
 * Drives the bookshelf tab: it loads the current group's books and the group list through
 * GroupBooksLoadTask, sorts or filters them through BookSortTask, and fills BookShelfAdapter with
 * group cells first and book cells after them. Control runs loadGroupBooks, then its onSuccess
 * stores groupList and allBooks or groupBooks, then its onFinally calls sortBookList, which calls
 * fillAdapter; isLoadingGroup stays true across that whole chain. The shared fields currentGroup
 * and isEditMode, together with each item's ShelfItemState, govern editing, selection, moving and
 * deleting. Events from the app's message sender trigger reloads, skin changes, Wi-Fi upload
 * popups and sign-in updates. The static updateFlagMap, filled by checkUpdateFlags, backs the
 * static hasUpdate queries that mark online books with new chapters.
 */
package com.pelverix.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import anim.AnimEndCallback;
import anim.TopBarAnimator;
import api.BaseApi;
import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;
import loader.GroupBooksLoadTask;
import recycler.AdapterItem;
import skin.GlobalViewManager;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.MessageSendListener;
import com.core.sdk.core.UITask;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.ui.TabAcitivty;
import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.dialog.LightAlertDialog;
import com.core.sdk.ui.imageview.CircleImageView;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.activity.BarHasSharedWebActivity;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.BookSearchActivity;
import com.pelverix.activity.DataLineUploadActivity;
import com.pelverix.activity.FileBrowserActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.MyVouchersActivity;
import com.pelverix.activity.PDFBrowseActivity;
import com.pelverix.activity.R1Activity;
import com.pelverix.activity.ReaderHelper;
import com.pelverix.activity.UserCloudBookShelfCategoryActivity;
import com.pelverix.activity.VipOpenActivity;
import com.pelverix.activity.sign.ClickEvent;
import com.pelverix.activity.sign.ESource;
import com.pelverix.activity.sign.SignCallback;
import com.pelverix.activity.sign.Signer;
import com.pelverix.adapter.BookShelfAdapter;
import com.pelverix.adapter.GroupListAdapter;
import com.pelverix.base.BookShelfRelLayout;
import com.pelverix.base.SuperFragment;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.BookDao;
import com.pelverix.enums.UserHobbyType;
import com.pelverix.gallery.BookShelfHeaderViewAdapter;
import com.pelverix.holder.ShelfItemState;
import com.pelverix.model.AdvertLocation;
import com.pelverix.model.AdvertLocationItem;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.model.BookShelfGuideCallback;
import com.pelverix.model.BookUpdateFlag;
import com.pelverix.model.Coupon;
import com.pelverix.model.PunchPrize;
import com.pelverix.model.PunchWeek;
import com.pelverix.model.UmengAllConfig;
import com.pelverix.model.User;
import com.pelverix.nanohttpd.UploadCallback;
import com.pelverix.nanohttpd.WifiUploadService;
import com.pelverix.service.SettingService;
import com.pelverix.task.AdvertLocationTask;
import com.pelverix.task.BookDeleteTask;
import com.pelverix.task.BookImportTask;
import com.pelverix.task.BookMoveTask;
import com.pelverix.task.BookSortTask;
import com.pelverix.task.BuiltInBookImportTask;
import com.pelverix.task.GroupOpenTask;
import com.pelverix.task.GroupSaveTask;
import com.pelverix.task.PrepareBookTask;
import com.pelverix.task.ReadBgLoadTask;
import com.pelverix.task.ReadRecordLoadTask;
import com.pelverix.task.UserHobbyTask;
import com.pelverix.task.online.BookUpdateFlagTask;
import com.pelverix.test.PullToRefreshRecyclerView;
import com.pelverix.util.BookOpenAnimHelper;
import com.pelverix.util.EventTracker;
import com.pelverix.util.ImageLoader;
import com.pelverix.util.KeyBoardManager;
import com.pelverix.util.PathUtil;
import com.pelverix.util.PdfOpenUtil;
import com.pelverix.util.ThemeUtil;
import com.pelverix.util.UserManager;
import com.pelverix.util.ViewAnimUtil;
import com.pelverix.widget.SearchLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import roboguice.inject.InjectView;

/**
 * One instance handles grid taps and long presses, taps in the move popup list, back keys and tab
 * switches from MainActivity, the shelf guide callback, and Wi-Fi upload callbacks. Most of these
 * handlers use the adapter and views that onViewCreated sets up, so they expect that method to
 * have run first.
 */
public class BookShelfFragment extends SuperFragment implements View.OnClickListener, AdapterView.OnItemClickListener, FamiliarRecyclerView.OnItemClickListener, FamiliarRecyclerView.OnItemLongClickListener, MainActivity.KeyHandler, MainActivity.TabIndexListener, BookShelfGuideCallback, UploadCallback, PullToRefreshRecyclerView.PullListener {

    /**
     * Keyed by book ID and shared by every instance. The static hasUpdate, hasChapterUpdate and
     * getChapterUpdateDate read it. Each finished checkUpdateFlags run clears and refills it, and
     * onDestroyView clears it. While it is empty, every query returns false or 0.
     */
    private static volatile Map<String, BookUpdateFlag> updateFlagMap = new HashMap<String, BookUpdateFlag>();

    /**
     * Pixel sizes cached in static fields across instances. A value of 0 means not yet computed,
     * so each getter near the end of the class fills its field on first use and then returns the
     * cached value.
     */
    private static int bottomBarHeight = 0;
    private static int footerHeight = 0;
    private static int statusBarHeight = 0;

    /**
     * Injected by the Guice-style container. checkUpdateFlags uses it to fetch every book, and the
     * Wi-Fi upload callbacks use it for lookups by file name.
     */
    @Inject
    BookDao bookDao;

    /**
     * Grid bound from the layout. It holds header views (spacer, search box, advert pager and,
     * when shown, the no-result view), then the shelf cells, then a footer spacer.
     */
    @InjectView(R.id.fg_book_shelf_gv)
    FamiliarRecyclerView recyclerView = null;

    @InjectView(R.id.fg_book_shelf_frame_layout)
    PtrFrameLayout ptrLayout = null;

    @InjectView(R.id.fg_book_shelf_content_layout)
    BookShelfRelLayout contentLayout = null;

    //一般状态下顶部的按钮容器
    @InjectView(R.id.fg_book_shelf_top_layout_normal)
    View normalTopLayout = null;

    //编辑状态下顶部按钮的容器
    @InjectView(R.id.fg_book_shelf_top_layout_edit)
    View editTopLayout = null;

    //顶部按钮的容器
    @InjectView(R.id.fg_book_shelf_top_layout_all)
    ViewGroup topAllLayout = null;

    //编辑底部删除
    @InjectView(R.id.fg_book_shelf_delete)
    TextView deleteText = null;

    //编辑底部移动
    @InjectView(R.id.fg_book_shelf_move)
    TextView moveText = null;

    //编辑顶部完成
    @InjectView(R.id.fg_book_shelf_finished)
    TextView finishedText = null;

    //title
    @InjectView(R.id.fg_book_shelf_top_title)
    TextView titleText = null;

    //排序方式名称
    @InjectView(R.id.fg_book_shelf_sort_name)
    TextView sortNameText = null;

    //正常态下书架右上角的按钮
    @InjectView(R.id.fg_book_shelf_sort_list)
    ImageView sortListIcon = null;

    //进入分组后的返回按钮
    @InjectView(R.id.fg_book_shelf_back_icon)
    ImageView backIcon = null;

    /**
     * enterGroup keeps this label at the same visibility as backIcon.
     */
    @InjectView(R.id.fg_book_shelf_back_word)
    View backWord;

    @InjectView(R.id.fg_book_shelf_message_center_layout)
    View messageCenterLayout = null;

    //消息中心
    @InjectView(R.id.fg_book_shelf_tips_read_point)
    TextView readPointText = null;

    @InjectView(R.id.fg_book_shelf_soft_search)
    ImageView searchIcon = null;
    /**
     * Not injected; onViewCreated looks it up by id and sets its click listener.
     */
    CircleImageView userIcon;

    @InjectView(R.id.fg_book_shelf_top_m2_layout)
    View topM2Layout = null;

    @InjectView(R.id.fg_book_shelf_top_m1_layout)
    View topM1Layout = null;

    @InjectView(R.id.fg_book_shelf_select_all_item)
    TextView selectAllText = null;

    @InjectView(R.id.fg_book_shelf_bottom_layout_edit)
    View bottomEditLayout = null;

    /**
     * Created in onViewCreated and set to null in onDestroyView. Async callbacks that can arrive
     * after the view is gone check it for null before use.
     */
    private volatile BookShelfAdapter bookAdapter = null;
    /**
     * Keyword passed to every sortBookList call made by loads and resorts.
     */
    private volatile String searchKeyword = null;
    ReaderHelper shareHelper = null;
    SearchLayout searchLayout = null;
    /**
     * Set near the end of onViewCreated and cleared in onDestroyView. showGuideIfNeeded does
     * nothing while it is false.
     */
    boolean viewCreated = false;
    BookOpenAnimHelper guideHelper = null;
    /**
     * Message code for a deferred shelf refresh. executeMessage and onFontOrFileAdded post it with
     * a 2-second delay while a group load holds isLoadingGroup.
     */
    private final int refreshMessageWhat = -102;
    private volatile boolean pendingRefresh = false;
    /**
     * Written on taps and opens: reset to -1 on each grid tap, set to the tapped position before a
     * book opens, and set to the group count in reading-order sort.
     */
    private volatile int scrollTargetIndex = -1;
    /**
     * True while the opening animation runs. onItemClick and onItemLongClick return at once while
     * it is set, so a second tap cannot start another open.
     */
    private volatile boolean isOpeningBook = false;
    private volatile boolean isEditMode = false;
    /**
     * Guard against overlapping group loads; loadGroupBooks sets it and explains when it is
     * cleared.
     */
    private volatile boolean isLoadingGroup = false;
    /**
     * loadGroupBooks fills these: groupList from the task's groups, allBooks when the root group
     * loads and groupBooks when any other group loads. sortBookList and searchBooks choose between
     * the two book lists by currentGroup's id.
     */
    private List<BookGroup> groupList = null;
    private List<Book> allBooks = null;
    private List<Book> groupBooks = null;
    /**
     * The activity's content view, taken only when the config flag A4 is 1. While it is null,
     * openBook skips the opening animation and sends non-PDF books to their details page.
     */
    private ViewGroup rootView;
    /**
     * Group id 0 marks the root. Comparing an id with rootGroup's decides whether group cells are
     * listed, whether the back icon shows and which book list is used.
     */
    private final BookGroup rootGroup = new BookGroup(0, "书架");
    /**
     * enterGroup replaces it with cloneSlef() of the group entered. onViewCreated resets it to the
     * root.
     */
    private volatile BookGroup currentGroup = rootGroup.cloneSlef();
    /**
     * Book ID of the placeholder cell. A tap on it opens the add popup, a long press shows no
     * dialog, and select-all and the selection count keep it unselected.
     */
    public final String defaultBookId = "DEFAULT";
    ListView groupListView = null;
    GroupListAdapter groupPopupAdapter = null;
    /**
     * Keyword of the latest search request, compared by searchBooks to skip repeats. It starts
     * empty, so an empty first input runs no search.
     */
    private String lastSearchKeyword = "";
    /**
     * True while a search task runs. In that time searchBooks only records a new keyword in
     * lastSearchKeyword.
     */
    boolean isSearching = false;
    List<Book> searchResult = null;
    /**
     * Set to true in the check's onFinally and back to false only by EVENT_RELOAD_UPDATE_FLAG.
     * While it is true, checkUpdateFlags starts nothing.
     */
    private AtomicBoolean updateCheckRunning = new AtomicBoolean(false);

    ImageView noResultIcon = null;//没有搜索结果的图标
    TextView noResultText = null;//搜索结果的的提示
    private boolean isShowingNoResult = false;
    /**
     * Key passed to UserManager.getGuideFlag; a stored value of 1 means the guide was already
     * shown.
     */
    private final int guideId = 520;
    /**
     * Stays 0 until showGuideIfNeeded has handled the guide, then becomes 1. Once it is 1, later
     * calls return at once.
     */
    private final AtomicInteger guideState = new AtomicInteger(0);
    View footerView = null;
    /**
     * hideKeyboard and showNoSearchResult read these: the flag and a height above 100 both count
     * as the keyboard showing, and keyboardHeight is taken off the no-result view's height.
     */
    private boolean keyboardVisible = false;

    private int keyboardHeight;

    /**
     * Built on first use by startMenuRotateIn and startMenuRotateOut, then reused for every later
     * rotation.
     */
    private Animator rotateInAnimator;
    private Animator rotateOutAnimator;

    @Override
    protected int getContentView() {
        return R.layout.fg_book_shelf;
    }

    /**
     * Builds the shelf UI in order: theme colours, divider, adapter sized for three columns,
     * header views, pull-to-refresh settings, touch handling, click listeners and footer. It then
     * starts the first load and the advert load. viewCreated is set only near the end, so the
     * showGuideIfNeeded call right after it is the first that can show the guide.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        normalTopLayout.setBackgroundColor(ThemeUtil.getTopBarColor());
        int textColor = ThemeUtil.getTopTextColor();
        titleText.setTextColor(textColor);
        searchIcon.setColorFilter(textColor);
        sortListIcon.setColorFilter(textColor);
        guideHelper = BookOpenAnimHelper.getInstance();
        // The content view is taken only when config flag A4 is 1. openBook needs it to run the
        // opening animation; without it books open without animation.
        if (UserManager.getConfig().getA4() == 1) {
            try {
                rootView = (ViewGroup) getActivity().findViewById(android.R.id.content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (ThemeUtil.getGrainSkinFlag() > 0) {
            recyclerView.setDividerHorizontal(getResources().getDrawable(R.drawable.ic_tabwidget_driver_grain));//纹理皮肤
        } else {
            recyclerView.setDividerHorizontal(getResources().getDrawable(R.drawable.ic_tabwidget_driver_trans));//默认皮肤
        }
        // Repeats the divider choice through applyDividerStyle without notifying the adapter.
        // signer is still null at this point, so the sign header colour is not touched here.
        refreshDividerStyle();
        int screenWidth = ScreenUtil.getDisplay(getActivity()).getWidth();
        // (3 − 1) × 33 = 66 dp of gaps, added to 36 dp of margins before conversion. For example,
        // if dip2px(102) gives 306 px on a 1080 px screen, each cell is (1080 − 306) / 3 = 258 px
        // wide.
        int dividerWidth = (getColumnCount() - 1) * 33;
        int itemWidth = (screenWidth - ScreenUtil.dip2px(getActivity(), 36 + dividerWidth)) / 3;
        bookAdapter = new BookShelfAdapter(getActivity(), itemWidth);

        // Headers go in this order: 11 dp spacer, search box, advert pager. Scroll targets
        // elsewhere add recyclerView.getHeaderViewsCount() to skip past them.
        recyclerView.addHeaderView(createHeaderSpacer());
        // onRefreshBegin below does nothing, so a pull only reveals the sign header that
        // initSigner installs. With setPullToRefresh(false), the refresh state starts on release
        // rather than at the threshold.
        ptrLayout.setResistance(1.7f);
        ptrLayout.setRatioOfHeaderHeightToRefresh(1.0f);
        ptrLayout.setDurationToClose(200);
        ptrLayout.setDurationToCloseHeader(1000);
        ptrLayout.setPullToRefresh(false);
        ptrLayout.disableWhenHorizontalMove(true);
        ptrLayout.setKeepHeaderWhenRefresh(true);
        ptrLayout.setInterceptEventWhileWorking(true);

        searchLayout = new SearchLayout(getActivity());
        searchLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        // Every edit runs searchBooks with the box's full text; only afterTextChanged does
        // anything.
        searchLayout.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString();
                BookShelfFragment.this.searchBooks(keyword);
            }
        });
        recyclerView.addHeaderView(searchLayout);
        // Added hidden and with zero height. loadAdverts gives it a height and shows it only when
        // adverts remain after filtering.
        advertPager = new ViewPager(getActivity());
        advertPager.setVisibility(View.GONE);
        advertPager.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        recyclerView.addHeaderView(advertPager);

        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling is allowed only when the grid is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
            }
        });

        //手指抬起时若下拉头部未完全显示，则结束刷新状态
        contentLayout.setTouchEventListener(new BookShelfRelLayout.TouchEventListener() {
            @Override
            public boolean onInterceptTouch(MotionEvent ev) {
                // On finger-up during a refresh, a header whose top is still above the layout
                // means it was only partly pulled out. The refresh then ends, so the header closes
                // instead of staying half open.
                if (ev.getAction() == MotionEvent.ACTION_UP && ptrLayout.isRefreshing()) {
                    View v = ptrLayout.getHeaderView();
                    if (v != null && v.getTop() < 0) {
                        ptrLayout.refreshComplete();
                    }
                }
                // During a move, touches are intercepted while a cell is handling a long click.
                // The two callbacks below clear that state when the long click ends or is
                // cancelled.
                if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                    return recyclerView.getItemViewHandLongClick();
                }
                return false;

            }

            @Override
            public void onLongClickCancel() {
                recyclerView.setItemViewHandLongClick(false);

            }

            @Override
            public void onLongClickEnd() {
                recyclerView.setItemViewHandLongClick(false);
            }
        });
        recyclerView.setOnItemClickListener(this);
        recyclerView.setOnItemLongClickListener(this);
        recyclerView.setFooterDividersEnabled(true);
        recyclerView.setHeaderDividersEnabled(false);
        recyclerView.setAdapter(bookAdapter);

        deleteText.setOnClickListener(this);
        moveText.setOnClickListener(this);
        finishedText.setOnClickListener(this);
        sortListIcon.setOnClickListener(this);
        selectAllText.setOnClickListener(this);
        // Each new view starts at the root shelf, whatever group was open before.
        currentGroup = rootGroup.cloneSlef();
        backIcon.setOnClickListener(this);
        shareHelper = new ReaderHelper(getActivity());
        messageCenterLayout.setOnClickListener(this);
        popupBackgroundView.setOnClickListener(this);
        // addFooterSpacer casts the activity to MainActivity, so the host must be one.
        // loadUserHobbyOrGroup starts the first group load.
        addFooterSpacer();
        loadUserHobbyOrGroup();
        loadAdverts();
        searchIcon.setOnClickListener(this);
        // Overrides the theme colour set at the top of this method, so the search icon ends up
        // white.
        searchIcon.setColorFilter(Color.WHITE);
        userIcon = (CircleImageView) find(R.id.fg_book_shelf_user_icon_new);
        userIcon.setOnClickListener(this);
        viewCreated = true;
        showGuideIfNeeded();

        // Until UserManager reports the books as prepared, PrepareBookTask runs for the current
        // user. If it reports a positive count, the adapter is only redrawn; no group load is
        // started.
        if (!UserManager.isBookPrepared()) {
            final int userId = UserManager.getUserId();
            new PrepareBookTask(userId) {

                @Override
                protected void onComplete() {
                    super.onComplete();
                    if (getCount() > 0) {
                        if (bookAdapter != null) {
                            bookAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }.start();
        }
        // Any touch on the global view hides the keyboard and returns false, so the touch still
        // reaches its normal handlers.
        if (mGlobalView != null) {
            //输入框失去焦点时隐藏输入法
            mGlobalView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard();
                    return false;
                }
            });
        }
        sortNameText.setOnClickListener(this);

        // initSigner needs ptrLayout already configured. The tab listener added here is removed in
        // onDestroyView.
        initSigner();
        MainActivity.addTabListener(this);
    }


    /**
     * Creates the sign-in component, installs its header as the pull-to-refresh header and routes
     * its click events. The pre-draw listener removes itself before calling autoRefresh(true,
     * 500), so the automatic pull happens once, after the first layout.
     */
    private void initSigner() {
        signer = Signer.create(getActivity().getApplicationContext());
        ptrLayout.setHeaderView(signer.getSignHeader().getView());
        // For the skin named grain, the header background gets the same fixed colour that
        // applyDividerStyle sets when the grain skin flag is positive.
        if ("grain".equalsIgnoreCase(GlobalViewManager.getInstance().getSkinName())) {
            signer.getSignHeader().getBackgroundView().setBackgroundColor(0xFFECC084);
        }
        ptrLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {

                ptrLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                ptrLayout.autoRefresh(true, 500);

                return true;

            }

        });
        signer.setCallback(new SignCallback() {

            @Override
            public void onClickEvent(ClickEvent event) {
                // The cast requires MainActivity. Sign, award and prize views are added to its
                // drawer's content container.
                ViewGroup contentContainer = ((MainActivity) getActivity())
                        .getMenuDrawer().getContentContainer();

                switch (event) {
                    // Shows a progress dialog, which onCouponLoaded or onError closes. It then
                    // clears any award being shown, signs for today, adds the award view to the
                    // container and calls hideAwardView.
                    case EVENT_SIGNING:
                        showProgressDialog("");
                        signer.onAwardDismiss();
                        signer.signToday();
                        contentContainer.addView(signer.getAwardView().getView());
                        signer.hideAwardView();
                        break;
                    case EVENT_REPAIR:
                        showProgressDialog("");
                        signer.repairSign();
                        break;
                    case EVENT_DRAWER:
                        // Request codes 999, 998 and 997 come back through onActivityResult, which
                        // passes every result to signer.onActivityResult.
                        startActivityForResult(BarHasSharedWebActivity.createIntent(
                                getActivity(), "抽奖", signer
                                        .getPrizeShareUrl(), true), 999);
                        break;
                    case EVENT_SHARE:
                        shareHelper.setTitle("签到抽大奖");
                        shareHelper.setShareContent(signer.getShareText(),
                                ReaderHelper.getDefaultShareUrl(),
                                BitmapFactory.decodeResource(getResources(), R.drawable.app_icon_shuxiang));
                        shareHelper.show();
                        break;
                    case EVENT_RECHARGE:
                        startActivityForResult(R1Activity.createIntent(
                                getActivity(), "签到"), 998);
                        break;
                    case EVENT_OPEN_VIP:
                        startActivityForResult(VipOpenActivity.createIntent(getActivity(),
                                true), 997);
                        break;
                    case EVENT_COUPON:
                        startActivity(MyVouchersActivity
                                .createIntent(getActivity()));
                        break;
                    // Clears any shown award, then adds the prize manager view and the award view
                    // to the container, and hides the award view.
                    case EVENT_OPEN_REPAIR:
                        signer.onAwardDismiss();
                        contentContainer.addView(signer.getPrizeManager().getView());
                        contentContainer.addView(signer.getAwardView().getView());
                        signer.hideAwardView();
                        break;
                    case EVENT_RELOAD_INFO:
                        signer.loadSignInfo(false);
                        break;
                    default:
                        break;
                }

            }

            // Coupon arrival and errors both close the dialog opened for signing or repair.
            @Override
            public void onCouponLoaded(Coupon coupon) {
                closeProgressDialog();
            }

            @Override
            public void onWeekLoaded(PunchWeek week, boolean signing) {

            }

            @Override
            public void onPrizeLoaded(PunchPrize prize) {

            }

            @Override
            public void onError(ESource source, Exception exception) {
                closeProgressDialog();

            }

        });
    }

    /**
     * Forwards every result to the signer, including results for requests it did not start. signer
     * is null only before initSigner has run.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (signer != null)
            signer.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A transparent, full-width (width −1 is MATCH_PARENT) view 11 dp high, used as the first
     * header above the search box.
     */
    private View createHeaderSpacer() {
        int w = -1;
        int h = ScreenUtil.dip2px(getActivity(), 11);
        View view = new View(getActivity());
        view.setLayoutParams(new AbsListView.LayoutParams(w, h));
        view.setBackgroundColor(Color.parseColor("#00000000"));
        return view;
    }

    /**
     * With no user given, it falls back to the stored user. When
     * UserCenterFragment.showDefaultUserIcon returns true, nothing more is done. Otherwise a
     * non-empty URL that differs from cachedIconUrl is expanded through BaseApi.getImageUrl,
     * loaded into the icon, and resets the signer. cachedIconUrl then records the URL as it stands
     * after these steps.
     */
    private void loadUserIcon(User user) {
        if (user == null) {
            user = UserManager.getUser();
        }
        if (!UserCenterFragment.showDefaultUserIcon(user, userIcon)) {
            if (user != null) {
                String userIconURL = user.getUserIconURL();
                if (StringUtil.isNotEmpty(userIconURL)) {
                    if (!userIconURL.equals(cachedIconUrl)) {
                        userIconURL = BaseApi.getImageUrl(userIconURL);
                        ImageLoader.loadUserIcon(userIconURL, user, userIcon);
                        if (signer != null) {
                            signer.reset();
                        }
                    }
                }
                cachedIconUrl = userIconURL;
            }
        }
    }

    /**
     * Created in initSigner. The null checks around its uses cover calls made before that.
     */
    private Signer signer;

    private String cachedIconUrl;

    private void refreshDividerStyle() {
        applyDividerStyle(false);
    }

    /**
     * Imports the built-in books into the given group behind a progress message, then reloads the
     * current group from onFinally. createGroupAndLoad calls it after a new group is saved.
     */
    private void importBuiltInBooks(int groupId) {
        BuiltInBookImportTask task = new BuiltInBookImportTask(getActivity(), groupId) {
            @Override
            protected void onPreExecute() throws Exception {
                showProgressDialog("(1)正在处理内置书籍...");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                loadGroup(currentGroup);
            }

        };

        task.execute();
    }

    /**
     * Destroys the adapter and sets it to null, which later async callbacks check. It also clears
     * the static update flags, so every instance sees none until the next check, and unregisters
     * the tab listener added in onViewCreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        viewCreated = false;
        if (bookAdapter != null) {
            bookAdapter.destroy();
            bookAdapter = null;
        }

        if (groupPopupAdapter != null) {
            groupPopupAdapter.destory();
        }
        shareHelper.destroy();
        updateFlagMap.clear();
        MainActivity.removeTabListener(this);
    }

    /**
     * Updates the dialog text and shows the dialog only when the shelf tab (index 0) is current,
     * so progress from background work does not appear over other tabs.
     */
    public void showProgressMessage(String message) {
        if (progressDialog != null) {
            progressDialog.setMessage(message);
            MainActivity mainActivity = (MainActivity) getActivity();
            boolean isCurrentSelected = false;
            if (mainActivity != null) {
                isCurrentSelected = (mainActivity.getCurrentTab() == 0);
            }
            if (!progressDialog.isShowing() && isCurrentSelected) {
                progressDialog.show();
            }
        }
    }

    /**
     * Handles the deferred refresh. Queued copies are removed first, so only one is handled. While
     * a group load is running, the refresh is posted again 2 seconds later, and this repeats until
     * the load has finished.
     */
    @Override
    public void executeMessage(Message message) {
        super.executeMessage(message);
        if (message.what == refreshMessageWhat) {
            removeMessage(message.what);
            if (isLoadingGroup) {
                //有其它后台或UI任务正在执行，延时2秒处理刷新。
                sendEmptyMessageDelayed(refreshMessageWhat, 2 * 1000);
            } else {
                refreshData();
            }
        }
    }

    /**
     * Linear search over groupList. Returns −1 when the list is null or empty, or has no group
     * with that id.
     */
    private int findGroupIndex(int groupId) {
        if (groupList == null || groupList.size() == 0) return -1;
        for (int i = 0; i < groupList.size(); i++) {
            BookGroup bookGroup = groupList.get(i);
            if (bookGroup.getGroupId() == groupId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Dispatches shelf events by their what code. Handlers that touch views are posted to the UI
     * thread through postRunOnUi. EVENT_RELOAD_SHELF, EVENT_BOOK_SORT and EVENT_OPEN_BAG start
     * their tasks directly on the calling thread.
     */
    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);

        // Null events and a what of 0 are ignored after the base class has seen them.
        if (event == null || event.getWhat() == 0)
            return;
        if (event.getWhat() == SettingService.EVENT_SKIN_CHANGED) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    applyDividerStyle(true);
                }
            });

        } else if (event.getWhat() == SettingService.EVENT_RELOAD_SHELF) {
            loadGroup(currentGroup);
        } else if (event.getWhat() == SettingService.EVENT_BOOK_SORT) {
            reloadSortedBooks();
        } else if (event.getWhat() == SettingService.EVENT_BOOK_CHANGED) {
            // Expects the book_index extra as a decimal string. For example, '5' redraws only cell
            // 5 when the adapter holds more than 5 items. Any other outcome, including a failed
            // notify, reloads the current group. A missing map or a non-numeric index throws, and
            // the exception is only logged.
            try {
                final HashMap<String, String> map = event.getExtra();
                String indexString = map.get("book_index");
                if (StringUtil.isNotEmpty(indexString)) {
                    final int indexInt = Integer.parseInt(indexString);
                    if (indexInt >= 0) {
                        postRunOnUi(new UITask() {
                            @Override
                            public void run() {
                                boolean canNoti = false;
                                if (recyclerView != null) {
                                    //0:列表处于静止状态
                                    if ((recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) || (!recyclerView.isComputingLayout())) {
                                        // Redrawing a single cell is allowed when the list is idle
                                        // or is not in the middle of a layout pass.
                                        canNoti = true;
                                    } else {
                                        canNoti = false;
                                    }
                                }
                                if (bookAdapter != null && bookAdapter.getItemCount() > indexInt && canNoti) {
                                    try {
                                        bookAdapter.notifyItemChanged(indexInt);
                                    } catch (Exception e) {
                                        loadGroup(currentGroup);
                                        e.printStackTrace();
                                    }
                                } else {
                                    loadGroup(currentGroup);
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (event.getWhat() == SettingService.EVENT_WIFI_SERVICE) {
            // The extra map carries started ('true', any case) and url, and run reads it back
            // through getData(). On success the upload popup shows that address. Otherwise a toast
            // appears and the dim background is hidden.
            postRunOnUi(new UITask(getActivity(), event.getExtra()) {
                @Override
                public void run() {
                    try {
                        HashMap<String, String> map = (HashMap<String, String>) getData();
                        boolean started = "true".equalsIgnoreCase(map.get("started"));
                        if (started) {
                            String address = map.get("url");
                            showWifiUploadPopup(address);
                        } else {
                            ToastUtil.show(getContext(), "WIFI服务启动失败");
                            setPopupBackgroundVisible(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } else if (event.getWhat() == SettingService.EVENT_SHELF_REFRESH) {
            // The data is 'true' or 'false' as sent by sendWifiStateEvent. 'true' returns to the
            // whole shelf; anything else quietly reloads the current group.
            final String value = (String) (event.getData());
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    refreshShelf("true".equals(value));
                }
            });

        } else if (event.getWhat() == SettingService.EVENT_RELOAD_CURRENT_GROUP) {
            // Sent by sendRefreshCurrentGroupEvent when the last-read book changes; reloads the
            // current group without a dialog.
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    loadGroupWithFlag(currentGroup, false);
                }
            });
        } else if (event.getWhat() == SettingService.EVENT_OPEN_BAG) {
            // Opens the group named by bag_id and bag_name. Missing extras return at once. On
            // success the title switches and the group loads with forceLoad true, so the load runs
            // even while another load holds isLoadingGroup.
            HashMap<String, String> map = event.getExtra();
            if (map == null || map.size() == 0) return;
            final String bagId = map.get("bag_id");
            final String bagName = map.get("bag_name");

            GroupOpenTask task = new GroupOpenTask(getActivity(), bagId, bagName) {
                @Override
                protected void onSuccess(BookGroup bookGroup) throws Exception {
                    super.onSuccess(bookGroup);
                    if (bookGroup != null) {
                        ToastUtil.show(getContext(), bagName + "已打开");
                        enterGroup(bookGroup);
                        loadGroupBooks(bookGroup, true, true);
                    }
                }
            };
            task.execute();

        } else if (event.getWhat() == SettingService.EVENT_UNREAD_MESSAGE) {
            // The data must be an Integer. A positive count shows the unread point. A pending
            // message animation is consumed once and shakes the message button.
            final int count = (Integer) event.getData();
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    if (count > 0) {
                        readPointText.setVisibility(View.VISIBLE);
                    } else {
                        readPointText.setVisibility(View.GONE);
                    }
                    if (UserManager.isMessageAnimPending()) {
                        UserManager.setMessageAnimPending(false);
                        ViewAnimUtil.shake(messageCenterLayout);
                    }
                }
            });
        } else if (event.getWhat() == SettingService.EVENT_SIGN_RESET) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    if (signer != null) {
                        signer.reset();
                    }
                }
            });
        } else if (event.getWhat() == SettingService.EVENT_GUIDE_RESET) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    if (guideHelper != null) {
                        guideHelper.reset();
                    }
                }
            });
        } else if (event.getWhat() == SettingService.EVENT_RELOAD_UPDATE_FLAG) {
            // Clearing the done flag first lets this checkUpdateFlags call start a new check.
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    updateCheckRunning.set(false);
                    checkUpdateFlags();
                }
            });
        }

    }

    /**
     * Leaves edit mode first. With isDisplayedAll it goes back to the root and reloads it with a
     * dialog; otherwise it quietly reloads the current group. When a group was open,
     * switchToRootGroup already starts the root load, so the loadGroup(rootGroup) that follows
     * returns early because isLoadingGroup is set.
     */
    private void refreshShelf(boolean isDisplayedAll) {
        try {
            if (isEditMode) {
                exitEditMode();
            }
            if (isDisplayedAll) {
                if (currentGroup.getGroupId() != rootGroup.getGroupId()) {
                    switchToRootGroup();
                }
                loadGroup(rootGroup);
            } else {
                loadGroupWithFlag(currentGroup, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles taps in the move-to-group popup list only. Selected books get their groupId changed
     * in memory before the move task runs. A tap on the new-group entry (id −1) passes the IDs to
     * showGroupNameDialog, whose save receives them.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (parent == groupListView) {
            List<String> toMoveBookIds = new ArrayList<String>();
            BookGroup group = (BookGroup) groupPopupAdapter.getItem(position).getData();
            List<AdapterItem> items = bookAdapter.getItems();
            for (AdapterItem item : items) {
                if (!(item.getData() instanceof Book))
                    continue;
                if (((ShelfItemState) item.getState()).isSelected()) {
                    Book book = (Book) item.getData();
                    book.setGroupId(group.getGroupId());
                    toMoveBookIds.add(book.getBookID());
                }

            }
            // With no book selected, a toast appears and the popup stays open.
            if (toMoveBookIds.size() == 0) {
                ToastUtil.show(getActivity(), "请先选择书籍");
                return;
            }
            dismissPopup();
            if (group.getGroupId() == -1) {
                showGroupNameDialog(null, toMoveBookIds);
                return;
            }

            moveBooksToGroup(toMoveBookIds, group.getGroupId());
        }

    }

    /**
     * Opens an H5 book's URL in the web activity. On mobile data a confirmation dialog comes
     * first. On Wi-Fi or any other available network it opens at once. With no network only a
     * toast is shown. Each open is tracked.
     */
    private void openWebBook(final Book book) {
        final String url = book.getBookURL();
        final String title = book.getBookTitle();
        //使用数据流量时先弹出提示框
        if (NetworkUtil.isGPRS(getActivity())) {
            SupperActivity.showDialog(getActivity(), "温馨提示", "您当前正在使用数据流量，请确认是否继续阅读？", null, new ProxyOnClickListener.DialogCallBack() {
                @Override
                public void onOK(Bundle extra) {
                    startActivity(BarHasSharedWebActivity.createIntent(getActivity(), title, url, false));
                    trackBookDetailView();
                }

                @Override
                public void onCancel(Bundle extra) {

                }
            }, "取消阅读", "继续阅读");
        } else if (NetworkUtil.isWifi(getActivity())) {
            startActivity(BarHasSharedWebActivity.createIntent(getActivity(), title, url, false));
            trackBookDetailView();
        } else if (NetworkUtil.isAvailable(getActivity())) {
            startActivity(BarHasSharedWebActivity.createIntent(getActivity(), title, url, false));
            trackBookDetailView();
        } else {
            ToastUtil.show(getActivity(), "网络不可用，请检测");
        }
    }

    /**
     * Logs the same fixed key and value each time a web book opens.
     */
    private void trackBookDetailView() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("Cartoon_Read", "书籍详情");
        EventTracker.track(getActivity(), "Cartoon_Read", hashMap);
    }

    /**
     * Hides the soft keyboard from the search box when it is flagged visible or keyboardHeight is
     * over 100. Failures are only logged.
     */
    private void hideKeyboard() {
        try {
            if (keyboardVisible || keyboardHeight > 100) {
                KeyBoardManager.getInstance(searchLayout.getContext()).hideSoftInputFromView(searchLayout.getEditText());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses how to open a tapped book. Null books and empty IDs are ignored, and H5 books go to
     * openWebBook. PDF and PDFV2 books go to their details page. Other types go to details when
     * rootView is null; otherwise the reading background loads first and then the opening
     * animation runs.
     */
    private void openBook(final Book book, final View curView) {
        if (book == null) return;
        if (StringUtil.isEmpty(book.getBookID())) return;
        if ("H5".equalsIgnoreCase(book.getBookFormat())) {
            openWebBook(book);
            return;
        }
        try {
            hideKeyboard();
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String bookId = book.getBookID();
        if (book.getBookType() == Book.BookType.PDF || book.getBookType() == Book.BookType.PDFV2) {
            // Sort type 4 is the one updateSortLabel names 最近阅读. At the root, the first book cell
            // sits at index groupList.size(), right after the group cells, which is why the group
            // count is used as the target.
            if (UserManager.getSortType() == 4) {
                final int groupCount = groupList != null ? groupList.size() : -1;
                scrollTargetIndex = groupCount;
            }
            // A downloaded PDF whose file is missing opens its details page by intent, and the
            // last-read book is left unchanged.
            if (book.isDownloadBook() && (!IOUtil.fileExist(PathUtil.getBookFilePath(book)))) {
                startActivity(BookDetailsActivity.createIntent(SupperApplication.getAppContext(), book.getBookID(), book.getBookTitle(), BookShelfFragment.class.getSimpleName() + "_a"));
            } else {
                BookDetailsActivity.start(book, getActivity());
                updateLastReadBook(bookId);
            }
        } else {

            if (rootView == null) {
                BookDetailsActivity.start(book, getActivity());
                updateLastReadBook(bookId);
            } else {
                ReadBgLoadTask task = new ReadBgLoadTask(getActivity()) {
                    @Override
                    protected void onFinally() throws RuntimeException {
                        super.onFinally();
                        openBookWithAnimation(curView, bookId, getBookIndex(), book);
                    }
                };
                task.execute();
            }

        }
    }


    /**
     * Runs the helper's opening animation and opens the reader from its callback. A negative
     * result means the animation did not start: isOpeningBook is cleared, and only −2 still opens
     * the reader directly. If the helper throws, the details page opens instead and result stays
     * −1.
     */
    private void openBookWithAnimation(final View curView, final String bookId, int bookIndex, final Book book) {

        int result = -1;
        try {
            isOpeningBook = true;
            result = guideHelper.startOpenAnimation(getActivity(), rootView, curView, bookId, bookIndex, new BookOpenAnimHelper.OpenCallback() {
                @Override
                public void onOpen() {
                    openBookReader(book, (MainActivity) getActivity(), -1);
                    updateLastReadBook(bookId);
                    // In reading-order sort the grid scrolls to the last group cell plus the
                    // header count. For example, 2 groups and 3 headers give position 2 − 1 + 3 =
                    // 4, just above the first book.
                    if (UserManager.getSortType() == 4) {
                        final int groupCount = groupList != null ? groupList.size() : -1;
                        if (groupCount >= 0 && groupList != null && groupList.size() > 0) {
                            recyclerView.scrollToPosition(groupList.size() - 1 + recyclerView.getHeaderViewsCount());
                        }
                        scrollTargetIndex = groupCount;
                    }
                    isOpeningBook = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

            BookDetailsActivity.start(book, getActivity());
            updateLastReadBook(bookId);
            isOpeningBook = false;
        }

        if (result < 0) {
            isOpeningBook = false;
            if (result == -2) {
                openBookReader(book, (MainActivity) getActivity(), -1);
                updateLastReadBook(bookId);
            }
        }
    }

    /**
     * Stores the new last-read ID and posts a quiet reload of the current group only when it
     * differs, ignoring case, from the previous ID. The old ID is dereferenced, so
     * getLastReadBookId must not return null.
     */
    private void updateLastReadBook(String bookId) {
        String oldBookId = UserManager.getLastReadBookId();
        //更新阅读书籍信息。
        UserManager.setLastReadBookId(bookId);
        if (!oldBookId.equalsIgnoreCase(bookId)) {
            sendRefreshCurrentGroupEvent();
        }
    }

    /**
     * Sends EVENT_BOOK_SORT, which makes this class reload read records and resort with the stored
     * type. Its handler here ignores the book_index and book_id extras.
     */
    public static void sendBookIndexEvent(String bookId, int bookIndex, MessageSendListener messageSendListener) {
        BaseEvent event = new BaseEvent(findLocation(BookShelfFragment.class), SettingService.EVENT_BOOK_SORT);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("book_index", "" + bookIndex);
        map.put("book_id", bookId);
        event.setExtra(map);
        messageSendListener.sendEvent(event);
    }

    /**
     * Sends EVENT_BOOK_CHANGED with the index as a string. executeEvent turns it into a redraw of
     * one cell or a reload of the current group.
     */
    public static void sendBookSelectedEvent(String bookId, MessageSendListener messageSendListener, int bookIndex) {
        BaseEvent event = new BaseEvent(findLocation(BookShelfFragment.class), SettingService.EVENT_BOOK_CHANGED);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("book_index", "" + bookIndex);
        map.put("book_id", bookId);
        event.setExtra(map);
        messageSendListener.sendEvent(event);

    }

    /**
     * Triggers loadGroup(currentGroup): a reload with a progress dialog, skipped if a load is
     * already running.
     */
    public static void sendRefreshEvent() {
        BaseEvent event = new BaseEvent(findLocation(BookShelfFragment.class), SettingService.EVENT_RELOAD_SHELF);
        SupperApplication.getDefaultMessageSender().sendEvent(event);
    }

    /**
     * Lets another screen ask for a fresh update-flag check; the handler clears the done flag
     * first.
     */
    public static void sendReloadUpdateEvent() {
        BaseEvent event = new BaseEvent(findLocation(BookShelfFragment.class), SettingService.EVENT_RELOAD_UPDATE_FLAG);
        SupperApplication.getDefaultMessageSender().sendEvent(event);
    }

    /**
     * Carries the connection state as the string 'true' or 'false', which refreshShelf reads as
     * whether to show the whole shelf.
     */
    public static void sendWifiStateEvent(boolean isConnected) {
        BaseEvent e = new BaseEvent(SupperActivity.findLocation(BookShelfFragment.class), SettingService.EVENT_SHELF_REFRESH);
        e.setData(isConnected ? "true" : "false");
        BaseApplication.getDefaultMessageSender().sendEvent(e);
    }

    private static void sendRefreshCurrentGroupEvent() {
        BaseEvent event = new BaseEvent(SupperActivity.findLocation(BookShelfFragment.class), SettingService.EVENT_RELOAD_CURRENT_GROUP);
        BaseApplication.getDefaultMessageSender().sendEvent(event);
    }

    /**
     * One handler for the shelf buttons and every popup item. Views are matched by identity, and
     * views inflated into popups by id.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.popup_book_sort_tv_sort_import_book) {
            showAddPopup();
        } else if (v == sortNameText) {
            // Cycles the sort type 4 → 1 → 3 → 4. Any other stored type, such as 2, falls to the
            // default 4. The new type is saved before the resort.
            int sortType = UserManager.getSortType();
            SparseArray<Integer> sortArray = new SparseArray<Integer>();
            sortArray.put(4, 1);
            sortArray.put(1, 3);
            sortArray.put(3, 4);
            int sort = sortArray.get(sortType, 4);
            sortBookList(sort, true, searchKeyword);

        } else if (v == noSearchResultView) {
            hideKeyboard();
        } else if (v == userIcon || v == messageCenterLayout) {
            FragmentActivity activity = getActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).openMenuDrawer();
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("Person_PV", "Bookshelf");
                EventTracker.track(getActivity(), "Person_PV", hashMap);
            }
            hideKeyboard();
        } else if (v == searchIcon) {
            startActivity(BookSearchActivity.createIntent(getActivity(), true));
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("Search_PV", "Shelf");
            EventTracker.track(getActivity(), "Search_PV", hashMap);
        } else if (v == popupBackgroundView) {
            // A tap on the dim background hides it only when no popup is showing; when one is,
            // that popup's own dismissal handles the background.
            if (popupWindow == null || !popupWindow.isShowing()) {
                setPopupBackgroundVisible(false);
            }
        } else if (v.getId() == R.id.popup_book_sort_tv_sort_edit_book_shelf) {
            dismissPopup();
            enterEditModeSelectAll();
            EventTracker.track(getActivity(), "Shelf_Menu_Edit");

        } else if (v == selectAllText) {
            // The label doubles as the state: 全选 means this tap selects every book, anything else
            // clears them. The placeholder book is kept unselected. Groups are counted only if
            // already selected and are never changed here.
            boolean selected = false;
            if ("全选".equals(selectAllText.getText().toString())) {
                selectAllText.setText("取消");
                selected = true;
            } else {
                selectAllText.setText("全选");
            }
            ArrayList<AdapterItem> data = bookAdapter.getItems();
            int count = 0;
            for (AdapterItem item : data) {
                ShelfItemState state = (ShelfItemState) item.getState();
                if (item.getData() instanceof Book) {
                    if (defaultBookId.equals(((Book) (item.getData())).getBookID())) {
                        state.setSelected(false);
                        continue;
                    }
                    state.setSelected(selected);
                    if (selected) {
                        count++;
                    }
                } else if (item.getData() instanceof BookGroup) {
                    if (item.getState() != null && (state.isSelected())) {
                        count++;
                    }
                }
            }
            if (count > 0) {
                deleteText.setText("删除  (" + count + ")");
            } else {
                deleteText.setText("删除");
            }
            notifyBookChanged("tvSelectAll");
        } else if (v == finishedText) {
            exitEditMode();
        } else if (v == deleteText) {
            deleteSelected();

        } else if (v == moveText) {
            showMoveGroupPopup();
        } else if (v == sortListIcon) {
            // The menu icon turns 90° as the menu opens; the sort popup's dismiss listener turns
            // it back.
            startMenuRotateIn();
            showSortPopup();
            EventTracker.track(getActivity(), "Shelf_Menu");
        } else if (v.getId() == R.id.popup_book_shelf_add_import_local) {
            dismissPopup();
            startActivity(FileBrowserActivity.createIntent(getActivity(), currentGroup.getGroupId()));
        } else if (v.getId() == R.id.popup_book_shelf_add_import_from_yun) {
            startActivity(UserCloudBookShelfCategoryActivity.createIntent(getActivity()));
        } else if (v.getId() == R.id.popup_book_shelf_add_download_more) {
            dismissPopup();
            ((MainActivity) getActivity()).selectTab(1);
        } else if (v.getId() == R.id.popup_book_shelf_add_wifi_upload_2) {
            // On Wi-Fi the upload service starts, and its result comes back as EVENT_WIFI_SERVICE.
            // The menu's dismiss listener is removed first, so closing the menu does not hide the
            // background that the upload popup then shows. Without Wi-Fi, the data-line popup
            // opens instead.
            if (NetworkUtil.isWifi(getActivity())) {
                if (popupWindow != null) {
                    popupWindow.setOnDismissListener(null);
                }
                WifiUploadService.start(this, getActivity());
                dismissPopup();
            } else {
                showDataLinePopup();
            }
            EventTracker.track(getActivity(), "Shelf_Menu_Wifi");
        } else if (v.getId() == R.id.popup_upload_wifi_btn_cancel) {
            dismissPopup();
            WifiUploadService.stop(getActivity());
        } else if (v == backIcon) {
            switchToRootGroup();
        } else if (v.getId() == R.id.popup_upload_data_line_btn_cancel) {
            dismissPopup();
        } else if (v.getId() == R.id.popup_upload_data_line) {
            dismissPopup();
            startActivity(DataLineUploadActivity.createBookImportIntent(getActivity()));
        }

    }

    /**
     * Updates the title and back icon first, then loads the root shelf with a progress dialog.
     */
    private void switchToRootGroup() {
        enterGroup(rootGroup);
        switchToRootGroupAndLoad();
    }

    /**
     * Reloads read records, then resorts with the stored type. If no sort could start because no
     * book list is loaded yet, the dialog opened here is closed; otherwise the sort's onFinally
     * closes it.
     */
    private void reloadSortedBooks() {
        ReadRecordLoadTask task = new ReadRecordLoadTask(getActivity()) {
            @Override
            protected void onPreExecute() throws Exception {
                showProgressDialog("");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                int sortType = UserManager.getSortType();
                if (!BookShelfFragment.this.sortBookList(sortType, false, searchKeyword)) {
                    closeProgressDialog();
                }
            }
        };
        task.start();
    }

    /**
     * Changes only the state and the title bar; it loads nothing. Inside a group the back icon and
     * label show and the message button hides, and the root shows the reverse. getRootGroup()
     * carries id 0, the same as rootGroup.
     */
    private void enterGroup(BookGroup group) {
        currentGroup = group.cloneSlef();
        final String title = group.getGroupName();
        titleText.setText(title);
        if (group.getGroupId() == getRootGroup().getGroupId()) {
            backIcon.setVisibility(View.GONE);
            messageCenterLayout.setVisibility(View.VISIBLE);
        } else {
            backIcon.setVisibility(View.VISIBLE);
            messageCenterLayout.setVisibility(View.GONE);
        }
        backWord.setVisibility(backIcon.getVisibility());
    }

    /**
     * Flips isEditMode at once and animates between the normal and edit top bars. The final
     * visibility changes and the redraw happen in the animation-end callbacks. The tab widget
     * hides in edit mode, and entering edit mode writes the current sort name into the label.
     * Callers set each item's editable state afterwards.
     */
    private void toggleEditMode() {
        selectAllText.setText("全选");
        if (!isEditMode) {
            isEditMode = true;
            bottomEditLayout.setVisibility(View.VISIBLE);
            TopBarAnimator.showEditBar(normalTopLayout, editTopLayout, new AnimEndCallback() {

                @Override
                public void onAnimEnd() {
                    normalTopLayout.setVisibility(View.GONE);
                    normalTopLayout.clearAnimation();
                    editTopLayout.setVisibility(View.VISIBLE);
                    bottomEditLayout.setVisibility(View.VISIBLE);
                    editTopLayout.clearAnimation();
                    topM2Layout.setVisibility(View.GONE);
                    topM1Layout.setVisibility(View.GONE);
                    notifyBookChanged("procressEdit");

                }
            });
        } else {
            isEditMode = false;
            bottomEditLayout.setVisibility(View.GONE);
            TopBarAnimator.showNormalBar(editTopLayout, normalTopLayout, new AnimEndCallback() {

                @Override
                public void onAnimEnd() {
                    selectAllText.setText("全选");
                    finishedText.setText("完成");
                    normalTopLayout.setVisibility(View.VISIBLE);
                    normalTopLayout.clearAnimation();
                    editTopLayout.setVisibility(View.GONE);
                    bottomEditLayout.setVisibility(View.GONE);
                    editTopLayout.clearAnimation();
                    topM2Layout.setVisibility(View.GONE);
                    topM1Layout.setVisibility(View.GONE);
                    notifyBookChanged("procressFinished");

                }
            });
        }
        deleteText.setText("删除");
        if (getActivity() instanceof TabAcitivty) {
            ((TabAcitivty) getActivity()).getmTabWidget().setVisibility(isEditMode ? View.GONE : View.VISIBLE);
        }
        if (isEditMode) {
            updateSortLabel(UserManager.getSortType());
        }
    }

    /**
     * Despite its name, it marks every item editable without selecting any. The redraw at the end
     * of the bar animation shows the change.
     */
    private void enterEditModeSelectAll() {
        toggleEditMode();
        ArrayList<AdapterItem> items = bookAdapter.getItems();
        for (AdapterItem item : items) {
            ShelfItemState state = (ShelfItemState) item.getState();
            state.setEditable(true);
        }
    }

    /**
     * Marks every item not editable and unselected straight after the toggle, so the animation's
     * later redraw shows clean cells.
     */
    private void exitEditMode() {
        toggleEditMode();
        ArrayList<AdapterItem> items = bookAdapter.getItems();
        for (AdapterItem item : items) {
            ShelfItemState state = (ShelfItemState) item.getState();
            state.setEditable(false);
            state.setSelected(false);
        }

    }

    /**
     * Full redraw, then a recount of the selection. The from argument only labels the log line,
     * together with the time.
     */
    private void notifyBookChanged(String from) {
        String time = DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        LogUtil.i(tag, "notifyChanged(),from=" + from + ",time=" + time);
        if (bookAdapter != null) {
            bookAdapter.notifyDataSetChanged();
            refreshSelectionCount();
        }
    }

    /**
     * Passes true as the notLoadDir argument for bulk deletes confirmed here.
     */
    private void confirmDelete(Activity activity, String title, String content, final List<Integer> groupIds, final List<String> bookIds) {
        SupperActivity.showDialog(activity, title, content, null, new ProxyOnClickListener.DialogCallBack() {
            @Override
            public void onOK(Bundle extra) {
                deleteGroupsAndBooks(groupIds, bookIds, true);
            }

            @Override
            public void onCancel(Bundle extra) {
            }
        });

    }

    /**
     * Collects items that are both editable and selected, and ignores adverts. Group names are
     * joined with 、 and the leading separator is removed. For example, groups A and B plus 3 books
     * give a message about 5 items naming A、B. Nothing is deleted until the dialog's OK.
     */
    private void deleteSelected() {

        ArrayList<AdapterItem> items = bookAdapter.getItems();
        List<Integer> groupIds = new ArrayList<Integer>();
        List<String> bookIds = new ArrayList<String>();
        StringBuilder builder = new StringBuilder();
        for (AdapterItem item : items) {
            ShelfItemState state = (ShelfItemState) item.getState();
            if (!(state.isEditable()))
                continue;
            if (!state.isSelected()) {
                continue;
            }
            if (item.getData() instanceof BookGroup) {
                BookGroup bookGroup = (BookGroup) (item.getData());
                builder.append("、").append(bookGroup.getGroupName());
                groupIds.add(bookGroup.getGroupId());
            } else if (item.getData() instanceof Book) {
                Book book = (Book) (item.getData());
                bookIds.add(book.getBookID());
            } else if (item.getData() instanceof AdvertLocationItem) {
                LogUtil.d(tag, "advert process");
            }
        }

        if (builder.length() > 0) {
            builder.deleteCharAt(0);
        }
        if (groupIds.size() == 0 && bookIds.size() == 0) {
            ToastUtil.show(getActivity(), "请选择你要删除的分组或书籍!");
            return;
        } else {
            String content = "你确定要删除所选的" + (groupIds.size() + bookIds.size()) + "个项目吗?";
            if (groupIds.size() > 0) {
                content += "包括目录(" + builder.toString() + ")中的子项也会被删除。";
            }
            confirmDelete(getActivity(), "提示", content, groupIds, bookIds);
        }
    }

    /**
     * A positive groupId renames the group (edit type 2, keeping its tag id); otherwise a new
     * group is created (edit type 1). The name is trimmed, so it must not be null. On success the
     * current group reloads.
     */
    private void saveGroup(int groupId, String groupName, String tagId, List<String> bookIds) {
        int editType = 1;
        BookGroup group = new BookGroup(groupName.trim());
        if (groupId > 0) {
            editType = 2;
            group.setGroupId(groupId);
            group.setTagId(tagId);
        }
        GroupSaveTask task = new GroupSaveTask(getActivity(), group, editType, bookIds) {
            @Override
            protected void onSuccess(BookGroup group) throws Exception {
                loadGroup(currentGroup);
            }
        };
        task.execute();
    }

    /**
     * Either list may be null: the single-book and group-only callers pass null for the other.
     * notLoadDir is passed to the task unchanged; it is true from the bulk delete and from the
     * group option that includes books.
     */
    private void deleteGroupsAndBooks(List<Integer> groupIds, List<String> bookIds, boolean notLoadDir) {
        BookDeleteTask task = new BookDeleteTask(getActivity(), groupIds, bookIds, notLoadDir) {
            @Override
            protected void onSuccess(Void aVoid) throws Exception {
                loadGroup(currentGroup);

            }

            @Override
            protected void onPreExecute() throws Exception {
                showProgressDialog("正在删除...");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                closeProgressDialog();
            }


        };
        task.execute();
    }

    /**
     * A null or zero count means nothing moved, and a toast is shown. Otherwise the current group
     * reloads. The progress dialog closes in either case.
     */
    private void moveBooksToGroup(List<String> bookIds, int groupId) {
        BookMoveTask task = new BookMoveTask(getActivity(), bookIds, groupId) {
            @Override
            protected void onSuccess(Integer bookCount) throws Exception {
                if (bookCount != null && bookCount > 0) {
                    loadGroup(currentGroup);
                } else {
                    ToastUtil.show(BookShelfFragment.this.getActivity(), "移动失败！");
                }

            }

            @Override
            protected void onPreExecute() throws Exception {
                showProgressDialog("正在移动...");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                closeProgressDialog();
            }
        };
        task.execute();
    }


    /**
     * Lists every group except the current one, then the root entry when inside a group, then the
     * new-group entry. With no book selected it returns with a toast before building the window.
     * The height is 40 dp per row plus 10 dp; for example, 4 rows give 170 dp.
     */
    private void showMoveGroupPopup() {
        if (groupPopupAdapter == null) {
            groupPopupAdapter = new GroupListAdapter(getActivity());
        }
        groupPopupAdapter.clearItems();
        List<AdapterItem> items = bookAdapter.getItems();
        if (groupList != null && groupList.size() > 0) {
            for (BookGroup group : groupList) {
                if (currentGroup.getGroupId() == group.getGroupId()) {
                    continue;
                }
                groupPopupAdapter.addItem(group, null);
            }

        }
        if (currentGroup.getGroupId() != rootGroup.getGroupId()) {
            groupPopupAdapter.addItem(getRootGroup(), null);
        }
        int selectedCount = 0;
        for (AdapterItem item : items) {
            if (!(item.getData() instanceof Book))
                continue;
            ShelfItemState state = (ShelfItemState) item.getState();
            if (state.isSelected()) {
                selectedCount++;
            }
        }

        groupPopupAdapter.addItem(createNewGroupItem(), null);
        if (selectedCount == 0) {
            ToastUtil.show(getActivity(), "请先选择需要移动的书籍");
            return;
        }
        preparePopup();
        View rootView = inflater.inflate(R.layout.popup_list_book_group, getPopupParent());
        int popupHeight = 40 * groupPopupAdapter.getCount() + 10;
        popupHeight = ScreenUtil.dip2px(getActivity(), popupHeight);
        //超出屏幕高度时铺满
        int allH = ScreenUtil.getStatusBarHeight(getActivity()) + ScreenUtil.getTitleBarHeight(getActivity()) + popupHeight + ScreenUtil.dip2px(getActivity(), 55);
        int screenHeight = ScreenUtil.getDisplay(getActivity()).getHeight();
        // If the status bar, the title bar, the list and 55 dp together reach the screen height,
        // the popup fills the screen height instead.
        if (allH >= screenHeight) {
            popupHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        groupListView = (ListView) rootView.findViewById(R.id.popup_list_book_group_lv);
        groupListView.setOnItemClickListener(this);
        groupListView.setAdapter(groupPopupAdapter);
        groupPopupAdapter.notifyDataSetChanged();
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, popupHeight, true);
        //点击弹窗空白处时关闭
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAsDropDown(topAllLayout);
    }


    /**
     * A fresh root entry with id 0 and a different label than rootGroup. Id comparisons treat both
     * as the root.
     */
    private BookGroup getRootGroup() {
        BookGroup group = new BookGroup("根目录");
        group.setGroupId(0);
        return group;
    }

    /**
     * Sentinel entry with id −1. onItemClick and BookMoveDialogListener check for −1 and ask for a
     * new group name instead of moving.
     */
    private BookGroup createNewGroupItem() {
        BookGroup newGroup = new BookGroup();
        newGroup.setGroupId(-1);
        newGroup.setGroupName("移到新目录");
        return newGroup;
    }


    /**
     * Full-screen drop-down below the top bar with the edit and import items. This popup keeps the
     * dim background hidden. Its dismiss turns the menu icon back and hides the background.
     */
    private void showSortPopup() {
        preparePopup();
        View rootView = inflater.inflate(R.layout.popup_book_sort, getPopupParent());
        View menuEdit = rootView.findViewById(R.id.popup_book_sort_tv_sort_edit_book_shelf);
        menuEdit.setOnClickListener(this);
        View menuImport = rootView.findViewById(R.id.popup_book_sort_tv_sort_import_book);
        menuImport.setOnClickListener(this);
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        //点击弹窗空白处时关闭
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimation_alpha);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                startMenuRotateOut();
                setPopupBackgroundVisible(false);
            }
        });
        popupWindow.showAsDropDown(topAllLayout, 0, 0);
        setPopupBackgroundVisible(false);
    }

    /**
     * Filters the current group's book list by keyword through BookSortTask, using the stored sort
     * type, then refills the adapter. An empty keyword is treated as no search, so at the root the
     * group cells come back.
     */
    private void searchBooks(String keyword) {
        LogUtil.e(tag, "keyword=" + keyword);
        keyword = StringUtil.isEmpty(keyword) ? "" : keyword;
        List<Book> bookList = null;
        if (currentGroup.getGroupId() == rootGroup.getGroupId()) {
            bookList = allBooks;
        } else {
            bookList = groupBooks;
        }
        // A search runs only when the keyword has changed. A longer keyword also needs the adapter
        // to hold items: if "ab" matched nothing, typing "abc" is skipped, but going back to "a"
        // runs again. A keyword typed while a task is running is recorded, and searched when the
        // task ends.
        if (bookList != null && !keyword.equals(lastSearchKeyword) && (keyword.length() <= lastSearchKeyword.length() || bookAdapter == null || bookAdapter.getItemCount() != 0)) {
            lastSearchKeyword = keyword;
            int sortType = UserManager.getSortType();
            if (!isSearching) {
                isSearching = true;
                try {
                    BookSortTask searchBookTask = new BookSortTask(getActivity(), bookList, sortType, keyword) {
                        @Override
                        protected void onSuccess(List<Book> bookList) throws Exception {
                            super.onSuccess(bookList);
                            boolean isSearch = StringUtil.isNotEmpty(getKeyword());
                            searchResult = bookList;
                            fillAdapter(bookList, isSearch);
                        }

                        @Override
                        protected void onFinally() throws RuntimeException {
                            super.onFinally();
                            // An empty result for a non-empty keyword shows the no-result header.
                            // Otherwise that header is removed and the footer spacer added again.
                            if (StringUtil.isNotEmpty(getKeyword()) && (getResult() == null || getResult().size() == 0)) {
                                showNoSearchResult();
                            } else {
                                hideNoSearchResult();
                            }
                            isSearching = false;
                            // A keyword typed during the run is already in lastSearchKeyword. It
                            // is reset to the finished keyword before recursing, so the change
                            // check in searchBooks passes. For example, when the task for 'a' ends
                            // with 'ab' stored, the field goes back to 'a' and searchBooks('ab')
                            // runs.
                            if (!getKeyword().equals(lastSearchKeyword)) {
                                String typed = lastSearchKeyword;
                                lastSearchKeyword = getKeyword();
                                searchBooks(typed);
                            }
                        }
                    };
                    searchBookTask.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the label only in edit mode. Types 4, 1, 3 and 2 have names, and any other type
     * clears it.
     */
    private void updateSortLabel(int sort) {
        if (isEditMode) {
            final String sortName;
            if (sort == 4) {
                sortName = "最近阅读";
            } else if (sort == 1) {
                sortName = "书名排序";
            } else if (sort == 3) {
                sortName = "最近下载";
            } else if (sort == 2) {
                sortName = "作者排序";
            } else {
                sortName = "";
            }
            sortNameText.setText(sortName);
        }


    }

    /**
     * Returns true once it has started a sort task. It returns false when detached or when the
     * current group's list has not loaded. needSave stores the type first. The task's onFinally
     * clears isLoadingGroup and closes the dialog, and lists over 200 books show a progress dialog
     * while sorting.
     */
    private boolean sortBookList(final int sortMethod, boolean needSave, String keyword) {
        boolean success = false;
        LogUtil.i(tag, "sortBookList(),sortMethod=" + sortMethod);
        if (detached) return success;
        if (needSave) {
            UserManager.setSortType(sortMethod);
        }
        List<Book> bookList = null;
        if (currentGroup.getGroupId() == rootGroup.getGroupId()) {
            bookList = allBooks;
        } else {
            bookList = groupBooks;
        }
        if (bookList != null) {

            updateSortLabel(sortMethod);
            BookSortTask task = new BookSortTask(getActivity(), bookList, sortMethod, keyword) {
                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    if (getBooks() != null && getBooks().size() > 200)
                        showProgressDialog("");
                }

                @Override
                protected void onSuccess(List<Book> bookList) throws Exception {
                    super.onSuccess(bookList);
                    BookShelfFragment.this.fillAdapter(bookList, false);
                    // After the grid is filled, an update-flag check may start; it does nothing
                    // once a check has finished, until EVENT_RELOAD_UPDATE_FLAG.
                    checkUpdateFlags();
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    isLoadingGroup = false;
                    closeProgressDialog();
                }
            };
            task.execute();
            success = true;
        }
        return success;
    }

    /**
     * Rebuilds the adapter. At the root and outside a search, group cells come first, then the
     * books. Each item starts in the current edit mode and unselected, so every refill drops the
     * selection. A null list gives an empty grid.
     */
    private void fillAdapter(List<Book> bookList, boolean isSearchAdapter) {
        if (bookList == null)
            bookList = new ArrayList<Book>();

        bookAdapter.clearItems();
        if (!isSearchAdapter) {
            if (currentGroup.getGroupId() == rootGroup.getGroupId()) {
                if (groupList != null && groupList.size() > 0) {
                    for (BookGroup bookGroup : groupList) {
                        bookAdapter.addItem(bookGroup, new ShelfItemState(isEditMode, false));
                    }
                }
            }
        }
        for (Book book : bookList) {
            bookAdapter.addItem(book, new ShelfItemState(isEditMode, false));
        }
        notifyBookChanged("sortBookList-" + isSearchAdapter);


    }

    /**
     * Bottom sheet with four import options: local file, cloud shelf, more downloads and Wi-Fi
     * upload. The dim background shows with it, and its dismiss hides the background.
     */
    private void showAddPopup() {
        preparePopup();
        View rootView = inflater.inflate(R.layout.popup_book_shelf_add, getPopupParent());
        View importFromLocal = rootView.findViewById(R.id.popup_book_shelf_add_import_local);
        importFromLocal.setOnClickListener(this);
        View importFromMore = rootView.findViewById(R.id.popup_book_shelf_add_download_more);
        importFromMore.setOnClickListener(this);
        View wifiUpload = rootView.findViewById(R.id.popup_book_shelf_add_wifi_upload_2);
        wifiUpload.setOnClickListener(this);
        View importFromYun = rootView.findViewById(R.id.popup_book_shelf_add_import_from_yun);
        importFromYun.setOnClickListener(this);
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //点击弹窗空白处时关闭
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setPopupBackgroundVisible(false);
            }
        });
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        setPopupBackgroundVisible(true);
    }

    /**
     * 当弹出PopupWindow的时候，背景变暗/点击时候消失(淡出)
     *
     * @param visible 是否显示背景
     */
    private void setPopupBackgroundVisible(boolean visible) {
        if (visible) {
            // Each branch checks the current visibility first, so repeated calls with the same
            // value do nothing.
            if (popupBackgroundView.getVisibility() != View.VISIBLE) {
                popupBackgroundView.setVisibility(View.VISIBLE);
                ViewAnimUtil.fadeIn(popupBackgroundView, null);//淡入
            }
        } else {
            if (popupBackgroundView.getVisibility() != View.GONE) {
                popupBackgroundView.setVisibility(View.GONE);
                ViewAnimUtil.fadeOut(popupBackgroundView, null);//淡出
            }
        }
    }

    /**
     * The dim layer behind popups. onClick hides it only when no popup is showing.
     */
    @InjectView(R.id.fg_book_shelf_popup_window_bg)
    TextView popupBackgroundView;

    /**
     * Shows the connected Wi-Fi name and the upload address at the bottom, over the dim
     * background. Its cancel button dismisses the popup and stops the upload service.
     */
    private void showWifiUploadPopup(String url) {
        preparePopup();
        View rootView = inflater.inflate(R.layout.popup_upload_wifi_new, getPopupParent());
        View btnCancel = rootView.findViewById(R.id.popup_upload_wifi_btn_cancel);
        btnCancel.setOnClickListener(this);
        TextView tv_wifi_name = (TextView) rootView.findViewById(R.id.popup_upload_wifi_tv_name);
        tv_wifi_name.setText(String.format("已连接WiFi:%s", getWifiSsid()));

        TextView tv_hint = (TextView) rootView.findViewById(R.id.popup_upload_wifi_type_tv_name);
        tv_hint.setText("请确保手机与电脑在同一局域网下\n上传书籍过程中请勿关闭此页面");
        TextView tv_wifi_url = (TextView) rootView.findViewById(R.id.popup_upload_wifi_tv_address);
        tv_wifi_url.setText(url);
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //点击弹窗空白处时关闭
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setPopupBackgroundVisible(false);
            }
        });
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        setPopupBackgroundVisible(true);
    }

    /**
     * Shown when Wi-Fi upload is picked without Wi-Fi. Unlike the other popups it sets no dim
     * background, and its dismiss listener calls dismissPopup.
     */
    private void showDataLinePopup() {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_upload_data_line, null);
        View btnCancel = rootView.findViewById(R.id.popup_upload_data_line_btn_cancel);
        btnCancel.setOnClickListener(this);
        View upload_data_line = rootView.findViewById(R.id.popup_upload_data_line);
        upload_data_line.setOnClickListener(this);
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //点击弹窗空白处时关闭
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissPopup();
            }
        });
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Returns an empty string when reading the connection info throws.
     */
    private String getWifiSsid() {
        try {
            String ssid = ((WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();
            return ssid;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Returns null, so each popup layout is inflated with no parent and is attached only through
     * its PopupWindow.
     */
    private ViewGroup getPopupParent() {
        return null;
    }

    /**
     * Registers for back keys under key '0', which onPause removes. It then refreshes the
     * opening-animation header images, sets the unread point from stored state and reloads the
     * user icon.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).addKeyHandler("0", this);

        refreshHeaderImages();

        if (UserManager.hasUnreadMessage()) {
            readPointText.setVisibility(View.VISIBLE);
        } else {
            readPointText.setVisibility(View.GONE);
        }
        loadUserIcon(null);

    }

    @Override
    public void onPause() {
        super.onPause();
        ((MainActivity) getActivity()).removeKeyHandler("0");

    }

    /**
     * A back press with no repeat is consumed in this order: leave edit mode, else return to the
     * root group, else close a showing prize view. Anything else returns false so the activity
     * handles it.
     */
    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0) {
                if (isEditMode) {
                    exitEditMode();
                    return true;
                }
                if (currentGroup.getGroupId() != rootGroup.getGroupId()) {
                    switchToRootGroup();
                    return true;
                }

                if (signer != null) {
                    if (signer.getPrizeManager() != null) {
                        if (signer.getPrizeManager().isShowing()) {
                            signer.onAwardDismiss();
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }


    private void showConfirmDialog(Activity activity, String title, String content, ProxyOnClickListener.DialogCallBack callBack) {
        SupperActivity.showDialog(activity, title, content, null, callBack);
    }

    /**
     * Rename path: the group's id, name and tag id travel in the dialog bundle.
     */
    private void showGroupDialog(BookGroup group) {
        showGroupNameDialog(group, null);
    }

    /**
     * Builds a rename dialog when a group is given, or a new-group dialog when it is null. The
     * bundle carries group_id (−1 for new), the name and the tag id back to onOK. A new group
     * needs a non-empty name or a toast appears. A rename left empty keeps the old name.
     */
    private void showGroupNameDialog(BookGroup group, final List<String> bookIds) {
        Bundle bundle = new Bundle();
        String title = "";
        String defaultText = "";
        String hint = "";
        if (group != null) {
            bundle.putInt("group_id", group.getGroupId());
            bundle.putString("group_name", group.getGroupName());
            bundle.putString("bag_id", group.getTagId());
            title = "重命名";
            defaultText = group.getGroupName();
        } else {
            title = "新建分组";
            hint = "请输入分组名称";
            bundle.putInt("group_id", -1);
            bundle.putString("group_name", hint);
        }
        SupperActivity.showInputDialog(getActivity(), title, hint, defaultText, bundle, new ProxyOnClickListener.DialogCallBack() {
            @Override
            public void onOK(Bundle bundle) {
                String groupName = bundle.getString("et_content");
                int groupId = bundle.getInt("group_id");
                String tagId = bundle.getString("bag_id");
                String passedName = bundle.getString("group_name");
                if (groupId == -1 && StringUtil.isEmpty(groupName)) {
                    ToastUtil.show(getActivity(), "请输入分组名称");
                } else {
                    if (!StringUtil.isNotEmpty(groupName)) {
                        groupName = passedName;
                    }
                    saveGroup(groupId, groupName, tagId, bookIds);
                }
            }

            @Override
            public void onCancel(Bundle bundle) {
            }

        });
    }

    /**
     * Same choices as the move popup but for one book, shown as a list dialog. The position tapped
     * indexes groupItems in the order built here.
     */
    private void showMoveBookDialog(Book book) {
        List<BookGroup> groupItems = new ArrayList<BookGroup>();
        if (groupList != null && groupList.size() > 0) {
            for (BookGroup group : groupList) {
                if (currentGroup.getGroupId() == group.getGroupId()) {
                    continue;
                }
                groupItems.add(group);
            }

        }
        if (currentGroup.getGroupId() != rootGroup.getGroupId()) {
            groupItems.add(getRootGroup());
        }
        groupItems.add(createNewGroupItem());

        LightAlertDialog.Builder builder = LightAlertDialog.Builder.create(getActivity());
        builder.setTitle("请选择分组");
        String[] itemNames = new String[groupItems.size()];
        int i = 0;
        for (BookGroup item : groupItems) {
            itemNames[i] = item.getGroupName();
            i++;
        }
        // 设置一个下拉的列表选择项
        builder.setItems(itemNames, new BookMoveDialogListener(book, groupItems));
        builder.setNegativeButton("取消", null);
        builder.show();

    }


    /**
     * Fetches update flags for every book in the database, not only those shown. loadUpdateFlags
     * replaces the static map with the result, leaving it empty when none come back, and sets
     * hasUpdate when any book qualifies. onSuccess is empty because the map is already filled.
     * When updates exist, onFinally redraws only the affected cells.
     */
    private void checkUpdateFlags() {
        if (!updateCheckRunning.get()) {
            // The task works on the books of the whole shelf, groups included, so that a group's
            // books carry their marks when the group is opened.
            BookUpdateFlagTask task = new BookUpdateFlagTask(getActivity(), new ArrayList<Book>(bookDao.findAllBooks())) {

                @Override
                protected Object run() throws Exception {
                    return loadUpdateFlags();
                }

                @Override
                protected void onSuccess(Map<String, BookUpdateFlag> flagMap) throws Exception {
                }

                @Override
                protected Map<String, BookUpdateFlag> loadUpdateFlags() throws Exception {
                    Map<String, BookUpdateFlag> flagMap = super.loadUpdateFlags();
                    updateFlagMap.clear();
                    if (flagMap == null || flagMap.size() == 0)
                        return flagMap;
                    updateFlagMap.putAll(flagMap);
                    for (Book book : getBooks()) {
                        if (BookShelfFragment.hasUpdate(book)) {
                            setHasUpdate(true);
                        }
                    }
                    return flagMap;
                }

                @Override
                protected boolean shouldToastError() {
                    return false;
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    // Marks the check done. Later calls do nothing until EVENT_RELOAD_UPDATE_FLAG
                    // clears the flag.
                    updateCheckRunning.set(true);
                    String time = DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
                    LogUtil.i(logTag, "notifyChanged(),from=loadUpdateFlagByOnLineBook,hasUpdate=" + isHasUpdate() + ",time=" + time);
                    if (isHasUpdate() && bookAdapter != null) {
                        try {
                            // The cells are found among the adapter's items: the grid (sorted, or a
                            // group's books) is not in the order of allBooks.
                            List<AdapterItem> items = bookAdapter.getItems();
                            for (int i = 0; i < items.size(); i++) {
                                Object data = items.get(i).getData();
                                if (data instanceof Book && BookShelfFragment.hasUpdate((Book) data))
                                    bookAdapter.notifyItemChanged(i);
                            }
                            refreshSelectionCount();
                        } catch (Exception e) {
                            // If a single-cell redraw throws, the whole grid is redrawn instead.
                            notifyBookChanged("loadUpdateFlagByOnLineBook");
                        }
                    }
                }
            };
            task.execute();


        }
    }

    /**
     * True only for online books with writestatus 101 whose flag's chapter date is later than the
     * book's last update time. That time is the numeric online timestamp. If that is missing or
     * not all digits, the download time minus the configured cache time is used. If that is still
     * not positive, the parsed update time minus the cache time is used. For example, download
     * time 1000000 and cache time 600000 give 400000.
     */
    public static boolean hasUpdate(Book book) {
        boolean hasUpdate = false;
        if (updateFlagMap == null || updateFlagMap.size() == 0) return hasUpdate;
        if (book == null
                || book.getBookType() != Book.BookType.ONLINE //只允许在线书籍
                || book.getWritestatus() != 101 //完本书籍不在更新
                )
            return hasUpdate;
        String bookId = book.getBookID();
        BookUpdateFlag flag = updateFlagMap.get(bookId);
        if (flag != null) {
            String lastUpdateTime = book.getLastUpdateTimeForOnLine();
            long lastUpdateTimeLong = 0;
            try {
                if (StringUtil.isNotEmpty(lastUpdateTime) && lastUpdateTime.matches("\\d+")) {
                    lastUpdateTimeLong = Long.parseLong(lastUpdateTime);
                }
                UmengAllConfig config = null;
                if (lastUpdateTimeLong <= 0 && book.getDownloadTime() > 0) {
                    config = UserManager.getConfig();
                    lastUpdateTimeLong = book.getDownloadTime() - config.getBookCacheTime();
                }
                if (lastUpdateTimeLong <= 0) {
                    config = config == null ? UserManager.getConfig() : config;
                    lastUpdateTimeLong = book.convertToLongByBookLastUpdateTime() - config.getBookCacheTime();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If parsing throws, the comparison uses whatever value was reached by then, possibly
            // 0.
            hasUpdate = flag.getChapterUpdateDate() > lastUpdateTimeLong;
        }
        return hasUpdate;
    }

    /**
     * Accepts writestatus 101 or 102 and compares the flag's last update date with the parsed book
     * update time, with no cache adjustment. Unlike hasUpdate, it needs a non-null book.
     */
    public static boolean hasChapterUpdate(Book book) {
        boolean hasUpdate = false;
        if (updateFlagMap == null || updateFlagMap.size() == 0) return hasUpdate;
        if (book.getBookType() != Book.BookType.ONLINE //非在线书籍不需要更新检查
                || (book.getWritestatus() != 101 && book.getWritestatus() != 102))//完本书籍不在更新检查
            return hasUpdate;
        String bookId = book.getBookID();
        BookUpdateFlag flag = updateFlagMap.get(bookId);
        if (flag != null) {
            long lastUpdateTimeLong = book.convertToLongByBookLastUpdateTime();
            hasUpdate = flag.getLastUpdateDate() > lastUpdateTimeLong;
        }
        return hasUpdate;
    }

    /**
     * Aliases: needUpdateChapterList is hasChapterUpdate, needDownloadChapter is hasUpdate,
     * getLastUpdateTime is getChapterUpdateDate, and refreshBookItem is sendBookSelectedEvent with
     * its arguments reordered.
     */
    public static boolean needUpdateChapterList(Book book) { return hasChapterUpdate(book); }

    public static boolean needDownloadChapter(Book book) { return hasUpdate(book); }

    public static long getLastUpdateTime(String bookId) { return getChapterUpdateDate(bookId); }

    public static void refreshBookItem(String bookId, int bookIndex, MessageSendListener sender) { sendBookSelectedEvent(bookId, sender, bookIndex); }

    /**
     * Returns 0 when no flags are loaded or the book has none.
     */
    public static long getChapterUpdateDate(String bookId) {
        long date = 0;
        if (updateFlagMap == null || updateFlagMap.size() == 0) return date;
        BookUpdateFlag flag = updateFlagMap.get(bookId);
        if (flag == null) return date;
        return flag.getChapterUpdateDate();
    }

    /**
     * Called for each Wi-Fi upload. Font files (.ttf, .otf, .ttc) and missing or empty files are
     * ignored. Anything else is imported silently, and the refresh is then deferred by 2 seconds
     * while a load is running, as in executeMessage.
     */
    @Override
    public void onFontOrFileAdded(String filename, String filePath) {
        LogUtil.i(tag, "fn:" + filename + ",path:" + filePath);
        if (filename.toLowerCase().endsWith(".ttf") || filename.toLowerCase().endsWith(".otf") || filename.toLowerCase().endsWith(".ttc")) return;
        File file = new File(filePath);
        if (!file.exists() || file.length() <= 0) return;
        List<File> files = new ArrayList<File>();
        files.add(file);
        BookImportTask task = new BookImportTask(getActivity(), files, null) {
            @Override
            protected void onSuccess(Void aVoid) throws Exception {
                if (isLoadingGroup) {
                    //有其它后台或UI任务正在执行，延时2秒处理刷新。
                    BookShelfFragment.this.sendEmptyMessageDelayed(refreshMessageWhat, 2 * 1000);
                } else {
                    BookShelfFragment.this.refreshData();
                }
            }
        };
        task.setSilent(true);
        task.execute();
    }

    /**
     * JSON array of the local book info maps for the upload page. Returns null when there are none
     * or the query throws.
     */
    @Override
    public String getLocalBooksJson() {
        List<Map<String, String>> items = null;
        try {
            items = bookDao.findLocalBookInfos();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (items == null || items.size() == 0) return null;
        return GsonUtil.getGson().toJson(items);
    }

    /**
     * Font files are ignored. The book matching the file name is deleted, with notLoadDir false,
     * and the current group then reloads quietly. An unknown name does nothing.
     */
    @Override
    public void onBookRemoved(String filename) {
        if (filename.toLowerCase().endsWith(".ttf") || filename.toLowerCase().endsWith(".otf") || filename.toLowerCase().endsWith(".ttc")) return;
        Book book = null;
        try {
            book = bookDao.findBookByFileName(filename);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (book == null) return;
        List<String> deleteBookIds = new ArrayList<String>();
        deleteBookIds.add(book.getBookID());
        BookDeleteTask deleteTask = new BookDeleteTask(getActivity(), null, deleteBookIds, false) {
            @Override
            protected void onSuccess(Void aVoid) throws Exception {
                BookShelfFragment.this.refreshData();
            }
        };
        deleteTask.execute();
    }

    /**
     * Prefers the book's stored file path, then its temporary import path. Returns null for fonts,
     * for unknown files, or when neither path exists.
     */
    @Override
    public String getBookFilePath(String filename) {
        String filePath = null;
        if (filename.toLowerCase().endsWith(".ttf") || filename.toLowerCase().endsWith(".otf") || filename.toLowerCase().endsWith(".ttc")) return filePath;
        Book book = null;
        try {
            book = bookDao.findBookByFileName(filename);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (book == null) return filePath;
        String bookPath = PathUtil.getBookFilePath(book);

        if (IOUtil.fileExist(bookPath)) {
            filePath = bookPath;
        } else {
            String tmpImportPath = book.getTmpImportFilePath();
            if (IOUtil.fileExist(tmpImportPath)) {
                filePath = tmpImportPath;
            }
        }
        return filePath;
    }

    /** 上传/删除书籍后重新加载当前分组 */
    @Override
    public void refreshData() {
        // Quiet reload with no dialog, skipped while another load holds isLoadingGroup.
        loadGroupWithFlag(currentGroup, false);
    }

    /**
     * Loads the root with a dialog; the caller has already updated the title.
     */
    private void switchToRootGroupAndLoad() {
        loadGroup(rootGroup);
    }

    /**
     * First load path. Without a saved hobby choice, a silent UserHobbyTask with the woman value
     * runs first behind a dialog, and the group loads from its onFinally. Otherwise the group
     * loads at once.
     */
    private void loadUserHobbyOrGroup() {

        if (!UserManager.isHobbySelected()) {

            UserHobbyTask task = new UserHobbyTask(getActivity(), UserHobbyType.woman.getValue()) {

                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    showProgressDialog("");
                }

                @Override
                protected void onSuccess(Boolean success) throws Exception {
                    super.onSuccess(success);
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    closeProgressDialog();
                    loadGroup(currentGroup);
                }
            };
            task.setSilent(true);
            task.execute();
        } else {

            loadGroup(currentGroup);
        }

    }

    View noSearchResultView = null;

    /**
     * Builds the no-result view once, sized to the remaining height: screen height minus the
     * keyboard, status bar, 50 dp footer and 52 dp bar. When the keyboard is hidden,
     * MainActivity's bottom bar is also taken off. For example, 1920 − 72 − 150 − 156 − 150 = 1392
     * px. It is added as a header and the footer spacer is removed.
     */
    private void showNoSearchResult() {
        if (noSearchResultView == null) {
            noSearchResultView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_no_search_result_for_book_shelf, null);
            int bottomHeight = ((MainActivity) getActivity()).getBottomBarHeight();
            //计算item高度
            int h = SupperApplication.getScreenHeight() - keyboardHeight - getStatusBarHeight() - getFooterHeight() - getBottomBarHeight();
            final int itemHeight = !keyboardVisible ? h - bottomHeight : h;
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
            noSearchResultView.setLayoutParams(params);
            noResultIcon = (ImageView) noSearchResultView.findViewById(R.id.layout_no_search_result_book_shelf_iv);
            noResultText = (TextView) noSearchResultView.findViewById(R.id.layout_no_search_result_book_shelf_tv);
            noSearchResultView.setOnClickListener(this);
        }
        int textColor = ThemeUtil.getColor("skin_book_shelf_search_no_result_img_col");
        noResultIcon.setColorFilter(textColor);
        noResultText.setTextColor(textColor);
        recyclerView.addHeaderView(noSearchResultView);
        recyclerView.setFooterDividersEnabled(false);
        isShowingNoResult = true;
        removeFooterSpacer();
    }

    /**
     * Reverses showNoSearchResult and restores the footer dividers and spacer.
     */
    private void hideNoSearchResult() {
        if (noSearchResultView != null) {
            recyclerView.removeHeaderView(noSearchResultView);
            isShowingNoResult = false;
        }

        recyclerView.setFooterDividersEnabled(true);
        addFooterSpacer();
    }

    /**
     * A transparent footer as tall as MainActivity's bottom bar. The view is created once and
     * reused until removeFooterSpacer drops it.
     */
    private void addFooterSpacer() {
        int bottomHeight = ((MainActivity) getActivity()).getBottomBarHeight();
        if (footerView == null) {
            footerView = new View(getActivity());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomHeight);
            footerView.setLayoutParams(params);
            footerView.setBackgroundColor(Color.parseColor("#00000000"));
        }
        recyclerView.addFooterView(footerView);
    }

    /**
     * Drops the reference too, so the next addFooterSpacer builds a fresh view.
     */
    private void removeFooterSpacer() {
        if (footerView != null) {
            recyclerView.removeFooterView(footerView);
        }
        footerView = null;
    }


    @Override
    public void onGuideDismiss() {

    }

    /**
     * Ignored while a book is opening or for positions out of range. In edit mode a tap toggles
     * the item's selection and redraws only that cell. Otherwise a group opens, the placeholder
     * book shows the add popup, and any other book opens with its cell as the animation source.
     */
    @Override
    public void onItemClick(FamiliarRecyclerView parent, View view, int position) {
        if (isOpeningBook) return;
        if (position < 0 || position >= bookAdapter.getItemCount()) return;
        scrollTargetIndex = -1;
        if (isEditMode) {
            ShelfItemState state = (ShelfItemState) (bookAdapter.getItem(position).getState());
            state.setSelected(!state.isSelected());
            bookAdapter.notifyItemChanged(position);
            refreshSelectionCount();
            return;
        }

        boolean isBook = false;
        Book book = null;
        if (bookAdapter.getItem(position).getData() instanceof Book) {
            book = (Book) (bookAdapter.getItem(position).getData());
            isBook = true;
        } else if (bookAdapter.getItem(position).getData() instanceof BookGroup) {
            BookGroup bookGroup = (BookGroup) (bookAdapter.getItem(position).getData());
            enterGroup(bookGroup);
            loadGroup(bookGroup);
        }

        if (!isBook) return;
        if (defaultBookId.equals(book.getBookID())) {
            hideKeyboard();
            showAddPopup();
        } else {
            scrollTargetIndex = position;
            openBook(book, view);
        }
    }


    /**
     * Shows an action list. Downloaded books get five actions, including details and share; other
     * books get three; groups get four. The placeholder book and other item types consume the
     * press with no dialog. BookActionListener tells the two book lists apart by length.
     */
    @Override
    public boolean onItemLongClick(FamiliarRecyclerView parent, final View view, int position) {
        if (isOpeningBook) return false;
        if (bookAdapter == null || bookAdapter.getItemCount() <= 0) return false;
        if (position < 0 || position >= bookAdapter.getItemCount()) return false;
        LightAlertDialog.Builder builder = LightAlertDialog.Builder.create(getActivity());
        AdapterItem itemWrapper = bookAdapter.getItem(position);
        if (itemWrapper == null) return false;
        AdapterEntity item = (AdapterEntity) itemWrapper.getData();
        if (item == null) return false;
        if (item instanceof Book) {
            final Book book = (Book) item;

            if (book.getBookID().equals(defaultBookId)) {

                return true;
            }
            builder.setTitle(book.getBookTitle());
            String[] choList = null;
            if (book.isDownloadBook()) {
                choList = new String[]{"阅读", "查看详情", "删除此书", "移动至其它分组", "分享"};
            } else {
                choList = new String[]{"阅读", "删除此书", "移动至其它分组"};
            }
            builder.setItems(choList, new BookActionListener(book, choList.length, view));


        } else if (item instanceof BookGroup) {
            final BookGroup group = (BookGroup) (item);
            builder.setTitle(group.getGroupName());
            String[] choList = new String[]{"打开", "删除此分组(不包括书籍)", "删除此分组(包括书籍)", "重命名"};
            builder.setItems(choList, new GroupActionListener(group));
        } else {
            return true;
        }
        builder.setNegativeButton("取消", null);

        builder.show();

        return true;
    }

    //书架头部的广告页，没有广告时不显示
    ViewPager advertPager = null;

    /**
     * Fetches adverts, drops the sign advert when the user has already signed today, and shows the
     * pager only when items remain. Results that arrive after detach are dropped.
     */
    private void loadAdverts() {
        new AdvertLocationTask(getActivity()) {
            @Override
            protected void onSuccess(Object result) throws Exception {
                AdvertLocation location = (AdvertLocation) result;
                if (detached || location == null || location.getItems() == null) return;
                List<AdvertLocationItem> items = new ArrayList<AdvertLocationItem>(location.getItems());
                removeSignAdvert(items);
                if (items.isEmpty()) return;
                // The pager keeps the first advert's aspect ratio across the screen width.
                AdvertLocationItem first = items.get(0);
                int width = ScreenUtil.getDisplay(getActivity()).getWidth();
                // The pager keeps the first advert's proportions. For example, a 720 × 240 advert
                // on a 1080 px screen gives 1080 × 240 / 720 = 360 px. Without both sizes, the
                // height is a third of the width.
                int height = first.getWidth() > 0 && first.getHeight() > 0 ? Math.round(width * first.getHeight() / first.getWidth()) : width / 3;
                advertPager.getLayoutParams().height = height;
                advertPager.setAdapter(new BookShelfHeaderViewAdapter(items, getActivity()));
                advertPager.setVisibility(View.VISIBLE);
            }
        }.execute();
    }

    /**
     * Removes the first advert whose click URL has sign after its first colon, but only when the
     * user's stored sign date equals today as yyyyMMdd. A URL with no colon throws, the error is
     * logged, and the list is left as it is.
     */
    private boolean removeSignAdvert(List<AdvertLocationItem> items) {

		/*
         * 1将下列的sign拿出来
		 * 2将用户正常的已经签到的sign拿出来
		 * 3都存在再移除该sign
		 */
        boolean result = false;

        if (items == null || items.size() == 0)
            return result;

        User user = UserManager.getUser();

        if (user == null || StringUtil.isEmpty(user.getUserID()))
            return result;

        String userId = user.getUserID();

        try {
            String key = DateUtil.formatDate(System.currentTimeMillis(),
                    "yyyyMMdd");

            AdvertLocationItem sign = null;
            for (AdvertLocationItem item : items) {
                String[] parts = item.getClickUrl().split(":");
                String cmd = parts[1].trim();
                cmd = StringUtil.toLowerCase(cmd);
                if ("sign".equalsIgnoreCase(cmd) && key.equals(UserManager.getSignDate(userId))) {
                    sign = item;
                    break;
                }
            }
            if (sign != null) {
                return items.remove(sign);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Works only in edit mode. Counts selected books and groups, forcing the placeholder book
     * unselected. It then colours the delete and move labels with one of two fixed colours and
     * shows the count, for example 删除  (3).
     */
    private void refreshSelectionCount() {
        if (!isEditMode) return;
        ArrayList<AdapterItem> items = bookAdapter.getItems();
        int count = 0;
        for (AdapterItem item : items) {
            ShelfItemState state = (ShelfItemState) item.getState();
            if (item.getData() instanceof Book) {
                if (defaultBookId.equals(((Book) (item.getData())).getBookID())) {
                    state.setSelected(false);
                } else {
                    if (item.getState() != null && (state.isSelected())) {
                        count++;
                    }
                }
            } else if (item.getData() instanceof BookGroup) {
                if (item.getState() != null && (state.isSelected())) {
                    count++;
                }
            }
        }
        final int unselectColor = 0xFFFF73AF;
        final int selectedColor = 0xFFFF5252;
        int color = count > 0 ? selectedColor : unselectColor;
        deleteText.setTextColor(color);
        moveText.setTextColor(color);
        if (count > 0) {
            deleteText.setText("删除  (" + count + ")");
        } else {
            deleteText.setText("删除");
        }
    }

    /**
     * Reload with a progress dialog, skipped while another load holds isLoadingGroup.
     */
    private void loadGroup(BookGroup group) {
        loadGroupBooks(group, true, false);
    }

    private void loadGroupWithFlag(BookGroup group, boolean showProgressDialog) {
        loadGroupBooks(group, showProgressDialog, false);
    }

    /**
     * Loads a group's books and the group list, then hands off to sortBookList to fill the grid.
     * The progress dialog appears only when requested and when the shelf tab is current.
     */
    private void loadGroupBooks(final BookGroup group,
                                final boolean showProgressDialog, final boolean forceLoad) {
        // isLoadingGroup stays true across both the load and the sort that follows it. It is
        // cleared only in sortBookList's onFinally, or below when no sort could start. forceLoad
        // bypasses the guard, so a forced load can overlap one already running.
        if (!forceLoad) {
            if (isLoadingGroup)
                return;
        }
        isLoadingGroup = true;
        GroupBooksLoadTask task = new GroupBooksLoadTask(getActivity(), group) {

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                if (BookShelfFragment.this.getActivity() instanceof MainActivity) {
                    boolean isCurrentSelected = (((MainActivity) BookShelfFragment.this.getActivity())
                            .getCurrentTab() == 0);
                    if (isCurrentSelected && showProgressDialog)
                        showProgressDialog("加载中...");
                }
            }

            @Override
            protected void onSuccess(List<Book> result) throws Exception {
                super.onSuccess(result);
                // A null group list from the task keeps the previous one.
                if (getGroups() != null) {
                    groupList = getGroups();
                }

                // After detach the results are dropped, but onFinally still runs. sortBookList
                // then returns false at once, so the flag and the dialog are cleared there.
                if (!detached) {
                    if (result == null || result.size() == 0)
                        result = new ArrayList<Book>();
                    // The title follows the group actually loaded. The result replaces allBooks or
                    // groupBooks depending on that group's id.
                    enterGroup(getGroup());
                    if (getGroup().getGroupId() == rootGroup.getGroupId()) {
                        allBooks = result;
                    } else {
                        groupBooks = result;
                    }
                }

            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                int sortType = UserManager.getSortType();
                // sortBookList returns false when it started no sort task. In that case nothing
                // else will clear the loading flag or the dialog, so both are done here.
                if (!sortBookList(sortType, false, searchKeyword)) {
                    isLoadingGroup = false;
                    closeProgressDialog();
                }
            }

        };
        task.execute();
    }

    /**
     * Acts only for tab 0 after resume. It reloads the icon and may show the guide. If
     * MainActivity has raised its refresh flag, the flag is cleared and the shelf returns to the
     * full view.
     */
    @Override
    public void onTabSelected(int index) {
        if (index != 0)
            return;
        if (resumed) {
            loadUserIcon(null);
            showGuideIfNeeded();
            if (bookAdapter != null && MainActivity.getRefreshFlag() == 1) {
                MainActivity.clearRefreshFlag();
                refreshShelf(true);
            }
        }
    }

    @Override
    public int getTabIndex() {
        return 0;
    }


    /**
     * Creates a group by name with no books, then imports the built-in books into the new group's
     * id.
     */
    private void createGroupAndLoad(String groupName) {
        BookGroup bookGroup = new BookGroup(groupName);
        int editType = 1;
        GroupSaveTask task = new GroupSaveTask(getActivity(), bookGroup, editType, null) {

            @Override
            protected void onSuccess(BookGroup group) throws Exception {
                super.onSuccess(group);
                importBuiltInBooks(group.getGroupId());
            }

        };
        task.execute();

    }

    /**
     * Picks the divider and the sign header colour by the grain skin flag. With notify set, as for
     * a skin change, the whole grid is redrawn.
     */
    private void applyDividerStyle(boolean notify) {
        if (recyclerView != null) {
            if (ThemeUtil.getGrainSkinFlag() > 0) {
                recyclerView.setDividerHorizontal(getResources()
                        .getDrawable(R.drawable.ic_tabwidget_driver_grain));
                if (signer != null)
                    signer.getSignHeader().getBackgroundView()
                            .setBackgroundColor(0xFFECC084);
            } else {
                recyclerView.setDividerHorizontal(getResources()
                        .getDrawable(R.drawable.ic_tabwidget_driver_trans));
                if (signer != null)
                    signer.getSignHeader().getBackgroundView()
                            .setBackgroundColor(0xFFF5F0E9);
            }
            if (notify) {
                if (bookAdapter != null) {
                    bookAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Runs only when the open helper's flag is set and rootView exists. In reading-order sort it
     * points the helper at the cover of the first book cell: index equals the group count at the
     * root, or 0 inside a group. It then loads the reading background into the helper's cover,
     * using fixed dark colours for the night skin and the returned resource otherwise.
     */
    private void refreshHeaderImages() {
        if (guideHelper == null) return;
        if (!guideHelper.getOpenFlag().get()) return;
        if (rootView != null) {
            int bookIndex = 0;
            if (UserManager.getSortType() == 4) {
                if (currentGroup.getGroupId() == rootGroup.getGroupId()) {
                    bookIndex = groupList != null ? groupList.size() : 0;
                }
                if (bookIndex >= 0 && bookIndex <= bookAdapter.getItemCount() - 1) {
                    View itemView = bookAdapter.getItemView(bookIndex);
                    if (itemView != null) {
                        ImageView iconView = (ImageView) itemView.findViewById(R.id.item_book_shelf_iv);
                        if (iconView != null) {
                            recyclerView.scrollToPosition(groupList.size() - 1 + recyclerView.getHeaderViewsCount());
                            int[] pos = new int[2];
                            int statusBarHeight = ScreenUtil.getStatusBarHeightByContext(getActivity());
                            iconView.getLocationInWindow(pos);
                            // getLocationInWindow includes the status bar, so its height is
                            // subtracted before the position is passed to the helper.
                            pos[1] = pos[1] - statusBarHeight;
                            if (guideHelper != null) {
                                guideHelper.setTargetLocation(pos);
                            }
                        }
                    }

                }

            }
            ReadBgLoadTask task = new ReadBgLoadTask(getActivity()) {
                @Override
                protected void onSuccess(Integer resId) throws Exception {
                    super.onSuccess(resId);
                    ImageView headerImageView = guideHelper.getCoverView();
                    ImageView loadingImageView = guideHelper.getLoadingView();
                    TextView textView = guideHelper.getHintView();
                    boolean isNightMode = GlobalViewManager.getInstance().getSkinName().equals("night");
                    if (headerImageView != null) {
                        if (isNightMode) {
                            headerImageView.setBackgroundColor(getResources().getColor(R.color.col_101418));
                            textView.setTextColor(getResources().getColor(R.color.col_1c232c));
                            loadingImageView.setImageResource(R.drawable.book_read_loading_night);
                        } else {
                            headerImageView.setBackgroundResource(resId);
                            textView.setTextColor(Color.parseColor("#4D252728"));
                            loadingImageView.setImageResource(R.drawable.book_read_loading);
                        }
                    }

                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    // After each background load an empty close callback is installed, replacing
                    // any earlier one.
                    clearHeaderImageCallback();
                }
            };
            task.execute();
        }
    }

    private void clearHeaderImageCallback() {
        if (guideHelper != null) {
            guideHelper.setCloseCallback(new BookOpenAnimHelper.CloseCallback() {
                @Override
                public void onClose() {
                }
            });
        }
    }

    /**
     * Static opener by book type: PDF to PDFBrowseActivity, PDFV2 through PdfOpenUtil, and EPUB,
     * TXT, ONLINE, EBK2 and UMD to the reading activity with a transition. A downloaded book with
     * a missing file goes to its details page instead. For EPUB, a copy under AIReader on external
     * storage, named after the URL's file name, also counts. A bookIndex of 0 or more is passed as
     * book_index; the calls in this class pass −1.
     */
    private static void openBookReader(Book book, MainActivity mainActivity, int bookIndex) {
        if (book == null) return;
        if (mainActivity == null || mainActivity.isSelfDestoryed()) return;
        Book.BookType bookType = book.getBookType();
        final String from = BookShelfFragment.class.getSimpleName();
        if (bookType == Book.BookType.PDF) {
            if (book.isDownloadBook() && (!IOUtil.fileExist(PathUtil.getBookFilePath(book)))) {
                // The from tag gets a different suffix per branch (_a to _e across this class), so
                // the details page receives which path opened it.
                mainActivity.startActivity(BookDetailsActivity.createIntent(SupperApplication.getAppContext(), book.getBookID(), book.getBookTitle(), from + "_b"));
            } else {
                Intent i = PDFBrowseActivity.createIntent(mainActivity, book);
                if (bookIndex >= 0) {
                    i.putExtra("book_index", bookIndex);
                }
                mainActivity.startActivity(i);
            }

        } else if (bookType == Book.BookType.PDFV2) {
            try {
                if (book.isDownloadBook() && (!IOUtil.fileExist(PathUtil.getBookFilePath(book)))) {
                    mainActivity.startActivity(BookDetailsActivity.createIntent(SupperApplication.getAppContext(), book.getBookID(), book.getBookTitle(), from + "_c"));
                } else {
                    PdfOpenUtil.open(mainActivity, book);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (bookType == Book.BookType.EPUB
                || bookType == Book.BookType.TXT
                || bookType == Book.BookType.ONLINE
                || bookType == Book.BookType.EBK2
                || bookType == Book.BookType.UMD) {

            if (book.isDownloadBook() && (book.getBookType() == Book.BookType.EPUB)) {
                String localPath = PathUtil.getBookFilePath(book);
                if (!IOUtil.fileExist(localPath)) {
                    String baseDir = Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + "/AIReader/";
                    String dstFilePath = baseDir + StringUtil.getFileName(book.getBookURL());
                    File dstFile = new File(dstFilePath);
                    if (!dstFile.exists() || dstFile.length() <= 0) {
                        mainActivity.startActivity(BookDetailsActivity.createIntent(SupperApplication.getAppContext(), book.getBookID(), book.getBookTitle(), from + "_d"));
                        return;
                    }
                }
            }

            Intent i = BookReadingActivityNew.createIntent(mainActivity, book);

            if (bookIndex >= 0) {
                i.putExtra("book_index", bookIndex);
            }
            mainActivity.startActivityWithTransition(i);
        } else {
            ToastUtil.show(mainActivity, bookType + "未知书籍类型");
        }
    }

    @Override
    public void onUserCenterClick() {


    }

    @Override
    public void onSignClick() {

    }

    @Override
    public void onPullToSearchClick() {

    }



    /**
     * Handles the guide once per instance. If the stored flag is already 1, it only marks the
     * state done. Otherwise, when the shelf tab is current, it registers this fragment as
     * MainActivity's guide callback, calls onBookShelfGuideHide and marks done. On another tab the
     * state stays 0, so onTabSelected can try again.
     */
    private void showGuideIfNeeded() {
        if (guideState.get() != 0 || !viewCreated) return;
        boolean hasShow = UserManager.getGuideFlag(guideId) == 1;
        if (hasShow) {
            guideState.set(1);
            return;
        }
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null && mainActivity.getCurrentTab() == 0) {
            mainActivity.setGuideCallback(this);
            mainActivity.onBookShelfGuideHide();
            guideState.set(1);
        }
    }

    /**
     * On OK, deletes the listed groups; deleteBooks is passed as the task's notLoadDir argument.
     */
    private class GroupDeleteCallback implements ProxyOnClickListener.DialogCallBack {

        List<Integer> groupIds;
        boolean deleteBooks;

        @Override
        public void onOK(Bundle extra) {
            deleteGroupsAndBooks(groupIds, null, deleteBooks);
        }

        @Override
        public void onCancel(Bundle extra) {

        }

        public GroupDeleteCallback(List<Integer> groupIds, boolean deleteBooks) {
            this.groupIds = groupIds;
            this.deleteBooks = deleteBooks;
        }
    }

    /**
     * On OK, deletes this one book with notLoadDir false.
     */
    private class BookDeleteCallback implements ProxyOnClickListener.DialogCallBack {

        private Book book;

        @Override
        public void onOK(Bundle extra) {
            List<String> bookIds = new ArrayList<String>();
            bookIds.add(book.getBookID());
            deleteGroupsAndBooks(null, bookIds, false);
        }

        @Override
        public void onCancel(Bundle extra) {

        }

        public BookDeleteCallback(Book book) {
            this.book = book;
        }
    }


    /**
     * The index tapped matches the order built in showMoveBookDialog. The −1 entry asks for a name
     * and passes the book on to the new group's save.
     */
    private class BookMoveDialogListener implements
            DialogInterface.OnClickListener {
        private List<BookGroup> groups = null;
        private Book book;

        public BookMoveDialogListener(Book book, List<BookGroup> groups) {
            this.book = book;
            this.groups = groups;
        }

        @Override
        public void onClick(DialogInterface dialog, int i) {
            BookGroup group = groups.get(i);

            String[] bookIds = new String[]{book.getBookID()};
            if (group.getGroupId() == -1) {
                List<String> bookIdList = new ArrayList<String>();
                bookIdList.add(book.getBookID());
                showGroupNameDialog(null, bookIdList);
                return;
            }
            moveBooksToGroup(Arrays.asList(bookIds), group.getGroupId());
        }
    }

    /**
     * Indexes follow the four group actions: 0 opens the group, 1 deletes it and keeps its books,
     * 2 deletes it with its books, 3 renames it.
     */
    private class GroupActionListener implements DialogInterface.OnClickListener {
        List<Integer> groupIds = new ArrayList<Integer>();
        private BookGroup group;

        public GroupActionListener(BookGroup bookGroup) {
            group = bookGroup;
            groupIds.add(bookGroup.getGroupId());
        }

        @Override
        public void onClick(DialogInterface dialog, int i) {
            if (i == 0) {

                enterGroup(group);
                loadGroup(group);
            } else if (i == 1) {
                showConfirmDialog(getActivity(), "提示", "确认要删除" + group.getGroupName() + "这个分组吗？不包括该分组里面的书籍", new GroupDeleteCallback(groupIds, false));
            } else if (i == 2) {
                showConfirmDialog(getActivity(), "提示", "确认要删除" + group.getGroupName() + "这个分组吗？包括该分组里面的书籍", new GroupDeleteCallback(groupIds, true));
            } else if (i == 3) {
                showGroupDialog(group);
            }
        }
    }

    /**
     * count is the length of the action list. It tells the five-item list (read, details, delete,
     * move, share) from the three-item one (read, delete, move), whose indexes differ.
     */
    private class BookActionListener implements DialogInterface.OnClickListener {
        private Book book;
        private int count = 0;
        View anchorView;

        public BookActionListener(Book book, int count, View anchorView) {
            this.book = book;
            this.count = count;
            this.anchorView = anchorView;
        }

        @Override
        public void onClick(DialogInterface dialog, int i) {

            if (count == 5) {
                if (i == 0) {
                    openBook(book, anchorView);
                } else if (i == 1) {
                    if (book.isDownloadBook()) {
                        String fromBookId = book.getBookID();
                        // Details open under the backup ID when one is set, else under the book's
                        // own ID.
                        String toBookId = book.getBookIdBak();
                        toBookId = StringUtil.isNotEmpty(toBookId) ? toBookId : fromBookId;
                        startActivity(BookDetailsActivity.createIntent(getActivity(), toBookId, book.getBookTitle(), BookShelfFragment.class.getSimpleName() + "_e"));
                    } else {
                        LogUtil.d(tag, book.getBookTitle() + " is imported book");
                    }
                } else if (i == 2) {
                    showConfirmDialog(getActivity(), "提示", "确认要删除" + book.getBookTitle() + "这本书吗？", new BookDeleteCallback(book));
                } else if (i == 4) {
                    shareHelper.setShareBook(book);
                    shareHelper.show();
                } else if (i == 3) {
                    showMoveBookDialog(book);
                }
            } else {
                if (i == 0) {
                    openBook(book, anchorView);
                } else if (i == 1) {
                    showConfirmDialog(getActivity(), "提示", "确认要删除" + book.getBookTitle() + "这本书吗？", new BookDeleteCallback(book));
                } else if (i == 2) {
                    showMoveBookDialog(book);
                }
            }

        }
    }


    /**
     * Holds the fragment through a weak reference, so a queued message does not keep it alive.
     * MSG_PROGRESS text is shown through showProgressMessage.
     */
    private static class FragmentHandler extends Handler {

        WeakReference<BookShelfFragment> fragmentRef = null;

        public FragmentHandler(BookShelfFragment fragment) {
            fragmentRef = new WeakReference<BookShelfFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SettingService.MSG_PROGRESS) {
                String message = msg.obj.toString();
                fragmentRef.get().showProgressMessage(message);
            }
        }

    }

    /**
     * 52 dp in pixels, computed once and cached in a static field. showNoSearchResult also
     * subtracts MainActivity's own bottom bar height.
     */
    private int getBottomBarHeight() {
        if (bottomBarHeight == 0) {
            bottomBarHeight = ScreenUtil.dip2px(getActivity(), 52);
        }
        return bottomBarHeight;
    }

    /**
     * 50 dp in pixels, cached the same way; used only in the no-result height sum.
     */
    private int getFooterHeight() {
        if (footerHeight == 0) {
            footerHeight = ScreenUtil.dip2px(getActivity(), 50);
        }
        return footerHeight;
    }

    /**
     * Status bar height, cached after the first non-zero reading.
     */
    private int getStatusBarHeight() {
        if (statusBarHeight == 0) {
            statusBarHeight = ScreenUtil.getStatusBarHeight(getActivity());
        }

        return statusBarHeight;
    }

    /**
     * A 200 ms rotation of the menu icon from 0 to 90 degrees; startMenuRotateOut runs the
     * reverse.
     */
    private void startMenuRotateIn() {
        if (rotateInAnimator == null) {
            rotateInAnimator = ObjectAnimator.ofFloat(sortListIcon, "rotation", new float[]{0, 90});
            rotateInAnimator.setDuration(200);
        }
        rotateInAnimator.start();
    }

    private void startMenuRotateOut() {
        if (rotateOutAnimator == null) {
            rotateOutAnimator = ObjectAnimator.ofFloat(sortListIcon, "rotation", new float[]{90, 0});
            rotateOutAnimator.setDuration(200);
        }
        rotateOutAnimator.start();
    }

    /**
     * Fixed at 3. onViewCreated uses it for the gap total, while its width split divides by 3
     * directly.
     */
    public static int getColumnCount() {
        return 3;
    }
}
