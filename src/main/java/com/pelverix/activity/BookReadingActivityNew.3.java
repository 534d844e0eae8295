package com.pelverix.activity;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import globalview.GlobalViewManager;
import com.core.sdk.core.Location;
import com.core.sdk.dialog.ProxyOnDismissListener;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.adapter.SearchResultAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.FontThemeProvider;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderCallback;
import com.pelverix.core.ReaderListener;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.wdiget.SelectionView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.db.BookDao2;
import com.pelverix.exception.NetworkInvalableException;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.Book;
import com.pelverix.model.BookExtraInfo;
import com.pelverix.model.Bookmark;
import com.pelverix.model.FontTheme;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.model.ReadLog;
import com.pelverix.model.ReadTimeItem;
import com.pelverix.model.VipInfo;
import com.pelverix.service.SettingService;
import com.pelverix.task.ReaderAsyncTask;
import com.pelverix.task.ReaderTaskHelper;
import com.pelverix.task.online.ChapterInfoCache;
import com.pelverix.util.OverlayPermissionUtil;
import com.pelverix.util.ReglexUtil;
import com.pelverix.util.UserManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.conn.ConnectTimeoutException;

import reader.ReaderLoadCallback;
import reader.ReaderLoadResult;
import roboguice.inject.InjectView;

/**
 * 图书阅读
 */
public class BookReadingActivityNew extends R2bActivity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ReaderLoadCallback, ReaderCallback, ReaderListener {

    public static final Location location = new Location(BookReadingActivityNew.class.getName());

    private BatteryReceiver batteryReceiver = null;
    @InjectView(R.id.act_book_reading_layout)
    private volatile SimpleReaderView readerView = null;
    /**
     * Static, so it is shared by every instance of this screen. onDestroy resets it.
     */
    private static volatile ReaderStyle readerStyle = null;
    private volatile Book book = null;
    SearchResultAdapter pageAdapter = null;
    @InjectView(R.id.layout_reader_progress_chapter_pre)
    View chapterPreView;
    @InjectView(R.id.layout_reader_progress_seekbar_day)
    SeekBar daySeekBar;
    @InjectView(R.id.layout_reader_progress_seekbar_night)
    SeekBar nightSeekBar;
    @InjectView(R.id.act_book_reading_top_panel)
    View topPanel;
    @InjectView(R.id.layout_reader_bottom_menu_night_iv)
    ImageView nightMenuIv;
    @Inject
    BookDao2 bookDao;
    @InjectView(R.id.act_signle_buy_buy_price_new_vip_open_tips_layout)
    View vipOpenTipsLayout;
    Bitmap shareBitmap;
    ViewGroup containerView;
    ImageView bookQrCodeIv;
    @InjectView(R.id.layout_reader_yuyin_time_30)
    RadioButton speechTime30Rb;
    @InjectView(R.id.layout_reader_yuyin_page_play_or_pause)
    ImageView speechPlayPauseIv;
    @InjectView(R.id.layout_reader_yuyin_speaker_3)
    TextView speaker3Tv;
    @InjectView(R.id.layout_reader_share_bottom_layout)
    View shareBottomLayout;
    @InjectView(R.id.act_signle_buy_include_child_buy_dialog)
    View buyDialogView;
    @InjectView(R.id.act_signle_buy_include_child_buy_dialog_content)
    View buyDialogContent;
    @InjectView(R.id.act_book_reading_progress_loading)
    View loadingView;
    @InjectView(R.id.act_book_reading_progress_layout_child_pro)
    ProgressBar progressBar;
    @InjectView(R.id.act_book_reading_progress_layout_child_pro_night)
    ProgressBar nightProgressBar;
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
    @InjectView(R.id.layout_reader_style_more_setting)
    TextView moreSettingView;
    volatile BookExtraInfo bookExtraInfo = null;
    /**
     * Static and shared. onDestroy clears its contents.
     */
    private static List<ChapterInfo> chapterList = null;
    /**
     * 0 until the first EPUB shelf event is sent, then 1.
     */
    private volatile int errorState = 0;
    private AtomicBoolean autoFlag;
    private volatile PageInfo currentPage;
    private final AtomicLong lastTimeMillis;
    private final AtomicLong lastOpenTime;
    /**
     * Guards openRecord against overlapping loads.
     */
    private boolean opening;
    PageTurnHelper pageTurnHelper;
    private Bitmap shareBitmap2;

