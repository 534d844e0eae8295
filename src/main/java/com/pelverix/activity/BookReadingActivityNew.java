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

import listener.ReaderCallback;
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
import com.pelverix.util.SettingService;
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

import roboguice.inject.InjectView;

public class BookReadingActivityNew extends R2bActivity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ReaderCallback, com.pelverix.core.ReaderCallback, ReaderListener{

    /**
     * Static, and holding only a weak reference, so a pending synthesis callback does not keep a
     * finished activity reachable. activityRef.get() can return null, and that null is handed to
     * handleSpeechResult unchanged.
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
            handleSpeechResult(speechError, activityRef.get());
        }
    }

    private class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // Bundle.getInt returns 0 when "level" is absent, so a missing extra shows an
                // empty battery.
                int level = intent.getExtras().getInt("level");
                batteryView.setPower(level);
            }
        }
    }

    public static final String START_CHAPTER_ID_INDEX_KEY = "start_chapter_id_index";

    static final int SOME_CODE = 34;

    private static final String ACTION_NORMAL = "ACTION_NORMAL_DEFAULT";

    private static final String ACTION_OPEN = "ACTION_OPEN_IN";

    private static final String SXYJ_TAG = "SXYJ_IREADER_CITY";

    /**
     * Shared by every instance and touched only inside readerListenersLock by the helpers below.
     * Each onCreate appends its own activity without a duplicate check, so entries build up until
     * clearReaderCallbacks runs.
     */
    private static List<com.pelverix.core.ReaderCallback> readerListeners = new ArrayList<com.pelverix.core.ReaderCallback>();

    private static final Object readerListenersLock = new Object();

    public static final Location location = new Location(BookReadingActivityNew.class.getName());

    /**
     * volatile because the style is read and written through static methods that take no lock.
     */
    private static volatile ReaderStyle readerStyle = null;

    private static List<ChapterInfo> chapterList = null;

    private static int cachedCode = -100;

    private static String cachedText = "";

    private static HashMap<String, String> buyHistory = null;

    private static volatile BookDBStatus bookDbStatus = BookDBStatus.unknow;

    @InjectView(R.id.act_book_reading_top_panel)
    View topPanel;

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

    @InjectView(R.id.layout_reader_style_root)
    ViewGroup styleRoot;

    @InjectView(R.id.layout_reader_style_font_size_reduce)
    TextView fontSizeReduceView;

    @InjectView(R.id.layout_reader_style_font_size_plus)
    TextView fontSizePlusView;

    @InjectView(R.id.layout_reader_style_seekbar_day)
    SeekBar daySeekBar2;

    @InjectView(R.id.layout_reader_style_seekbar_night)
    SeekBar nightSeekBar2;

    @InjectView(R.id.layout_reader_style_font_theme_lv)
    GridView fontThemeGrid;

    FontThemeAdapter fontThemeAdapter;

    @InjectView(R.id.layout_reader_style_more_setting)
    TextView moreSettingView;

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

    ViewGroup contentContainer;

    @InjectView(R.id.layout_reader_bottom_menu_comments_count)
    TextView commentsCountText;

    @InjectView(R.id.layout_reader_share_top_scroll_view)
    ScrollView shareScrollView;

    @InjectView(R.id.layout_reader_share_root_layout)
    View shareRootLayout;

    ImageView bookLogoIv;

    ImageView bookQrCodeIv;

    SharePreTextView sharePreTextView;

    TextView bookTitleChapterTv;

    TextView bookChapterTv;

    @InjectView(R.id.layout_reader_share_btn)
    View shareButton;

    @InjectView(R.id.layout_reader_share_top_close_iv)
    View shareCloseView;

    @InjectView(R.id.layout_reader_share_ban_shi_radio_group)
    RadioGroup shareBanShiGroup;

    @InjectView(R.id.layout_reader_share_bg_radio_group)
    RadioGroup shareBgGroup;

    Bitmap shareBitmap;

    @InjectView(R.id.layout_reader_share_bottom_layout)
    View shareBottomLayout;

