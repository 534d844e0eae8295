package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import reader.ReaderEventListener;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.UITask;
import com.core.sdk.dialog.ProxyOnDismissListener;
import com.core.sdk.utils.ExceptionUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.pelverix.R;
import com.pelverix.adapter.SearchResultAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderCallback;
import com.pelverix.core.ReaderListener;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.wdiget.SelectionView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.db.BookDao2;
import com.pelverix.db.BookExtraInfoDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.enums.BookDBStatus;
import com.pelverix.exception.BookFileNotFoundException;
import com.pelverix.exception.EpubNeedBuyException;
import com.pelverix.exception.ErrorCode;
import com.pelverix.exception.LoadChapterException;
import com.pelverix.exception.MyNetworkOnMainThreadException;
import com.pelverix.exception.NetworkInvalableException;
import com.pelverix.exception.NotCanAutoDownloadException;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.AppContast;
import com.pelverix.model.Book;
import com.pelverix.model.BookExtraInfo;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.service.SettingService;
import com.pelverix.task.BookLoadTask;
import com.pelverix.task.ReadRecordLoadTask;
import com.pelverix.task.online.ChapterListUpdateTask;
import com.pelverix.util.ReglexUtil;
import com.pelverix.util.TTSHelper;
import com.pelverix.util.UserManager;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.conn.ConnectTimeoutException;

import roboguice.inject.InjectView;

