/*
 * Runs the book reading screen. It takes a Book from the intent, decides through checkShelfStatus
 * whether the book or its chapter list must be reloaded first, then opens a ReadRecord with
 * ReaderAsyncTask and hands the resulting ReaderLoadResult to the SimpleReaderView in applyHelper.
 * Around that core it handles buying (whole book, a batch of chapters, or one chapter through
 * SignleBuyActivity), a read-aloud player that speaks a page's record queue and turns pages
 * itself, a sleep timer, a share card, and the style, brightness and progress menus. The chapter
 * list, the bought-chapter map, bookDbStatus, readerStyle and cachedCode are static, so other
 * screens can share them; resetStaticData clears them before a book opens. Async tasks report back
 * through onSuccess, onException and onFinally. Code that may run off the UI thread posts its view
 * work with postRunOnUi or runOnUiThread.
 */
package com.pelverix.activity;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import reader.ReaderCallback;
import com.core.sdk.core.Location;
import com.core.sdk.dialog.ProxyOnDismissListener;
import com.google.inject.Inject;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.pelverix.R;
import com.pelverix.adapter.FontThemeAdapter;
import com.pelverix.adapter.SearchResultAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderListener;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.wdiget.SelectionView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.db.BookDao2;
import com.pelverix.db.BookExtraInfoDao;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.enums.BookDBStatus;
import com.pelverix.model.Book;
import com.pelverix.model.BookExtraInfo;
import com.pelverix.model.MyTouchListener;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.task.ReadingTask;
import com.pelverix.service.SettingService;
import com.pelverix.util.StatusBarUtil;
import com.pelverix.util.TTSHelper;
import com.pelverix.widget.BatteryView;
import com.pelverix.widget.SharePreTextView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import android.accounts.Account;
import android.accounts.OperationCanceledException;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;
import api.BaseApi;
import api.BookCacheService;
import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.UITask;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.event.NetWorkEvent;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.ExceptionUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.NumberUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.WriterException;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechUtility;
import com.lg.qrcode.sample.CaptureActivity;
import com.pelverix.activity.ReaderHelper;
import com.pelverix.core.FontThemeProvider;
import com.pelverix.core.wdiget.CurlView;
import com.pelverix.enums.LastBuyType;
import com.pelverix.enums.Request_Type_For_Buyed_List;
import com.pelverix.exception.BookFileNotFoundException;
import com.pelverix.exception.EpubNeedBuyException;
import com.pelverix.exception.ErrorCode;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.exception.LoadChapterException;
import com.pelverix.exception.MyNetworkOnMainThreadException;
import com.pelverix.exception.NetworkInvalableException;
import com.pelverix.exception.NotCanAutoDownloadException;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.holder.FontThemeHolder;
import com.pelverix.model.AppContast;
import com.pelverix.model.BookClub;
import com.pelverix.model.Bookmark;
import com.pelverix.model.FontTheme;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.model.ReadLog;
import com.pelverix.model.ReadTimeItem;
import com.pelverix.model.SpeakerModel;
import com.pelverix.model.SpeakerResultParent;
import com.pelverix.model.StatisticsEvent;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.pay.PAY_TYPE;
import com.pelverix.task.AddToShelfTask;
import com.pelverix.task.BatchBuyChapterTask;
import com.pelverix.task.BookDetailTask;
import com.pelverix.task.BookLoadTask;
import com.pelverix.task.BuyBookTask;
import com.pelverix.task.BuyStatusTask;
import com.pelverix.task.ChapterCommentCountTask;
import com.pelverix.task.ChapterDownloadTask;
import com.pelverix.task.CheckBookExistTask;
import com.pelverix.task.DeleteBookTask;
import com.pelverix.task.LoadVipTask;
import com.pelverix.task.ReadRecordLoadTask;
import com.pelverix.task.ReaderAsyncTask;
import com.pelverix.task.ReaderTaskHelper;
import com.pelverix.task.ShareTask;
import com.pelverix.task.SyncUserGoldNumTask;
import com.pelverix.task.online.BuyHistoryLoadTask;
import com.pelverix.task.online.ChapterInfoCache;
import com.pelverix.task.online.ChapterListUpdateTask;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.util.BrightnessUtil;
import com.pelverix.util.EventTracker;
import com.pelverix.util.ImageLoader;
import com.pelverix.util.OverlayPermissionUtil;
import com.pelverix.util.PathUtil;
import com.pelverix.util.ReglexUtil;
import com.pelverix.util.ShareBitmapUtil;
import com.pelverix.util.UserManager;
import com.pelverix.util.ViewAnimUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import org.apache.http.conn.ConnectTimeoutException;
import reader.ReaderEventListener;
import reader.ReaderLine;
import reader.ReaderLoadCallback;
import reader.ReaderLoadResult;
import reader.TextSelectionListener;
import skin.GlobalViewManager;

import roboguice.inject.InjectView;

/**
 * 图书阅读
 *
 * Reading screen. It registers itself as the listener for clicks, touches, grid items, radio
 * groups, the seek bar and the reader callbacks, so every one of these events arrives in this one
 * instance.
 *
 * Reading screen that drives buying chapters or the whole book, the speech (TTS) player with its
 * sleep timer and speaker picker, the share panel and the style menu.
 */
public class BookReadingActivityNew extends R2bActivity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ReaderCallback, com.pelverix.core.ReaderCallback, ReaderListener{

    /**
     * Holds the activity only weakly, so a synthesis still running after the screen is destroyed
     * cannot keep it in memory. Only completion matters here: onCompleted passes the result to
     * handleSpeechResult, which speaks the next queued sentence or moves to the next page. One
     * instance is created in startTts and reused for every later TTSHelper.
     */
    private static class SpeechListener implements SynthesizerListener{

        WeakReference<BookReadingActivityNew> activityRef;

        @Override
        public void onSpeakPaused() {

        }

        @Override
        public void onSpeakResumed() {

        }

        @Override
        public void onSpeakProgress(int i, int i1, int i2) {

        }

        @Override
        public void onBufferProgress(int i, int i1, int i2, String s) {

        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }

        public SpeechListener(BookReadingActivityNew activity){
            activityRef = new WeakReference<BookReadingActivityNew>(activity);
        }

        @Override
        public void onSpeakBegin() {

        }

        @Override
        public void onCompleted(SpeechError speechError) {
            // activityRef.get() is null once the activity has been collected; handleSpeechResult
            // returns at once for a null activity, so a late callback does nothing.
            handleSpeechResult(speechError, activityRef.get());
        }
    }