    private Animator showAnimator;

    private Animator hideAnimator;

    /********视图及对象********/

    @Inject
    BookExtraInfoDao bookExtraInfoDao;

    @Inject
    ReadRecordDao readRecordDao;

    @Inject
    BookDao2 bookDao;

    @Inject
    PageInfoPositionRecordDao pageInfoPositionRecordDao;

    private final int menuRequestTts = 10;

    private final int menuRequestPlay = 11;

    private final int menuRequestPause = 12;

    private final int menuRequestStop = 13;

    private final int requestCodeA = 110;

    private final int requestCodeB = 111;

    private final int requestCodeC = 112;

    private final int requestCodeD = 113;

    private final int requestCodeE = 114;

    /********其它********/

    private BatteryReceiver batteryReceiver = null;

    ReaderHelper pageTurnHelper = null;

    private int currentPageIndex = 0;

    private volatile Book book = null;

    SearchResultAdapter pageAdapter = null;

    private volatile boolean inputActive = false;

    private volatile int errorState = 0;

    private final int errorCodeA = -2;

    private final int errorCodeB = -3;

    private volatile int brightnessState = -1;

    boolean fullscreenPending = false;

    volatile BookExtraInfo bookExtraInfo = null;

    private final String buyThisBookText = "\u8d2d\u4e70\u672c\u4e66";

    private final AtomicLong lastActionTime = new AtomicLong(0L);

    private AtomicBoolean loadingFlag = new AtomicBoolean(false);

    private volatile PageInfo currentPage = null;

    /**
     * 120000 ms is two minutes.
     */
    private long idleTimeout = 120000L;

    private ReadRecord readRecord = null;

    private final AtomicLong startReadTime = new AtomicLong();

    private final AtomicLong lastReadTime = new AtomicLong();

    /**
     * Also two minutes, kept as a separate final value from idleTimeout, which is not final.
     */
    private final long maxIdleTime = 120000L;

    private boolean isPaused = false;

    private MyTouchListener touchListener = new ReaderTouchListener();

    private final AtomicInteger pendingChapterIndex = new AtomicInteger(-1);

    private volatile boolean chapterLoading = false;

    int menuState = 0;

    private boolean firstLoaded = false;

    private volatile int retryCount = 0;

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
     * The dialog becomes INVISIBLE, keeping its layout space, only when the hide animation ends. A
     * cancelled animation leaves it showing.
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
        // Null callbacks are dropped without notice.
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
     * Returns the oldest registered callback, or null when the list is empty.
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
     * Null is ignored, so once a style is set, this method can only replace it and never clear it
     * back to null.
     */
    public static void setReaderStyle(ReaderStyle style) {
        if (style != null) {
            readerStyle = style;
        }
    }