public class BookReadingActivityNew extends R2bActivity implements
        View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener, ReaderEventListener, ReaderCallback,
        ReaderListener {

    public static final Location location = new Location(BookReadingActivityNew.class.getName());
    private static volatile ReaderStyle readerStyle = null;

    /**
     * Holds the adapter weakly, so pending messages do not keep it alive.
     */
    public static class SearchResultHandler extends Handler {

        private WeakReference<SearchResultAdapter> adapterRef = null;

        public SearchResultHandler(SearchResultAdapter adapter) {
            // A null adapter leaves the reference null, so only the status message has an effect.
            if (adapter != null) adapterRef = new WeakReference(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (adapterRef != null) {
                if (adapterRef.get() != null) {
                    SearchResultAdapter adapter = adapterRef.get();
                    // Search results are added only while the adapter is still reachable.
                    // Otherwise the message falls through and is ignored.
                    if (msg.what == 1380095568) {
                        adapter.addItem((ReglexUtil.SearchResult) msg.obj, null);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
            // Handled whether or not an adapter exists. arg1 of 1 maps to exists, any other value
            // to unexists.
            if (msg.what == 123456) {
                BookReadingActivityNew.updateBookDBStatus(msg.arg1 == 1 ? BookDBStatus.exists : BookDBStatus.unexists);
            }
        }
    }

    private boolean isNightMode() {
        return ReaderStyle.isNightMode();
    }

    @InjectView(R.id.act_book_reading_layout)
    private volatile SimpleReaderView readerView;

    @InjectView(R.id.layout_reader_bottom_menu_title)
    TextView bottomMenuTitle;

    @InjectView(R.id.layout_reader_bottom_menu_night_iv)
    ImageView nightIcon;

    @InjectView(R.id.layout_reader_bottom_menu_buy)
    ImageView buyIcon;

    @InjectView(R.id.layout_reader_bottom_menu_comments)
    View commentsView;

    @InjectView(R.id.act_signle_buy_buy_btn_2)
    Button buyButton;

    @InjectView(R.id.layout_reader_yuyin_timer_radio_group)
    RadioGroup timerRadioGroup;

    @InjectView(R.id.layout_reader_yuyin_time_15)
    RadioButton timer15Button;

    @InjectView(R.id.layout_reader_yuyin_time_60)
    RadioButton timer60Button;

    @InjectView(R.id.layout_reader_yuyin_page_pre)
    ImageView pagePreView;

    @InjectView(R.id.layout_reader_yuyin_page_play_or_pause)
    ImageView pagePlayPauseView;

    @InjectView(R.id.layout_reader_share_bottom_layout)
    View shareBottomLayout;

    @InjectView(R.id.act_read_sel_end_iv)
    ImageView selEndIv;

    @InjectView(R.id.act_read_sel_canvas_sv)
    SelectionView selectionView;

    @InjectView(R.id.layout_reader_style_content_group)
    ViewGroup styleContentGroup;

    @InjectView(R.id.layout_reader_style_font_size_reduce)
    TextView fontSizeReduceView;

    @InjectView(R.id.layout_reader_style_seekbar_day)
    SeekBar daySeekBar2;

    @InjectView(R.id.layout_reader_style_seekbar_night)
    SeekBar nightSeekBar2;

    @InjectView(R.id.layout_reader_style_more_setting)
    TextView moreSettingView;

    @InjectView(R.id.act_signle_buy_include_child_buy_dialog)
    View buyDialogView;

    @InjectView(R.id.act_signle_buy_include_child_buy_dialog_content)
    View buyDialogContent;

    @InjectView(R.id.act_book_reading_progress_loading)
    View loadingView;

    @InjectView(R.id.act_book_reading_progress_layout_child_pro)
    ProgressBar progressBar;

    @Inject
    ReadRecordDao bookDao;

    @Inject
    BookDao2 bookDaoRef;

    @Inject
    BookExtraInfoDao bookDao2;

    private int lastReadProgress = 0;

    /**
     * 用于保存当前需要阅读的书籍对象
     */
    private volatile Book book = null;

    /**
     * 用于缓存上次阅读的位置
     */
    private ReadRecord lastReadRecord;

    SearchResultAdapter pageAdapter = null;

    private long idleTimeoutMs;

    private volatile PageInfo currentPageInfo;

    private volatile int currentIndex;
    private volatile TTSHelper ttsHelper;

    boolean fullscreenPending = false;
    volatile BookExtraInfo bookExtraInfo = null;

    private volatile PageInfo currentPage;

    private boolean buyFlag;

    private final AtomicLong buyResult;

    private AtomicBoolean autoFlag;

    SparseArray<TextView> textViews;

    @Override
    protected void onStart() {
        super.onStart();
        // Re-applied on every start, because system bar visibility does not persist across stop
        // and start.
        if (fullscreenPending) {
            hideSystemUi();
        }
    }

    /**
     * API 19+ uses immersive flags. API 16-18 hides only the navigation bar. API 11-15 sets 0,
     * which clears all flags. Below 11 setSystemUiVisibility does not exist, so nothing is called.
     */
    private void hideSystemUi() {
        try {
            int flag = 0;
            if (Build.VERSION.SDK_INT >= 19) {
                flag = View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            } else if (Build.VERSION.SDK_INT >= 16) {
                flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            if (Build.VERSION.SDK_INT >= 11) {
                getWindow().getDecorView().setSystemUiVisibility(flag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the two known actions switch books, and any other action is ignored. Buy state is reset
     * and the reader switched before the new book is read from the extras.
     */
    private void processOtherPayResult(Intent intent) {
        String action = intent.getAction();
        if ("ACTION_NORMAL_DEFAULT".equalsIgnoreCase(action) ||
                "ACTION_OPEN_IN".equalsIgnoreCase(action)) {
            resetBookDbStatus();
            clearBuyHistory();
            if (readerView != null) {
                readerView.changeToNewBook();
            }
            Bundle extras = intent.getExtras();
            if (extras != null) {
                book = (Book) extras.getSerializable("book");
                checkShelfStatus();
            } else {
                // Without extras there is no book to show, so closing the dialog finishes the
                // activity.
                SupperActivity.showMessageDialog(this, "错误提示", "参数异常，Book对象为空", "关闭", new ProxyOnDismissListener.DialogCloseCallBack() {
                    @Override
                    public void onDismiss(Context context, Bundle data) {
                        BookReadingActivityNew.this.finish();
                    }
                }, null);
            }
        } else {
            if (AppContast.isDebugModel()) {
                ToastUtil.show(this, "参数异常,Action=" + action);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processOtherPayResult(intent);
    }

    /**
     * 打开书籍，然后初始化控件
     */
    private void initBookView(final ReadRecord readRecord) {
        // Concatenating with "" turns a null title into "null". Line breaks are stripped so the
        // menu title stays on one line, and the cleaned title is written back to the book.
        String title = (book.getBookTitle() + "");
        title = title.trim().replace("\r", "").replace("\n", "");
        bottomMenuTitle.setText(title);
        book.setBookTitle(title);
        if (book.getBookType() == Book.BookType.ONLINE) {
            // Online books that are neither free nor discounted show the buy button. The icon is
            // download for score 0 or below, or for VIP books when the user has VIP free time, and
            // buy otherwise.
            if ((!book.hasFree()) && (!book.hasDiscount())) {
                setBuyButtonVisible2(true, "ABCD");
                VipInfo info = UserManager.getVipInfo();
                if (book.getBookScore() <= 0) {
                    buyIcon.setImageResource(R.drawable.ic_book_read_download);
                } else if (book.isVip() && info != null && info.getVipFreeTime() > 0) {
                    if (book.isNeedBuyAll()) {
                        buyIcon.setImageResource(R.drawable.ic_book_read_download);
                    } else {
                        buyIcon.setImageResource(R.drawable.ic_book_read_download);
                    }
                } else {
                    if (book.isNeedBuyAll()) {
                        buyIcon.setImageResource(R.drawable.ic_book_read_buy);
                    } else {
                        buyIcon.setImageResource(R.drawable.ic_book_read_buy);
                    }
                }
            } else {
                setBuyButtonVisible2(false, "book.hasFree()||book.hasDiscount()");
            }
            loadBuyHistory();
        } else if ((book.getBookType() == Book.BookType.EPUB) && book.getBookScore() > 0) {
            // Extra info is fetched once and reused on later calls.
            if (bookExtraInfo == null) bookExtraInfo = bookDao2.getByBookId(book.getBookID());
            VipInfo info = UserManager.getVipInfo();
            if (book.isVip() && info != null && info.getVipFreeTime() > 0) {
                setBuyButtonVisible2(false, "vipUser read vipBook");
            } else if (bookExtraInfo != null) {
                User user = UserManager.getUser();
                // A logged-out user is checked with a null user ID.
                String userID = user != null ? user.getUserID() : null;
                try {
                    if (!bookDao2.isBought(book.getBookID(), userID)) {
                        setBuyButtonVisible2(true, "not buyed");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                checkIsBoughtForOld(book.getBookID());
            }
        } else if (book.getBookType() != Book.BookType.ONLINE &&
                book.getBookScore() == 0) {
            setBuyButtonVisible2(false, "book.getBookScore() == 0");
        }
        if (book.isDownloadBook()) {
            commentsView.setVisibility(View.VISIBLE);
        } else {
            commentsView.setVisibility(View.GONE);
        }

        /**
         * 本地书籍为导入时，隐藏购买按钮
         */
        if (book != null && book.isImportedBook()) {
            setBuyButtonVisible2(false, "book.isImportedBook2()");
        }

        // The record is opened only after the buy button state is settled.
        openRecord(readRecord, true);//加载上次阅读的记录
        this.pauseSpeech();
    }

    @Override
    public boolean handleException(Throwable e) {
        return this.handleException(e, 0);
    }


    /**
     * A null throwable counts as handled. The public overload always passes index 0.
     */
    private boolean handleException(Throwable e, final int index) {
        if (e == null) {
            return true;
        }
        LogUtil.e(this.tag, "procressException:", e);
        boolean handled = true;
        if (e instanceof EpubNeedBuyException) {
            Bundle bundle = new Bundle();
            bundle.putInt("chapter_index", ((EpubNeedBuyException) e).getChapterIndex());
            postRunOnUi(new UITask(this, bundle) {
                @Override
                public void run() {
                    BookReadingActivityNew.this.updateBuyInfo2();
                    // The flag is set on the UI thread, after the buy info is updated.
                    BookReadingActivityNew.this.buyResult.set(1);
                }
            });
        } else {
            String simpleName = e.getClass().getSimpleName();
            e.printStackTrace();
            // Matching by simple name also catches the platform NetworkOnMainThreadException, not
            // only the app's own subclass. The current record is reopened with false in either
            // case.
            if ((e instanceof MyNetworkOnMainThreadException) || "NetworkOnMainThreadException".equalsIgnoreCase(simpleName)) {
                this.openRecord(this.readerView.getCurrentReaderRecord(), false);
            } else if ((e instanceof LoadChapterException) && ((LoadChapterException) e).getErrorCode() == ErrorCode.CODE_001) {
                this.openRecord(this.readerView.getCurrentReaderRecord(), false);
            } else if ((e instanceof BookFileNotFoundException) && this.book != null && this.book.isDownloadBook() && this.book.getBookType() != Book.BookType.ONLINE) {
                postRunOnUi(new UITask(this) {
                    @Override
                    public void run() {
                        BookReadingActivityNew.this.startActivity(BookDetailsActivity.createIntent(SupperApplication.getInstance(), BookReadingActivityNew.this.book.getBookID(), BookReadingActivityNew.this.book.getBookTitle(), BookReadingActivityNew.class.getSimpleName()));
                        BookReadingActivityNew.this.finish();
                    }
                });
            } else if (e instanceof NotCanAutoDownloadException) {
                final NotCanAutoDownloadException notCanAutoDownloadException = (NotCanAutoDownloadException) e;
                if (this.book != null && this.book.isNeedBuyAll()) {
                    postRunOnUi(new UITask(this, notCanAutoDownloadException.getChapterInfo()) {
                        @Override
                        public void run() {
                            BookReadingActivityNew.this.updateBuyInfo2();
                        }
                    });
                } else {
                    postRunOnUi(new UITask(this, notCanAutoDownloadException.getChapterInfo()) {
                        @Override
                        public void run() {
                            OnLineChapterInfo data = (OnLineChapterInfo) getData();
                            // index is passed on as the from argument, so 1 forces the purchase
                            // screen past the position checks.
                            BookReadingActivityNew.this.gotoSingleBuy(getContext(), data, index, false);
                        }
                    });
                }
            } else if (NetworkUtil.isAvailable(SupperApplication.getInstance()) && (!(e instanceof UnknownHostException)) && (!(e instanceof SocketTimeoutException)) && (!(e instanceof ConnectException)) && (!(e instanceof ConnectTimeoutException)) && (!(e instanceof NetworkInvalableException))) {
                LogUtil.e(this.tag, "Exception:", e);
                if (AppContast.isShowErrMsg()) {
                    postRunOnUi(new UITask(this, e) {
                        @Override
                        public void run() {
                            Exception e = (Exception) getData();
                            SupperActivity.showMessageDialog(BookReadingActivityNew.this, "error", ExceptionUtil.getErrorMessage(e), "ok", null, null);
                        }
                    });
                }
                handled = false;
            }
        }
        return handled;
    }

    private static void resetCachedCode() {
        cachedCode = -100;
    }

    private void stopTtsAndReset() {
        // The helper is released and then nulled, so checks elsewhere see that speech has stopped.
        if (ttsHelper != null) {
            ttsHelper.release();
            ttsHelper = null;
        }
        if (readerView != null) {
            readerView.resetSelectView();
        }
        autoFlag.set(false);
    }

    /**
     * Static, so it is shared by every instance. -100 means no purchase screen is pending. 12 is
     * both the request code passed to startActivityForResult and the mark that blocks another
     * launch until resetCachedCode runs.
     */
    private static int cachedCode = -100;

    public void gotoSingleBuy(Context context, OnLineChapterInfo info, int from, boolean needResetTTs) {
        // For whole-book purchases a priced chapter never opens the single-chapter screen. The buy
        // info is refreshed instead.
        if (this.book.isNeedBuyAll() && info != null && info.getCoin() > 0) {
            this.updateBuyInfo2();
            return;
        }
        if (needResetTTs) {
            this.stopTtsAndReset();
        }
        // Checked after the optional TTS reset, so a blocked call can still stop speech.
        if (cachedCode == 12) {
            return;
        }
        boolean shouldGoSignleReading = true;

        PageInfo pi = this.readerView.getDisplayPageInfo();
        if (pi != null) {
            ReadRecord rd = readerView.getHelper().getReadRecord();
            // The purchase screen opens only if from is 1, the reader is at chapter 0 offset 0, or
            // the last tracked page did not need buying. currentPage becomes the displayed page
            // either way, so the next call compares against it.
            if (!(from == 1 || (rd != null && rd.getChapterIndex() == 0 && rd.getOffset() == 0) || (this.currentPage != null && (!this.currentPage.isNeedBuy())))) {
                shouldGoSignleReading = false;
            }
            this.currentPage = pi;
            if (!shouldGoSignleReading) {
                return;
            }
        } else {
            LogUtil.e(this.tag, "pi is null");
        }
        Intent intent = SignleBuyActivity.createIntent(context, this.book, info);
        startActivityForResult(intent, 12);
        this.currentPage = null;
        // Set only after the activity is started. While it stays 12, later calls return at the
        // guard above.
        cachedCode = 12;
        speakNeedBuyTips("gotoSignleBuyActivity()");
    }

    private void checkShelfStatus() {
        if (book != null) {
            boolean needUpdateChapterList = BookShelfFragment.needUpdateChapterList(book);
            boolean  needDownloadChapter = BookShelfFragment.needDownloadChapter(book);
            // Each of the four cases ends in exactly one initBookView call. When both the chapter
            // list update and the download are needed, loading runs first and the list update's
            // onFinally opens the view.
            if (!needUpdateChapterList && !needDownloadChapter) {
                this.initBookView((ReadRecord) null);
            } else if (needUpdateChapterList && needDownloadChapter) {
                (new BookLoadTask(this, this.book.getBookID()) {
                    @Override
                    protected void onFinally() throws RuntimeException {
                        super.onFinally();
                        long c = BookShelfFragment.getLastUpdateTime(BookReadingActivityNew.this.book.getBookID());
                        BookReadingActivityNew.this.updateChapterList(c);
                    }
                }).execute();
            } else {
                if (needUpdateChapterList) {
                    long c = BookShelfFragment.getLastUpdateTime(book.getBookID());
                    this.updateChapterList(c);
                }

                if (needDownloadChapter) {
                    (new BookLoadTask(this, book.getBookID()) {
                        @Override
                        protected void onFinally() throws RuntimeException {
                            super.onFinally();
                            BookReadingActivityNew.this.initBookView((ReadRecord) null);
                        }
                    }).execute();
                }
            }
        }
    }

    private void speakNeedBuyTips(String from) {
        LogUtil.e(this.tag, new StringBuilder().append("readCurChapterNeedBuyTips(),from=").append(from).append(",ab.get()=").append(this.autoFlag.get()).append(",ttsHelper is null = ").append(this.ttsHelper == null).toString());
        // The tip is spoken only during automatic reading. When it finishes, speech is stopped and
        // auto mode is cleared.
        if (this.autoFlag.get() && this.ttsHelper != null) {
            this.ttsHelper.speak("本章需要购买");
            this.ttsHelper.setListener(new SynthesizerListener() {
                @Override
                public void onSpeakBegin() {
                }

                @Override
                public void onBufferProgress(int i, int i2, int i3, String s) {
                }

                @Override
                public void onSpeakPaused() {
                }

                @Override
                public void onSpeakResumed() {
                }

                @Override
                public void onSpeakProgress(int i, int i2, int i3) {
                }

                @Override
                public void onCompleted(SpeechError speechError) {
                    BookReadingActivityNew.this.stopTtsAndReset();
                }

                @Override
                public void onEvent(int i, int i2, int i3, Bundle bundle) {
                }
            });
        }
    }

    /**
     * 更新章节列表
     */
    private void updateChapterList(long lastVisitTime) {
        new ChapterListUpdateTask(this, book, lastVisitTime) {

            @Override
            protected void onSuccess(Object o) throws Exception {
                onChapterListLoaded((List<OnLineChapterInfo>) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                BookReadingActivityNew.this.setLoading(true, "startUpdateChapterList");
            }

            // onSuccess routes here so the base task's success handling still runs with the typed
            // list.
            protected void onChapterListLoaded(List<OnLineChapterInfo> onLineChapterInfos) throws Exception {
                super.onSuccess(onLineChapterInfos);
                LogUtil.e(this.logTag, "章节更新成功！");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                BookReadingActivityNew.this.initBookView((ReadRecord) null);
            }

        }.execute();
    }

    /**
     * Any pending -2 message is removed first, so only one idle timer is queued. The delay never
     * exceeds 120000 ms.
     */
    private void scheduleIdleTimer() {
        removeMessage(-2);
        this.sendEmptyMessageDelayed(-2,
                Math.min(idleTimeoutMs, 2 * 60 * 1000));
    }

    @Override
    protected void onResume() {
        super.onResume();
        removeMessage(-2);
        readerView.onResume();
        // true only between onResume and onPause.
        buyFlag = true;
        currentIndex = 0;
        if (lastReadProgress <= 0) {
            // Set only while the value is 0 or below, so the status bar height is read once.
            lastReadProgress = ScreenUtil.getStatusBarHeight(this);
        }
        sendEmptyMessage(SettingService.MSG_APPLY_SETTINGS);

        /**
         * 页面记录的用户与上次记录的用户不同时，重新定位到页面位置
         */
        if (currentPageInfo != null && lastReadRecord != null && readerView != null && readerView.getHelper() != null) {
            String lastReadUserID = lastReadRecord.getUserID();

            ReadRecord pageRd = currentPageInfo.getReadRecord();

            // The page's record belongs to a different user than the one cached in onPause, so the
            // position is restored and the page reloaded.
            if (pageRd != null && (!pageRd.getUserID().equals(lastReadUserID))) {
                PageInfoPositionRecord pageInfoPositionRecord = currentPageInfo.getPositionRecord();

                if (pageInfoPositionRecord != null) {
                    readerView.getHelper().setPositionRecord(pageInfoPositionRecord);
                }

                readerView.loadCurPageInfoByFirst();

                this.updateChapterTitle();

                this.speakCurrentPage();
            }

            currentPageInfo = null;
        }
        //初始的时候，idleTimeout为0
        if (readerStyle != null) {
            int mins = readerStyle.getIdleMinutes();
            if (mins > 10) {
                mins = 10;
            } else if (mins < 2) {
                mins = 2;
            }
            idleTimeoutMs = 60 * mins * 1000;
        } else {
            idleTimeoutMs = 0;
        }
        if (idleTimeoutMs == 0) {
            idleTimeoutMs = 2 * 60 * 1000;
        }
        // A scheduling failure is caught so the rest of onResume still runs.
        try {
            scheduleIdleTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        /**
         * 在阅读书籍的时候,APP如果登录了需要先同步一次数据
         */
        User user = UserManager.getUser();

        // User info is synced only when someone is logged in.
        if (user != null) {
            this.syncUserInfo(user.getUserID());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        readerView.onPause();
        buyFlag = false;

        // The record is cached through copy(), not as the page's own object, for the user
        // comparison in onResume.
        if (readerView.getHelper() != null) {
            PageInfo pageInfo = readerView.getCurPageInfo();
            if (pageInfo != null && pageInfo.getReadRecord() != null) {
                lastReadRecord = pageInfo.getReadRecord().copy();
            }
        }
        // Progress and style are saved on every pause, so leaving the screen always persists them.
        saveReadRecord(true);
        saveReaderStyle(true);
    }

    /**
     * 保存阅读进度
     */
    private void saveReadRecord(boolean useAsyncMode) {
        //防止在baseView未初始化时导致的异常
        if (readerView.getHelper() == null) {
            return;
        }
        try {
            if (readerView.getCurrentReaderRecord() != null) {
                final ReadRecord rd = readerView.getCurrentReaderRecord();
                //保存至内存中
                ReadRecordLoadTask.putReadRecord(book.getBookID(), rd);
                bookDao.saveRecord(rd);
                // -1 is passed when the launching intent has no book_index extra.
                int bookIndex = getIntent().getIntExtra("book_index", -1);
                BookShelfFragment.refreshBookItem(book.getBookID(), bookIndex, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存阅读样式
     */
    private void saveReaderStyle(boolean useAsyncMode) {
        if (readerStyle == null) {
            return;
        }
        // true goes through bookDaoRef, false through SettingService.
        if (useAsyncMode) {
            try {
                bookDaoRef.saveStyle(readerStyle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            SettingService.saveReaderStyle(readerStyle, this);
        }
    }
}