    /**
     * Inner (non-static) receiver that writes the battery level into the status line's
     * BatteryView. onCreate registers it for ACTION_BATTERY_CHANGED and onDestroy unregisters it.
     * Because that broadcast is sticky, registering delivers the current level at once.
     */
    private class BatteryReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // The raw "level" extra goes to the view as it is; it is not divided by the
                // "scale" extra, so the view shows a percentage only where scale is 100.
                int level = intent.getExtras().getInt("level");  //获得当前电量
                batteryView.setPower(level);
            }
        }
    }
    /**
     * 根据章节id跳转
     */
    public static final String START_CHAPTER_ID_INDEX_KEY = "start_chapter_id_index";

    static final int SOME_CODE = 34;

    /**
     * onCreate and openBookFromIntent accept only this action and ACTION_OPEN, compared without
     * regard to case. Any other action opens no book, and onNewIntent then shows a toast only in
     * debug builds.
     */
    private static final String ACTION_NORMAL = "ACTION_NORMAL_DEFAULT";

    /**
     * Marks a launch from outside the app. onDestroy checks it and starts GuideActivity when the
     * main screen has never been launched, so leaving the reader does not end the app with nothing
     * behind it.
     */
    private static final String ACTION_OPEN = "ACTION_OPEN_IN";

    private static final String SXYJ_TAG = "SXYJ_IREADER_CITY";

    /**
     * Static list of reader callbacks, guarded by readerListenersLock. Every instance adds itself
     * in onCreate, and onDestroy clears the whole list, not only its own entry. Null is never
     * stored.
     */
    private static List<com.pelverix.core.ReaderCallback> readerListeners = new ArrayList<com.pelverix.core.ReaderCallback>();

    private static final Object readerListenersLock = new Object();

    public static final Location location = new Location(BookReadingActivityNew.class.getName());

    /**
     * Shared reading style, volatile so other threads see the latest value. setReaderStyle ignores
     * null, so onDestroy clears the field directly. initSettings loads it again, from the DAO or a
     * default, when the next reader starts.
     */
    private static volatile ReaderStyle readerStyle = null;

    /**
     * Chapter list of the book last loaded. applyHelper and the static updateChapterList set it.
     * updateChapterTitle, updateProgress, jumpToChapter and the buying code index into it with a
     * chapter index. onDestroy empties the list but keeps the reference.
     */
    private static List<ChapterInfo> chapterList = null;

    /**
     * -100 means no single-chapter buy screen is pending. gotoSingleBuy sets it to 12 (the request
     * code) when it starts SignleBuyActivity and returns early while it is 12. The screen is
     * therefore opened once even if several load failures ask for it. Returning with request 12
     * resets it.
     */
    private static int cachedCode = -100;

    /**
     * Id of the book that chapterList belongs to. getChapterList hands the list out only for this
     * id, compared without regard to case.
     */
    private static String chapterListBookId = "";

  //已购章节ID
  private static HashMap<String, String> buyHistory = null;

  /**
   * Whether the open online book is already stored as a shelf book. It stays unknow until
   * CheckBookExistTask answers (directly or through SearchResultHandler). exitReader offers to add
   * the book to the shelf only when it is unexists.
   */
  private volatile static BookDBStatus bookDbStatus = BookDBStatus.unknow;

    @InjectView(R.id.act_book_reading_top_panel)
    View topPanel;

    /**
     * 页面显示容器
     */
    @InjectView(R.id.act_book_reading_layout)
    private volatile SimpleReaderView readerView;

    @InjectView(R.id.act_book_reading_cur_time_tv)
    TextView curTimeText;

    @InjectView(R.id.act_book_reading_battery_tv)
    BatteryView batteryView;

    @InjectView(R.id.act_book_reading_grobal_progress_tv)
    TextView globalProgressText;

    @InjectView(R.id.act_book_reading_progress_loading)
    View loadingView;

    @InjectView(R.id.act_book_reading_progress_layout_child_pro)
    ProgressBar progressBar;

    @InjectView(R.id.act_book_reading_progress_layout_child_pro_night)
    ProgressBar nightProgressBar;

    @InjectView(R.id.act_read_sel_start_iv)
    ImageView selStartIv;

    @InjectView(R.id.act_read_sel_end_iv)
    ImageView selEndIv;

    @InjectView(R.id.act_read_sel_canvas_sv)
    SelectionView selectionView;

    @InjectView(R.id.layout_reader_style_content_group)
    ViewGroup styleContentGroup;

    /**
     * 样式相关
     */
    @InjectView(R.id.layout_reader_style_root)
    ViewGroup styleRoot;

    /**
     * 字体大小减小图标,字体大小增加图标
     */
    @InjectView(R.id.layout_reader_style_font_size_reduce)
    TextView fontSizeReduceView;

    @InjectView(R.id.layout_reader_style_font_size_plus)
    TextView fontSizePlusView;

    @InjectView(R.id.layout_reader_style_seekbar_day)
    SeekBar dayBrightnessSeekBar;

    @InjectView(R.id.layout_reader_style_seekbar_night)
    SeekBar nightBrightnessSeekBar;

    @InjectView(R.id.layout_reader_style_font_theme_lv)
    GridView fontThemeGrid;

    /**
     * Rebuilt from scratch in setupFontThemeGrid at the end of every open; onItemClick reads the
     * tapped item's theme from it.
     */
    FontThemeAdapter fontThemeAdapter;

    @InjectView(R.id.layout_reader_style_more_setting)
    TextView moreSettingView;

    @InjectView(R.id.layout_reader_style_eye_mode)
    android.widget.CheckBox eyeModeView;

    @InjectView(R.id.layout_reader_bottom_menu_top_layout)
    View bottomMenuTopLayout;

    @InjectView(R.id.layout_reader_bottom_menu_top_left_layout)
    View bottomMenuTopLeftLayout;

    @InjectView(R.id.layout_reader_bottom_menu_title)
    TextView bottomMenuTitle;

    @InjectView(R.id.layout_reader_progress_chapter_pre)
    View chapterPreView;

    @InjectView(R.id.layout_reader_progress_chapter_next)
    View chapterNextView;

    @InjectView(R.id.layout_reader_progress_chapter_title)
    TextView chapterTitleText;

    @InjectView(R.id.layout_reader_progress_show_index)
    TextView chapterIndexText;

    @InjectView(R.id.layout_reader_progress_chapter_layout)
    View chapterLayout;

    @InjectView(R.id.layout_reader_progress_seekbar_day)
    SeekBar daySeekBar;

    @InjectView(R.id.layout_reader_progress_seekbar_night)
    SeekBar nightSeekBar;
    /**
     * 底部菜单相关
     */
    @InjectView(R.id.layout_reader_bottom_menu_root)
    ViewGroup bottomMenuRoot;

    @InjectView(R.id.layout_reader_bottom_menu_buy)
    ImageView buyIcon;

    @InjectView(R.id.layout_reader_yuyin_menu_root)
    View ttsMenuRoot;

    @InjectView(R.id.layout_reader_yuyin_seek_bar_day)
    SeekBar yuyinDaySeekBar;

    @InjectView(R.id.layout_reader_yuyin_seek_bar_night)
    SeekBar yuyinNightSeekBar;
    /**************************** ▲▲▲▲ 分享 ▲▲▲▲ **************************/

    @InjectView(R.id.layout_reader_yuyin_timer_radio_group)
    RadioGroup timerRadioGroup;

    @InjectView(R.id.layout_reader_yuyin_speaker_more)
    View speakerMoreView;

    @InjectView(R.id.layout_reader_yuyin_exit)
    View ttsExit;

    @InjectView(R.id.layout_reader_yuyin_time_15)
    RadioButton timer15Button;

    @InjectView(R.id.layout_reader_yuyin_time_30)
    RadioButton timer30Button;

    @InjectView(R.id.layout_reader_yuyin_time_60)
    RadioButton timer60Button;

    @InjectView(R.id.layout_reader_yuyin_time_90)
    RadioButton timer90Button;

    @InjectView(R.id.layout_reader_yuyin_page_next)
    ImageView nextPageButton;

    @InjectView(R.id.layout_reader_yuyin_page_pre)
    ImageView pagePreView;

    @InjectView(R.id.layout_reader_yuyin_page_play_or_pause)
    ImageView pagePlayPauseView;

    @InjectView(R.id.layout_reader_yuyin_speaker_1)
    TextView speaker1View;

    @InjectView(R.id.layout_reader_yuyin_speaker_2)
    TextView speaker2View;

    @InjectView(R.id.layout_reader_yuyin_speaker_3)
    TextView speaker3View;

    @InjectView(R.id.layout_reader_bottom_menu_dir)
    View dirButton;

    @InjectView(R.id.layout_reader_bottom_menu_more_iv)
    View bottomMenuMoreIv;

    @InjectView(R.id.layout_reader_bottom_menu_options)
    View bottomMenuOptions;

    @InjectView(R.id.layout_reader_bottom_menu_yunyin)
    View bottomMenuYunyin;

    @InjectView(R.id.layout_reader_bottom_menu_comments)
    View commentsView;

    @InjectView(R.id.layout_reader_bottom_menu_night)
    View bottomMenuNight;

    @InjectView(R.id.layout_reader_bottom_menu_night_iv)
    ImageView nightIcon;

    /********视图及对象********/

    @InjectView(R.id.act_signle_buy_include_child_buy_dialog)
    View buyDialogView;

    @InjectView(R.id.act_signle_buy_include_child_buy_dialog_content)
    View buyDialogContent;

    @InjectView(R.id.act_signle_buy_buy_count_2)
    TextView buyCountText;

    @InjectView(R.id.act_signle_buy_buy_price_2)
    TextView buyPriceText;

    @InjectView(R.id.act_signle_buy_buy_price_2_unit)
    TextView buyPriceUnitText;

    @InjectView(R.id.act_signle_buy_buy_price_new_2)
    TextView buyNewPriceText;

    @InjectView(R.id.act_signle_buy_buy_free_gold_num_2)
    TextView freeGoldNumText;

    @InjectView(R.id.act_signle_buy_buy_btn_2)
    Button buyButton;

    @InjectView(R.id.act_signle_buy_buy_price_new_vip_open_tips)
    TextView vipOpenTipsText;

    @InjectView(R.id.act_signle_buy_buy_price_new_vip_open_tips_layout)
    View vipOpenTipsLayout;

    /**
     * Root of the share card layout inflated last by inflateShareLayout. refreshShareView finds
     * the QR code, cover, quote marks and user views inside it, and its height is set after the
     * preview text is measured.
     */
    ViewGroup contentContainer;

    @InjectView(R.id.layout_reader_bottom_menu_comments_count)
    TextView commentsCountText;
    @InjectView(R.id.layout_reader_share_top_scroll_view)
    ScrollView shareScrollView; // 可滚动的分享容器
    @InjectView(R.id.layout_reader_share_root_layout)
    View shareRootLayout; // 分享-根视图
    /**
     * The share card views here are not injected; inflateShareLayout assigns them again from each
     * newly inflated layout.
     */
    ImageView bookLogoIv; // logo
    ImageView bookQrCodeIv; // 二维码图片
    SharePreTextView sharePreTextView; // 分享文字预览视图
    TextView bookTitleChapterTv; //书名显示
    TextView bookChapterTv; //章节名显示
    @InjectView(R.id.layout_reader_share_btn)
    View shareButton; // 分享-分享按钮
    @InjectView(R.id.layout_reader_share_top_close_iv)
    View shareCloseView; // 关闭分享

    /**************************** ▼▼▼▼ 分享 ▼▼▼▼ **************************/
    @InjectView(R.id.layout_reader_share_ban_shi_radio_group)
    RadioGroup shareBanShiGroup;
    @InjectView(R.id.layout_reader_share_bg_radio_group)
    RadioGroup shareBgGroup; // 分享-背景切换
    /**
     * QR code bitmap on the share card. It is recycled before every regeneration in
     * refreshShareView, in clearShareView and in onDestroy, so code that reads it must check
     * isRecycled first.
     */
    Bitmap shareBitmap; // 分享使用的二维码bitmap

    @InjectView(R.id.layout_reader_share_bottom_layout)
    View shareBottomLayout;

    /**
     * Both rotation animators of the "more" icon are created lazily, on first use, and reused
     * afterwards.
     */
    private Animator showAnimator;

    private Animator hideAnimator;

    /********视图及对象********/

    @Inject
    BookExtraInfoDao bookExtraInfoDao;

    @Inject
    ReadRecordDao readRecordDao;

    /**
     * ReadRecordDao that saveReadRecord writes the reading position through.
     */
    @Inject
    ReadRecordDao recordDao;

    @Inject
    PageInfoPositionRecordDao pageInfoPositionRecordDao;

    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them.
     * singleBuyRequestCode (12) and menuRequestStop (13) have the same values as the literals 12
     * and 13 used in gotoSingleBuy and onActivityResult.
     */
    private final int dirRequestCode = 10;

    private final int noteRequestCode = 11;

    private final int singleBuyRequestCode = 12;

    private final int menuRequestStop = 13;

    private final int writeSettingsRequestCode = 110;

    private final int overlayRequestCode = 111;

    private final int brightnessRequestCode = 112;

    private final int vipOpenRequestCode = 113;

    private final int searchRequestCode = 114;

    /********其它********/

    private BatteryReceiver batteryReceiver = null;

    /**
     * Drives the share panel: it is reset and given the book for "share this book", and given the
     * text, link and card bitmap for an excerpt. onDestroy destroys it.
     */
    ReaderHelper shareHelper = null;

    private int currentPageIndex = 0;

    /**
     * 当前要阅读的书籍
     */
    private volatile Book book           = null;

    SearchResultAdapter searchResultAdapter = null;

    private volatile boolean inputActive = false;
    /**
     * One-shot flag: 0 until the first successful open of an EPUB book has sent the shelf
     * selection event, then 1.
     */
    private volatile int epubShelfEventSent = 0;

    private final int errorCodeA = -2;

    private final int errorCodeB = -3;

    /**
     * Chapter index shown at the previous updateProgress, or -1 before the first one;
     * updateProgress stores the current index here at the end.
     */
    private volatile int lastChapterIndex = -1;

    boolean hideNavigation = false;

    volatile BookExtraInfo bookExtraInfo = null;

    private final String buyThisBookText = "\u8d2d\u4e70\u672c\u4e66";

    private final AtomicLong lastActionTime = new AtomicLong(0L);

    private AtomicBoolean loadingFlag = new AtomicBoolean(false);

    private volatile PageInfo currentPage = null;

    private long idleTimeout = 120000L;

    private ReadRecord readRecord = null;

    private final AtomicLong startReadTime = new AtomicLong();

    private final AtomicLong lastReadTime = new AtomicLong();

    private final long maxIdleTime = 120000L;

    private boolean isPaused = false;

    /**
     * Installed on the reader view by applyHelper when the view has no touch listener yet; it
     * handles taps on a page's special second line and the read-aloud menu tap.
     */
    private MyTouchListener touchListener = new ReaderTouchListener();

    private final AtomicInteger pendingChapterIndex = new AtomicInteger(-1);

    private volatile boolean chapterLoading = false;

    int menuState = 0;

    private boolean firstLoaded = false;

    private volatile int retryCount = 0;

    /**
     * Null whenever read-aloud is off. startTts creates it; exitSpeaking, stopTtsAndReset,
     * exitReader, a failed engine init and a network loss during speech release it and set it back
     * to null. Every user checks it for null first.
     */
    private volatile TTSHelper ttsHelper = null;

    private SpeechListener speechListener = null;

    private volatile PageInfo ttsPage = null;

    private volatile List<OnLineChapterInfo> onlineChapters = null;

    boolean timerRunning = false;

    ScheduledExecutorService timerExecutor = null;

    ScheduledFuture timerFuture = null;

    private volatile AtomicLong timerRemaining = new AtomicLong(0L);

    SparseArray<TextView> speakerViews = new SparseArray<TextView>();

    private volatile String speakerName = null;

    int dialogState = 0;

    /**
     * Makes the buy dialog invisible once its closing animation has ended; the start, cancel and
     * repeat callbacks do nothing.
     */
    Animator.AnimatorListener buyDialogHideListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            buyDialogView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

    private volatile boolean buyDialogShowing = false;

    private String shareChapterTitle = null;

    String selectedText = null;

    private Bitmap shareQrBitmap = null;

    private String shareUrl = null;

    /********其它********/

    public static void addReaderCallback(com.pelverix.core.ReaderCallback callback) {
        if (callback != null) {
            synchronized (readerListenersLock) {
                readerListeners.add(callback);
            }
        }
    }

    public static void clearReaderCallbacks() {
        synchronized (readerListenersLock) {
            readerListeners.clear();
        }
    }

    /**
     * Returns the earliest registered callback that is still in the list, or null when the list is
     * empty.
     */
    public static com.pelverix.core.ReaderCallback getFirstReaderCallback() {
        synchronized (readerListenersLock) {
            if (readerListeners.size() == 0) {
                return null;
            }
            return readerListeners.get(0);
        }
    }

    public static ReaderStyle getReaderStyle() {
        return readerStyle;
    }

    /**
     * Replaces the shared style only with a non-null value, so a caller cannot clear it by
     * mistake.
     */
    public static void setReaderStyle(ReaderStyle style) {
        if (style != null) {
            readerStyle = style;
        }
    }

    /**
     * Builds the intent for a normal open, with the book as a Serializable extra under "book".
     * With a null context the application context is used instead, and FLAG_ACTIVITY_NEW_TASK is
     * added because an activity started from a non-activity context needs a new task.
     */
    public static Intent createIntent(Context context, Book book) {
        Intent intent;
        if (context != null) {
            intent = new Intent(context, BookReadingActivityNew.class);
        } else {
            intent = new Intent(SupperApplication.getInstance(), BookReadingActivityNew.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setAction(ACTION_NORMAL);
        Bundle bundle = new Bundle();
        bundle.putSerializable("book", book);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Like createIntent but with ACTION_OPEN and no null-context fallback; onDestroy reacts to
     * this action by starting the guide screen when needed.
     */
    public static Intent createOpenInIntent(Context context, Book book) {
        Intent intent = new Intent(context, BookReadingActivityNew.class);
        intent.setAction(ACTION_OPEN);
        Bundle bundle = new Bundle();
        bundle.putSerializable("book", book);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_reading;
    }

    /**
     * Colours the status bar for night mode or black for day, only where StatusBarUtil reports
     * support.
     */
    @Override
    protected void initStatusBarColor() {
        if (StatusBarUtil.isSupported()) {
            boolean nightMode = isNightMode();
            StatusBarUtil.setStatusBarColor(getWindow(), nightMode ? getResources().getColor(R.color.col_101418) : Color.BLACK);
        }
    }

    /**
     * Sets up the screen in a fixed order. The style must exist before the reader view takes its
     * page style, and static purchase state must be cleared before a book is read from the intent.
     * Every listener is registered on this instance, and the book is loaded last from the intent's
     * extras.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Computed once here; onStart reads it to hide the system bars again each time the screen
        // comes back.
        hideNavigation = shouldHideNavigation(this);
        // After initSettings readerStyle is never null, because it falls back to a default style;
        // initReaderView and the open task rely on that.
        initSettings();
        resetStaticData();
        ReadingTask.reset();
        initReaderView();
        readerView.setSelectView(selStartIv, selEndIv, selectionView);
        readerView.setOnTextSelectedListener(this);
        readerView.setUserActionListener(this, this);
        shareHelper = new ReaderHelper(this);
        styleRoot.setOnClickListener(this);
        fontSizeReduceView.setOnClickListener(this);
        fontSizePlusView.setOnClickListener(this);
        moreSettingView.setOnClickListener(this);
        eyeModeView.setOnClickListener(this);
        styleContentGroup.setOnClickListener(this);
        float brightnessAlpha = SettingService.getBrightnessAlpha();
        // Maps the stored alpha onto the brightness seek bars at 0.005 alpha per step, so alpha
        // 0.5 gives 0 and 0.25 gives 50.
        int progress = Math.round((0.5F - brightnessAlpha) / 0.005F);
        // topPanel's alpha is the dimming value that the brightness bars change; onDestroy writes
        // it back with SettingService.setBrightnessAlpha, and the next start reads it above.
        topPanel.setAlpha(brightnessAlpha);
        dayBrightnessSeekBar.setProgress(progress);
        dayBrightnessSeekBar.setOnSeekBarChangeListener(this);
        nightBrightnessSeekBar.setProgress(progress);
        nightBrightnessSeekBar.setOnSeekBarChangeListener(this);
        bottomMenuRoot.setOnClickListener(this);
        dirButton.setOnClickListener(this);
        bottomMenuNight.setOnClickListener(this);
        bottomMenuOptions.setOnClickListener(this);
        bottomMenuYunyin.setOnClickListener(this);
        commentsView.setOnClickListener(this);
        bottomMenuTopLeftLayout.setOnClickListener(this);
        chapterPreView.setOnClickListener(this);
        chapterNextView.setOnClickListener(this);
        daySeekBar.setOnSeekBarChangeListener(this);
        nightSeekBar.setOnSeekBarChangeListener(this);
        ttsMenuRoot.setOnClickListener(this);
        yuyinDaySeekBar.setOnSeekBarChangeListener(this);
        yuyinNightSeekBar.setOnSeekBarChangeListener(this);
        // Fills speakerSlots before anything calls loadSpeakerList, which reads the three slots
        // with valueAt.
        bindSpeakerViews();
        timerRadioGroup.setOnCheckedChangeListener(this);
        ttsExit.setOnClickListener(this);
        bottomMenuMoreIv.setOnClickListener(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BatteryReceiver();
        // Registered here and unregistered in onDestroy; the sticky broadcast makes the battery
        // view right from the start.
        registerReceiver(batteryReceiver, filter);
        if (Build.VERSION.SDK_INT >= 16) {
            int uiFlags = Build.VERSION.SDK_INT >= 19 ? 3842 : 1794;
            readerView.setSystemUiVisibility(uiFlags);
        } else if (Build.VERSION.SDK_INT >= 14) {
            readerView.setSystemUiVisibility(2);
        }
        buyIcon.setOnClickListener(this);
        // Puts this activity in the static callback list; onDestroy clears the list.
        addReaderCallback(this);
        // Both speed bars start from the stored read-aloud speed; onStopTrackingTouch stores a new
        // speed with UserManager.setSpeechSpeed.
        int ttsSpeed = SettingService.getTtsSpeed();
        yuyinDaySeekBar.setProgress(ttsSpeed);
        yuyinNightSeekBar.setProgress(ttsSpeed);
        buyDialogView.setOnClickListener(this);
        buyDialogContent.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        vipOpenTipsText.setOnClickListener(this);
        shareBottomLayout.setOnClickListener(this);
        try {
            if (Build.VERSION.SDK_INT < 19 && shouldHideNavigation(this)) {
                hideSystemUi();
                // re-hide the system bars once they become visible again
                getGlobalView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // A visibility of 0 means the system bars have come back. Message -1 makes
                        // executeMessage call hideSystemUi after 600 ms, and the menu is closed at
                        // once.
                        if (visibility == 0) {
                            BookReadingActivityNew.this.sendEmptyMessageDelayed(-1, 600L);
                            BookReadingActivityNew.this.hideMenu();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        skin.SkinManager.getInstance().applySkin(getGlobalView());
        nightIcon.setSelected(isNightMode());
        Intent startIntent = getIntent();
        String action = startIntent.getAction();
        // Only the two known actions read a book. With any other action book stays null, and
        // nothing else opens one.
        if (ACTION_NORMAL.equalsIgnoreCase(action) || ACTION_OPEN.equalsIgnoreCase(action)) {
            Bundle extras = startIntent.getExtras();
            if (extras != null) {
                // Cleared a second time right before the new book replaces the old one, so no
                // purchase state from an earlier book survives.
                resetStaticData();
                book = (Book) extras.getSerializable("book");
                checkShelfStatus();
            } else {
                // Without extras there is no book to read; an alert is shown and dismissing it
                // finishes the screen.
                SupperActivity.showAlertDialog(this, "\u9519\u8bef\u63d0\u793a",
                        "\u53c2\u6570\u5f02\u5e38\uff0cBook\u5bf9\u8c61\u4e3a\u7a7a", "\u5173\u95ed",
                        new ProxyOnDismissListener.DialogCloseCallBack() {
                    @Override
                    public void onDismiss(Context context, Bundle bundle) {
                        BookReadingActivityNew.this.finish();
                    }
                }, null);
            }
        }
    }
    /**
     * Static handler that holds the search adapter only weakly. One fixed what-code adds a search
     * result to the adapter and redraws it. MSG_BOOK_DB_STATUS stores the shelf status, with arg1
     * 1 meaning exists and any other value unexists. checkBookInDb creates it with a null adapter,
     * so only the status branch can apply there.
     */
    public static class SearchResultHandler extends Handler{
        private WeakReference<SearchResultAdapter> adapterRef=null;
        public SearchResultHandler(SearchResultAdapter adapter){
            if(adapter!=null){
                adapterRef=new WeakReference<SearchResultAdapter>(adapter);
            }
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // When the adapter is gone or the code does not match, control falls through to the
            // status check instead of returning.
            if(adapterRef!=null&&adapterRef.get()!=null){
                SearchResultAdapter adapter=adapterRef.get();
                if(msg.what== 1380095568){
                    adapter.addItem((ReglexUtil.SearchResult)msg.obj,null);
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
            if(msg.what==CheckBookExistTask.MSG_BOOK_DB_STATUS){
                BookDBStatus bookDBStatus=msg.arg1==1?BookDBStatus.exists:BookDBStatus.unexists;
                setBookDbStatus(bookDBStatus);
            }
        }
    }

    private boolean isNightMode() {
        return ReaderStyle.isNightMode();
    }

    @Inject
    BookDao2 bookDaoRef;

    @Inject
    BookExtraInfoDao bookDao2;

    private int statusBarHeight = 0;

    /**
     * 用于缓存上次阅读的位置
     */
    private ReadRecord lastReadRecord;

    /**
     * Set in onResume from the style's idle minutes, clamped to 2..10, so after the first onResume
     * it lies between 120000 and 600000 ms.
     */
    private long idleTimeoutMs;

    /**
     * Page that handleSpeechResult loaded while the screen was not resumed. onResume uses it to
     * move the view to where speech got to and then clears it.
     */
    private volatile PageInfo ttsLoadedPage;

    /**
     * Number of pages read-aloud has turned while in the background; onResume sets it back to 0,
     * and the first turn also stores the speak start record.
     */
    private volatile int ttsPageTurns;

    /**
     * True between onResume and onPause. It decides whether read-aloud turns the page with a
     * simulated tap (screen shown) or loads it directly, and whether executeMessage handles the
     * clock and engine checks.
     */
    private boolean resumed;

    /**
     * Set to 1 when a load failed with EpubNeedBuyException and the buy dialog came up; a tap
     * outside the dialog lowers it to 0 and reopens the book from its start.
     */
    private final AtomicLong buyResult = new AtomicLong(0L);

    /**
     * True while read-aloud should carry on from page to page. A finished open restarts speech on
     * the new page when it is set, and the last-page notice clears it.
     */
    private AtomicBoolean autoReading = new AtomicBoolean(false);

    SparseArray<TextView> textViews;

    /**
     * Hides the system bars again on every start, since another screen in front may have shown
     * them.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (hideNavigation) {
            hideSystemUi();
        }
    }

    /**
     * API 19 and later get immersive full screen with hidden navigation and a stable layout, API
     * 16 to 18 get only hidden navigation, and older levels get flag 0. On API 11 and later the
     * flags are applied to the decor view; any failure is printed and ignored.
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
     * Handles a new book arriving for this same instance. Unlike onCreate it clears only the shelf
     * status and the bought-chapter map, not cachedCode. It also tells the reader view to drop the
     * old book before the new one is read from the extras.
     */
    private void openBookFromIntent(Intent intent) {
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
                // Dismissing the error dialog finishes the screen, since there is no book to show.
                SupperActivity.showMessageDialog(this, "错误提示", "参数异常，Book对象为空", "关闭", new ProxyOnDismissListener.DialogCloseCallBack() {
                    @Override
                    public void onDismiss(Context context, Bundle data) {
                        BookReadingActivityNew.this.finish();
                    }
                }, null);
            }
        } else {
            // An unknown action is reported in debug builds only; otherwise it is ignored.
            if (AppContast.isDebugModel()) {
                ToastUtil.show(this, "参数异常,Action=" + action);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openBookFromIntent(intent);
    }

    /**
     * 打开书籍，然后初始化控件
     */
    private void initBookView(final ReadRecord readRecord) {
        // Runs after the book or its chapter list is ready. It normalizes the title, sets the buy
        // button from book type, price, VIP state and purchase state, and shows comments only for
        // downloaded books. Then it opens the given record; null lets the open task choose the
        // start. Adding "" turns a null title into "null", and a title " A\r\nB " becomes "AB".
        String title = (book.getBookTitle() + "");
        title = title.trim().replace("\r", "").replace("\n", "");
        bottomMenuTitle.setText(title);
        book.setBookTitle(title);
        if (book.getBookType() == Book.BookType.ONLINE) {
            // Online books with neither free nor discounted chapters show the button. The icon is
            // the download one when the price is 0 or less, or when a VIP book meets an active VIP
            // free time; otherwise it is the buy icon. isNeedBuyAll does not change the icon.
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
            // Loads the bought-chapter map once; its callback hides the button for whole-book
            // purchases when something was bought.
            loadBuyHistory();
        } else if ((book.getBookType() == Book.BookType.EPUB) && book.getBookScore() > 0) {
            if (bookExtraInfo == null) bookExtraInfo = bookDao2.getByBookId(book.getBookID());
            VipInfo info = UserManager.getVipInfo();
            if (book.isVip() && info != null && info.getVipFreeTime() > 0) {
                setBuyButtonVisible2(false, "vipUser read vipBook");
            } else if (bookExtraInfo != null) {
                User user = UserManager.getUser();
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

        // Passes force true. When this runs inside an open task's onSuccess, opening is still true
        // and openRecord returns at once, so no second open starts.
        openRecord(readRecord, true);//加载上次阅读的记录
        this.pauseSpeech();
    }

    @Override
    public boolean handleException(Throwable e) {
        return this.handleException(e, 0);
    }


    /**
     * Returns true when the error was dealt with here, or there was none, so the caller can skip
     * its own message. It returns false only for errors it does not know while the network is up.
     * index is handed to gotoSingleBuy as its from value, and the open and search tasks pass 1.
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
            // Shows the whole-book buy dialog on the UI thread and sets buyResult to 1, so closing
            // the dialog reopens the book from the start.
            postRunOnUi(new UITask(this, bundle) {
                @Override
                public void run() {
                    BookReadingActivityNew.this.updateBuyInfo2();
                    BookReadingActivityNew.this.buyResult.set(1);
                }
            });
        } else {
            String simpleName = e.getClass().getSimpleName();
            e.printStackTrace();
            // A network call on the main thread, or a load failure with CODE_001, reopens the
            // current record without force.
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
        // -100 is the idle value that gotoSingleBuy treats as "no buy screen pending".
        cachedCode = -100;
    }

    /**
     * Lighter than exitSpeaking: it releases and drops the engine, clears the sentence highlight
     * and stops auto reading. It leaves the sleep timer and the read-aloud menu as they are.
     */
    private void stopTtsAndReset() {
        if (ttsHelper != null) {
            ttsHelper.release();
            ttsHelper = null;
        }
        if (readerView != null) {
            readerView.resetSelectView();
        }
        autoReading.set(false);
    }

    /**
     * Opens the single-chapter buy screen. A paid chapter of a whole-book purchase shows the book
     * dialog instead, and nothing happens while a buy screen is already pending (cachedCode 12).
     * With a displayed page it goes on only if from is 1, the record is at chapter 0 offset 0, or
     * the page kept in currentPage did not need buying. Otherwise it only records the page.
     */
    public void gotoSingleBuy(Context context, OnLineChapterInfo info, int from, boolean needResetTTs) {
        if (this.book.isNeedBuyAll() && info != null && info.getCoin() > 0) {
            this.updateBuyInfo2();
            return;
        }
        if (needResetTTs) {
            this.stopTtsAndReset();
        }
        if (cachedCode == 12) {
            return;
        }
        boolean shouldGoSignleReading = true;

        PageInfo pi = this.readerView.getDisplayPageInfo();
        if (pi != null) {
            ReadRecord rd = readerView.getHelper().getReadRecord();
            // For example: from 0, reading chapter 3, and currentPage already a page that needs
            // buying, the condition holds, so the screen is not opened again and currentPage
            // becomes the displayed page.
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
        // 12 is the request code that onActivityResult handles for the buy screen.
        startActivityForResult(intent, 12);
        // Cleared after launching, so the next call judges the page afresh, and cachedCode blocks
        // further launches until the result arrives.
        this.currentPage = null;
        cachedCode = 12;
        speakNeedBuyTips("gotoSignleBuyActivity()");
    }

    /**
     * Chooses the loading path from two shelf checks. With neither, the book view opens at once.
     * With both, the book is loaded and then the chapter list updated. With one, only that step
     * runs. Each path calls initBookView once, after its async work has finished.
     */
    private void checkShelfStatus() {
        if (book != null) {
            boolean needUpdateChapterList = BookShelfFragment.needUpdateChapterList(book);
            boolean  needDownloadChapter = BookShelfFragment.needDownloadChapter(book);
            if (!needUpdateChapterList && !needDownloadChapter) {
                this.initBookView(null);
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
                            BookReadingActivityNew.this.initBookView(null);
                        }
                    }).execute();
                }
            }
        }
    }

    /**
     * Only while auto reading with an engine: speaks a fixed notice that the chapter must be
     * bought. The listener is then replaced, so its completion tears read-aloud down instead of
     * moving to the next page.
     */
    private void speakNeedBuyTips(String from) {
        LogUtil.e(this.tag, new StringBuilder().append("readCurChapterNeedBuyTips(),from=").append(from).append(",ab.get()=").append(this.autoReading.get()).append(",ttsHelper is null = ").append(this.ttsHelper == null).toString());
        if (this.autoReading.get() && this.ttsHelper != null) {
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
        // Fetches chapters changed since lastVisitTime with the loading screen up. onFinally calls
        // initBookView whether the update worked or not, so the book still opens with the old list
        // on failure.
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

            // Calls the task's own onSuccess so its base handling of the new list still runs; the
            // activity adds only a log line.
            protected void onChapterListLoaded(List<OnLineChapterInfo> onLineChapterInfos) throws Exception {
                super.onSuccess(onLineChapterInfos);
                LogUtil.e(this.logTag, "章节更新成功！");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                BookReadingActivityNew.this.initBookView(null);
            }

        }.execute();
    }

    /**
     * Replaces any pending message -2 with a new one. The delay is min(idleTimeoutMs, 120000):
     * with 5 idle minutes that is min(300000, 120000) = 120000 ms, and before the first onResume
     * it is 0.
     */
    private void scheduleIdleTimer() {
        removeMessage(-2);
        this.sendEmptyMessageDelayed(-2,
                Math.min(idleTimeoutMs, 2 * 60 * 1000));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The idle message from before the pause is dropped here; scheduleIdleTimer below sends a
        // fresh one.
        removeMessage(-2);
        readerView.onResume();
        resumed = true;
        // The background page-turn count restarts, so the next background turn stores a new speak
        // start record.
        ttsPageTurns = 0;
        // Measured once and kept; toggleBottomMenu uses it as the bottom menu's top margin when
        // the menu is shown.
        if (statusBarHeight <= 0) {
            statusBarHeight = ScreenUtil.getStatusBarHeight(this);
        }
        sendEmptyMessage(SettingService.MSG_APPLY_SETTINGS);
        // The saved eye mode is applied again, and the chapter's comments are counted again.
        eyeModeView.setChecked(UserManager.isEyeModeOpen());
        if (eyeModeView.isChecked()) {
            OverlayPermissionUtil.startEyeMode(this);
        }
        if (readerView.getHelper() != null) {
            // Forgets the last fetched comment key so the current chapter's count may be fetched
            // again on return.
            lastCommentsTitle = null;
            loadChapterComments(true);
        }

        /**
         * 页面记录的用户与上次记录的用户不同时，重新定位到页面位置
         */
        if (ttsLoadedPage != null && lastReadRecord != null && readerView != null && readerView.getHelper() != null) {
            String lastReadUserID = lastReadRecord.getUserID();

            ReadRecord pageRd = ttsLoadedPage.getReadRecord();

            if (pageRd != null && (!pageRd.getUserID().equals(lastReadUserID))) {
                PageInfoPositionRecord pageInfoPositionRecord = ttsLoadedPage.getPositionRecord();

                if (pageInfoPositionRecord != null) {
                    readerView.getHelper().setPositionRecord(pageInfoPositionRecord);
                }

                readerView.loadCurPageInfoByFirst();

                this.updateChapterTitle();

                this.speakCurrentPage();
            }

            ttsLoadedPage = null;
        }
        //初始的时候，idleTimeout为0
        if (readerStyle != null) {
            // Worked values: 15 idle minutes become 10, so 600000 ms; 1 becomes 2, so 120000 ms; 0
            // also becomes 2. The idleTimeoutMs == 0 case below is therefore reached only without
            // a style.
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
        try {
            scheduleIdleTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        /**
         * 在阅读书籍的时候,APP如果登录了需要先同步一次数据
         */
        User user = UserManager.getUser();

        // A logged-in user's gold balance is refreshed on every resume; syncUserInfo drops the
        // call if a sync is already running.
        if (user != null) {
            this.syncUserInfo(user.getUserID());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The record is copied so later page turns, which change the live record, do not change
        // the copy that onResume compares.
        readerView.onPause();
        resumed = false;

        if (readerView.getHelper() != null) {
            PageInfo pageInfo = readerView.getCurPageInfo();
            if (pageInfo != null && pageInfo.getReadRecord() != null) {
                lastReadRecord = pageInfo.getReadRecord().copy();
            }
        }
        // Both saves run on every pause, so position and style survive the process being killed in
        // the background.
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
        // Nothing is saved until the reader has a helper. The record gets a "yyyy-MM-dd HH:mm:ss"
        // update time, goes into ReadRecordLoadTask's memory cache and the DAO, and the shelf item
        // is refreshed using the intent's book_index extra, -1 when absent. Any failure is printed
        // and the position is not saved.
        try {
            if (readerView.getCurrentReaderRecord() != null) {
                final ReadRecord rd = readerView.getCurrentReaderRecord();
                // The read time orders the shelf by 最近阅读.
                rd.setUpdateTime(DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                //保存至内存中
                ReadRecordLoadTask.putReadRecord(book.getBookID(), rd);
                recordDao.saveRecord(rd);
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
        // A null style is not saved. True writes through the injected DAO and false through
        // SettingService; DAO failures are printed and ignored.
        if (readerStyle == null) {
            return;
        }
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
    @InjectView(R.id.layout_reader_bottom_menu_night_iv)
    ImageView nightMenuIv;
    ViewGroup containerView;
    @InjectView(R.id.layout_reader_yuyin_time_30)
    RadioButton speechTime30Rb;
    @InjectView(R.id.layout_reader_yuyin_page_play_or_pause)
    ImageView speechPlayPauseIv;
    @InjectView(R.id.layout_reader_yuyin_speaker_3)
    TextView speaker3Tv;
    private final AtomicLong readTimeMillis = new AtomicLong(0L);
    private final AtomicLong lastOpenTime = new AtomicLong(0L);
    private boolean opening;
    private Bitmap shareCardBitmap;

    /**
     * Gives the loading overlay the page's look: a fixed translucent dark colour at night, and by
     * day the theme's drawable when its id is above 0, else the theme colour. setLoading paints it
     * the same way.
     */
    private void updateBackground() {
        try {
            if (isNightMode()) {
                loadingView.setBackgroundColor(0x800F0F0F);
            } else {
                try {
                    if (readerStyle != null) {
                        FontTheme fontTheme = FontThemeProvider.getTheme(getReaderStyle().getThemeId());
                        if (fontTheme.getBgRes() > 0) {
                            loadingView.setBackgroundResource(fontTheme.getBgRes());
                        } else {
                            loadingView.setBackgroundColor(fontTheme.getBgColor());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Frees the share bitmaps and detaches the QR image before its bitmap is recycled. It also
     * clears the static callbacks, cancels all reader tasks, clears purchase state and destroys
     * the reader view, then logs reading time, drops the shared style and stops the sleep timer.
     */
    @Override
    protected void onDestroy() {

        if (shareCardBitmap != null && !shareCardBitmap.isRecycled()) {
            shareCardBitmap.recycle();
        }
        if (bookQrCodeIv != null) {
            bookQrCodeIv.setImageDrawable(null);
        }
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
        }
        GlobalViewManager.getInstance().remove(getGlobalView());
        // Clears every entry, including callbacks other instances added.
        clearReaderCallbacks();
        clearInputMethodViews(getApplicationContext());
        try {
            ReaderLoadResult.clearCache();
            if (batteryReceiver != null) {
                unregisterReceiver(batteryReceiver);
            }
            if (searchResultAdapter != null) {
                searchResultAdapter.destory();
                searchResultAdapter = null;
            }
            shareHelper.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ReaderTaskHelper.cancelAll();
        clearBuyHistory();
        if (readerView != null) {
            readerView.destory();
        }
        try {
            if (currentPage != null && currentPage.getBitmap() != null && !currentPage.getBitmap().isRecycled()) {
                currentPage.getBitmap().recycle();
                currentPage = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
        // Runs after super.onDestroy so the guide screen starts only once this screen is going
        // away.
        if ("ACTION_OPEN_IN".equalsIgnoreCase(getIntent().getAction()) && !SupperApplication.isMainLaunched()) {
            startActivity(GuideActivity.createIntent(getApplicationContext()));
        }
        // Reading time is logged only from one minute on: 125400 ms gives 125 s and is saved as
        // 126; 59000 ms is not saved.
        if (book != null && readTimeMillis.get() >= 60 * 1000l) {
            int totalSeconds = Long.valueOf(readTimeMillis.get()).intValue() / 1000;
            String date = DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
            ReadTimeItem readTimeItem = new ReadTimeItem(book.getBookID(), totalSeconds + 1, date);
            ReadLog.saveReadLog(readTimeItem);
        }
        if (chapterList != null) {
            chapterList.clear();
        }
        // Set to null here so the next reader reloads the style in initSettings.
        readerStyle = null;
        stopTimer(true);
        // The dimming alpha is stored for the next start, where onCreate maps it back onto the
        // brightness bars.
        if (topPanel != null) {
            SettingService.setBrightnessAlpha(topPanel.getAlpha());
        }
    }

    /**
     * Forwards every result to the share SDK first, then dispatches on the request code. The VIP
     * screen only refreshes VIP state. A search result opens its chapter and character position.
     * Brightness, buy, directory, note, write-settings and overlay results each have their own
     * branch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == vipOpenRequestCode) {
            loadVip2();
        } else {
            // A search with no result data skips this branch; a result intent without a
            // search_result returns before afterActivityResult runs.
            if (requestCode == searchRequestCode && data != null) {
                ReglexUtil.SearchResult searchResult = (ReglexUtil.SearchResult) data.getSerializableExtra("search_result");
                if (searchResult == null) {
                    return;
                }
                new ReaderAsyncTask(this, book, readerStyle, searchResult.getChapterIndex(), searchResult.getStartIndex()) {
                    @Override
                    protected void onSuccess(Object o) throws Exception {
                        applyLoadResult((ReaderLoadResult) o);
                    }

                    @Override
                    protected void onPreExecute() throws Exception {
                        setLoading(true, "onActivityResult_GLOBAL_SEARCH");
                    }

                    protected void applyLoadResult(ReaderLoadResult readerLoadResult) throws Exception {
                        applyHelper(readerLoadResult);
                    }

                    @Override
                    protected void onFinally() throws RuntimeException {
                        setLoading(false, "onActivityResult_GLOBAL_SEARCH");
                    }

                    @Override
                    protected void onException(Exception e) throws RuntimeException {
                        if (!handleException(e, 1)) {
                            super.onException(e);
                        }
                    }
                }.execute();

            }
            afterActivityResult();
            // The stored brightness never goes below 5 out of 255: progress 2 becomes 5, so the
            // window gets 5/255, about 0.02, and the screen does not go black.
            if (requestCode == brightnessRequestCode) {
                if (dayBrightnessSeekBar != null && dayBrightnessSeekBar.getVisibility() == View.VISIBLE) {
                    setScreenBrightness(Math.max(dayBrightnessSeekBar.getProgress(), 5));
                }
                if (nightBrightnessSeekBar != null && nightBrightnessSeekBar.getVisibility() == View.VISIBLE) {
                    setScreenBrightness(Math.max(nightBrightnessSeekBar.getProgress(), 5));
                }
            } else if (requestCode == 12) {
                // On RESULT_OK the bought chapter from "start_chapter_id_index" (0 when absent) is
                // opened and the book is quietly added to the shelf.
                resetCachedCode(); // the buy page is closed: the next paid chapter may open it again
                if (resultCode == Activity.RESULT_OK) {
                    int chapterIndex = data.getIntExtra("start_chapter_id_index", 0);
                    ReadRecord record = new ReadRecord();
                    record.setChapterIndex(chapterIndex);
                    record.setBookId(this.book.getBookID());
                    openRecord(record, false);
                    downloadChapters(false);
                } else {
                    // Cancelled with nothing loaded, the reader has nothing to show and closes.
                    // For a whole-book purchase it also closes when the next chapter is paid:
                    // reading chapter 4 of 6 where chapter 5 costs 10 coins ends the screen.
                    if (readerView == null || readerView.getHelper() == null) {
                        finish();
                    } else {
                        if (book != null && book.isNeedBuyAll()) {
                            try {
                                ReadRecord currentReaderRecord = readerView.getCurrentReaderRecord();
                                if (currentReaderRecord != null
                                        && chapterList != null
                                        && (currentReaderRecord.getChapterIndex() + 1) <= (chapterList.size() - 1)
                                        && chapterList.get(currentReaderRecord.getChapterIndex() + 1).getOnLineChapterInfo().getCoin() > 0) {
                                    finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else if (requestCode == 13) {

            } else if (resultCode == Activity.RESULT_OK) {
                if (requestCode == dirRequestCode) {
                    // ACTION_BOOK_DIR jumps to the chosen chapter, and a negative index only shows
                    // a toast.
                    if ("ACTION_BOOK_DIR".equals(data.getAction())) {
                        int chapterIndex = data.getIntExtra("index", -1);
                        if (chapterIndex >= 0) {
                            jumpToChapter(chapterIndex);
                        } else {
                            ToastUtil.show(this, "参数错误,请重试!chapterIndex=" + chapterIndex);
                        }
                    } else if ("ACTION_BOOK_MARK".equals(data.getAction())) {
                        // A bookmark is opened through its own ReaderAsyncTask rather than
                        // openRecord, so the opening guard does not block it.
                        Bookmark bookmark = (Bookmark) data.getSerializableExtra("data");
                        if (bookmark != null) {
                            new ReaderAsyncTask(getApplicationContext(), book, readerStyle, bookmark) {
                                @Override
                                protected void onSuccess(Object o) throws Exception {
                                    applyLoadResult((ReaderLoadResult) o);
                                }

                                @Override
                                protected void onPreExecute() throws Exception {
                                    setLoading(true, "ACTION_BOOK_MARK");
                                }

                                protected void applyLoadResult(ReaderLoadResult readerLoadResult) throws Exception {
                                    applyHelper(readerLoadResult);
                                }

                                @Override
                                protected void onFinally() throws RuntimeException {
                                    setLoading(false, "ACTION_BOOK_MARK");
                                }
                            }.execute();
                        }
                    } else if ("ACTION_BOOK_NOTE".equals(data.getAction())) {
                        // A note's position is copied onto the current record, or onto a new
                        // record for this book when none exists, and the result is opened.
                        PageInfoPositionRecord bookmark = (PageInfoPositionRecord) data.getSerializableExtra("data");
                        if (bookmark != null) {
                            ReadRecord record = readerView.getCurrentReaderRecord();
                            if (record == null) {
                                record = new ReadRecord();
                                record.setBookId(this.book.getBookID());
                            }
                            record.setChapterIndex(bookmark.getChapterIndex());
                            record.setPageStartShowableIndex(bookmark.getPageStartShowableIndex());
                            record.setPageStartIndexOfShowable(bookmark.getPageStartIndexOfShowable());
                            openRecord(record, false);
                        }
                    }
                } else if (requestCode == noteRequestCode) {
                    // The edited note's position is stored on ReaderLoadResult and the current
                    // page redrawn in place, without re-laying it out.
                    ReaderLoadResult.setPositionRecord((PageInfoPositionRecord) data.getSerializableExtra("data"));
                    loadCurrentPage(false);
                } else if (requestCode == writeSettingsRequestCode) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        boolean canWrite = Settings.System.canWrite(this);
                        if (canWrite) {
                            toggleSpeaking();
                        } else {
                            ToastUtil.show(this, "未获取到权限，导致初始化失败！");
                        }
                    }
                } else if (requestCode == overlayRequestCode) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        boolean canDrawOverlays = Settings.canDrawOverlays(SupperApplication.getApp());
                        if (canDrawOverlays) {
                            UserManager.setEyeModeOpen(true);
                            OverlayPermissionUtil.startEyeMode(this);
                            Map<String, String> map = new HashMap<>();
                            map.put("version_code", SettingService.getVersionCode()+"");
                            MobclickAgent.onEventValue(SupperApplication.getApp(), "EYE_COUNT_BY_OPEN", map, 1);
                        } else {
                            ToastUtil.show(this, "未获取到“允许在其它应用的上层显示”权限，护眼模式将不能正常使用");
                        }
                    }
                }
            }
        }

    }

    /**
     * Jumps to the start of a chapter. Negative indexes, an empty list and indexes past its end
     * are ignored without a message. An online book without free chapters may open a paid chapter
     * only for an active VIP on a VIP book, or when the chapter is cached or its state is
     * available. Otherwise the single buy screen opens with from 1, and speech is reset.
     */
    private void jumpToChapter(int chapterIndex) {
        if (chapterIndex < 0) {
            return;
        }
        ReadRecord readRecord = new ReadRecord();
        readRecord.setBookId(book.getBookID());
        readRecord.setChapterIndex(chapterIndex);
        readRecord.setPageStartShowableIndex(0);
        readRecord.setPageStartIndexOfShowable(0);
        if (this.chapterList != null && this.chapterList.size() != 0) {
            if (chapterIndex < this.chapterList.size()) {
                if (book.getBookType() == Book.BookType.ONLINE) {
                    boolean canJumpChapter = true;
                    if (!book.hasFree()) {
                        canJumpChapter = false;
                        if (book.isVip()) {
                            VipInfo vipInfo = UserManager.getVipInfo();
                            if (vipInfo != null && vipInfo.getVipFreeTime() > 0L) {
                                canJumpChapter = true;
                            }
                        }
                    }
                    if (!canJumpChapter) {
                        if (chapterList == null && readerView.getHelper() != null) {
                            chapterList = readerView.getHelper().getChapterList();
                        }
                        boolean needBuyChapter = false;
                        OnLineChapterInfo onLineChapterInfo = null;
                        if (chapterList != null && chapterList.size() > 0 && chapterIndex < chapterList.size()) {
                            onLineChapterInfo = chapterList.get(chapterIndex).getOnLineChapterInfo();
                            if (onLineChapterInfo != null && onLineChapterInfo.getCoin() > 0) {
                                if (!isChapterCached(onLineChapterInfo)) {
                                    // Example: chapter 7 costs 20 coins, its file is missing or is
                                    // 10 bytes or less, and ChapterInfoCache does not report
                                    // STATE_AVAILABLE, so needBuyChapter becomes true.
                                    if (ChapterInfoCache.getChapterState(onLineChapterInfo, book, onLineChapterInfo.getCoin()) != ChapterInfoCache.STATE_AVAILABLE) {
                                        needBuyChapter = true;
                                    }
                                }
                            }
                        }
                        if (needBuyChapter) {
                            gotoSingleBuy(this, onLineChapterInfo, 1, true);
                        } else {
                            openRecord(readRecord, false);
                        }

                    } else {
                        openRecord(readRecord, false);
                    }

                } else {
                    openRecord(readRecord, false);
                }

            }
        }
    }

    /**
     * Only one open runs at a time: a call made while opening is true is dropped, not queued, and
     * onFinally clears the flag. force goes to the task unchanged. Success applies the result,
     * failures may close the screen, and onFinally refreshes shelf status, the theme grid and
     * comments.
     */
    private void openRecord(final ReadRecord readRecord, final boolean force) {
        if (opening) {
            return;
        }
        opening = true;
        ReaderAsyncTask openOrPageUpTask = new ReaderAsyncTask(this, book, readerStyle, readRecord, force) {

            @Override
            protected void onSuccess(Object o) throws Exception {
                applyLoadResult((ReaderLoadResult) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                setLoading(true, "startBookOpenInitTask");
            }

            protected void applyLoadResult(ReaderLoadResult readerLoadResult) throws Exception {
                // The task may resolve a fuller Book than the one from the intent; it replaces the
                // activity's book.
                if (hasBook()) {
                    BookReadingActivityNew.this.book = getBook();
                }
                ReadRecord readRecord = getReadRecord();
                // A record at the very start of a chapter puts both reading-progress bars at 0
                // before the page is applied.
                if (readRecord != null && readRecord.getPageStartShowableIndex() == 0 && readRecord.getPageStartIndexOfShowable() == 0) {
                    daySeekBar.setProgress(0);
                    nightSeekBar.setProgress(0);
                }
                applyHelper(readerLoadResult);
                // While auto reading, speech starts again on the page just opened, which is how
                // the chapter buttons of the read-aloud menu keep reading.
                if (autoReading.get()) {
                    restartSpeech();
                }
                // epubShelfEventSent acts as a one-shot flag. The shelf selection event for an EPUB book
                // is sent on the first successful open only, and the book_index extra defaults to
                // -1 when absent.
                if (epubShelfEventSent == 0 && BookReadingActivityNew.this.book != null
                        && BookReadingActivityNew.this.book.getBookType() == Book.BookType.EPUB) {
                    int bookIndex = BookReadingActivityNew.this.getIntent().getIntExtra("book_index", -1);
                    BookShelfFragment.sendBookSelectedEvent(BookReadingActivityNew.this.book.getBookID(), BookReadingActivityNew.this, bookIndex);
                    epubShelfEventSent = 1;
                }
                lastOpenTime.set(System.currentTimeMillis());
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // An online book that fails for want of network shows a network dialog, and
                // dismissing it closes the screen. Other errors go to handleException with index
                // 1, and those it does not handle get a dialog that also closes the screen.
                if (hasBook() && BookReadingActivityNew.this.book.getBookType() == Book.BookType.ONLINE
                        && (!NetworkUtil.isAvailable(SupperApplication.getApp()) ||
                        (e instanceof UnknownHostException
                                || e instanceof SocketTimeoutException
                                || e instanceof ConnectException
                                || e instanceof ConnectTimeoutException || e instanceof NetworkInvalableException))) {
                    SupperActivity.showDialog(BookReadingActivityNew.this, "错误提示",
                            "网络不好,请检查网络设置\n重新获取", "关闭",
                            new ProxyOnDismissListener.DialogCloseCallBack() {

                                @Override
                                public void onDismiss(Context context, Bundle b) {
                                    BookReadingActivityNew.this.finish();
                                }
                            }, null);
                } else if (!handleException(e, 1)) {
                    SupperActivity.showDialog(BookReadingActivityNew.this, "错误提示",
                            getErrorMessage(e), "关闭",
                            new ProxyOnDismissListener.DialogCloseCallBack() {

                                @Override
                                public void onDismiss(Context context, Bundle b) {
                                    BookReadingActivityNew.this.finish();
                                }
                            }, null);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Cleared first, so a failure below cannot leave every later open blocked.
                opening = false;
                if (hasBook()) {
                    checkBookInDb(BookReadingActivityNew.this.book);
                }

                if (hasBook()) {
                    // When the task is still pending, the loading screen stays up and
                    // MSG_LOADING_TIMEOUT is sent after 50000 ms; otherwise it is hidden now.
                    if (!isPending()) {
                        setLoading(false, "startBookOpenInitTask");
                    } else {
                        BookReadingActivityNew.this.sendEmptyMessageDelayed(SettingService.MSG_LOADING_TIMEOUT, 50000l);
                    }
                } else {
                    setLoading(false, "startBookOpenInitTask");
                }
                // Passes false, so this call does not reload anything.
                reloadReaderIfNeeded(false);
                setupFontThemeGrid();
                loadChapterComments(true);
            }
        };
        openOrPageUpTask.execute();
    }

    /**
     * Shows or hides the loading overlay. When showing, only the progress bar for the current mode
     * is visible and the background matches updateBackground; theme "1" is used when there is no
     * style. state is only a label, and each visibility is changed only when it differs.
     */
    private void setLoading(boolean flag, String state) {
        if (flag) {
            if (isNightMode()) {
                if (progressBar.getVisibility() != View.GONE) {
                    progressBar.setVisibility(View.GONE);
                }
                if (nightProgressBar.getVisibility() != View.VISIBLE) {
                    nightProgressBar.setVisibility(View.VISIBLE);
                }
                loadingView.setBackgroundColor(0x800F0F0F);
            } else {
                if (progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (nightProgressBar.getVisibility() != View.GONE) {
                    nightProgressBar.setVisibility(View.GONE);
                }
                try {
                    FontTheme fontTheme = FontThemeProvider.getTheme(getReaderStyle() != null ? getReaderStyle().getThemeId() : "1");
                    if (fontTheme.getBgRes() > 0) {
                        loadingView.setBackgroundResource(fontTheme.getBgRes());
                    } else {
                        loadingView.setBackgroundColor(fontTheme.getBgColor());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            if (loadingView.getVisibility() != View.VISIBLE) {
                loadingView.setVisibility(View.VISIBLE);
            }
        } else {
            if (loadingView.getVisibility() != View.GONE) {
                loadingView.setVisibility(View.GONE);
            }

        }
    }
    @InjectView(R.id.act_signle_buy_buy_price_new_vip_open_tips)
    TextView vipOpenTips;
    ViewGroup shareContentLayout;

    /**
     * Applies a finished load. initBookView runs first, then the chapter list and its book id
     * become the shared ones, and the helper is installed. The first page is then drawn and spoken
     * and the title updated. A null result changes nothing. Inside openRecord's onSuccess the
     * opening flag is still set, so initBookView's own openRecord call returns at once.
     */
    private void applyHelper(ReaderLoadResult result) {
        if (result != null) {
            this.initBookView(result.getBookData());
            // chapterList and chapterListBookId are static, so they outlive this activity and are shared
            // with updateChapterList. The id is stored only when book is set, which leaves the
            // previous id in place otherwise.
            BookReadingActivityNew.chapterList = result.getChapterList();
            if (this.book != null) {
                BookReadingActivityNew.chapterListBookId = this.book.getBookID();
            }
            readerView.setHelper(result);
            try {
                readerView.loadCurPageInfoByFirst();
                speakCurrentPage();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.updateChapterTitle();
            // The touch listener is set only when the view has none, so repeated loads do not
            // replace it.
            if (readerView != null && readerView.getMyTouchListener() == null) {
                readerView.setMyTouchListener(this.touchListener);
            }
        }
    }

    /**
     * 更新章节列表
     *
     * @param bookId             书籍id
     * @param chapterInfoAryList 新的章节列表
     */
    public static void updateChapterList(String bookId, List<ChapterInfo> chapterInfoAryList) {
        // Empty lists and empty ids are ignored. A list for the stored book id replaces the shared
        // list. A list for another book is taken only when no list is held yet, and
        // chapterListBookId is not changed here. For example, with "b1" stored and a non-empty
        // list, a call for "b2" changes nothing.
        if (chapterInfoAryList == null || chapterInfoAryList.size() == 0) return;
        if (StringUtil.isEmpty(bookId)) return;
        // 如果上次存的id 不为空 且如果与上次存的id一样 更新
        if (StringUtil.isNotEmpty(BookReadingActivityNew.chapterListBookId) &&
                BookReadingActivityNew.chapterListBookId.equalsIgnoreCase(bookId)) {
            BookReadingActivityNew.chapterList = chapterInfoAryList;
            return;
        }
        // 第一次加载章节列表 空的
        if (BookReadingActivityNew.chapterList == null ||
                BookReadingActivityNew.chapterList.size() == 0) {
            BookReadingActivityNew.chapterList = chapterInfoAryList;
        }

    }

    /** The chapters of the book the reader has loaded (the directory lists them), else null. */
    public static List<ChapterInfo> getChapterList(String bookId) {
        return bookId != null && bookId.equalsIgnoreCase(chapterListBookId) ? chapterList : null;
    }

    /**
     * 处理购买流程
     */
    private void handleBuyFlow() {
        // Buys the whole book. The price is round(score * 100), so a score of 1.5 gives 150 coins,
        // and an active VIP free time makes it round(150 * 0.8) = 120. If gold plus coupons cannot
        // pay, the recharge panel opens instead. Online books then buy all chapters starting at
        // the current one, and EPUB books with extra info go through buyBookForOld.
        if (book.getBookType() == Book.BookType.ONLINE) {
            int batchCountTmp = Math.round(book.getBookScore() * 100);
            int coupon = 0;
            int gold = 0;
            User u = UserManager.getUser();
            if (u != null) {
                gold = (int) u.getAndroidGoldNum();
                coupon = u.getCoupon();
            }
            VipInfo vipInfo = UserManager.getVipInfo();
            //是否还有免费时间
            boolean hasVipFree = vipInfo != null && vipInfo.getVipFreeTime() > 0;
            if (hasVipFree) {
                batchCountTmp = Math.round(batchCountTmp * 0.8f);
            }
            boolean hasEnoughMoney = gold + coupon >= batchCountTmp;
            if (!hasEnoughMoney) {
                prepareRecharge(batchCountTmp, 3);
                hideBuyDialog();
                if (batchLayout.getVisibility() == View.VISIBLE) {
                    this.hideBatchPanel();
                }
                showRecharge();
                return;
            } else {
                if (chapterList == null || chapterList.size() == 0) {
                    ToastUtil.show(this, "章节列表为空");
                    return;
                }
                ReadRecord r = readerView.getCurrentReaderRecord();
                String startChapterId = "";
                // The start chapter id comes from the current record's chapter, or from chapter 0
                // before any record exists; an empty id stops the purchase with a toast.
                if (r != null) {
                    startChapterId = chapterList.get(r.getChapterIndex()).getOnlineChapter().getId();
                } else {
                    startChapterId = chapterList.get(0).getOnlineChapter().getId();
                }
                if (StringUtil.isEmpty(startChapterId)) {
                    ToastUtil.show(this, "startChapterId is null");
                    return;
                }
                if (!NetworkUtil.isAvailable(this)) {
                    showNetWorkDialog("提示", "网络已断开,请设置网络");
                    return;
                }
                this.hideBuyDialog();
                // Passes the start chapter id, the price and type 1; downloadAllChapters hands its
                // first argument to task.setUserId and its second to the task as vipStatus.
                downloadAllChapters(startChapterId, batchCountTmp, 1);
            }
        } else if (book.getBookType() == Book.BookType.EPUB && bookExtraInfo != null) {
            int batchCountTmp = Math.round(book.getBookScore() * 100);
            int gold = 0;
            int coupon = 0;
            User u = UserManager.getUser();
            if (u != null) {
                gold = (int) u.getAndroidGoldNum();
                coupon = u.getCoupon();
            }
            VipInfo vipInfo = UserManager.getVipInfo();
            //是否还有免费时间
            boolean hasVipFree = vipInfo != null && vipInfo.getVipFreeTime() > 0;
            if (hasVipFree) {
                batchCountTmp = Math.round(batchCountTmp * 0.8f);
            }
            boolean hasEnoughMoney = gold + coupon >= batchCountTmp;
            if (!hasEnoughMoney) {
                prepareRecharge(batchCountTmp, 3);
                hideBuyDialog();
                if (batchLayout.getVisibility() == View.VISIBLE) {
                    this.hideBatchPanel();
                }
                showRecharge();
                return;
            } else {
                if (!NetworkUtil.isAvailable(this)) {
                    showNetWorkDialog("提示", "网络已断开,请设置网络");
                    return;
                }
                this.hideBuyDialog();
                // The already discounted price is what buyBookForOld sends to BuyBookTask.
                buyBookForOld(batchCountTmp);
            }
        }
    }

    /**
     * Callers must make sure ttsHelper is not null. A paused engine shows the play icon and
     * anything else the pause icon, tinted for day or night.
     */
    private void refreshPlayButton() {
        if (ttsHelper.isPaused()) {
            pagePlayPauseView.setImageResource(R.drawable.yunyin_play);
        } else {
            pagePlayPauseView.setImageResource(R.drawable.yunyin_pause);
        }
        if (ReaderStyle.isNight()) {
            pagePlayPauseView.setColorFilter(getResources().getColor(R.color.ls_b_r_img_col_night));
        } else {
            pagePlayPauseView.setColorFilter(getResources().getColor(R.color.col_353C46));
        }

    }

    /**
     * Dispatches every click by view identity. The popup menu's items are matched by id, because
     * the popup is inflated again each time it opens. super.onClick runs first for the base
     * class's own handling.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == shareBottomLayout) {
            // 不做处理
        } else if (v == this.vipOpenTips) {
            startActivityForResult(VipOpenActivity.createIntent(this), vipOpenRequestCode);
            hideBuyDialog();
        } else if (v == buyDialogView) {
            // After an EpubNeedBuyException, tapping outside the dialog counts the flag back to 0
            // and reopens the book at chapter 0.
            if (this.buyResult.get() == 1) {
                this.buyResult.decrementAndGet();
                ReadRecord readRecord = this.buildBookRecord();
                this.openRecord(readRecord, false);
            }
            this.hideBuyDialog();
        } else if (v == buyDialogContent) {
            // 不做处理
        } else if (v == buyButton) {
            // The buy type is recorded so that a successful recharge, handled in executeEvent,
            // resumes the whole-book purchase.
            setLastBuyType(LastBuyType.zenben_buy);
            this.handleBuyFlow();
        } else if (v == this.batchBuyButton) {
            this.buyChapters(this.batchCount);
        } else if (v.getId() == R.id.popup_book_reading_menu_book_detail) {// 书籍详情
            EventTracker.onEvent("Read_Nav_Click", "书籍详情");
            dismissPopup();
            startActivity(BookDetailsActivity.createIntent(this, book, BookReadingActivityNew.class.getSimpleName()));
        } else if (v == this.speaker1View || v == this.speaker2View || v == this.speaker3View) {
            this.setSpeakerSelected((TextView) v, true);
        } else if (v == this.pagePlayPauseView) {
            // 播放暂停
            if (this.ttsHelper != null) {
                if (this.ttsHelper.isPlaying()) {
                    // 如果正在播放 则暂停
                    ttsHelper.pause();
                    EventTracker.onEvent("Speaking_Operation", "暂停");
                } else if (ttsHelper.isPaused()
                        || ttsHelper.getPlayStatus() == TTSHelper.PlayStatus.none) {
                    // 如果未知状态 或者 暂停了 则开始播放
                    if (ttsHelper.isInited()) {
                        ttsHelper.play();
                    } else {
                        ttsHelper.init();
                        ttsHelper.play();
                    }
                    EventTracker.onEvent("Speaking_Operation", "播放");
                }
                readerView.reDraw(ttsHelper.getSpeakingRange());
                this.refreshPlayButton();
            }
        } else if (v == this.pagePreView) {
            // Sets auto reading first, so the chapter opened by jumpToChapter starts speaking when
            // its open task finishes.
            autoReading.set(true);
            if (ReaderStyle.isNight()) {
                pagePlayPauseView.setColorFilter(getResources().getColor(R.color.ls_b_r_img_col_night));
            } else {
                pagePlayPauseView.setColorFilter(getResources().getColor(R.color.col_353C46));
            }
            if (readerView != null && readerView.getHelper() != null) {
                if (readerView.getHelper().isFirstChapter()) {
                    ToastUtil.show(this, "当前已是第一章");
                } else {
                    ReadRecord r = readerView.getCurrentReaderRecord();
                    if (r != null) {
                        this.jumpToChapter(r.getChapterIndex() - 1);
                        EventTracker.onEvent("Speaking_Operation", "上一章");
                    }
                }
            }
        } else if (v == this.nextPageButton) {
            autoReading.set(true);
            if (ReaderStyle.isNight()) {
                pagePlayPauseView.setColorFilter(getResources().getColor(R.color.ls_b_r_img_col_night));
            } else {
                pagePlayPauseView.setColorFilter(getResources().getColor(R.color.col_353C46));
            }
            if (readerView != null && readerView.getHelper() != null) {
                if (readerView.getHelper().isLastChapter()) {
                    ToastUtil.show(this, "当前已是最后一章");
                } else {
                    ReadRecord r = readerView.getCurrentReaderRecord();
                    if (r != null) {
                        this.jumpToChapter(r.getChapterIndex() + 1);
                    }
                    EventTracker.onEvent("Speaking_Operation", "下一章");
                }
            }
        } else if (v == this.shareCloseView) {
            this.clearShareView();
        } else if (v == this.shareButton) {
            shareExcerpt();
        } else if (v == speakerMoreView) {
            try {
                if (ttsHelper != null) {
                    ttsHelper.pause();
                }
                SpeechUtility.getUtility().openEngineSettings("tts");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v == this.bottomMenuMoreIv) {
            EventTracker.onEvent("Read_Nav_Click", "更多");
            // The icon rotates to 90 degrees; the popup's dismiss listener turns it back.
            showMoreMenuAnim();
            showReadingMenu();
        } else if (v.getId() == R.id.popup_book_reading_menu_market_tv) {// 书签
            EventTracker.onEvent("Read_Nav_Click", "添加书签");
            dismissPopup();
            saveRecordRemote();
        } else if (v.getId() == R.id.popup_book_reading_menu_share) {// 分享本书
            EventTracker.onEvent("Read_Nav_Click", "分享本书");
            this.dismissPopup();
            // The share helper is reset on each use, since an excerpt share leaves text and a
            // bitmap in it.
            this.shareHelper.reset();
            this.shareHelper.setBook(book);
            this.shareHelper.show();
        } else if (v.getId() == R.id.popup_book_reading_menu_search_tv) {// 全文搜索
            EventTracker.onEvent("Read_Nav_Click", "全文搜索");
            dismissPopup();
            this.toggleBottomMenu();
            startActivityForResult(BookReadSearchActivity.createIntent(this, book), searchRequestCode);
        } else if (v == this.fontSizeReduceView) {
            this.decreaseFontSize();
        } else if (v == this.fontSizePlusView) {
            this.increaseFontSize();
        } else if (v == this.dirButton) {
            EventTracker.onEvent("Read_Tabbar_Click", "目录");
            // The directory needs a record to mark the current chapter; before the helper is ready
            // only a toast is shown.
            ReadRecord r = readerView.getCurrentReaderRecord();
            if (r == null) {
                ToastUtil.show(this, "helper 未初始化成功！");
            } else {
                this.toggleBottomMenu();
                startActivityForResult(BookDirNewActivity.createIntent(this, book, r.getChapterIndex()), dirRequestCode);
            }
        } else if (v == this.bottomMenuOptions) {
            EventTracker.onEvent("Read_Tabbar_Click", "设置");
            PageInfo pageInfo = this.readerView.getCurPageInfo();
            CurlView.logPageInfoText(this.tag, pageInfo);
            this.toggleBottomMenu();
            this.toggleStylePanel();
        } else if (v == this.bottomMenuYunyin) {
            EventTracker.onEvent("Read_Tabbar_Click", "朗读");
            this.toggleSpeaking();
            EventTracker.onContextEvent(this, "Speaking_PV");
        } else if (v == this.commentsView) {
            EventTracker.onEvent("Read_Nav_Click", "评论");
            BookClub bookClub = new BookClub(book.getBookID(),
                    book.getBookDesc(), book.getBookTitle(),
                    book.getBookCoverURL(), 0);
            if (this.book.getBookType() == Book.BookType.ONLINE) {
                // Chapter comments use the chapter of the page currently shown (none while the
                // first page is loading). Other book types open the book's club page instead.
                if (this.readerView.getCurPageInfo() == null) return;
                ReadRecord readRecord = this.readerView.getCurPageInfo().getReadRecord();
                String chapterID = this.readerView.getHelper().getChapterId(readRecord.getChapterIndex());
                String chapterName = this.readerView.getHelper().getChapterName(readRecord.getChapterIndex());
                EventTracker.onEvent("Read_Nav_Click", "章节评论");
                startActivity(BookReadChapterDiscussActivity.createIntent(this,
                        chapterID, chapterName, book.getBookID(),
                        book.getBookTitle(), book.getGenericBookCoverURL()));
            } else {
                startActivity(BookClubSpecialActivity.createIntent(this, bookClub));
            }
            this.commentsCountText.setVisibility(View.GONE);
        } else if (v == this.bottomMenuNight) {
            // The current mode is read from the skin name. Switching it sends the skin event,
            // changes the style's night flag, repaints the loading background, closes the menu and
            // re-lays out the page in the new colours.
            boolean isNight = "night".equals(GlobalViewManager.getInstance().getSkinName());
            EventTracker.onEvent("Read_Tabbar_Click", isNight ? "白天" : "黑夜");
            String dayOrNight = isNight ? "day" : "night";
            GlobalViewManager.getInstance().setSkinName(dayOrNight);
            sendEvent(new BaseEvent(Location.any,
                    SettingService.EVENT_SKIN_CHANGED));
            this.readerStyle.setNight(isNight ? false : true);
            this.updateBackground();
            this.toggleBottomMenu();
            this.reloadReader(true);
        } else if (v == this.bottomMenuRoot) {
            this.toggleBottomMenu();
        } else if (v == this.styleRoot) {
            this.toggleStylePanel();
        } else if (v == this.bottomMenuTopLeftLayout) {
            this.exitReader();
        } else if (v == this.moreSettingView) {
            this.toggleStylePanel();
            startActivity(BookReadSetting.createIntent(this, readerStyle, book));
        } else if (v == this.eyeModeView) {
            // On asks for the overlay permission (its result turns eye mode on); off is at once.
            if (UserManager.isEyeModeOpen()) {
                OverlayPermissionUtil.stopEyeMode(this);
            } else {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        android.net.Uri.parse("package:" + getPackageName())), overlayRequestCode);
            }
            // The checkbox always shows the stored state. Turning eye mode on waits for the
            // permission result, so the box stays unchecked until then.
            eyeModeView.setChecked(UserManager.isEyeModeOpen());
        } else if (v == this.chapterNextView) {
            EventTracker.onEvent("Read_Schedule_Click", "下一章");
            if (readerView != null && readerView.getHelper() != null) {
                if (readerView.getHelper().isLastChapter()) {
                    ToastUtil.show(this, "当前已是最后一章");
                } else {
                    ReadRecord r = readerView.getCurrentReaderRecord();
                    if (r != null) {
                        this.jumpToChapter(r.getChapterIndex() + 1);
                    }
                }
            }
        } else if (v == this.chapterPreView) {
            EventTracker.onEvent("Read_Schedule_Click", "上一章");
            if (readerView != null && readerView.getHelper() != null) {
                if (readerView.getHelper().isFirstChapter()) {
                    ToastUtil.show(this, "当前已是第一章");
                } else {
                    ReadRecord r = readerView.getCurrentReaderRecord();
                    if (r != null) {
                        this.jumpToChapter(r.getChapterIndex() - 1);
                    }
                }
            }
        } else if (v == this.ttsExit) {
            this.exitSpeaking();
        } else if (v == this.ttsMenuRoot) {
            this.toggleTtsMenu(false);
        } else if (v == this.buyIcon) {
            // Ignored until a book is loaded. A price of 0 or less, or a VIP book with an active
            // VIP free time, counts as batch download. Without VIP a whole-book purchase opens the
            // book dialog and stops. Otherwise it is a batch purchase. The batch panel is then
            // filled, the buy dialog hidden and the bottom menu toggled.
            if (readerView == null || readerView.getHelper() == null) return;
            final VipInfo vipInfo = UserManager.getVipInfo();
            if (book.getBookScore() <= 0) {
                this.buyIcon.setImageResource(R.drawable.ic_book_read_download);
                EventTracker.onEvent("Read_Nav_Click", "批量下载");
            } else {
                // vip用户 批量下载和整本购买按钮合并 非vip用户 批量下载和整本购买按钮单独区分开来
                if (book.isVip() && vipInfo != null && vipInfo.getVipFreeTime() > 0) {
                    if (book.isNeedBuyAll()) {
                        EventTracker.onEvent("Read_Nav_Click", "批量下载");
                        this.buyIcon.setImageResource(R.drawable.ic_book_read_download);
                    } else {
                        EventTracker.onEvent("Read_Nav_Click", "批量下载");
                        this.buyIcon.setImageResource(R.drawable.ic_book_read_download);
                    }
                } else {
                    if (book.isNeedBuyAll()) {
                        EventTracker.onEvent("Read_Nav_Click", "整本购买");
                        this.buyIcon.setImageResource(R.drawable.ic_book_read_buy);
                        this.updateBuyInfo2();
                        return;
                    }
                    EventTracker.onEvent("Read_Nav_Click", "批量购买");
                    this.buyIcon.setImageResource(R.drawable.ic_book_read_buy);
                }
            }
            if (book != null && book.isImportedBook()) {
                this.setBuyButtonVisible2(false, "book.isImportedBook()");
            }
            // Recorded so that a successful recharge resumes a batch purchase with batchCount
            // chapters.
            this.setLastBuyType(LastBuyType.batch_buy);
            this.updateBatchPanel();
            if (buyDialogView.getVisibility() == View.VISIBLE) {
                this.buyDialogView.setVisibility(View.GONE);
            }
            this.toggleBottomMenu();
        }
    }

    /**
     * 书籍开头的阅读记录
     *
     * @return 阅读记录
     */
    private ReadRecord buildBookRecord() {
        // A record at the very start of the book: chapter 0, paragraph 0, character 0.
        ReadRecord bookRecord = new ReadRecord();
        bookRecord.setBookId(book.getBookID());
        bookRecord.setParagraphIndex(0);
        bookRecord.setCharIndex(0);
        bookRecord.setChapterIndex(0);
        return bookRecord;
    }
    @Inject
    BookDao2 bookDataDao;
    @InjectView(R.id.act_signle_buy_buy_price_new_2)
    TextView buyPriceNewText;
    int chapterIndex;
    private volatile boolean isSyncingUser;
    private volatile String chosenSpeaker;
    private final AtomicInteger pendingSeekProgress = new AtomicInteger(-1);

    /**
     * Ends read-aloud completely. The timer listener is detached before stopTimer unchecks the
     * timer buttons, so clearing them does not reach onCheckedChanged and start a new timer.
     * toggleTtsMenu attaches it again the next time the menu opens. The chosen speaker is
     * forgotten, so loadSpeakerList falls back to the default.
     */
    void exitSpeaking() {
        autoReading.set(false);
        if (ttsHelper != null) {
            ttsHelper.stop();
            ttsHelper.release();
            ttsHelper = null;
        }
        chosenSpeaker = null;
        toggleTtsMenu(true);
        if (readerView != null) readerView.resetSelectView();
        timerRadioGroup.setOnCheckedChangeListener(null);
        stopTimer(true);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches on the theme grid go to the activity's onTouchEvent and its result is returned.
        return super.onTouchEvent(event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // Marks only the tapped theme as selected and stores it in the style. A night skin is
        // switched back to day, with the day brightness bar shown, because themes are day colours.
        // The page is then re-laid out.
        if (parent == fontThemeGrid) {
            String currentTheme = ((FontTheme) fontThemeAdapter.getItem(position).getData()).getId();
            for (AdapterItem<FontTheme, FontThemeHolder> item : fontThemeAdapter.getItems()) {
                boolean isCurrentTheme = (item.getData().getId()).equals(currentTheme);
                item.getState().setSelected(isCurrentTheme);
            }
            readerStyle.setFontThemeId(currentTheme);
            if (isNightMode()) {
                GlobalViewManager.getInstance().applyTheme("day");
                sendEvent(new BaseEvent(Location.any, SettingService.EVENT_DAY_NIGHT_CHANGED));
                dayBrightnessSeekBar.setVisibility(0);
                nightBrightnessSeekBar.setVisibility(8);
            }
            reloadReader(true);
            fontThemeAdapter.notifyDataSetChanged();
            EventTracker.onEvent("Read_Setting_Used", "背景_" + ((FontTheme) fontThemeAdapter.getItem(position).getData()).getName());
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Brightness bars: the first move by the user turns off automatic brightness. The alpha
        // becomes 0.5 - 0.005 * progress, so 40 gives 0.3. The other bar is set to match; it
        // reports fromUser false, so this does not loop.
        if (seekBar == dayBrightnessSeekBar || seekBar == nightBrightnessSeekBar) {
            if (fromUser) {
                if (BrightnessUtil.isAutoBrightness(getContentResolver())) {
                    BrightnessUtil.stopAutoBrightness(this);
                }
                int curProgress = seekBar.getProgress();
                topPanel.setAlpha(0.5F - 0.005F * curProgress);
                if (seekBar == nightBrightnessSeekBar) {
                    dayBrightnessSeekBar.setProgress(curProgress);
                } else if (seekBar == dayBrightnessSeekBar) {
                    nightBrightnessSeekBar.setProgress(curProgress);
                }
            }
        } else if (seekBar == daySeekBar || seekBar == nightSeekBar) {
            // Reading-progress bars only remember the value, capped at 95 so 100 becomes 95, and
            // show it as a percentage; the jump happens when the finger lifts.
            if (fromUser) {
                pendingSeekProgress.set(Math.min(95, seekBar.getProgress()));
                chapterIndexText.setText(pendingSeekProgress.get() + "%");
                if (chapterLayout.getVisibility() != View.VISIBLE) {
                    chapterLayout.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Writing system settings needs the write-settings permission. The value is read back and
     * applied to this window only when it lies in 1..255, so 128 gives a window brightness of
     * about 0.5.
     */
    private void setScreenBrightness(int brightness) {
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
        int checkValue = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (1 <= checkValue && checkValue <= 255) {
            params.screenBrightness = checkValue / 255f;
            getWindow().setAttributes(params);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Reading-progress bars: the remembered percentage is turned into a position in the current
     * chapter, the helper seeks there, and the page is drawn, spoken and titled. Speed bars store
     * the speed and restart the current sentence at it.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == daySeekBar || seekBar == nightSeekBar) {
            if (pendingSeekProgress.get() != -1) {
                ReadRecord record = findRecordByProgress(pendingSeekProgress.get(), readerView.getHelper());
                if (record != null) {
                    try {
                        readerView.getHelper().seekTo(record);
                        record.setTag(tag);
                        readerView.loadCurPageInfoByFirst();
                        speakCurrentPage();
                        updateChapterTitle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                chapterLayout.setVisibility(View.VISIBLE);
            }
        } else if (seekBar == yuyinDaySeekBar || seekBar == yuyinNightSeekBar) {
            EventTracker.onEvent("Read_Schedule_Click", "拖动");
            int pr = seekBar.getProgress();
            UserManager.setSpeechSpeed(pr);
            if (ttsHelper != null) {
                ttsHelper.setSpeed(pr);
                restartTtsPlayback();
            }
        }
    }

    public static ReadRecord findRecordByProgress(float progress, ReaderLoadResult hlp) {
        ReadRecord tmpRecord = null;
        // Values above 100 are capped, so the target index never passes the chapter's end.
        if (progress > 100) {
            progress = 100;
        }
        if (hlp != null) {
            ArrayList<ReaderLine> list = hlp.getLines();
            tmpRecord = hlp.getReadRecord();
            if (tmpRecord == null) {
                tmpRecord = new ReadRecord();
                tmpRecord.setChapterIndex(0);
                tmpRecord.setBookId(hlp.getBook().getBookID());
            }
            if (list != null && list.size() != 0) {
                int sum = 0;
                int pageIndex = 0;
                for (ReaderLine line : list) {
                    sum += line.getText().length();
                }
                int signIndex = (int) ((progress / 100F) * sum);
                sum = 0;
                for (ReaderLine line : list) {
                    sum += line.getText().length();
                    if (sum >= signIndex) {
                        tmpRecord.setPageIndex(pageIndex);
                        tmpRecord.setCharOffset(line.getText().length() - (sum - signIndex));
                        // The same line and offset as the start of the page seekTo turns to.
                        tmpRecord.setPageStartShowableIndex(pageIndex);
                        tmpRecord.setPageStartIndexOfShowable(tmpRecord.getCharOffset());
                        break;
                    }
                    pageIndex++;
                }
            }
        }
        return tmpRecord;
    }

    /**
     * May be called off the UI thread. checkRunOnUI throws there, and the work is then posted. The
     * finally block runs even after the catch returns, so reading time, the idle timer and
     * comments are updated exactly once either way.
     */
    @Override
    public void onPageChanged() {
        try {
            super.checkRunOnUI();
            updateChapterTitle();
            speakCurrentPage();
        } catch (Exception e) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    try {
                        updateChapterTitle();
                        speakCurrentPage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return;
        } finally {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    accumulateReadingTime();
                    scheduleIdleTimer();
                    loadChapterComments(false);
                }
            });
        }

    }

    /**
     * Adds the time since the last open or page change, at most two minutes, so a reader who left
     * the screen does not collect hours. Opening at t and turning at t + 45 s adds 45000 ms; a
     * turn 10 minutes later adds 120000. The first call only sets the baseline, and abs keeps a
     * clock moved backwards from subtracting time.
     */
    private void accumulateReadingTime() {
        long currentOpenTime = lastOpenTime.get();
        long curMills = System.currentTimeMillis();
        if (currentOpenTime > 0) {
            long time = Math.abs(curMills - currentOpenTime);
            time = Math.min(time, 2 * 60000L);//最大时间，不可以超过2分钟
            readTimeMillis.addAndGet(time);
        }
        lastOpenTime.set(curMills);
    }

    /**
     * -1 hides the loading overlay after one second, 2 hides it at once, and other values do
     * nothing.
     */
    @Override
    public void onLoadFinished(long percent) {
        LogUtil.i(tag, "onLoadFinished(" + percent + ")");
        if (percent == -1) {
            if (loadingView.getVisibility() == View.VISIBLE) {
                sendEmptyMessageDelayed(SettingService.MSG_HIDE_LOADING, 1000);
            }
        } else if (percent == 2) {
            if (loadingView.getVisibility() == View.VISIBLE) {
                sendEmptyMessage(SettingService.MSG_HIDE_LOADING);
            }
        }
    }

    /**
     * A finger released sends a synthetic tap at the bottom-right corner; otherwise the tap goes
     * to the top-left corner.
     */
    @Override
    public void onFingerStateChanged(boolean fingerUp) {
        simulateTap(fingerUp);
    }

    /**
     * Uses the same pattern as onPageChanged: run now on the UI thread, or post when checkRunOnUI
     * throws.
     */
    @Override
    public void onMenuClick() {
        try {
            super.checkRunOnUI();
            toggleBottomMenu();
        } catch (Exception e) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    toggleBottomMenu();
                }
            });
        }
    }

    /**
     * Like onPageChanged, but without restarting the idle timer.
     */
    @Override
    public void onPageRefreshed() {
        try {
            super.checkRunOnUI();
            updateChapterTitle();
            speakCurrentPage();
        } catch (Exception e) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    try {
                        updateChapterTitle();
                        speakCurrentPage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return;
        } finally {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    accumulateReadingTime();
                    loadChapterComments(false);
                }
            });
        }
    }

    /**
     * A successful recharge closes the buy UI, refreshes the gold balance and then repeats the
     * purchase named by lastBuyType. A style change from the settings screen is stored, saved and
     * applied to the helper, the skin and the page, and speech restarts on the new layout. A
     * gold-sync event refreshes the balance of a logged-in user.
     */
    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        if (event.getWhat() == SettingService.EVENT_RECHARGE_SUCCESS) {
            postRunOnUi(new UITask(this) {
                @Override
                public void run() {
                    try {
                        hideBuyDialog();
                        hideBuyPanel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    User user = UserManager.getUser();
                    if (user != null) {
                        new SyncUserGoldNumTask(getContext(), user.getUserID()) {
                            @Override
                            protected void onPreExecute() throws Exception {
                                super.onPreExecute();
                                setLoading(true, "executeEvent->SyncUserGoldNumTask");
                            }

                            @Override
                            protected void onFinally() throws RuntimeException {
                                super.onFinally();
                                setLoading(false, "executeEvent->SyncUserGoldNumTask");
                                if (lastBuyType == LastBuyType.zenben_buy) {
                                    handleBuyFlow();
                                } else if (lastBuyType == LastBuyType.batch_buy) {
                                    buyChapters(batchCount);
                                }
                            }
                        }.execute();
                    }
                }
            });
        } else if (event.getWhat() == SettingService.EVENT_READER_STYLE_CHANGED) {
            ReaderStyle style = (ReaderStyle) event.getData();
            if (style == null) {
                LogUtil.w(tag, "executeEvent(),style is null");
            } else {
                setReaderStyle(style);
                try {
                    bookDataDao.saveReaderStyle(readerStyle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The DAO save above runs on the calling thread; only the view work is moved to
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (readerView.getHelper() != null) {
                                if (readerStyle != null) {
                                    readerView.getHelper().setReaderStyle(readerStyle);
                                    GlobalViewManager.getInstance().resetView(getGlobalView());
                                    GlobalViewManager.getInstance().applyView(getGlobalView());
                                    readerView.updateReaderStyle(readerStyle.getPageStyle(), true);
                                }
                                pauseSpeech();
                                speakCurrentPage();
                                updateChapterTitle();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else if (event.getWhat() == SettingService.EVENT_SYNC_USER_GOLD) {
            User user = UserManager.getUser();
            if (user != null) {
                String userID = user.getUserID();
                if (!StringUtil.isEmpty(userID)) {
                    syncUserInfo(userID);
                }
            }
        }
    }

    /**
     * Only one balance sync runs at a time. Calls while one is running are dropped, and the flag
     * is cleared in onFinally even on failure.
     */
    private void syncUserInfo(String userId) {
        if (isSyncingUser) {
            return;
        }
        isSyncingUser = true;
        new SyncUserGoldNumTask(this, userId) {
            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                isSyncingUser = false;
            }
        }.execute();
    }

    /**
     * Rebuilds the theme grid with one column per theme. Each column is (screen width - 25 dp) /
     * 4, so four columns fill the screen and the rest scroll. On a 1080 px screen where 25 dp is
     * 75 px, columns are 251 px and six themes need 6 * 251 + 75 = 1581 px. The grid's layout
     * params must be LinearLayout params.
     */
    private void setupFontThemeGrid() {
        String curFontTheme = readerStyle.getFontThemeId();
        fontThemeAdapter = new FontThemeAdapter(this);
        for (FontTheme item : FontThemeProvider.getFontThemes()) {
            boolean isTheme = (item.getId()).equals(curFontTheme);
            fontThemeAdapter.addItem(item, new FontThemeHolder(isTheme));
        }
        fontThemeGrid.setAdapter(fontThemeAdapter);
        fontThemeGrid.setOnItemClickListener(this);
        fontThemeGrid.setOnTouchListener(this);
        int size = fontThemeAdapter.getCount();
        int removepx = ScreenUtil.dip2px(this, 25);
        int width = (SupperApplication.getScreenWidth() - removepx) / 4;
        int padWidth = width * size + removepx;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fontThemeGrid.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(padWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            params.width = padWidth;
        }
        fontThemeGrid.setLayoutParams(params);
        fontThemeGrid.setColumnWidth(width);
        fontThemeGrid.setHorizontalSpacing(0);
        fontThemeGrid.setStretchMode(GridView.NO_STRETCH);
        fontThemeGrid.setNumColumns(size);
    }


    /**
     * Shows or hides the bottom menu. Free non-online books lose the buy button. When the field
     * chapterIndex is 0 and the menu is opening, the percentage is shown (at most 100) and the
     * progress layout message is sent after 300 ms. A hidden menu then means full screen with the
     * bars hidden.
     */
    private void toggleBottomMenu() {
        int visible = bottomMenuRoot.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        bottomMenuRoot.setVisibility(visible);
        if (book != null && book.getBookType() != Book.BookType.ONLINE) {
            if (book.getBookScore() == 0.0F) {
                setBuyButtonVisible2(false, "toggleForBottomMenuLayout()");
            }
        }
        if (chapterIndex == 0 && visible == View.VISIBLE) {
            int progress = ReaderStyle.isNight() ? nightSeekBar.getProgress() : daySeekBar.getProgress();
            progress = progress >= 100 ? 100 : progress;
            chapterIndexText.setText(progress + "%");
            if (chapterLayout.getVisibility() != View.VISIBLE) {
                chapterLayout.setVisibility(View.INVISIBLE);
            }
            sendEmptyMessageDelayed(SettingService.MSG_UPDATE_PROGRESS_LAYOUT, 300);
        }
        updateDayNightProgress();
        boolean isHideBottomMenu = bottomMenuRoot.getVisibility() != View.VISIBLE;
        try {
            // A hidden menu means full screen with no top margin. A visible menu restores the
            // margin from statusBarHeight.
            if (isHideBottomMenu) {
                enterFullScreen();
                hideSystemUi();
                setBottomMenuTopMargin(0);
            } else {
                exitFullScreen();
                setBottomMenuTopMargin(statusBarHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the style panel and shows the brightness bar for the current day or night mode.
     */
    private void toggleStylePanel() {
        styleRoot.setVisibility(styleRoot.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        updateStyleSeekBars();
    }

    /**
     * Shows or hides the read-aloud menu. On opening it loads the speaker slots, picks the play or
     * pause icon, tints the controls for the mode and attaches the timer listener again. exit true
     * reloads the slots after closing, so they show the default speaker that exitSpeaking left.
     */
    private void toggleTtsMenu(boolean exit) {
        int visible = ttsMenuRoot.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        ttsMenuRoot.setVisibility(visible);
        if (visible == View.VISIBLE) {
            loadSpeakerList();
            if (ttsHelper != null && ttsHelper.isSpeaking()) {
                pagePlayPauseView.setImageResource(R.drawable.yunyin_pause);
            } else {
                pagePlayPauseView.setImageResource(R.drawable.yunyin_play);
            }
            int filter = getResources().getColor(R.color.col_353C46);
            if (ReaderStyle.isNight()) {
                filter = getResources().getColor(R.color.ls_b_r_img_col_night);
            }
            pagePlayPauseView.setColorFilter(filter);
            pagePreView.setColorFilter(filter);
            nextPageButton.setColorFilter(filter);
            timerRadioGroup.setOnCheckedChangeListener(this);
        }
        updateTtsSeekBars();
        if (visible != View.VISIBLE && exit) {
            loadSpeakerList();
        }
    }

    /**
     * Leaves the reader with RESULT_OK. An online book that is not on the shelf is added silently
     * when chapters were bought; otherwise the user is asked to add it, and cancelling deletes the
     * book. Those tasks finish the screen when they end. Any other book finishes at once.
     */
    private void exitReader() {
        setResult(Activity.RESULT_OK);
        if (ttsHelper != null) {
            ttsHelper.release();
            ttsHelper = null;
        }
        if (book != null && book.getBookType() == Book.BookType.ONLINE && bookDbStatus == BookDBStatus.unexists) {
            HashMap<String, String> payTypes = loadPayTypes();
            if (payTypes.size() > 0) {
                downloadChapters(true);
            } else {
                SupperActivity.showConfirmDialog(this, "提示", "喜欢本书就放入书架吧！", null, new ProxyOnClickListener.DialogCallBack() {
                    @Override
                    public void onOK(Bundle data) {
                        downloadChapters(true);
                    }

                    @Override
                    public void onCancel(Bundle data) {
                        deleteBook();
                    }
                });
            }
        } else {
            finish();
        }
    }


    /**
     * Shows the reading-progress bar for the current mode and selects the night icon at night.
     */
    private void updateDayNightProgress() {
        boolean isNight = isNightMode();
        nightIcon.setSelected(isNight);
        if (isNight) {
            daySeekBar.setVisibility(View.GONE);
            nightSeekBar.setVisibility(View.VISIBLE);
        } else {
            daySeekBar.setVisibility(View.VISIBLE);
            nightSeekBar.setVisibility(View.GONE);
        }
    }

    private void updateStyleSeekBars() {
        if (isNightMode()) {
            dayBrightnessSeekBar.setVisibility(View.GONE);
            nightBrightnessSeekBar.setVisibility(View.VISIBLE);
        } else {
            dayBrightnessSeekBar.setVisibility(View.VISIBLE);
            nightBrightnessSeekBar.setVisibility(View.GONE);
        }
    }

    private void updateTtsSeekBars() {
        if (isNightMode()) {
            yuyinDaySeekBar.setVisibility(View.GONE);
            yuyinNightSeekBar.setVisibility(View.VISIBLE);
        } else {
            yuyinDaySeekBar.setVisibility(View.VISIBLE);
            yuyinNightSeekBar.setVisibility(View.GONE);
        }
    }
    @InjectView(com.pelverix.R.id.layout_reader_yuyin_seek_bar_day)
    SeekBar voiceDaySeekBar;
    @InjectView(com.pelverix.R.id.layout_reader_yuyin_seek_bar_night)
    SeekBar voiceNightSeekBar;
    @InjectView(com.pelverix.R.id.layout_reader_yuyin_timer_radio_group)
    RadioGroup voiceTimerRadioGroup;
    @InjectView(com.pelverix.R.id.layout_reader_yuyin_speaker_more)
    View voiceSpeakerMore;
    @InjectView(com.pelverix.R.id.layout_reader_yuyin_exit)
    View voiceExit;
    @InjectView(com.pelverix.R.id.layout_reader_yuyin_time_15)
    RadioButton timer15Radio;
    @InjectView(com.pelverix.R.id.layout_reader_yuyin_time_30)
    RadioButton timer30Radio;
    @InjectView(com.pelverix.R.id.layout_reader_yuyin_time_60)
    RadioButton timer60Radio;
    @InjectView(com.pelverix.R.id.layout_reader_yuyin_time_90)
    RadioButton timer90Radio;

    @InjectView(com.pelverix.R.id.act_signle_buy_include_child_buy_dialog)
    View buyDialog;
    @InjectView(com.pelverix.R.id.act_book_reading_progress_loading)
    View progressLoading;
    @InjectView(com.pelverix.R.id.act_read_sel_start_iv)
    ImageView selStartImage;
    @InjectView(com.pelverix.R.id.act_read_sel_end_iv)
    ImageView selEndImage;
    @InjectView(com.pelverix.R.id.layout_reader_style_seekbar_day)
    SeekBar styleDaySeekBar;
    @InjectView(com.pelverix.R.id.layout_reader_style_more_setting)
    TextView moreSettingText;
    @InjectView(com.pelverix.R.id.layout_reader_bottom_menu_yunyin)
    View bottomMenuVoice;
    @InjectView(com.pelverix.R.id.layout_reader_bottom_menu_comments)
    View bottomMenuComments;
    ReaderActivityDelegate delegate;
    boolean actionFlag;
    ScheduledExecutorService sleepTimerExecutor;


    /**
     * Negative margins become 0. A margin over half the screen height becomes 50 px, so on a 1920
     * px screen 1000 becomes 50 and 72 stays 72. Nothing happens when the menu has no
     * RelativeLayout params.
     */
    private void setBottomMenuTopMargin(int marginTop) {
        if (marginTop < 0)
            marginTop = 0;
        int height = SupperApplication.getScreenHeight();
        if (height > 0) {
            if (marginTop > height / 2)
                marginTop = 50;
        }
        final View bottomMenuRootV = bottomMenuRoot;
        if (bottomMenuRootV != null) {
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) bottomMenuRootV.getLayoutParams();
            if (rlp != null) {
                rlp.setMargins(0, marginTop, 0, 0);
                bottomMenuRootV.setLayoutParams(rlp);
            }
        }
    }


    /**
     * Lowers the font by FONT_SIZE_STEP, with 30 as the floor: a result below 30 becomes 30. At
     * the floor the minus button is disabled and a toast shown. Any change re-enables the plus
     * button and re-lays out the page.
     */
    private void decreaseFontSize() {
        int minFS = 30;
        int curFS = readerStyle.getFontSize();
        if (curFS <= minFS) {
            ToastUtil.show(this, "已经是最小字体");
            fontSizeReduceView.setEnabled(false);
        } else {
            fontSizePlusView.setEnabled(true);
            int newFS = curFS;
            newFS -= ReaderStyle.FONT_SIZE_STEP;
            newFS = newFS < minFS ? minFS : newFS;
            readerStyle.setFontSize(newFS);
            reloadReader(true);
        }
    }

    /**
     * Mirrors decreaseFontSize, with ReaderStyle.MAX_FONT_SIZE as the cap.
     */
    private void increaseFontSize() {
        int curFS = readerStyle.getFontSize();
        if (curFS >= ReaderStyle.MAX_FONT_SIZE) {
            ToastUtil.show(this, "已经是最大字体");
            fontSizePlusView.setEnabled(false);
        } else {
            fontSizeReduceView.setEnabled(true);
            int newFS = curFS;
            newFS += ReaderStyle.FONT_SIZE_STEP;
            newFS = newFS > ReaderStyle.MAX_FONT_SIZE ? ReaderStyle.MAX_FONT_SIZE : newFS;
            readerStyle.setFontSize(newFS);
            reloadReader(true);
        }
    }

    /**
     * Only true reloads; openRecord's onFinally passes false.
     */
    private void reloadReaderIfNeeded(boolean relayout) {
        if (relayout) {
            reloadReader(true);
        }
    }

    /**
     * The font buttons are disabled during the reload so quick taps cannot start overlapping
     * layouts. The finally block enables them again even after a failure, and a button at its
     * limit disables itself on the next tap.
     */
    private void reloadReader(boolean relayout) {
        setStyleButtonsEnabled(false);
        try {
            readerView.getHelper().setReaderStyle(readerStyle);
            updateBackground();
            updateChapterTitle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            readerView.loadCurPageInfo(relayout);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            setStyleButtonsEnabled(true);
        }
    }

    private void setStyleButtonsEnabled(boolean enabled) {
        fontSizeReduceView.setClickable(enabled);
        fontSizePlusView.setClickable(enabled);
        fontSizeReduceView.setEnabled(enabled);
        fontSizePlusView.setEnabled(enabled);
    }

    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (null != view) {
            super.hideSoftInput(view.getWindowToken());
            inputActive = false;
        }
    }

    /**
     * Handles the activity's own messages. -3 retries the progress display once the page has a
     * position, -1 hides the system bars, and -2 is only removed. The chapter layout fades in and
     * then out 1.5 s later. Timer ticks write mm:ss on the active button, and the finish message
     * restores the label and ends speech.
     */
    @Override
    public void executeMessage(Message message) {
        super.executeMessage(message);
        if (message.what == -3) {
            PageInfo pif = readerView.getCurPageInfo();
            if (pif != null && pif.getPosition() != null)
                updateProgress(pif, "2");
        } else if (message.what == -1) {
            hideSystemUi();
        } else if (message.what == -2) {
            removeMessage(message.what);
        } else if (message.what == SettingService.WHAT_SHOW_CHAPTER_LAYOUT) {
            ViewAnimUtil.showWithAnim(chapterLayout, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    chapterLayout.setVisibility(View.VISIBLE);
                    sendEmptyMessageDelayed(SettingService.WHAT_HIDE_CHAPTER_LAYOUT, 1500);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            }, 1000);
        } else if (message.what == SettingService.WHAT_HIDE_CHAPTER_LAYOUT) {
            ViewAnimUtil.hideWithAnim(chapterLayout, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    chapterLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            }, 1000);
        } else if (message.what == SettingService.WHAT_TIMER_TICK) {
            RadioButton b = getTimerRadio(message.arg1);
            if (b != null) {
                b.setText(message.obj.toString());
            }
        } else if (message.what == SettingService.WHAT_TIMER_FINISHED) {
            RadioButton b = getTimerRadio(message.arg1);
            if (b != null) {
                b.setText(message.arg1 + "分钟");
            }
            if (ttsHelper != null) {
                exitSpeaking();
            }
        } else if (message.what == SettingService.WHAT_CLOSE_DIALOG) {
            setLoading(false, "WHAT_CLOSE_DIALOG");
        } else if (!resumed) {
            removeMessage(SettingService.WHAT_UPDATE_TIME);
        } else if (message.what == SettingService.WHAT_UPDATE_TIME) {
            // refresh the clock and schedule the next update
            String str = DateUtil.formatDate(System.currentTimeMillis(), "HH:mm");
            curTimeText.setText(str);
            removeMessage(SettingService.WHAT_UPDATE_TIME);
            // The clock renews itself every 45 s; removing first keeps a single update pending
            // even though updateChapterTitle also sends one.
            sendEmptyMessageDelayed(SettingService.WHAT_UPDATE_TIME, 45000);
        } else if (message.what == SettingService.WHAT_CHECK_TTS) {
            if (ttsHelper != null && !ttsHelper.isReady()) {
                ToastUtil.show(this, "讯飞语音服务启动失败！请手动打开讯飞语音App", Toast.LENGTH_LONG);
            }
        }
    }


    /**
     * Shows the current chapter's title without line breaks. A negative chapter index in the live
     * record is first set to 0. It then schedules the clock and updates the progress with from
     * "1". A missing title or index error is printed and the rest still runs.
     */
    private void updateChapterTitle() {
        ReadRecord readRecord = readerView.getCurrentReaderRecord();
        if (readRecord != null) {
            try {
                if (readRecord.getChapterIndex() < 0) {
                    readRecord.setChapterIndex(0);
                }
                String chapterTitle = chapterList.get(readRecord.getChapterIndex()).getTitle();
                if (chapterTitle != null) {
                    if (chapterTitle.trim().length() > 0) {
                        chapterTitle = chapterTitle.trim().replace("\r", "").replace("\n", "");
                    }
                }
                chapterTitleText.setText(chapterTitle);
            } catch (Exception e) {
                e.printStackTrace();
            }
            sendEmptyMessageDelayed(SettingService.WHAT_UPDATE_TIME, 45000);
            updateProgress(null, "1");
            onReadingPositionChanged();
        }
    }


    /**
     * 更新读取进度
     */
    private void updateProgress(PageInfo pif, String from) {
        // Computes book and chapter progress. With 10 chapters and index 3 the chapter spans 30%
        // to 40%. If the chapter's text has 2000 characters and the page ends 500 into it, book
        // progress is 30 + 10 * 500 / 2000 = 32.5% and chapter progress is 25, which both bars
        // receive. Without a page position, and from "1", message -3 tries again in 500 ms.
        ReadRecord readRecord = readerView.getCurrentReaderRecord();
        if (readRecord != null) {
            try {
                if (pif == null) {
                    pif = readerView.getCurPageInfo();
                }
                int allChapterSize = chapterList.size();
                int chapterIndex = readRecord.getChapterIndex();

                int newChapterIndex = chapterIndex;
                if (pif != null) {
                    if (pif.getPosition() != null) {
                        newChapterIndex = pif.getPosition().getChapterIndex();
                    }
                }
                chapterIndex = newChapterIndex;

                double oldProgressPer = (100.0 * chapterIndex) / allChapterSize;

                double curChapterProgressPer = (100.0 * (++chapterIndex)) / allChapterSize;
                double diffProgressPer = curChapterProgressPer - oldProgressPer;
                List<ReaderLine> readerLineList = readerView.getHelper().getChapterLines(chapterIndex - 1);
                int readerLinePageSize = 0;
                int readerLineAllSize = 0;
                // tmpEndShowableIndex is the index of the page's last line. Without a page
                // position it comes from the helper, or from the current page's end index when
                // that is 0.
                int tmpEndShowableIndex = Math.max(readerView.getHelper().getEndShowableIndex(), 0);
                if (pif == null || pif.getPosition() == null) {
                    if (tmpEndShowableIndex == 0)
                        tmpEndShowableIndex = readerView.getHelper().getCurrentPage().getEndIndex();
                    LogUtil.e(tag, "proStr=" + ",tmpEndShowableIndex(2)=" + tmpEndShowableIndex);
                    if ("1".equals(from)) {
                        sendEmptyMessageDelayed(-3, 500);
                    }
                } else {
                    tmpEndShowableIndex = Math.max(pif.getPosition().getEndShowableIndex(), 0);
                    LogUtil.e(tag, "proStr=" + ",tmpEndShowableIndex(1)=" + tmpEndShowableIndex);
                }
                int index = 0;
                for (ReaderLine rl : readerLineList) {
                    int l2 = rl.getText().length();
                    readerLineAllSize += (l2);
                    // The page size is the running length through the end line. If the end index
                    // is past the last line, the size stays 0 and becomes the whole chapter (100%).
                    if (index == tmpEndShowableIndex) {
                        readerLinePageSize = readerLineAllSize;
                    }
                    index++;
                }
                if (readerLinePageSize == 0) {
                    readerLinePageSize = readerLineAllSize;
                }

                double chapterCurPageCount = readerLinePageSize;

                double curChapterProgressPer2 = diffProgressPer * chapterCurPageCount / readerLineAllSize;

                double curProgressPer = oldProgressPer + curChapterProgressPer2;

                int curProgressOfChapter = Math.min((int) (100F * readerLinePageSize / readerLineAllSize), 100);
                // pendingSeekProgress overrides the seek bar value for one call only. It is reset to -1
                // right after both bars are set.
                if (pendingSeekProgress.get() != -1) {
                    curProgressOfChapter = pendingSeekProgress.get();
                } else {
                    if (lastChapterIndex != newChapterIndex && lastChapterIndex != -1) {
                        if (newChapterIndex > lastChapterIndex) {
                        }
                    }
                }

                daySeekBar.setProgress(curProgressOfChapter);
                nightSeekBar.setProgress(curProgressOfChapter);
                pendingSeekProgress.set(-1);


                Float curProgressFloat = NumberUtil.formatNumber(Math.min(curProgressPer, 100));


                String proStr = curProgressFloat.toString();

                LogUtil.e(tag, "proStr=" + proStr
                        + ",pb=" + daySeekBar.getProgress()
                        + ",curProgressOfChapter=" + curProgressOfChapter
                        + ",oldChapterIndex=" + lastChapterIndex
                        + ",newChapterIndex=" + newChapterIndex
                        + ",curPage=" + readerLinePageSize
                        + ",totalPage=" + readerLineAllSize
                );

                lastChapterIndex = newChapterIndex;
                // With a page, the live record takes the new book and chapter progress. Without
                // one, the text shows the cached record's progress when there is one, so a
                // half-loaded page does not show a wrong figure.
                if (pif != null) {


                    globalProgressText.setText(truncateToTwoDecimals(proStr) + "%");

                    readRecord.setProgress(curProgressFloat);

                    readRecord.setChapterProgress((float) (curProgressOfChapter));
                } else {

                    ReadRecord dbReadRecord = ReadRecordLoadTask.getReadRecord(book.getBookID());

                    if (dbReadRecord != null) {
                        globalProgressText.setText(truncateToTwoDecimals(dbReadRecord.getProgress() + "") + "%");
                    } else {
                        globalProgressText.setText(truncateToTwoDecimals(proStr) + "%");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 得到小数点后两位
     */
    private static String truncateToTwoDecimals(String str) {
        // Cuts, never rounds, to two decimals: "33.3333" becomes "33.33" and "9.999" becomes
        // "9.99". "1.5" and "12" stay as they are, and empty input is returned unchanged.
        if (StringUtil.isNotEmpty(str)) {
            String[] strArr = str.split("[.]");
            if (strArr.length > 1) {
                String s0 = strArr[0];
                String s1 = strArr[1];
                if (StringUtil.isNotEmpty(s1) && s1.length() > 2) {
                    s1 = s1.substring(0, 2);
                }
                str = s0 + "." + s1;
            }
        }

        return str;
    }


    private void onReadingPositionChanged() {

    }


    /**
     * Adds a bookmark at the current record with the page's text (empty when it cannot be read)
     * and the chapter title from chapterList; the result is reported with a toast either way.
     */
    private void saveRecordRemote() {
        try {
            final ReadRecord readRecord = readerView.getCurrentReaderRecord();
            if (readRecord != null) {
                String content = "";
                try {
                    content = readerView.getCurPageInfo().getContent();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String sourceContent = content;
                String chapterTitle = chapterList.get(readRecord.getChapterIndex()).getTitle();

                new ShareTask(this, readRecord, book.getBookID(), chapterTitle, sourceContent) {
                    @Override
                    protected void onSuccess(Object o) throws Exception {
                        onShareSaved((Boolean) o);
                    }


                    protected void onShareSaved(Boolean flag) throws Exception {
                        ToastUtil.show(BookReadingActivityNew.this.getApplicationContext(), "添加成功");
                    }

                    @Override
                    protected void onException(Exception e) throws RuntimeException {
                        ToastUtil.show(BookReadingActivityNew.this.getApplicationContext(), "添加书签失败：" + e.getMessage());
                    }

                }.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Speaks the current page's record queue when there is an engine and the queue is not empty;
     * an empty page does not stop the engine.
     */
    private void speakCurrentPage() {
        if (ttsHelper != null) {
            PageInfo pageInfo = readerView.getCurPageInfo();
            // No page yet (still loading): nothing to read. Reading starts only for a non-empty
            // queue.
            Queue<PageInfoPositionRecord> textPointQueue = pageInfo == null ? null : pageInfo.getTextPointQueue();
            if (textPointQueue != null && textPointQueue.size() > 0) {
                speakQueueIfReady(textPointQueue);
            }
        }
    }

    private void speakQueueIfReady(Queue<PageInfoPositionRecord> textPointQueue) {
        if (ttsHelper != null && ttsHelper.isReady()) {
            // The helper decides whether the highlight must be redrawn for this queue.
            speakQueue(textPointQueue, ttsHelper.shouldRedraw());
        }
    }


    /**
     * Stops whatever is playing and speaks the current page from its first record, always
     * redrawing the highlight. It does nothing before the engine is ready.
     */
    private void restartSpeech() {
        if (ttsHelper != null && ttsHelper.isReady()) {
            ttsHelper.stop();
            PageInfo pif = readerView.getCurPageInfo();
            Queue<PageInfoPositionRecord> q = pif == null ? null : pif.getTextPointQueue();
            if (q != null && q.size() > 0) {
                speakQueue(pif.getTextPointQueue(), true);
            }
        }
    }

    private void speakQueue(Queue<PageInfoPositionRecord> textPointQueue, boolean reDraw) {
        if (ttsHelper != null && ttsHelper.isReady()) {
            // An empty queue never reaches the engine and leaves autoReading unchanged.
            if (textPointQueue == null || textPointQueue.size() == 0) {
                handleSpeechResult(null, this);
                return;
            }
            // Set before speaking, so the completion chain in handleSpeechResult keeps turning
            // pages.
            autoReading.set(true);
            ttsHelper.speak(textPointQueue);
            if (reDraw) {
                readerView.reDraw(ttsHelper.getCurrentRecord());
                int code = ttsHelper.getErrorCode();
                if (code != 0) {
                    // 21001: speech component not installed
                    if (code == 21001) {
                        TTSHelper.showInstallDialog(this);
                    } else {
                        ToastUtil.show(this, "语音合成失败,错误码: " + code);
                    }
                }
            }
            refreshPlayButton();
        }
    }

    /**
     * Replaces any engine. On API 23 and later without the write-settings permission it asks for
     * it instead, and the result calls toggleSpeaking again. The init listener receives the queue;
     * null means speak the current page once ready. After 3 s WHAT_CHECK_TTS checks whether the
     * engine came up.
     */
    private void startTts(LinkedBlockingQueue<PageInfoPositionRecord> queue) {
        if (ttsHelper != null) {
            ttsHelper.destroy();
        }
        if (Build.VERSION.SDK_INT >= 23 && (!hasPermission(android.Manifest.permission.WRITE_SETTINGS) && !Settings.System.canWrite(this))) {
            requestWriteSettingsPermission(writeSettingsRequestCode);
        } else {
            if (speechListener == null) {
                speechListener = new SpeechListener(this);
            }
            ttsHelper = new TTSHelper(getApplicationContext(), speechListener, new TtsInitListener(queue, this));
            // After 3 s a toast is shown if the engine is still not ready, but only while resumed
            // is true.
            sendEmptyMessageDelayed(SettingService.WHAT_CHECK_TTS, 3000);
        }
    }


    /**
     * Pausing before the engine is ready is skipped.
     */
    private void pauseSpeech() {
        if (ttsHelper != null && ttsHelper.isReady()) {
            ttsHelper.pause();
        }
    }


    /**
     * Reports false when the check itself throws, which makes toggleSpeaking show the install
     * dialog.
     */
    private boolean isSpeechServiceInstalled() {
        boolean f = false;
        try {
            f = getSpeechUtility().checkServiceInstalled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return f;
    }

    /**
     * Creates the speech utility on first use with the app's id parameter; later calls return the
     * same instance.
     */
    public static SpeechUtility getSpeechUtility() {
        SpeechUtility speechUtility = SpeechUtility.getUtility();
        if (speechUtility == null) {
            SpeechUtility.createUtility(SupperApplication.getContext(), "appid=YOUR_APP_ID");
            speechUtility = SpeechUtility.getUtility();
        }
        return speechUtility;
    }

    // Sends a synthetic tap to the reader view, either at the bottom-right or the top-left corner.
    private void simulateTap(final boolean edge) {
        // Both events use the same time and point, so the view sees a plain tap.
        // ReaderTouchListener lets the exact bottom-right pixel through while speech is on, so the
        // page-turn taps used by the volume keys and by read-aloud are not taken as a menu tap.
        BookReadingActivityNew.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final long touchTime = SystemClock.uptimeMillis();
                int x, y;
                if (edge) {
                    x = SupperApplication.getScreenWidth() - 1;
                    y = SupperApplication.getScreenHeight() - 1;
                } else {
                    x = 1;
                    y = 1;
                }
                MotionEvent downEvent = MotionEvent.obtain(
                        touchTime, touchTime, MotionEvent.ACTION_DOWN, x, y, 0);
                MotionEvent upEvent = MotionEvent.obtain(
                        touchTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);

                readerView.onTouchEvent(downEvent);
                readerView.onTouchEvent(upEvent);

                downEvent.recycle();
                upEvent.recycle();
            }
        });
    }

    /**
     * Sends a synthetic down and up at the screen's centre to the reader view; failures are
     * printed and ignored.
     */
    private void simulateCenterTap() {
        BookReadingActivityNew.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final long touchTime = SystemClock.uptimeMillis();
                    int x = SupperApplication.getScreenWidth() / 2;
                    int y = SupperApplication.getScreenHeight() / 2;

                    MotionEvent downEvent = MotionEvent.obtain(
                            touchTime, touchTime, MotionEvent.ACTION_DOWN, x, y, 0);
                    MotionEvent upEvent = MotionEvent.obtain(
                            touchTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);

                    readerView.onTouchEvent(downEvent);
                    readerView.onTouchEvent(upEvent);

                    downEvent.recycle();
                    upEvent.recycle();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

  private volatile List<OnLineChapterInfo> onLineChapters;

  boolean downloading;

  ScheduledFuture sleepTimerFuture;

  SparseArray<TextView> speakerSlots = new SparseArray<TextView>();

  Animator.AnimatorListener animatorListener;

  String shareText;

  private String shareContent;

  /**
   * The menu key toggles the bottom menu. Volume keys keep their default while speech plays; in
   * volume-key mode 1 volume down taps bottom-right and volume up taps top-left. Back closes, in
   * order, the style panel, bottom menu, read-aloud menu, buy panel, buy dialog and batch panel,
   * and only then exits. Back is always consumed.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      toggleBottomMenu();
      return true;
    }
    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
      if (ttsHelper != null && ttsHelper.isReady() && ttsHelper.isSpeaking()) {
        return super.onKeyDown(keyCode, event);
      }
      if (readerStyle != null && readerStyle.getVolumeKeyMode() == 1) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
          simulateTap(true);
        } else {
          simulateTap(false);
        }
        return true;
      }
    }
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
      if (styleRoot.getVisibility() == View.VISIBLE) {
        styleRoot.setVisibility(View.GONE);
        return true;
      }
      if (bottomMenuRoot.getVisibility() == View.VISIBLE) {
        toggleBottomMenu();
        return true;
      }
      if (ttsMenuRoot.getVisibility() == View.VISIBLE) {
        ttsMenuRoot.setVisibility(View.GONE);
        return true;
      }
      if (buyPanelView != null && buyPanelView.getVisibility() == View.VISIBLE) {
        hideBuyPanel();
        return true;
      }
      if (buyDialogView != null && buyDialogView.getVisibility() == View.VISIBLE) {
        hideBuyDialog();
        return true;
      }
      if (batchLayout != null && batchLayout.getVisibility() == View.VISIBLE) {
        hideBatchPanel();
        return true;
      }
      exitReader();
    } else {
      return super.onKeyDown(keyCode, event);
    }
    return true;
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // In volume-key mode 1 the key-up is consumed too, so the system does not also act on the
    // volume key.
    if (readerStyle != null && readerStyle.getVolumeKeyMode() == 1) {
      if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode
              == KeyEvent.KEYCODE_VOLUME_DOWN) {
        return true;
      }
    }
    return super.onKeyUp(keyCode, event);
  }

  @Override
  public void onTextCopied(String text) {
    ToastUtil.show(this, "文本复制成功", Toast.LENGTH_LONG);
  }

  /**
   * actionType 1 marks a note; the record is completed with book details and edited on the note
   * screen, whose result comes back with noteRequestCode.
   */
  @Override
  public void onAddNote(String text, PageInfoPositionRecord record) {
    record.setActionType(1);
    record.setCreateTime(System.currentTimeMillis());
    record.setBookId(this.book.getBookID());
    fillBookInfo(record);
    Intent intent = BookNoteAddActivity.createIntent(this, record);
    startActivityForResult(intent, noteRequestCode);
  }

  /**
   * bookFrom 0 or 1 is stored as "1" and any other value as "0". opState 0 marks a new record, and
   * the times come from the current clock.
   */
  private void fillBookInfo(PageInfoPositionRecord record) {
    if (record == null || book == null) {
      return;
    }
    record.setBookTitle(book.getBookTitle());
    record.setBookAuthor(book.getBookAuthor());
    record.setBookCoverUrl(book.getBookCoverURL());
    if (this.book.getBookFrom() == 1 || this.book.getBookFrom() == 0) {
      record.setBookFrom(String.valueOf(1));
    } else {
      record.setBookFrom(String.valueOf(0));
    }
    record.setBookId(book.getBookID());
    record.setOpState(0);
    record.setLastModifyTime(System.currentTimeMillis());
  }

  /**
   * actionType 2 marks an underline; it is saved at once and the page redrawn to show it. Without
   * the DAO nothing happens, and failures are printed.
   */
  @Override
  public void onUnderline(String text, PageInfoPositionRecord record) {
    record.setActionType(2);
    record.setCreateTime(System.currentTimeMillis());
    record.setBookId(this.book.getBookID());
    fillBookInfo(record);
    if (pageInfoPositionRecordDao != null) {
      try {
        pageInfoPositionRecordDao.saveOrUpdate(record);
        ReaderLoadResult.notifyRecordChanged(record);
        loadCurrentPage(false);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onTranslate(String text) {
    if (text == null || text.trim().length() == 0) {
      return;
    }
    boolean networkAvailable = NetworkUtil.isAvailable(this);
    if (networkAvailable) {
      Intent intent = TranslationActivity.createIntent(this, text);
      startActivity(intent);
    } else {
      showNetWorkDialog("提示", "网络已断开,请设置网络");
    }
  }

  /**
   * Reloads the current page; a failure is logged and reported with a toast.
   */
  private void loadCurrentPage(boolean isReLayout) {
    try {
      readerView.loadCurPageInfo(isReLayout);
    } catch (Exception e) {
      LogUtil.e(tag, "Exception:", e);
      ToastUtil.show(this, "加载当前页失败！");
    }
  }

  /**
   * The first share fetches the book's share content, and shareBook then inflates the card; once
   * content exists the card is inflated directly with the chosen layout.
   */
  @Override
  public void onShareClick(String text) {
    shareText = text;
    LogUtil.e(tag, "onShareClick(),text=" + shareText);
    if (StringUtil.isEmpty(shareContent)) {
      shareBook();
    } else {
      inflateShareLayout(shareBanShiGroup.getCheckedRadioButtonId());
    }
  }

  /**
   * Closes the share panel. The QR image is detached before its bitmap is recycled, and the scroll
   * view's card is removed.
   */
  private void clearShareView() {
    if (bookQrCodeIv != null) {
      bookQrCodeIv.setImageDrawable(null);
    }

    if (shareScrollView.getChildCount() > 0) {
      shareScrollView.removeAllViews();
    }

    if (shareBitmap != null) {
      shareBitmap.recycle();
    }

    shareRootLayout.setVisibility(View.GONE);
  }

  /**
   * opState 2 marks a soft delete: the record is kept with a new modify time and the page redrawn
   * without it.
   */
  @Override
  public void onDeleteRecord(PageInfoPositionRecord record) {
    if (pageInfoPositionRecordDao != null) {
      try {
        record.setOpState(2);
        record.setLastModifyTime(System.currentTimeMillis());
        pageInfoPositionRecordDao.saveOrUpdate(record);
        loadCurrentPage(false);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Only losing the network matters. If speech is playing, the engine is stopped and released, the
   * current page's record queue is handed to speakQueue, and the helper is set to null afterwards
   * in every case.
   */
  @Override
  protected void onNetworkStateChanged(NetWorkEvent networkEvent) {
    if (networkEvent.isAvailable()) {
      LogUtil.d(tag, "当前网络可用,类型:" + networkEvent.getNetWorkType().name());
      return;
    }
    if (ttsHelper != null && ttsHelper.isSpeaking()) {
      try {
        ttsHelper.stop();
        ttsHelper.release();
        PageInfo pageInfo = readerView.getCurPageInfo();
        Queue<PageInfoPositionRecord> pageInfoPositionRecordQueue = pageInfo.getRecordQueue();
        if (pageInfoPositionRecordQueue != null && pageInfoPositionRecordQueue.size() > 0) {
          speakQueue(pageInfo.getRecordQueue(), true);
        }
      } catch (Exception e) {
        try {
          ttsHelper.release();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
      ttsHelper = null;
    }
  }

  /**
   * Builds a fresh popup each time, ScreenUtil.dip2px(5) * 23 wide (115 dp). Its x offset of
   * screen width minus that width lines it up with the right edge under the top bar. The book row
   * shows only for downloaded books. Setting a background drawable lets the popup close on outside
   * touches.
   */
  private void showReadingMenu() {
    beforeShowPopup();
    View popuView = layoutInflater.inflate(R.layout.popup_book_reading_menu, null);
    int marginRight = 5;
    int marginWidth = ScreenUtil.dip2px(this, marginRight) * 23;

    final View searchView = popuView.findViewById(R.id.popup_book_reading_menu_search_tv);
    final View marketView = popuView.findViewById(R.id.popup_book_reading_menu_market_tv);
    final View bookDetailView = popuView.findViewById(R.id.popup_book_reading_menu_book_detail);
    final View shareView = popuView.findViewById(R.id.popup_book_reading_menu_share);
    final View bookLayoutView = popuView.findViewById(R.id.popup_book_reading_menu_book_layout);

    if (book.isDownloadBook()) {
      bookLayoutView.setVisibility(View.VISIBLE);
    } else {
      bookLayoutView.setVisibility(View.GONE);
    }

    searchView.setOnClickListener(this);
    shareView.setOnClickListener(this);
    bookDetailView.setOnClickListener(this);
    marketView.setOnClickListener(this);

    if (popupWindow != null) {
      dismissPopup();
    }

    popupWindow = new PopupWindow(popuView, marginWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    popuView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismissPopup();
      }
    });
    popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
    popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    int x = SupperApplication.getScreenWidth() - marginWidth;

    popupWindow.showAsDropDown(bottomMenuTopLayout, x, 0);
    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        hideMoreMenuAnim();
      }
    });
    GlobalViewManager.getInstance().apply(popuView);
  }

  /**
   * Only online books with a price load purchases, and only when none are held yet. The task runs
   * without a loading screen, stores a non-empty result in the static map, and hides the buy
   * button for a whole-book purchase once anything is known to be bought.
   */
  private void loadBuyHistory() {
    if (book == null || book.getBookType() != Book.BookType.ONLINE || book.getBookScore() <= 0) {
      return;
    }
    if (loadPayTypes() != null && loadPayTypes().size() > 0) {
      return;
    }
    new BuyHistoryLoadTask(this, book.getBookID(), Request_Type_For_Buyed_List.load_by_auto) {
      @Override
      protected void onSuccess(Object o) throws Exception {
        handleBuyHistory((HashMap<String, String>) o);
      }

      protected void handleBuyHistory(HashMap<String, String> payTypes) throws Exception {
        super.onSuccess(payTypes);
        if (payTypes != null && payTypes.size() > 0) {
          setBuyHistory(payTypes);
        }
        if (loadPayTypes() != null && loadPayTypes().size() > 0 && BookReadingActivityNew.this.book.isNeedBuyAll()) {
          BookReadingActivityNew.this.setBuyButtonVisible2(false, "loadBuyHistoryByBookId()");
        }
      }

      @Override
      protected boolean isShowLoading() {
        return false;
      }
    }.execute();
  }

  /**
   * The map is keyed by chapter id; a null argument keeps the current map.
   */
  public static void setBuyHistory(HashMap<String, String> payTypes) {
    if (payTypes != null) {
      buyHistory = payTypes;
    }
  }

  /**
   * Never returns null: the map is created empty on first use.
   */
  public static HashMap<String, String> loadPayTypes() {
    if (buyHistory == null) {
      buyHistory = new HashMap<String, String>();
    }
    return buyHistory;
  }

  /**
   * False for an empty id or an id not in the map.
   */
  public static boolean isChapterBought(String cid) {
    return StringUtil.isNotEmpty(cid) && loadPayTypes() != null && loadPayTypes().containsKey(cid);
  }

  /**
   * Stored with an empty value; only the key is ever looked up.
   */
  public static void markChapterBought(String cid) {
    loadPayTypes().put(cid, "");
  }

  /**
   * Empties the map, then drops it; the next loadPayTypes starts a new empty one.
   */
  private static void clearBuyHistory() {

    if (loadPayTypes() != null) {
      loadPayTypes().clear();
    }
    buyHistory = null;
  }

  public static void setBookDbStatus(BookDBStatus ds) {
    bookDbStatus = ds;
  }

  private void resetBookDbStatus() {
    bookDbStatus = BookDBStatus.unknow;
  }

  /**
   * Local books need no check, so their status stays unknow. Online books are looked up by
   * CheckBookExistTask. Its result sets the shelf status, and then every chapter it returns is
   * queued for download.
   */
  private void checkBookInDb(Book book) {
    if (book.getBookType() != Book.BookType.ONLINE) {
      bookDbStatus = BookDBStatus.unknow; //本地书籍，无需检查
      return;
    }
    //检查
    new CheckBookExistTask(this, book, new BookReadingActivityNew.SearchResultHandler(null)) {
      @Override
      protected void onSuccess(Object o) throws Exception {
        handleBookExists((Boolean) o);
      }

      protected void handleBookExists(Boolean exs) throws Exception {
        super.onSuccess(exs);
        setBookDbStatus(exs ? BookDBStatus.exists : BookDBStatus.unexists);
        BookReadingActivityNew.this.onLineChapters = getOnLineChapters();
        BookReadingActivityNew.this.downloadOnlineChapters();
      }
    }.execute();
  }

  /**
   * Adds the book to the shelf; addShelf is passed to the task. downloading blocks a second add or
   * a delete until this one ends. Success marks the book as on the shelf, and the screen closes
   * when the task says so.
   */
  private void downloadChapters(boolean addShelf) {
    if (downloading) {
      return;
    }
    downloading = true;
    new AddToShelfTask(this, book, addShelf) {

      @Override
      protected void onSuccess(Object o) throws Exception {
        handleAddToShelf((Boolean) o);
      }

      protected void handleAddToShelf(Boolean ret) throws Exception {
        super.onSuccess(ret);
        setBookDbStatus(BookDBStatus.exists);
      }

      @Override
      protected void onFinally() throws RuntimeException {
        super.onFinally();
        BookReadingActivityNew.this.hideLoading();
        BookReadingActivityNew.this.downloading = false;
        if (shouldFinish()) {
          BookReadingActivityNew.this.finish();
        }
      }
    }.execute();
  }

  /**
   * Deletes the book and always closes the screen, even when the delete fails. It shares the
   * downloading guard with downloadChapters.
   */
  private void deleteBook() {
    if (downloading) {
      return;
    }
    downloading = true;
    new DeleteBookTask(this, book) {

      @Override
      protected void onFinally() throws RuntimeException {
        super.onFinally();
        BookReadingActivityNew.this.downloading = false;
        BookReadingActivityNew.this.finish();
      }
    }.execute();
  }

  /**
   * Starts one download per chapter, with an empty user id when logged out; an empty or missing
   * list starts nothing.
   */
  private void downloadOnlineChapters() {
    if (onLineChapters == null || onLineChapters.size() == 0) {
      return;
    }
    User user = UserManager.getUser();
    String uid = "";
    if (user != null) {
      uid = user.getUserID();
    }
    for (OnLineChapterInfo onLineChapterInfo : onLineChapters) {
      ChapterDownloadTask.startDownload(BaseApplication.getDefaultMessageSender(), null, onLineChapterInfo, uid, book.getBookID());
    }

  }

  /**
   * Shows the book purchase dialog with values in a bundle. OK checks balance against the
   * discounted price and either opens the recharge screen or buys all chapters. Cancel with from
   * -1 opens chapter 0. Example: a price of 300 with VIP is 240; a balance of 200 plus 30 coupons
   * leaves 230 - 240 < 0, so recharge opens.
   */
  private void showFullBookBuyDialog(final OnLineChapterInfo chapter, final int acIndex) {
    int payMoney = Math.round(book.getBookScore() * 100);
    int userGold = 0;
    int userCoupon = 0;
    User user = UserManager.getUser();
    if (user != null) {
      userGold = (int) user.getAndroidGoldNum();
      userCoupon = user.getCoupon();
    }
    int discountMoney = payMoney;
    VipInfo vipInfo = UserManager.getVipInfo();
    if (vipInfo != null && vipInfo.getVipFreeTime() > 0) {
      discountMoney = Math.round(payMoney * 0.8f);
    }

    Bundle bundle = new Bundle();
    bundle.putInt("pay_num", payMoney);
    bundle.putString("cid", chapter.getId());
    bundle.putInt("from", acIndex);
    bundle.putInt("dis_num", discountMoney);
    bundle.putInt("bal", userGold);
    bundle.putInt("coupon", userCoupon);

    this.showBuyDialog(this, "全本购买", payMoney, discountMoney, userGold, userCoupon, new ProxyOnClickListener.DialogCallBack() {
      @Override
      public void onOK(Bundle bundle) {
        int disNum = bundle.getInt("bal");
        int userCoupon = bundle.getInt("coupon");
        int onePayNum = bundle.getInt("dis_num");
        int acInd = bundle.getInt("from");
        if (disNum + userCoupon - onePayNum < 0) {
          startActivity(R1Activity.createIntent(SupperApplication.getContext(), PAY_TYPE.alipay));
        } else {
          downloadAllChapters(bundle.getString("cid"), bundle.getInt("dis_num"), acInd);
        }
      }

      @Override
      public void onCancel(Bundle bundle) {
        int acInd = bundle.getInt("from");
        if (acInd == -1) {
          ReadRecord record = new ReadRecord();
          record.setBookId(book.getBookID());
          record.setChapterIndex(0);
          openRecord(record, false);
        }

      }
    }, bundle, book);

  }

    int stateFlag;

    @InjectView(R.id.act_signle_buy_buy_free_gold_num_2)
    TextView buyFreeGoldText;

    private volatile AtomicLong elapsedSeconds = new AtomicLong(0L);

    /**
     * Buys every chapter that has online info in chapterList. Before the base purchase runs,
     * missing chapter ids are fetched and cached, and the start index is set to 0 when ids are
     * known. Success downloads the bought chapters, records a statistics event, adds the book to
     * the shelf and, for type -1, opens the chapter after the current one.
     */
    private void downloadAllChapters(final String userId, final int vipStatus, final int type) {
        if (book != null) {
            if (chapterList == null || chapterList.size() == 0) {
                ToastUtil.show(this, "章节列表为空");
            } else {
                List<OnLineChapterInfo> onLineChapterInfoList = new ArrayList<>();
                if (chapterList != null && chapterList.size() > 0) {
                    for (ChapterInfo ci : chapterList) {
                        if (ci.getOnLineChapterInfo() != null) {
                            onLineChapterInfoList.add(ci.getOnLineChapterInfo());
                        }
                    }
                }
                BatchBuyChapterTask task = new BatchBuyChapterTask(this, book, onLineChapterInfoList, vipStatus) {
                    @Override
                    protected void onPreExecute() throws Exception {
                        // The buy icon stays disabled while this task runs and is enabled again in
                        // onFinally, so a second purchase cannot start.
                        buyIcon.setEnabled(false);
                    }

                    @Override
                    public Boolean run(Account account) throws Exception {
                        List<String> cacheIds = ChapterInfoCache.getChapterIds(getBookId());
                        if (cacheIds == null || cacheIds.size() == 0) {
                            BookCacheService bcs = new BookCacheService();
                            try {
                                List<String> ids = bcs.fetchChapterIds(getBookId(), account.name, 0);
                                cacheIds = ids;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (cacheIds != null && cacheIds.size() > 0) {
                                ChapterInfoCache.saveChapterIds(cacheIds, getBookId());
                            }
                        }

                        if (cacheIds != null && cacheIds.size() > 0) {
                            setStartIndex(0);
                        }

                        return super.run(account);
                    }

                    @Override
                    protected void onSuccess(Boolean success) throws Exception {
                        super.onSuccess(success);
                        User user = UserManager.getUser();
                        String userId = "";
                        if (user != null) {
                            userId = user.getUserID();
                        }
                        List<OnLineChapterInfo> onLineChapterInfos = getChapters();
                        for (OnLineChapterInfo oi : onLineChapterInfos) {
                            ChapterDownloadTask.start(BaseApplication.getDefaultMessageSender(), null, oi, userId, getBookId());
                        }

                        //统计购买
                        {
                            Map m = StatisticsEvent.getBfdDefaultParamMap();
                            m.put("pay_gold_num", getPayGoldNum() + "");
                            m.put("book_id", getBookId());
                            if (BookReadingActivityNew.this.book != null) {
                                m.put("book_title", BookReadingActivityNew.this.book.getBookTitle());
                            }
                            AnalyticsUtil.onEvent(SupperApplication.getInstance(), "书籍购买", "BFD_BOOK_BUY_INFO", m);
                        }
                        BookReadingActivityNew.this.downloadChapters(false);
                        ReadRecord targetLocation = null;

                        if (type == -1) {
                            targetLocation = new ReadRecord();
                            ReadRecord readRecord = readerView.getCurrentReaderRecord();
                            if (readRecord == null) {
                                readRecord = readerView.getHelper().getLastReadRecord();
                            }

                            targetLocation.setBookId(BookReadingActivityNew.this.book.getBookID());
                            if (readRecord != null) {
                                targetLocation.setChapterIndex(readRecord.getChapterIndex() + 1);
                            }
                            BookReadingActivityNew.this.openRecord(targetLocation, false);
                        } else if (type == 1) {
                        } else if (type == 0) {

                        }

                        BookReadingActivityNew.this.syncUserInfo(userId);
                        ToastUtil.show(SupperApplication.getInstance(), "购买成功!");

                        BookReadingActivityNew.this.setBuyButtonVisible2(false, "BatchDownloadAllTask()");
                    }

                    @Override
                    protected void onException(Exception ex) throws RuntimeException {
                        // Too little gold shows the insufficient-balance prompt. In debug builds
                        // other errors show their stack trace, and otherwise the task's default
                        // handling runs.
                        if (ex instanceof GoldCoinTooLittleException) {
                            BookReadingActivityNew.this.showInsufficientBalance();
                        } else {
                            if (AppContast.isShowErrMsg()) {
                                showErrorMessage(ExceptionUtil.getStackTrace(ex));
                            } else {
                                super.onException(ex);
                            }
                        }
                    }

                    @Override
                    protected void onFinally() throws RuntimeException {
                        super.onFinally();
                        buyIcon.setEnabled(true);
                    }
                };
                task.setUserId(userId);
                task.execute();
            }
        }
    }

    /**
     * A chapter counts as cached only when its file exists and holds more than 10 bytes; a smaller
     * file is treated as missing.
     */
    private boolean isChapterCached(OnLineChapterInfo ci) {
        Boolean flag = false;

        File f = new File(PathUtil.getChapterPath(book.getBookID(), ci.getId()));
        if (f.exists() && f.isFile()) {
            if (f.length() > 10) {
                flag = true;
            }
        }

        return flag;
    }

    /**
     * Buys an EPUB-type book at the given price. On success the purchase is recorded and the
     * balance synced, the current record or the book's start is reopened, and the buy button
     * hidden. A cancelled account request is ignored, and too little gold shows the balance
     * prompt.
     */
    private void buyBookForOld(final int vipStatus) {
        if (book != null) {
            BuyBookTask bt = new BuyBookTask(this, book, vipStatus) {
                @Override
                protected void onSuccess(Boolean status) throws Exception {
                    if (!status) {
                        ToastUtil.show(getContext(), "购买失败");
                    } else {
                        String userId = getUser().getUserID();
                        BookDetailsActivity.onBookBought(BookReadingActivityNew.this.getApplicationContext(), userId,
                                getBookId(), getBook().getBookScore(), getPrice());
                        ReadRecord currentRecord = null;
                        if (readerView != null) {
                            currentRecord = readerView.getCurrentReaderRecord();
                        }
                        ReadRecord targetLocation = currentRecord == null ? BookReadingActivityNew.this.buildBookRecord()
                                : currentRecord;
                        BookReadingActivityNew.this.syncUserInfo(userId);
                        BookReadingActivityNew.this.openRecord(targetLocation, false);
                        BookReadingActivityNew.this.setBuyButtonVisible2(false, "procressBuyBookForOld()");
                    }
                }

                @Override
                protected void onException(Exception ex) throws RuntimeException {
                    if (ex instanceof OperationCanceledException) {

                    } else if (ex instanceof GoldCoinTooLittleException) {
                        BookReadingActivityNew.this.showInsufficientBalance();
                    } else {
                        super.onException(ex);
                    }
                }
            };

            bt.execute();
        }
    }

    /**
     * A null answer counts as not bought, so the buy button stays visible.
     */
    private void checkIsBoughtForOld(String bookID) {
        BuyStatusTask task = new BuyStatusTask(this, bookID) {
            @Override
            protected void onSuccess(Boolean buyed) throws Exception {
                if (buyed != null && buyed) {
                    BookReadingActivityNew.this.setBuyButtonVisible2(false, "checkIsBuyedForOld()");
                } else {
                    BookReadingActivityNew.this.setBuyButtonVisible2(true, "checkIsBuyedForOld()");
                }
            }
        };
        task.execute();
    }

    /**
     * Without the speech service an install dialog is shown. Without a ready engine a new one is
     * started for the current page. A ready engine that is not running restarts on the current
     * page. The bottom menu is toggled in every case except the install dialog.
     */
    private void toggleSpeaking() {
        if (!isSpeechServiceInstalled()) {
            TTSHelper.showInstallDialog(this);
        } else {
            if (ttsHelper == null || !ttsHelper.isInitialized()) {//未初始化完成
                startTts(null);
            } else if (ttsHelper != null) {
                if (!ttsHelper.isRunning()) {
                    restartSpeech();
                }
            }
            toggleBottomMenu();
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (UserManager.getSettings().getA4() == 1) {
            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        }
    }

    /**
     * Only 15, 30, 60 and 90 have buttons; any other value gives null, and callers skip the label
     * update.
     */
    private RadioButton getTimerRadio(int minutes) {
        if (minutes == 15) {
            return timer15Button;
        }
        if (minutes == 30) {
            return timer30Button;
        }
        if (minutes == 60) {
            return timer60Button;
        }
        if (minutes == 90) {
            return timer90Button;
        }
        return null;
    }

    /**
     * A single thread is enough for the once-per-second timer task.
     */
    private void ensureTimerExecutor() {
        if (sleepTimerExecutor == null) {
            sleepTimerExecutor = new ScheduledThreadPoolExecutor(1);
        }
    }

    /**
     * stopTimer(false) cancels the old task and resets labels and elapsed time but keeps the
     * executor and the checked button. The new task then runs at once and every second after.
     */
    private void startTimer(int minutes) {
        stopTimer(false);
        ensureTimerExecutor();
        try {
            sleepTimerFuture = sleepTimerExecutor.scheduleAtFixedRate(new SpeechTimerTask(minutes), 0L, 1L, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelling interrupts a running tick. true also shuts the executor down and unchecks every
     * button. The labels and the elapsed count are reset in both cases.
     */
    private void stopTimer(boolean resetRadioButton) {
        if (sleepTimerFuture != null) {
            try {
                sleepTimerFuture.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (resetRadioButton) {
            if (sleepTimerExecutor != null) {
                try {
                    sleepTimerExecutor.shutdownNow();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            sleepTimerExecutor = null;
            timer15Button.setChecked(false);
            timer30Button.setChecked(false);
            timer60Button.setChecked(false);
            timer90Button.setChecked(false);
        }
        timer15Button.setText("15分钟");
        timer30Button.setText("30分钟");
        timer60Button.setText("60分钟");
        timer90Button.setText("90分钟");

        elapsedSeconds.set(0);
    }

    /**
     * Used after a speed or speaker change: playback stops and restarts from the current sentence
     * with the new settings. Nothing happens when the engine is not running or has no current
     * record.
     */
    private void restartTtsPlayback() {
        if (this.ttsHelper != null && this.ttsHelper.isRunning()) {
            this.ttsHelper.stop();
            PageInfoPositionRecord p = this.ttsHelper.getCurrentRecord();
            if (p != null) {
                this.ttsHelper.setRecord(p);
                this.readerView.reDraw(p);
                this.ttsHelper.start();
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A timer button starts a timer of that length and is reported to analytics; an unknown id
        // leaves minutes at 0 and starts nothing. The share groups redraw or rebuild the share
        // card.
        if (group == timerRadioGroup) {
            int minutes = 0;
            if (checkedId == R.id.layout_reader_yuyin_time_15) {
                minutes = 15;
                timer15Button.setChecked(true);
            } else if (checkedId == R.id.layout_reader_yuyin_time_30) {
                minutes = 30;
                timer30Button.setChecked(true);
            } else if (checkedId == R.id.layout_reader_yuyin_time_60) {
                minutes = 60;
                timer60Button.setChecked(true);
            } else if (checkedId == R.id.layout_reader_yuyin_time_90) {
                minutes = 90;
                timer90Button.setChecked(true);
            }
            if (minutes > 0) {
                startTimer(minutes);

                HashMap<String, String> keys = new HashMap<String, String>();
                keys.put("Speaking_TimeInterval", minutes + "");
                EventTracker.onEvent(this, "Speaking_TimeInterval", keys);
            }

        } else if (group == shareBgGroup) {
            refreshShareView();
        } else if (group == shareBanShiGroup) {
            inflateShareLayout(checkedId);
        }

    }

    /**
     * SparseArray keeps keys in ascending order, so valueAt(0..2) follows the three speaker views'
     * ids, not the order of these put calls.
     */
    private void bindSpeakerViews() {
        speakerSlots.put(speaker1View.getId(), speaker1View);
        speakerSlots.put(speaker2View.getId(), speaker2View);
        speakerSlots.put(speaker3View.getId(), speaker3View);

        speakerMoreView.setOnClickListener(this);
        speaker1View.setOnClickListener(this);
        speaker2View.setOnClickListener(this);
        speaker3View.setOnClickListener(this);
        nextPageButton.setOnClickListener(this);
        pagePreView.setOnClickListener(this);
        pagePlayPauseView.setOnClickListener(this);
    }

    /**
     * A slot's tag holds the engine's speaker name; an empty tag, as on a hidden slot, is ignored.
     * The choice goes to the engine, speech restarts with it, and only that slot is marked
     * selected.
     */
    public void setSpeakerSelected(TextView view, boolean selected) {
        if (!selected)
            return;
        String title = (String) this.speakerSlots.get(view.getId()).getTag();
        if (StringUtil.isEmpty(title))
            return;
        this.chosenSpeaker = title;

        if (this.ttsHelper != null) {
            this.ttsHelper.setSpeaker(title);
        }
        restartTtsPlayback();

        int size = speakerSlots.size();
        for (int i = 0; i < size; i++) {
            View v = speakerSlots.valueAt(i);
            if (v.getId() == view.getId()) {
                v.setSelected(true);
                continue;
            }
            v.setSelected(false);
        }

        HashMap<String, String> keys = new HashMap<String, String>();
        keys.put("Speaking_VoiceName", title);
        EventTracker.onEvent(this, "Speaking_VoiceName", keys);
    }

    private void saveSpeaker(String speaker) {
        UserManager.addHistorySpeaker(speaker);
    }

    /**
     * Fills the three speaker slots from the engine's "tts" parameter (JSON). The default is the
     * speaker marked selected "1"; the list is scanned from the end, so the first marked entry
     * wins, with a fixed name as fallback. History is topped up to three names in list order, and
     * the default moves to the front. Example: history [b], list [a,b,c,d], default c gives
     * [b,a,c], then [c,b,a].
     */
    private void loadSpeakerList() {
        SpeechUtility utility = SpeechUtility.getUtility();
        if (utility != null) {
            String allTts = utility.getParameter("tts");
            if (StringUtil.isEmpty(allTts)) {
                return;
            }

            Type type = new TypeToken<SpeakerResultParent>() {
            }.getType();
            SpeakerResultParent srp = null;
            try {
                srp = GsonUtil.getGson().fromJson(allTts, type);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            if (srp != null && srp.getResult() != null) {
                List<SpeakerModel> speakerList = srp.getResult().getTts();
                if (speakerList == null || speakerList.size() == 0) {
                    return;
                }

                int speakerSize = speakerList.size();
                @SuppressWarnings("rawtypes")
                Map tempInfoMap = new HashMap<String, SpeakerModel>();
                StringBuilder sb = new StringBuilder();
                String defaultSpeaker = null;
                for (int i = speakerSize - 1; i >= 0; i--) {
                    SpeakerModel sm = speakerList.get(i);
                    tempInfoMap.put(sm.getName(), sm);
                    if ("1".equals(sm.getSelected())) {
                        defaultSpeaker = sm.getName();
                    }
                    sb.append(sm.getNickname() + ",");
                }
                LogUtil.e(tag, "speakerList.size()=" + speakerSize + ",speakerList=" + sb.toString());
                if (defaultSpeaker == null) {
                    defaultSpeaker = "xiaojing";
                }
                if (!defaultSpeaker.equals(UserManager.getSpeaker())) {
                    UserManager.setSpeaker(defaultSpeaker);
                    saveSpeaker(defaultSpeaker);
                }

                if (StringUtil.isEmpty(this.chosenSpeaker)) {
                    this.chosenSpeaker = defaultSpeaker;
                }

                if (this.ttsHelper != null) {
                    this.ttsHelper.setSpeaker(chosenSpeaker);
                }

                List<String> userHistorySpeaker = UserManager.getHistorySpeakers();
                if (userHistorySpeaker.size() == 0) {
                    saveSpeaker(defaultSpeaker);
                }
                @SuppressWarnings("unchecked")
                Map<String, String> historyTempSelectMap = UserManager.toMap(userHistorySpeaker);

                if (userHistorySpeaker.size() < 3) {//补全数据
                    for (int i = 0; i < speakerSize; i++) {
                        String szName = speakerList.get(i).getName();
                        if (!(userHistorySpeaker.size() < 3 && !historyTempSelectMap.containsKey(szName))) {
                            if (userHistorySpeaker.size() >= 3) {
                                break;
                            }
                            continue;
                        }
                        userHistorySpeaker.add(szName);
                        historyTempSelectMap.put(szName, szName);
                        if (userHistorySpeaker.size() >= 3) {
                            break;
                        }
                    }

                }

                if (historyTempSelectMap.containsKey(defaultSpeaker)) {
                    userHistorySpeaker.remove(defaultSpeaker);
                }

                userHistorySpeaker.add(0, defaultSpeaker);
                historyTempSelectMap.put(defaultSpeaker, defaultSpeaker);

                // While speech is running the slot of the chosen speaker is selected; otherwise
                // the default's slot is.
                boolean isRunning = (this.ttsHelper != null && this.ttsHelper.isRunning());
                LogUtil.e(tag, "defaultSpeaker=" + defaultSpeaker + ",curTmpSpeaker=" + this.chosenSpeaker
                        + ",isRunning=" + isRunning);
                for (int i = 0; i < 3; i++) {
                    TextView v = speakerSlots.valueAt(i);
                    SpeakerModel sm = null;
                    if (i < userHistorySpeaker.size()) {
                        sm = (SpeakerModel) tempInfoMap.get(userHistorySpeaker.get(i));
                    }
                    if (sm == null) {
                        v.setVisibility(View.INVISIBLE);
                        v.setText("");
                        v.setTag("");
                    } else {
                        v.setVisibility(View.VISIBLE);
                        v.setText(sm.getNickname());
                        v.setTag(sm.getName());
                    }
                    String tempSelect = defaultSpeaker;
                    if (isRunning && StringUtil.isNotEmpty(this.chosenSpeaker)) {
                        tempSelect = this.chosenSpeaker;
                    }
                    if (sm != null && tempSelect.equalsIgnoreCase(sm.getName())) {
                        v.setSelected(true);
                    } else {
                        v.setSelected(false);
                    }
                }

            }

        }
    }

    /**
     * Keeps the chosen speaker across recreation; onRestoreInstanceState takes it back only when
     * none has been chosen since.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            outState = new Bundle();
        }
        if (StringUtil.isNotEmpty(this.chosenSpeaker)) {
            outState.putString("cur_tmp_speaker", this.chosenSpeaker);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null && StringUtil.isEmpty(this.chosenSpeaker)) {
            this.chosenSpeaker = savedInstanceState.getString("cur_tmp_speaker");
        }
    }

    private void showLoading(String loadingText) {
        super.showProgressDialog(loadingText);
    }

    private void hideLoading() {
        super.closeProgressDialog();
    }

    int buyDialogHeight;

    /**
     * Buys up to buyCount paid chapters from the current one. Free or already bought chapters go
     * to the download list, unbought paid ones to the buy list. Example: from chapter 5 with count
     * 3, where 5 is free, 6 bought and 7, 8, 9 cost 10, 10 and 12, the buy list is [7,8,9] at 32
     * coins. Free books only download. getDiscountedPrice turns count and coin total into the
     * price.
     */
    private void buyChapters(int buyCount) {
        ReaderHelper helper = readerView.getHelper();
        int chapterSize = helper.getChapterSize();
        if (chapterSize == 0) {
            ToastUtil.show(this, "helper.getChapterSize() is 0");
            return;
        }
        if (buyCount == 0) {
            ToastUtil.show(this, "buyCount == 0");
            return;
        }
        if (!NetworkUtil.isAvailable(this)) {
            this.showNetWorkDialog("提示", "网络已断开,请设置网络");
            return;
        }
        List<OnLineChapterInfo> needBuyList = new ArrayList<>();
        List<OnLineChapterInfo> needDownList = new ArrayList<>();

        int curChapterIndex = 0;
        try {
            curChapterIndex = readerView.getCurPageInfo().getChapterInfo().getIndex();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int needGoldNum = 0;
        for (int i = curChapterIndex; i < chapterSize; i++) {
            ChapterInfo chapterInfo = helper.getChapterList().get(i);
            OnLineChapterInfo thisOnLineChapterInfo = chapterInfo.getOnLineChapterInfo();
            if (thisOnLineChapterInfo.getCoin() <= 0) {
                needDownList.add(thisOnLineChapterInfo);
            } else {
                if (isChapterBought(thisOnLineChapterInfo.getId())) {
                    needDownList.add(thisOnLineChapterInfo);
                } else {
                    needBuyList.add(thisOnLineChapterInfo);
                    needGoldNum += thisOnLineChapterInfo.getCoin();
                    if (needBuyList.size() >= buyCount) {
                        break;
                    }
                }
            }
        }

        if (getBook().getBookScore() == 0) {// 如果是免费书籍,则直接下载
            if (needDownList.size() > 0) {
                User u = UserManager.getUser();
                String userId = u != null ? u.getUserID() : "";
                for (OnLineChapterInfo downloadC : needDownList) {
                    ChapterDownloadTask.download(this, null, downloadC, userId,getBook().getBookID());
                }
                ToastUtil.show(this, "已加入到下载列表!");
                this.hideMenu();
            }
            return;
        }

        //购买章节总价
        int price = getDiscountedPrice(needBuyList.size(), needGoldNum);

        if (needBuyList.size() > 0) {// 如果需要购买的数量大于0
            User u = UserManager.getUser();
            int goldNum = 0;
            int coupon = 0;
            if (u != null) {
                goldNum = (int) u.getAndroidGoldNum();// 金币数量
                coupon = u.getCoupon();// 代金券数
            }
            VipInfo vipInfo = UserManager.getVipInfo();
            boolean isVip = vipInfo != null && vipInfo.getVipFreeTime() > 0;
            // A VIP book read by a user with VIP free time skips the balance check; otherwise a
            // short balance shows the recharge prompt with the batch information.
            boolean payResult = getBook().isVip() && isVip;// 如果本书面向VIP且当前VIP已开通,则本操作不需要支付金钱
            if (!payResult) {
                // 如果账户余额不足;
                if (goldNum + coupon < price) {
                    // 提示到充值界面
                    showNeedRechargeTips(price, 2);
                    if (bottomMenuRoot.getVisibility() == View.VISIBLE){
                        this.hideMenu();
                    }
                    updateBatchBuyInfo(needBuyList.size(),needGoldNum,getBook());
                    return;
                }
            }

            if (!NetworkUtil.isAvailable(this)) {
                this.showNetWorkDialog("提示", "网络已断开,请设置网络");
                return;
            }

            // The chapter reading started at is kept, so the reader returns to it after the
            // purchase.
            final int operatorChapterIndex = curChapterIndex;
            new BatchBuyChapterTask(this, book, needBuyList, price) {
                @Override
                protected void onSuccess(Boolean aBoolean) throws Exception {
                    super.onSuccess(aBoolean);
                    if (aBoolean) {
                        User u = UserManager.getUser();
                        String userId = u != null ? u.getUserID() : "";
                        // 购买或下载成功了
                        for (OnLineChapterInfo downloadC : getChapters()) {
                            markChapterBought(downloadC.getId());
                            ChapterDownloadTask.download(BaseApplication.getDefaultMessageSender(), null, downloadC, userId,BookReadingActivityNew.this.book.getBookID());
                        }
                        String tips = isDownload() ? "下载成功" : "购买成功!";
                        ToastUtil.show(SupperApplication.getInstance(), tips);
                        //自动定位到此章节
                        ReadRecord readRecord = new ReadRecord();
                        readRecord.setChapterIndex(operatorChapterIndex);
                        readRecord.setBookId(BookReadingActivityNew.this.book.getBookID());
                        openRecord(readRecord, false);
                        downloadChapters(false);
                        hideMenu();
                        hideBuyDialog();
                        syncUserInfo(userId);
                    }
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    if (e instanceof GoldCoinTooLittleException) {
                        BookReadingActivityNew.this.showInsufficientBalance();
                        return;
                    } else {
                        super.onException(e);
                    }
                }

                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    showLoading("处理中...");
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    hideLoading();
                }
            }.execute();

        } else {// 如果不需要购买的数量
            ToastUtil.show(this, "无需购买或已经购买");
        }
    }

    @Override
    public int getFirstChapterIndex() {
        if (readerView != null && readerView.getHelper() != null) {
            ReaderHelper helper = readerView.getHelper();
            try {
                return helper.getCurrentChapter().getIndex();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public OnLineChapterInfo getChapterInfo(int chapterIndex) {
        if (chapterIndex < 0) return null;
        List<ChapterInfo> chapterInfoList = readerView.getHelper().getChapterList();
        if (chapterInfoList == null || chapterInfoList.size() == 0 || chapterIndex >= chapterInfoList.size())
            return null;
        return chapterInfoList.get(chapterIndex).getOnLineChapterInfo();
    }

    @Override
    public Book getBook() {
        return book;
    }

    @Override
    public int getChapterCount() {
        return readerView.getHelper().getChapterSize();
    }

    /**
     * Fills and opens the whole-book buy dialog. A score of 2.0 costs 200 coins. An active VIP
     * pays 0 for a VIP book and round(200 * 0.8) = 160 otherwise. Without VIP a VIP offer is
     * shown. A changed price shows the original struck through, and the button text follows
     * whether gold plus coupons cover the price.
     */
    private void updateBuyInfo2() {
        speakNeedBuyTips("updateBuyInfo()");
        int srcPrice = Math.round(book.getBookScore() * 100);
        int needGoldNum = srcPrice;

        VipInfo vipInfo = UserManager.getVipInfo();
        if (vipInfo != null && vipInfo.getVipFreeTime() > 0) {
            if (book.isVip()) {//VIP书籍对VIP用户免费
                needGoldNum = 0;
            } else {
                needGoldNum = Math.round(srcPrice * 0.8f);//vip八折购买
            }
            vipOpenTipsLayout.setVisibility(View.GONE);
        } else {
            if (book.isVip()) {
                vipOpenTips.setText("开通VIP免费阅读");
            } else {
                vipOpenTips.setText("开通VIP享8折优惠");
            }
            vipOpenTipsLayout.setVisibility(View.VISIBLE);
        }


        User u = UserManager.getUser();
        int goldCoinNum = 0;// 金币数量
        int couponNum = 0; // 代金券数量
        if (u != null) {
            goldCoinNum = (int) u.getAndroidGoldNum();
            couponNum = u.getCoupon();
        }
        int enableBuyNum = goldCoinNum + couponNum; // 可用余额
        if (enableBuyNum >= needGoldNum) {
            buyButton.setText("立即购买");
        } else {
            buyButton.setText("余额不足,充值并购买");
        }
        buyCountText.setText("购买：《" + book.getBookTitle() + "》");
        if (srcPrice == needGoldNum) {
            buyPriceText.setVisibility(View.GONE);
            buyPriceUnitText.setVisibility(View.GONE);
        } else {
            buyPriceText.setVisibility(View.VISIBLE);
            buyPriceUnitText.setVisibility(View.VISIBLE);
            Paint paint = buyPriceText.getPaint();
            paint.setFlags(paint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            buyPriceText.setText("" + srcPrice);
        }
        buyPriceNewText.setText(String.format(Locale.getDefault(), "%d金币", needGoldNum));
        buyFreeGoldText.setText(String.format(Locale.getDefault(), "余额：%d 金币 + %d 代金券", goldCoinNum, couponNum));
        buyDialogView.setVisibility(View.VISIBLE);
        if (bottomMenuRoot.getVisibility() == View.VISIBLE){
            this.hideMenu();
        }

        // The first time the height is unknown: the content is kept invisible until laid out,
        // measured in a posted runnable, and then slid in by that height.
        if (buyDialogHeight == 0) {
            buyDialogContent.setVisibility(View.INVISIBLE);
            buyDialogContent.post(new Runnable() {
                @Override
                public void run() {
                    buyDialogContent.setVisibility(View.VISIBLE);
                    buyDialogHeight = buyDialogContent.getHeight();
                    showBuyDialog();
                }
            });
        } else {
            showBuyDialog();
        }
    }

    /**
     * Fades the backdrop and slides the content out by the measured height, only when the dialog
     * is showing.
     */
    public final void hideBuyDialog() {
        if (buyDialogView.getVisibility() == View.VISIBLE) {
            ViewAnimUtil.fadeOut(buyDialogView, null);
            ViewAnimUtil.slideOut(buyDialogContent, buyDialogHeight, animatorListener);
        }
    }

    private void showBuyDialog() {
        ViewAnimUtil.fadeIn(buyDialogView, null);
        ViewAnimUtil.slideIn(buyDialogContent, buyDialogHeight, null);
    }

    /**
     * Refreshes VIP state after the VIP screen; an active VIP on a VIP book hides the buy button.
     */
    private void loadVip2(){
        new LoadVipTask(this){
            @Override
            protected void onSuccess(Void aVoid) throws Exception {
                super.onSuccess(aVoid);

                VipInfo vipInfo = UserManager.getVipInfo();
                if (vipInfo != null && vipInfo.getVipFreeTime() > 0) {// vip有效
                    if (BookReadingActivityNew.this.book != null && BookReadingActivityNew.this.book.isVip()) {//如果本书为VIP，且VIP时间有效,则不显示购买按钮
                        setBuyButtonVisible2(false, "loadVip()");
                    }
                }
            }
        }.execute();
    }

    /**
     * The buy label always gets the icon's visibility; from only names the caller in the log.
     */
    private void setBuyButtonVisible2(boolean visible, String from) {
        LogUtil.e(tag, "setBuyButtonVisible(" + visible + "),from=" + from);
        buyIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        findViewById(R.id.layout_reader_bottom_menu_buy_word).setVisibility(buyIcon.getVisibility());
    }

    private void showMoreMenuAnim() {
        if (showAnimator == null) {
            showAnimator = ObjectAnimator.ofFloat(bottomMenuMoreIv, "rotation", 0, 90);
            showAnimator.setDuration(200);
        }
        showAnimator.start();
    }

    private void hideMoreMenuAnim() {
        if (hideAnimator == null) {
            hideAnimator = ObjectAnimator.ofFloat(bottomMenuMoreIv, "rotation", 90, 0);
            hideAnimator.setDuration(200);
        }
        hideAnimator.start();
    }

    /**
     * Uses reflection on private fields of the platform input method manager that may still point
     * at views. A field is cleared only when its view's context is the very context passed in. The
     * first non-null view with another context ends the scan, and missing fields are printed and
     * skipped.
     */
    public static void clearInputMethodViews(Context context) {
        if (context == null) return;
        InputMethodManager imm = null;
        try {
            imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (imm == null) return;
        String[] viewNames = new String[]{"mCurRootView", "mServedView", "mNextServedView", "mLastSrvView"};
        for (String viewName : viewNames) {
            try {
                Field f = imm.getClass().getDeclaredField(viewName);
                if (!f.isAccessible()) {
                    f.setAccessible(true);
                }
                Object obj = f.get(imm);
                if (obj == null || (!(obj instanceof View))) {
                    continue;
                }
                View view = (View) obj;
                Context viewContext = view.getContext();
                if (viewContext == context) {
                    // 此View的Context有关联当前Activity,将其清空就行了
                    f.set(imm, null);
                } else {
                    // 此View的Context没关联当前Activity,就不要去清理了
                    return;
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    private volatile boolean loadingComments = false;
    private String lastCommentsTitle;

    /**
     * 显示评论数量
     */
    private void loadChapterComments(boolean showCount) {
        // Shows the comment count of the current chapter of an online book; other books hide the
        // counter. Pages with fewer than two lines, or whose second line has type 2, are skipped.
        // A cached count is used at once. Otherwise one fetch runs per chapter key, none while
        // another is running, and not for the key fetched last.
        if (book.getBookType() != Book.BookType.ONLINE) {//只有网络书籍才加载评论
            commentsCountText.setVisibility(View.GONE);
            return;
        } else {
            if (readerView == null) return;
            PageInfo curPageInfo = readerView.getCurPageInfo();
            if (curPageInfo != null) {
                if (curPageInfo.getLines().size() < 2
                        || ((ReaderLine) curPageInfo.getLines().get(1)).getType() == 2) {// 行数不足2或第二行类型为2时不加载
                    return;
                }
            }
            ReadRecord curReaderRecord = readerView.getCurrentReaderRecord();
            if (curReaderRecord == null) {
                commentsCountText.setVisibility(View.GONE);
                return;
            }
            final int chapterIndex = curReaderRecord.getChapterIndex();
            ReaderHelper helper = readerView.getHelper();
            if (helper == null) return;
            String curTitle = helper.getChapterKey(chapterIndex);
            if (StringUtil.isEmpty(curTitle)) return;
            if (AppContast.isDebugModel()) {
                LogUtil.e(tag, "loadChapterComments(),curTitle=" + helper.getChapterTitle(chapterIndex));
            }
            int localCount = ChapterCommentCountTask.getCachedCount(curTitle);
            if (localCount < 0) {
                if (loadingComments) return;
                if (curTitle.equals(lastCommentsTitle)) return;
                loadingComments = true;
                List<String> taskList = new ArrayList<>();
                taskList.add(curTitle);
                new ChapterCommentCountTask(this, taskList, curTitle) {
                    @Override
                    protected void onSuccess(String s) throws Exception {
                        super.onSuccess(s);
                        if (!StringUtil.isEmpty(s)) {
                            try {
                                int count = Integer.parseInt(s);
                                readerView.getHelper().setCommentCount(chapterIndex, count);
                                // 150 shows "99+", 42 shows "42" and 0 shows a fixed invitation
                                // text; a fetched count always makes the counter visible.
                                String countStr = count >= 100 ? "99+" : ("" + count);
                                countStr = count == 0 ? "抢沙发" : countStr;
                                commentsCountText.setText(countStr);
                                commentsCountText.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    protected void onException(Exception e) throws RuntimeException {

                    }

                    @Override
                    protected void onFinally() throws RuntimeException {
                        super.onFinally();
                        loadingComments = false;
                        lastCommentsTitle = getKey();
                    }
                }.execute();
            } else {
                try {
                    helper.setCommentCount(chapterIndex, localCount);
                    String countStr = localCount >= 100 ? "99+" : ("" + localCount);
                    countStr = localCount == 0 ? "抢沙发" : countStr;
                    commentsCountText.setText(countStr);
                    // A cached count always updates the text but only makes the counter visible
                    // when showCount is true.
                    if (showCount) {
                        commentsCountText.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(BookReadingActivityNew.class.getSimpleName(), "ERROR", e);
                    if (AppContast.isDebugModel()) {
                        postRunOnUi(new UITask(this, ExceptionUtil.getStackTrace(e)) {
                            @Override
                            public void run() {
                                SupperActivity.showAlertDialog(BookReadingActivityNew.this, "err", getData().toString(), "ok", null, null);
                            }
                        });
                    }
                }
            }
        }
    }
    /**
     * Serializable snapshot of the share styling. tertiaryColor receives the text colour chosen in
     * buildShareStyle, and accentColor stays 0 unless it is set afterwards.
     */
    private static class ShareStyle implements Serializable{
        /**
         * Version 1 of the serialized form; getFormatVersion below also returns 1.
         */
        private static final long serialVersionUID=1L;
        private int backgroundColor;
        private int contentBgColor;
        private int iconRes;
        private int borderRes;
        private int tertiaryColor;
        private int accentColor=0;

        public ShareStyle(int backgroundColor,int contentBgColor,int iconRes,int borderRes,int tertiaryColor){
            this.backgroundColor=backgroundColor;
            this.contentBgColor=contentBgColor;
            this.iconRes=iconRes;
            this.borderRes=borderRes;
            this.tertiaryColor=tertiaryColor;
        }

        public int getAccentColor() {
            return accentColor;
        }

        public void setAccentColor(int accentColor) {
            this.accentColor = accentColor;
        }

        public static long getFormatVersion(){
            return 1;
        }
        public int getBackgroundColor() {
            return backgroundColor;
        }

        public void setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public int getContentBgColor() {
            return contentBgColor;
        }

        public void setContentBgColor(int contentBgColor) {
            this.contentBgColor = contentBgColor;
        }

        public int getIconRes() {
            return iconRes;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public int getBorderRes() {
            return borderRes;
        }

        public void setBorderRes(int borderRes) {
            this.borderRes = borderRes;
        }

        public int getTertiaryColor() {
            return tertiaryColor;
        }

        public void setTertiaryColor(int tertiaryColor) {
            this.tertiaryColor = tertiaryColor;
        }
    }

    /**
     * Carries read-aloud forward after each sentence. An error shows a toast and ends the chain.
     * Otherwise the next record of the queue is highlighted and spoken. With the queue empty, the
     * last page stops the chain. A shown screen turns the page with a simulated tap, whose page
     * change speaks the new page. A hidden screen loads and speaks the next page itself and saves
     * the position.
     */
    private static void handleSpeechResult(SpeechError e, final BookReadingActivityNew activity) {
        if (activity == null || activity.isSelfDestoryed()) {
            return;
        }

        if (e != null) {
            String message = e.getPlainDescription(true);

            Bundle bundle = new Bundle();
            bundle.putString("err_msg", message);

            activity.postRunOnUi(new UITask(SupperApplication.getInstance(), bundle) {

                @Override
                public void run() {
                    String errMsg = getExtra().getString("err_msg");
                    ToastUtil.show(SupperApplication.getInstance(), errMsg);
                }
            });
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on the UI thread, since it touches views; if the engine has been
                    // dropped meanwhile, the exception is printed and the chain stops.
                    PageInfoPositionRecord p = activity.ttsHelper.getRecordQueue().poll();
                    if (p != null) {
                        activity.ttsHelper.setCurrentRecord(p);
                        activity.readerView.reDraw(p);
                        activity.ttsHelper.setSpeakRecord(p);

                        int code = activity.ttsHelper.startSpeaking();


                        // Code 21001 means the speech component is not installed and shows the
                        // install tip; other non-zero codes show a toast with the code.
                        if (code != 0) {
                            if (code == 21001) {
                                TTSHelper.showInstallTip(activity);
                            } else {
                                ToastUtil.show(SupperApplication.getInstance(), "(b)" + "语音合成失败,错误码: " + code);
                            }
                        }
                    } else {
                        try {
                            // On the last page the chain stops here. With autoReading set, one final
                            // notice is spoken first; no further page is loaded.
                            if (activity.readerView.getHelper().isLastPage()) {
                                if (activity.autoReading.get()) {
                                    if (activity.ttsHelper != null) {
                                        activity.ttsHelper.setSpeakText("已读完最后一章");
                                        activity.ttsHelper.startSpeaking();
                                    }
                                    // Once only: its completion comes back here.
                                    activity.autoReading.set(false);
                                }
                                return;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        // With resumed set, the page is not loaded here. A simulated tap moves on
                        // instead.
                        if (activity.resumed) {
                            activity.simulateTap(true);
                        } else {
                            // Before the first background turn the start record of the shown page
                            // is stored, so the helper knows where unattended reading began.
                            if (activity.ttsPageTurns == 0) {
                                PageInfo pageInfo = activity.readerView.getCurPageInfo();
                                if (pageInfo != null) {
                                    PageInfoPositionRecord rn = pageInfo.getStartRecord();
                                    activity.readerView.getHelper().setSpeakStartRecord(rn);
                                }
                            }
                            activity.ttsPageTurns += 1;
                            activity.ttsLoadedPage = activity.readerView.loadNextPageInfoByTTSHelper(activity.resumed);
                            if (activity.ttsLoadedPage != null) {
                                Queue<PageInfoPositionRecord> records = activity.ttsLoadedPage.getRecordQueue();
                                if (records != null && records.size() > 0) {
                                    activity.speakQueueIfReady(records);
                                }
                            }
                            // Each background turn saves the position, so reopening the book
                            // continues where the voice stopped.
                            activity.saveReadRecord(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Redraws the share card for the chosen layout and background. The QR code is 58, 48 or 50 dp
     * for layouts 1, 2 and 3 and 0 otherwise. On the dark background the code gets its own padded
     * background colour. Imported books encode the default content instead of shareContent.
     * Colours, border, logo and the layout's own views are then applied.
     */
    private void refreshShareView() {
        ShareStyle model = buildShareStyle();
        int checkedId = shareBanShiGroup.getCheckedRadioButtonId();
        int bitmapSize = checkedId == R.id.layout_reader_share_ban_shi_1 ? ScreenUtil.dip2px(this, 58) : checkedId == R.id.layout_reader_share_ban_shi_2 ? ScreenUtil.dip2px(this, 48) : checkedId == R.id.layout_reader_share_ban_shi_3 ? ScreenUtil.dip2px(this, 50) : 0;

        bookQrCodeIv = (ImageView) contentContainer.findViewById(R.id.layout_reader_share_ban_shi_book_qr_code);
        bookQrCodeIv.setImageDrawable(null);
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
        }
        shareBitmap = null;
        try {
            int fColor = model.getTertiaryColor();
            int bgColor = 0;
            boolean hasBg = false;
            if (shareBgGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_black) {
                if (checkedId == R.id.layout_reader_share_ban_shi_1) {
                    fColor = model.getContentBgColor();
                    bgColor = model.getTertiaryColor();
                    hasBg = true;
                } else if (checkedId == R.id.layout_reader_share_ban_shi_2) {
                    fColor = Color.parseColor("#232323");
                    bgColor = Color.parseColor("#A98D5F");
                    hasBg = true;
                } else if (checkedId == R.id.layout_reader_share_ban_shi_3) {
                    fColor = Color.parseColor("#232323");
                    bgColor = model.getTertiaryColor();
                    hasBg = true;
                } else {
                    hasBg = true;
                }
            }
            String barcode = shareContent;
            if (book.isImportedBook()) {
                barcode = ReaderHelper.getDefaultQrContent();
            }
            shareBitmap = CaptureActivity.createQrCode(barcode, bitmapSize, null, fColor);
            bookQrCodeIv.setImageDrawable(new BitmapDrawable(getResources(), shareBitmap));
            if (hasBg) {
                int pd = ScreenUtil.dip2px(this, 1);

                bookQrCodeIv.setBackgroundColor(bgColor);
                bookQrCodeIv.setPadding(pd, pd, pd, pd);
            } else {
                bookQrCodeIv.setBackgroundColor(0);
                bookQrCodeIv.setPadding(0, 0, 0, 0);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
        sharePreTextView.setBgColor(model.getContentBgColor(), model.getTertiaryColor());
        sharePreTextView.setLineColor(model.getAccentColor());

        bookTitleChapterTv.setTextColor(model.getTertiaryColor());
        bookChapterTv.setTextColor(model.getTertiaryColor());

        bookLogoIv.setImageResource(model.getIconRes());
        if (model.getBorderRes() != 0) {
            ((View) sharePreTextView.getParent()).setBackgroundResource(model.getBorderRes());
        }
        if (checkedId == R.id.layout_reader_share_ban_shi_1) {
            contentContainer.setBackgroundColor(model.getBackgroundColor());
            ImageView coverIv = (ImageView) contentContainer.findViewById(R.id.layout_reader_share_ban_shi_book_cover);
            ImageLoader.loadImage(book.getGenericBookCoverURL(), book, coverIv);
        } else if (checkedId == R.id.layout_reader_share_ban_shi_2) {
            contentContainer.setBackgroundColor(model.getBackgroundColor());
            ImageView quoteBefore = (ImageView) contentContainer.findViewById(R.id.layout_reader_share_ban_shi_ying_hao_before);
            ImageView quoteAfter = (ImageView) contentContainer.findViewById(R.id.layout_reader_share_ban_shi_ying_hao_after);
            ImageView head_iv = (ImageView) contentContainer.findViewById(R.id.layout_reader_share_ban_shi_user_header_iv);
            TextView id_tv = (TextView) contentContainer.findViewById(R.id.layout_reader_share_ban_shi_user_id_tv);
            id_tv.setTextColor(model.getTertiaryColor());
            TextView date_tv = (TextView) contentContainer.findViewById(R.id.layout_reader_share_ban_shi_date_tv);
            date_tv.setTextColor(model.getTertiaryColor());

            User user = UserManager.getCurrentUser();
            if (user != null) {
                ImageLoader.loadImage(BaseApi.getImageUrl(user.getUserIconURL()), user, head_iv);
                id_tv.setText(user.getTempNickNameBy());
            }
            date_tv.setText(DateUtil.formatDate(System.currentTimeMillis(), "yyyy.MM.dd"));
            quoteBefore.setColorFilter(model.getAccentColor());
            quoteAfter.setColorFilter(model.getAccentColor());
            int bgCheckId = shareBgGroup.getCheckedRadioButtonId();
            int col_default = getResources().getColor(R.color.col_353C46);
            int col_gray = getResources().getColor(R.color.col_919191);
            if (bgCheckId == R.id.layout_reader_share_black) {
                id_tv.setTextColor(col_gray);
                date_tv.setTextColor(col_gray);
            } else {
                id_tv.setTextColor(col_default);
                date_tv.setTextColor(col_gray);
            }
        } else if (checkedId == R.id.layout_reader_share_ban_shi_3) {
            ImageView quoteBefore = (ImageView) contentContainer.findViewById(R.id.layout_reader_share_ban_shi_ying_hao_before);
            ImageView quoteAfter = (ImageView) contentContainer.findViewById(R.id.layout_reader_share_ban_shi_ying_hao_after);
            TextView id_tv = (TextView) contentContainer.findViewById(R.id.layout_reader_share_ban_shi_user_id_tv);
            id_tv.setTextColor(model.getTertiaryColor());
            TextView date_tv = (TextView) contentContainer.findViewById(R.id.layout_reader_share_ban_shi_date_tv);
            date_tv.setTextColor(model.getTertiaryColor());

            User user = UserManager.getCurrentUser();
            if (user != null) {
                id_tv.setText(user.getTempNickNameBy());
            }
            date_tv.setText(DateUtil.formatDate(System.currentTimeMillis(), "yyyy.MM.dd"));
            int bgCheckId = shareBgGroup.getCheckedRadioButtonId();
            if (bgCheckId == R.id.layout_reader_share_white) {
                quoteBefore.setImageResource(R.drawable.bs3_white_img_top);
                quoteAfter.setImageResource(R.drawable.bs3_white_img_bottom);
                contentContainer.setBackgroundResource(R.drawable.bs3_bg_white);
            } else if (bgCheckId == R.id.layout_reader_share_black) {
                quoteBefore.setImageResource(R.drawable.bs3_black_img_top);
                quoteAfter.setImageResource(R.drawable.bs3_black_img_bottom);
                contentContainer.setBackgroundResource(R.drawable.bs3_bg_black);
            } else if (bgCheckId == R.id.layout_reader_share_pink) {
                quoteBefore.setImageResource(R.drawable.bs3_pink_img_top);
                quoteAfter.setImageResource(R.drawable.bs3_pink_img_bottom);
                contentContainer.setBackgroundResource(R.drawable.bs3_bg_pink);
            }
            TextView id_tv2 = (TextView) contentContainer.findViewById(R.id.layout_reader_share_ban_shi_book_logo_tv);
            View line_before = contentContainer.findViewById(R.id.layout_reader_share_ban_shi_book_logo_line_before);
            View line_after = contentContainer.findViewById(R.id.layout_reader_share_ban_shi_book_logo_line_after);
            id_tv2.setTextColor(model.getTertiaryColor());
            line_before.setBackgroundColor(model.getTertiaryColor());
            line_after.setBackgroundColor(model.getTertiaryColor());
        }
    }

    /**
     * Inflates the card for layout 1, 2 or 3 into the scroll view and shows the panel. Sizing
     * waits for a posted runnable, because the preview's width is known only after layout. The
     * card is text height plus fixed decoration, capped at screen height minus 209 dp. For example
     * 900 + 546 px on a 1920 px screen at density 3 is capped at 1920 - 627 = 1293.
     */
    private void inflateShareLayout(int checkResId) {
        try {
            if (shareScrollView.getChildCount() > 0) {
                shareScrollView.removeAllViews();
            }
            final int shareLayoutId = checkResId;
            if (checkResId == R.id.layout_reader_share_ban_shi_1) {
                contentContainer = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.layout_share_ban_shi_1, shareScrollView, false);
            } else if (checkResId == R.id.layout_reader_share_ban_shi_2) {
                contentContainer = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.layout_share_ban_shi_2, shareScrollView, false);
            } else if (checkResId == R.id.layout_reader_share_ban_shi_3) {
                contentContainer = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.layout_share_ban_shi_3, shareScrollView, false);
            }
            final ViewGroup previewLayout = (ViewGroup) contentContainer.findViewById(R.id.layout_reader_share_ban_shi_pre_content_layout);
            bookLogoIv = (ImageView) contentContainer.findViewById(R.id.layout_reader_share_ban_shi_book_logo);
            bookTitleChapterTv = (TextView) contentContainer.findViewById(R.id.layout_reader_share_ban_shi_book_title_chapter);
            bookTitleChapterTv.setText("摘自 《" + book.getBookTitle() + "》");
            bookChapterTv = (TextView) contentContainer.findViewById(R.id.layout_reader_share_ban_shi_book_chapter);
            bookChapterTv.setText(readerView.getHelper().getChapterTitle());
            shareCloseView.setOnClickListener(this);
            shareBgGroup.setOnCheckedChangeListener(this);
            shareBanShiGroup.setOnCheckedChangeListener(this);
            shareButton.setOnClickListener(this);
            shareRootLayout.setOnClickListener(this);
            shareScrollView.addView(contentContainer);
            shareRootLayout.setVisibility(View.VISIBLE);
            shareRootLayout.post(new Runnable() {
                @Override
                public void run() {
                    ShareStyle model = buildShareStyle();
                    int fillAndLineColor = model.getTertiaryColor();
                    int hintColor = model.getContentBgColor();
                    int maxHeight = SupperApplication.getScreenHeight() - ScreenUtil.dip2px(SupperApplication.getInstance(), 209);// 内容区域的最大高度
                    int titleAndFooterPadding = ScreenUtil.dip2px(SupperApplication.getInstance(), 20);
                    int preWidth = previewLayout.getWidth();
                    int total = 0;
                    if (shareLayoutId == R.id.layout_reader_share_ban_shi_1) {
                        // Layout 1 reserves 34 px of preview width for its frame and adds them to
                        // the height with 154 dp of decoration; layouts 2 and 3 pad the text by 20
                        // dp top and bottom instead.
                        int topBottom = 34;
                        int decorHeight = ScreenUtil.dip2px(SupperApplication.getInstance(), 154);
                        preWidth = previewLayout.getWidth() - topBottom;
                        sharePreTextView = new SharePreTextView(previewLayout.getContext(), preWidth, shareText, hintColor, fillAndLineColor);
                        int allH = sharePreTextView.getAllChildViewHeight();
                        total = topBottom + allH + decorHeight;
                    } else if (shareLayoutId == R.id.layout_reader_share_ban_shi_2) {
                        int decorHeight = ScreenUtil.dip2px(SupperApplication.getInstance(), 182);
                        sharePreTextView = new SharePreTextView(previewLayout.getContext(), preWidth, shareText, hintColor, fillAndLineColor);
                        sharePreTextView.setLineColor(model.getAccentColor());
                        sharePreTextView.setPaddingBySelf(0, titleAndFooterPadding, 0, titleAndFooterPadding);
                        int allH = sharePreTextView.getAllChildViewHeight();
                        total = allH + decorHeight;
                    } else if (shareLayoutId == R.id.layout_reader_share_ban_shi_3) {
                        int decorHeight = ScreenUtil.dip2px(SupperApplication.getInstance(), 207);
                        sharePreTextView = new SharePreTextView(previewLayout.getContext(), preWidth, shareText, hintColor, fillAndLineColor);
                        sharePreTextView.setPaddingBySelf(0, titleAndFooterPadding, 0, titleAndFooterPadding);
                        int allH = sharePreTextView.getAllChildViewHeight();
                        total = allH + decorHeight;
                    }
                    previewLayout.addView(sharePreTextView, new ViewGroup.LayoutParams(preWidth, sharePreTextView.getAllChildViewHeight()));

                    int finalTotal = Math.min(total, maxHeight);
                    ViewGroup.LayoutParams p = contentContainer.getLayoutParams();
                    p.height = finalTotal;
                    contentContainer.setLayoutParams(p);


                    refreshShareView();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds colours for the checked background (white, black or pink) and layout. The accent
     * colour is set only for layout 2, so it stays 0 for the others. When no background is checked
     * the result is null.
     */
    public ShareStyle buildShareStyle() {
        int rButtonId = shareBgGroup.getCheckedRadioButtonId();
        ShareStyle style=null;
        int bgColor = -1;
        int contentBgColor = -1;
        int iconRes = R.drawable.share_logo_yellow;
        int borderRes = 0;
        int textColor=Color.parseColor("#FFa3702d");
        if (rButtonId == R.id.layout_reader_share_white) {
            textColor=Color.parseColor("#FFa3702d");
            if (shareBanShiGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_1) {
                iconRes = R.drawable.share_logo_yellow;
                borderRes = R.drawable.border_yellow;
                contentBgColor = Color.parseColor("#FFfaf6ed");
            }else if(shareBanShiGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2){
                iconRes = R.drawable.share_logo_yellow;
                borderRes = 0;
                bgColor = -1;
                contentBgColor = -1;
            }else if(shareBanShiGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_3){
                iconRes = R.drawable.share_logo_yellow;
                borderRes = 0;
                bgColor = -1;
                contentBgColor = 0;
                textColor=Color.parseColor("#FF5F2A1A");
            }
            style=new ShareStyle(bgColor, contentBgColor, iconRes, borderRes,textColor);
            if(shareBanShiGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2){
                style.setAccentColor(Color.parseColor("#FFEFD9AC"));
            }
        } else if (rButtonId == R.id.layout_reader_share_black) {
            bgColor = Color.parseColor("#FF232323");
            contentBgColor = Color.parseColor("#FF232323");
            iconRes = R.drawable.share_logo_black;
            textColor=Color.parseColor("#FFA98D5F");
            if (shareBanShiGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_1) {
                borderRes = R.drawable.border_black;
            }else if(shareBanShiGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2){
                bgColor = Color.parseColor("#FF232323");
                contentBgColor = Color.parseColor("#FF232323");
            }else if(shareBanShiGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_3){
                bgColor = 0;
                contentBgColor = 0;
            }
            style=new ShareStyle(bgColor, contentBgColor, iconRes, borderRes,textColor);
            if(shareBanShiGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2){
                style.setAccentColor(Color.parseColor("#FF443829"));
            }
        }else if (rButtonId == R.id.layout_reader_share_pink) {
            bgColor = Color.parseColor("#FFF5DEDD");
            contentBgColor = Color.parseColor("#FFF5DEDD");
            iconRes = R.drawable.share_logo_pink;
            textColor=Color.parseColor("#FF602B1A");
            if (shareBanShiGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_1) {
                borderRes = R.drawable.border_pink;
            }else if(shareBanShiGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2){
                bgColor = Color.parseColor("#FFF5DEDD");
                contentBgColor =  Color.parseColor("#FFF5DEDD");
            }else if(shareBanShiGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_3){
                contentBgColor = 0;
                textColor=Color.parseColor("#FF5F2A1A");
                bgColor=0;
            }
            style=new ShareStyle(bgColor, contentBgColor, iconRes, borderRes,textColor);
            if(shareBanShiGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2){
                style.setAccentColor(Color.parseColor("#FFA77B73"));
            }
        }
       return style;
    }
    /**
     * Serializable task the share helper runs after a share, reporting the excerpt event with a
     * label that joins the layout name and the background name.
     */
    private static class ShareEventCallback implements Serializable,Runnable{
        private String text;
        public ShareEventCallback(String text){
            this.text=text;
        }
        @Override
        public void run() {
            EventTracker.onEvent("Read_Excerpt_Share", text);
        }
    }
    /**
     * Captures the card in the scroll view as a bitmap and passes it to the share helper with the
     * excerpt text and the book's link (the default content for imported books). It labels the
     * event, closes the panel and hides the system bars again even if the capture fails.
     */
    private void shareExcerpt() {
        try {
            if (shareCardBitmap != null && !shareCardBitmap.isRecycled()) {
                shareCardBitmap.recycle();
            }
            shareCardBitmap = null;
            shareCardBitmap = ShareBitmapUtil.capture(shareScrollView);
            // The card's picture, with the excerpt and the link of its book (imported: the app's).
            shareHelper.setShareData(shareText, book.isImportedBook() ? ReaderHelper.getDefaultQrContent()
                    : ReaderHelper.getDefaultShareUrl() + "?bookid=" + book.getBookID(), shareCardBitmap);
            shareHelper.show();
            StringBuilder sb=new StringBuilder();
            if(shareBanShiGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_1){
                sb.append("出版+");
            }else if(shareBanShiGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2){
                sb.append("社交+");
            }else if(shareBanShiGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_3){
                sb.append("文艺+");
            }
            int rButtonId=shareBgGroup.getCheckedRadioButtonId();
            if (rButtonId == R.id.layout_reader_share_white) {
                sb.append("白色");
            }else if (rButtonId == R.id.layout_reader_share_black) {
                sb.append("黑色");
            } else if (rButtonId == R.id.layout_reader_share_pink) {
                sb.append("粉色");
            }
            shareHelper.setShareCallback(new ShareEventCallback(sb.toString()));
            clearShareView();
        } catch (Exception exc) {
            exc.printStackTrace();
            LogUtil.e(tag, "handShareSelectText err:", exc);
        }
        hideSystemUi();
    }

    /**
     * Imported books use the default share content at once. Others fetch it from the book detail
     * service with a progress dialog, and the card is inflated in onFinally whether the fetch
     * worked or not.
     */
    private void shareBook() {
        if (book != null) {
            if (book.isImportedBook()) {
                shareContent = ReaderHelper.getDefaultShareContent();
                inflateShareLayout(shareBanShiGroup.getCheckedRadioButtonId());
            } else {
                String url = "https://m.bookshelf.example/webapp/book/detail.html?bookid="
                        + book.getBookID() + "&appid=android_digest_share";
                new BookDetailTask(this, url) {

                    @Override
                    protected void onSuccess(Object bookJson)
                            throws Exception {
                        handleResult((String) bookJson);
                    }

                    @Override
                    protected void onPreExecute() throws Exception {
                        super.onPreExecute();
                        showProgressDialog("");
                    }

                    /**
                     * 处理结果集
                     */
                    protected void handleResult(String result) throws Exception {
                        super.onSuccess(result);
                        if (StringUtil.isNotEmpty(result)) {
                            shareContent = result;
                        }
                    }

                    @Override
                    protected void onFinally() throws RuntimeException {
                        super.onFinally();
                        closeProgressDialog();
                        inflateShareLayout(shareBanShiGroup.getCheckedRadioButtonId());
                    }

                }.execute();
            }
        }
    }
    /**
     * Holds the activity weakly until the engine reports. A non-zero code shows a toast and drops
     * the engine, and 21001 also asks the user to start the speech helper by hand. Code 0 on a
     * missing engine, or on one already marked initialized, counts as the engine having restarted:
     * a notice is shown and the engine dropped. Otherwise the engine is marked ready and speaks
     * the given queue from its head, or the current page.
     */
    private static class TtsInitListener implements InitListener{
        LinkedBlockingQueue<PageInfoPositionRecord> recordQueue;
        WeakReference<BookReadingActivityNew> activityRef;
        public TtsInitListener(LinkedBlockingQueue<PageInfoPositionRecord> recordQueue,BookReadingActivityNew bookReadingActivity){
            this.recordQueue=recordQueue;
            activityRef=new WeakReference<BookReadingActivityNew>(bookReadingActivity);
        }
        @Override
        public void onInit(int i) {
            if(activityRef==null||activityRef.get()==null)return;
            final BookReadingActivityNew activity=activityRef.get();
            if(i!=0){
                ToastUtil.show(SupperApplication.getInstance(),"初始化失败，ErrorCode="+i);
                if(activity.ttsHelper!=null)activity.ttsHelper.release();
                activity.ttsHelper=null;
                if(i==21001){
                    SupperActivity.showAlertDialog(activity,"提示","请手动启动语记助手！","确定",null,null);
                }
                return;
            }
            if(activity.ttsHelper==null||activity.ttsHelper.isInited()){
                if(activity.ttsHelper!=null)
                    activity.ttsHelper.setInited(false);
                if(activity.ttsHelper!=null){
                    SupperActivity.showAlertDialog(activity,"温馨提示","讯飞语音服务已被系统停止，建议您先关闭掉一些其它程序再试试！","确定",null,null);
                    if(activity.ttsHelper!=null){
                        activity.ttsHelper.release();
                        activity.ttsHelper=null;
                    }
                }
                return;
            }
            activity.ttsHelper.setInited(true);
            activity.pauseSpeech();
            if(recordQueue!=null&&recordQueue.size()>0){
                PageInfoPositionRecord tmpPosition=recordQueue.peek();
                activity.ttsHelper.setStartPosition(tmpPosition);
                activity.speakQueue(recordQueue,true);
            }else{
                activity.restartSpeech();
            }

        }
    }
    /**
     * 语音定时：每次执行计一秒，到时后停止朗读，否则发送剩余时间（mm:ss）。
     */
    public class SpeechTimerTask implements Runnable {
        /**
         * Counts only seconds in which the engine is speaking, so pauses do not use up the timer.
         * 15 minutes is 900 s; after 61 spoken seconds 839 remain and the button shows "13:59".
         * Once the limit is reached, every run sends the finish message and clears auto reading.
         */
        long limitSeconds = 0L;
        private int minutes;

        public SpeechTimerTask(int minutes) {
            this.minutes = minutes;
            limitSeconds = minutes * 60;
        }

        @Override
        public void run() {
            if (elapsedSeconds.get() >= limitSeconds) {
                sendEmptyMessage(SettingService.WHAT_TIMER_FINISHED);
                setTtsEnabled(false);
            } else if (ttsHelper != null && ttsHelper.isSpeaking()) {
                elapsedSeconds.addAndGet(1L);
                long remaining = limitSeconds - elapsedSeconds.get();
                Message message = new Message();
                message.what = SettingService.WHAT_TIMER_TICK;
                message.arg1 = minutes;
                long remainMinutes = remaining / 60L;
                long remainSeconds = remaining % 60L;
                message.obj = (remainMinutes < 10L ? "0" + remainMinutes : "" + remainMinutes) + ":"
                        + (remainSeconds < 10L ? "0" + remainSeconds : "" + remainSeconds);
                sendMessage(message);
            }
        }
    }

    /**
     * Records where a touch went down. A tap, moving 10 px or less, inside the vertical range of a
     * page's second line of type 2 reopens that chapter, which needs the network. While speech is
     * on, the exact bottom-right point and taps in the left or right third pass through for page
     * turning. A tap in the middle third toggles the read-aloud menu, and other middle touches are
     * consumed.
     */
    private class ReaderTouchListener implements MyTouchListener {

        float downX;
        float downY;

        @Override
        public boolean onMyTouch(MotionEvent event) {
            try {
                ArrayList<ReaderLine> rLines = null;
                PageInfo info = null;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                }
                if (readerView != null) {
                    info = readerView.getCurPageInfo();
                    if (info != null) {
                        rLines = info.getLines();
                    }
                }
                if (rLines != null && rLines.size() > 1&& rLines.get(1).getType() == 2) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        ReaderLine rLine = rLines.get(1);
                        if (Math.abs(event.getX()-downX) > 10 ||Math.abs(event.getY()-downY) > 10)
                            return false;
                        LogUtil.e(tag, "startY=" + downY + ",rawStartY="
                                + rLine.getRawStartY() + ",rawEndY="
                                + rLine.getRawEndY());
                        if (downY > rLine.getRawStartY()
                                && downY < rLine.getRawEndY()) {
                            if(!NetworkUtil.isAvailable(SupperApplication.getInstance())){
                                ToastUtil.show(SupperApplication.getInstance(),"请把你的网络打开后再试！");
                                return true;
                            }
                                try {
                                    int chapterIndex = info.getChapter().getChapterIndex();
                                    ReadRecord tmpRecord = new ReadRecord();
                                    tmpRecord.setChapterIndex(chapterIndex);
                                    openRecord(tmpRecord,false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ttsHelper != null && ttsHelper.isSpeechOn()) {
                float x = event.getX();
                float y = event.getY();
                if (x == SupperApplication.getScreenWidth() - 1 && y == SupperApplication.getScreenHeight() - 1) {
                    return false;
                }
                if (x >= (SupperApplication.getScreenWidth() * 0.66f)
                        || x <= (SupperApplication.getScreenWidth() * 0.33f)) {
                    return false;
                }
                int actionInt = event.getAction();
                if (actionInt == MotionEvent.ACTION_UP) {
                    float deltaX = Math.abs(event.getX() - (downX));
                    float deltaY = Math.abs(event.getY() - (downY));
                    if (deltaX > 10 || deltaY > 10) return false;
                    toggleTtsMenu(false);
                    return true;
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Static purchase state outlives an instance: the pending purchase code, the bought-chapter
     * map and the shelf status are reset before a book is opened.
     */
    private void resetStaticData() {
        resetCachedCode();
        clearBuyHistory();
        resetBookDbStatus();
    }

    /**
     * Keeps the screen on while reading and starts the clock of the status line (it then renews
     * itself every 45 s). The style is normally loaded at start-up (MainActivity); a reader opened
     * before that uses the saved style, else the default one.
     */
    private void initSettings() {
        if (readerStyle == null) {
            ReaderStyle saved = null;
            try {
                saved = bookDaoRef != null ? bookDaoRef.getReaderStyle() : null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            setReaderStyle(saved != null ? saved : new ReaderStyle());
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        sendEmptyMessage(SettingService.WHAT_UPDATE_TIME);
    }

    /**
     * The reader view starts with the current style; without one it keeps its own default.
     */
    private void initReaderView() {
        if (readerStyle != null) {
            readerView.updateReaderStyle(readerStyle.getPageStyle(), false);
        }
    }

    /**
     * Closes the bottom menu if it is open (toggleBottomMenu also restores full screen).
     */
    private void hideMenu() {
        if (bottomMenuRoot.getVisibility() == View.VISIBLE) {
            toggleBottomMenu();
        }
    }

    /**
     * Marks read-aloud as running or stopped; the sleep timer clears it when time is up.
     */
    private void setTtsEnabled(boolean enabled) {
        autoReading.set(enabled);
    }

}