    private class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // The raw level extra is passed on as is, without dividing by the broadcast's
                // scale.
                int level = intent.getExtras().getInt("level");// 获得当前电量
                batteryView.setPower(level);
            }
        }

    }

    /**
     * Same background rules as setLoading, except nothing changes while readerStyle is null, so
     * the previous background stays.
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

    @Override
    protected void onDestroy() {

        // Share bitmaps are recycled on destroy. The check avoids recycling one twice.
        if (shareBitmap2 != null && !shareBitmap2.isRecycled()) {
            shareBitmap2.recycle();
        }
        if (bookQrCodeIv != null) {
            // The image view drops its drawable before the second share bitmap is recycled.
            bookQrCodeIv.setImageDrawable(null);
        }
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
        }
        GlobalViewManager.getInstance().remove(getGlobalView());
        clearReaderListeners();
        clearInputMethodViews(getApplicationContext());
        // One exception skips the remaining steps in this block, but not the cleanup that follows
        // it.
        try {
            ReaderLoadResult.clearCache();
            if (batteryReceiver != null) {
                unregisterReceiver(batteryReceiver);
            }
            if (pageAdapter != null) {
                pageAdapter.destory();
                pageAdapter = null;
            }
            pageTurnHelper.d();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs outside the try above, so pending reader tasks are cancelled even if that cleanup
        // failed.
        ReaderTaskHelper.cancelAll();
        clearBuyHistory();
        if (readerView != null) {
            readerView.destory();
        }
        try {
            // currentPage is cleared only when its bitmap is recycled here. Otherwise the
            // reference is kept.
            if (currentPage != null && currentPage.getBitmap() != null && !currentPage.getBitmap().isRecycled()) {
                currentPage.getBitmap().recycle();
                currentPage = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
        // Checked after super.onDestroy. When the screen was opened through ACTION_OPEN_IN and the
        // main screen never launched, GuideActivity is started so the app does not just close.
        if ("ACTION_OPEN_IN".equalsIgnoreCase(getIntent().getAction()) && !SupperApplication.isMainLaunched()) {
            startActivity(GuideActivity.createIntent(getApplicationContext()));
        }
        // Reading time is logged only after at least one minute. Milliseconds become whole seconds
        // and one is added, so 125400 ms is saved as 126 seconds.
        if (book != null && lastTimeMillis.get() >= 60 * 1000l) {
            int totalSeconds = Long.valueOf(lastTimeMillis.get()).intValue() / 1000;
            String date = DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
            ReadTimeItem readTimeItem = new ReadTimeItem(book.getBookID(), totalSeconds + 1, date);
            ReadLog.saveReadLog2(readTimeItem);
        }
        if (chapterList != null) {
            chapterList.clear();
        }
        // readerStyle and chapterList are static and shared by every instance, so they are cleared
        // here to keep the next reading screen from reusing this book's style or chapters.
        readerStyle = null;
        stopTimer(true);
        if (topPanel != null) {
            // The top panel's alpha is saved so the next session can restore it.
            UserManager.saveTopPanelAlpha(topPanel.getAlpha());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the share SDK gets results for its own requests.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // 113 only reloads VIP data. Every other code goes through the branches below.
        if (requestCode == 113) {
            loadVip2();
        } else {
            if (requestCode == 114 && data != null) {
                ReglexUtil.SearchResult searchResult = (ReglexUtil.SearchResult) data.getSerializableExtra("search_result");
                if (searchResult == null) {
                    return;
                }
                // Opens the chapter and offset of the chosen search hit. Errors go to
                // handleException first.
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
            // Runs for every request code except 113, including 114 right after its search task
            // has started.
            afterActivityResult();
            if (requestCode == 112) {
                if (daySeekBar2 != null && daySeekBar2.getVisibility() == View.VISIBLE) {
                    // Brightness is never set below 5, so a slider at 0 applies 5 and cannot black
                    // out the screen.
                    setScreenBrightness(Math.max(daySeekBar2.getProgress(), 5));
                }
                if (nightSeekBar2 != null && nightSeekBar2.getVisibility() == View.VISIBLE) {
                    setScreenBrightness(Math.max(nightSeekBar2.getProgress(), 5));
                }
            } else if (requestCode == 12) {
                if (resultCode == Activity.RESULT_OK) {
                    // The chapter index defaults to 0, so a missing extra opens the first chapter.
                    int chapterIndex = data.getIntExtra("start_chapter_id_index", 0);
                    ReadRecord record = new ReadRecord();
                    record.setChapterIndex(chapterIndex);
                    record.setBookId(this.book.getBookID());
                    openRecord(record, false);
                    downloadChapters(false);
                } else {
                    // Cancelled with no reader loaded yet, so there is nothing to show and the
                    // screen closes.
                    if (readerView == null || readerView.getHelper() == null) {
                        finish();
                    } else {
                        if (book != null && book.isNeedBuyAll()) {
                            try {
                                ReadRecord currentReaderRecord = readerView.getCurrentReaderRecord();
                                // For a whole-book purchase, cancelling closes the screen when the
                                // next chapter exists and costs coins. The index check keeps the
                                // get() within the list.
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
                if (requestCode == 10) {
                    if ("ACTION_BOOK_DIR".equals(data.getAction())) {
                        // -1 means the extra was missing, and that is reported with a toast.
                        int chapterIndex = data.getIntExtra("index", -1);
                        if (chapterIndex >= 0) {
                            jumpToChapter(chapterIndex);
                        } else {
                            ToastUtil.show(this, "参数错误,请重试!chapterIndex=" + chapterIndex);
                        }
                    } else if ("ACTION_BOOK_MARK".equals(data.getAction())) {
                        Bookmark bookmark = (Bookmark) data.getSerializableExtra("data");
                        if (bookmark != null) {
                            // This task gets the application context, not the activity.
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
                        PageInfoPositionRecord bookmark = (PageInfoPositionRecord) data.getSerializableExtra("data");
                        if (bookmark != null) {
                            // Starts from the current record so its other fields are kept, then
                            // overwrites only the chapter and the in-chapter position taken from
                            // the note.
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
                } else if (requestCode == 11) {
                    // The position is stored statically in ReaderLoadResult, and loadCurrentPage
                    // then reloads the page from it.
                    ReaderLoadResult.setPositionRecord((PageInfoPositionRecord) data.getSerializableExtra("data"));
                    loadCurrentPage(false);
                } else if (requestCode == 110) {
                    // Only checked on Android M and above. On older versions this result does
                    // nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        boolean canWrite = Settings.System.canWrite(this);
                        if (canWrite) {
                            toggleSpeaking();
                        } else {
                            ToastUtil.show(this, "未获取到权限，导致初始化失败！");
                        }
                    }
                } else if (requestCode == 111) {
                    // Eye mode is turned on only once the overlay permission is confirmed. The
                    // event is counted with the app version code.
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

    private void jumpToChapter(int chapterIndex) {
        if (chapterIndex < 0) {
            return;
        }
        ReadRecord readRecord = new ReadRecord();
        readRecord.setBookId(book.getBookID());
        readRecord.setChapterIndex(chapterIndex);
        // Both position fields are 0, so a jump always lands at the start of the chapter.
        readRecord.setPageStartShowableIndex(0);
        readRecord.setPageStartIndexOfShowable(0);
        // Nothing happens when the chapter list is empty or the index is past its end. There is no
        // message in that case.
        if (this.chapterList != null && this.chapterList.size() != 0) {
            if (chapterIndex < this.chapterList.size()) {
                if (book.getBookType() == Book.BookType.ONLINE) {
                    boolean canJumpChapter = true;
                    // Online books open directly if they are free, or if the user is VIP with
                    // vipFreeTime above 0. Otherwise each chapter is checked before opening.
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
                                // The buy screen is shown only for a paid chapter that is neither
                                // cached nor reported available by ChapterInfoCache.
                                if (!isChapterCached(onLineChapterInfo)) {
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

    private void openRecord(final ReadRecord readRecord, final boolean force) {
        // Calls that arrive while a load is running are dropped, not queued, so a chapter jump
        // made during loading is ignored. The flag is cleared only at the start of onFinally
        // below.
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
                // The task may return a different Book instance, which then replaces this screen's
                // book.
                if (hasBook()) {
                    BookReadingActivityNew.this.book = getBook();
                }
                ReadRecord readRecord = getReadRecord();
                // Both progress bars are reset only when the record points at the very start of a
                // chapter.
                if (readRecord != null && readRecord.getPageStartShowableIndex() == 0 && readRecord.getPageStartIndexOfShowable() == 0) {
                    daySeekBar.setProgress(0);
                    nightSeekBar.setProgress(0);
                }
                applyHelper(readerLoadResult);
                if (autoFlag.get()) {
                    restartSpeech();
                }
                // errorState acts as a one-shot flag. The shelf selection event for an EPUB book
                // is sent on the first successful open only, and the book_index extra defaults to
                // -1 when absent.
                if (errorState == 0 && BookReadingActivityNew.this.book != null
                        && BookReadingActivityNew.this.book.getBookType() == Book.BookType.EPUB) {
                    int bookIndex = BookReadingActivityNew.this.getIntent().getIntExtra("book_index", -1);
                    BookShelfFragment.sendBookSelectedEvent(BookReadingActivityNew.this.book.getBookID(), BookReadingActivityNew.this, bookIndex);
                    errorState = 1;
                }
                // Time of the last successful open.
                lastOpenTime.set(System.currentTimeMillis());
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // For online books, an unavailable network or any of these connection errors shows
                // a network dialog. Dismissing it closes the screen.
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
                // Reset first so that a later open still works even if any step below throws.
                opening = false;
                if (hasBook()) {
                    checkBookInDb(BookReadingActivityNew.this.book);
                }

                if (hasBook()) {
                    // While the reader is still pending, the loading view stays up and a timeout
                    // message is posted after 50000 ms (50 s) instead of hiding it here.
                    if (!isPending()) {
                        setLoading(false, "startBookOpenInitTask");
                    } else {
                        BookReadingActivityNew.this.sendEmptyMessageDelayed(SettingService.MSG_LOADING_TIMEOUT, 50000l);
                    }
                } else {
                    setLoading(false, "startBookOpenInitTask");
                }
                // Done after every open, whether it succeeded or failed.
                reloadReaderIfNeeded(false);
                setupFontThemeGrid();
                loadChapterComments2(true);
            }
        };
        openOrPageUpTask.execute();
    }

    /**
     * The state string only labels the caller. It is not read in this method.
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
                // Semi-transparent dark overlay in night mode, with alpha 0x80, which is 128 of
                // 255.
                loadingView.setBackgroundColor(0x800F0F0F);
            } else {
                if (progressBar.getVisibility() != View.VISIBLE) {
                    // Only one of the day and night progress bars is visible at a time.
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (nightProgressBar.getVisibility() != View.GONE) {
                    nightProgressBar.setVisibility(View.GONE);
                }
                try {
                    // Theme "1" is used when no reader style is set yet.
                    FontTheme fontTheme = FontThemeProvider.getTheme(getReaderStyle() != null ? getReaderStyle().getThemeId() : "1");
                    // A positive resource id means an image background. Otherwise the theme's
                    // plain colour is used.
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
}