    /**
     * A null context falls back to the application context. That needs FLAG_ACTIVITY_NEW_TASK,
     * because an activity started from a non-activity context has no task to join.
     */
    public static Intent createIntent(Context context, Book book) {
        Intent intent;
        if (context != null) {
            intent = new Intent(context, BookReadingActivityNew.class);
        } else {
            intent = new Intent(SupperApplication.getInstance(), BookReadingActivityNew.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // onCreate loads a book only for this action or ACTION_OPEN.
        intent.setAction(ACTION_NORMAL);
        Bundle bundle = new Bundle();
        bundle.putSerializable("book", book);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Unlike createIntent, this has no fallback for a null context.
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

    @Override
    protected void initStatusBarColor() {
        if (StatusBarUtil.isSupported()) {
            boolean nightMode = isNightMode();
            StatusBarUtil.setStatusBarColor(getWindow(), nightMode ? getResources().getColor(R.color.col_101418) : Color.BLACK);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Computed once here, but the navigation check further down calls shouldHideNavigation
        // again rather than reading this field.
        fullscreenPending = shouldHideNavigation(this);
        initSettings();
        resetStaticData();
        ReadingTask.reset();
        initReaderView();
        readerView.setSelectView(selStartIv, selEndIv, selectionView);
        readerView.setOnTextSelectedListener(this);
        readerView.setUserActionListener(this, this);
        pageTurnHelper = new ReaderHelper(this);
        styleRoot.setOnClickListener(this);
        fontSizeReduceView.setOnClickListener(this);
        fontSizePlusView.setOnClickListener(this);
        moreSettingView.setOnClickListener(this);
        styleContentGroup.setOnClickListener(this);
        float brightnessAlpha = SettingService.getBrightnessAlpha();
        // Maps the stored alpha onto the brightness seek bars at 0.005 alpha per step, so alpha
        // 0.5 gives 0 and 0.25 gives about 50. The int cast truncates, so float error can land one
        // step low.
        int progress = (int) ((0.5F - brightnessAlpha) / 0.005F);
        topPanel.setAlpha(brightnessAlpha);
        daySeekBar2.setProgress(progress);
        daySeekBar2.setOnSeekBarChangeListener(this);
        // The day and night variants always start from the same value.
        nightSeekBar2.setProgress(progress);
        nightSeekBar2.setOnSeekBarChangeListener(this);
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
        initSpeakerViews();
        timerRadioGroup.setOnCheckedChangeListener(this);
        ttsExit.setOnClickListener(this);
        bottomMenuMoreIv.setOnClickListener(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BatteryReceiver();
        // ACTION_BATTERY_CHANGED is sticky, so the last broadcast is delivered on registration and
        // the battery view gets a level without waiting for the next change.
        registerReceiver(batteryReceiver, filter);
        if (Build.VERSION.SDK_INT >= 16) {
            // 3842 equals 1794 plus the 0x800 bit, so API 19 and up get one more flag than API 16
            // to 18. Both values contain 0x2, which is the only flag API 14 and 15 receive.
            int uiFlags = Build.VERSION.SDK_INT >= 19 ? 3842 : 1794;
            readerView.setSystemUiVisibility(uiFlags);
        } else if (Build.VERSION.SDK_INT >= 14) {
            readerView.setSystemUiVisibility(2);
        }
        buyIcon.setOnClickListener(this);
        addReaderCallback(this);
        int ttsSpeed = SettingService.getTtsSpeed();
        // Both TTS speed bars start from the same stored speed.
        yuyinDaySeekBar.setProgress(ttsSpeed);
        yuyinNightSeekBar.setProgress(ttsSpeed);
        buyDialogView.setOnClickListener(this);
        buyDialogContent.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        vipOpenTipsText.setOnClickListener(this);
        shareBottomLayout.setOnClickListener(this);
        // A failure here is only printed. The activity still goes on to load the book, with the
        // system bars in whatever state they reached.
        try {
            // This runs only below API 19, where the flag set above lacks the 0x800 bit. There the
            // bars are hidden by hand and hidden again each time they come back.
            if (Build.VERSION.SDK_INT < 19 && shouldHideNavigation(this)) {
                hideNavigationBar();
                // re-hide the system bars once they become visible again
                getGlobalView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // A value of 0 means every system UI flag was cleared, so the bars are
                        // showing again. Any other change is ignored. Menus close at once and the
                        // delayed message follows 600 ms later.
                        if (visibility == 0) {
                            BookReadingActivityNew.this.sendEmptyMessageDelayed(-1, 600L);
                            BookReadingActivityNew.this.hideMenus();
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
        // Only these two actions load a book, compared without regard to case. An intent with any
        // other action, or none, leaves the activity open with nothing loaded.
        if (ACTION_NORMAL.equalsIgnoreCase(action) || ACTION_OPEN.equalsIgnoreCase(action)) {
            Bundle extras = startIntent.getExtras();
            if (extras != null) {
                // Static fields outlive a single activity instance. They were reset earlier in
                // onCreate and are reset once more here, right before the book from the extras
                // replaces the current one.
                resetStaticData();
                // The "book" key matches the one written by createIntent and createOpenInIntent.
                book = (Book) extras.getSerializable("book");
                loadBook();
            } else {
                // With no extras at all, an error dialog is shown, and dismissing it finishes the
                // activity.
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

}
