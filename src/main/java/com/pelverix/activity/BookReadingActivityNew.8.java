package com.pelverix.activity;

import android.accounts.Account;
import android.accounts.OperationCanceledException;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import reader.ReaderCallback;
import api.BookCacheService;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.ExceptionUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.SpeechUtility;
import com.pelverix.R;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.model.AppContast;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.model.SpeakerModel;
import com.pelverix.model.SpeakerResultParent;
import com.pelverix.model.StatisticsEvent;
import com.pelverix.model.User;
import com.pelverix.task.BatchBuyChapterTask;
import com.pelverix.task.BuyBookTask;
import com.pelverix.task.BuyStatusTask;
import com.pelverix.task.ChapterDownloadTask;
import com.pelverix.task.online.ChapterInfoCache;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.util.PathUtil;
import com.pelverix.util.TTSHelper;
import com.pelverix.util.UserManager;
import com.pelverix.util.EventTracker;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import roboguice.inject.InjectView;

/**
 * Reading screen that drives buying chapters or the whole book, the speech (TTS) player with its
 * sleep timer and speaker picker, the share panel and the style menu.
 */
public class BookReadingActivityNew extends R2bActivity implements View.OnClickListener, View.OnTouchListener,
                                                                   AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener,
                                                                   ReaderCallback, com.pelverix.core.ReaderStateCallback, com.pelverix.core.ReaderListener {

    public static final Location location = new Location(BookReadingActivityNew.class.getName());

    /**
     * Static, so one chapter list is shared by every instance of this activity and outlives any
     * single one.
     */
    private static List<ChapterInfo> chapterList = null;

    private volatile Book book = null;

    int stateFlag;

    @InjectView(R.id.act_book_reading_layout)
    private volatile SimpleReaderView readerView;

    @InjectView(R.id.layout_reader_progress_chapter_title)
    TextView chapterTitleText;

    @InjectView(R.id.layout_reader_bottom_menu_buy)
    ImageView buyIcon;

    @InjectView(R.id.act_signle_buy_buy_count_2)
    TextView buyCountText;

    @InjectView(R.id.act_signle_buy_buy_price_2)
    TextView buyPriceText;

    @InjectView(R.id.act_signle_buy_buy_price_2_unit)
    TextView buyPriceUnitText;

    @InjectView(R.id.act_signle_buy_buy_price_new_2)
    TextView buyPriceNewText;

    @InjectView(R.id.act_signle_buy_buy_free_gold_num_2)
    TextView buyFreeGoldText;

    @InjectView(R.id.act_signle_buy_include_child_buy_dialog)
    View buyDialogView;

    @InjectView(R.id.act_signle_buy_include_child_buy_dialog_content)
    View buyDialogContent;

    @InjectView(R.id.act_book_reading_progress_layout_child_pro_night)
    ProgressBar nightProgressBar;

    @InjectView(R.id.act_read_sel_start_iv)
    ImageView selStartIv;

    @InjectView(R.id.act_read_sel_end_iv)
    ImageView selEndIv;

    ImageView bookLogoIv;

    @InjectView(R.id.layout_reader_bottom_menu_comments_count)
    TextView commentsCountText;

    /**************************** ▼▼▼▼ 分享 ▼▼▼▼ **************************/
    @InjectView(R.id.layout_reader_share_ban_shi_radio_group)
    RadioGroup shareBanShiGroup;

    @InjectView(R.id.layout_reader_share_bg_radio_group)
    RadioGroup shareBgGroup;
    /**************************** ▲▲▲▲ 分享 ▲▲▲▲ **************************/

    @InjectView(R.id.layout_reader_yuyin_timer_radio_group)
    RadioGroup timerRadioGroup;

    @InjectView(R.id.layout_reader_yuyin_speaker_more)
    View speakerMoreView;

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

    private volatile TTSHelper ttsHelper;

    ScheduledExecutorService scheduledExecutor;

    ScheduledFuture autoSaveFuture;

    private volatile AtomicLong elapsedSeconds;

    @InjectView(R.id.layout_reader_yuyin_speaker_1)
    TextView speaker1View;

    @InjectView(R.id.layout_reader_yuyin_speaker_2)
    TextView speaker2View;

    @InjectView(R.id.layout_reader_yuyin_speaker_3)
    TextView speaker3View;

    @InjectView(R.id.layout_reader_share_bottom_layout)
    View shareBottomLayout;

    SparseArray<TextView> menuTextViews;

    private volatile String cachedTitle;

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

    @InjectView(R.id.layout_reader_bottom_menu_night)
    View bottomMenuNight;

    /**
     * Buys every chapter that carries online info, then queues each bought chapter for download.
     * Does nothing without a book, and only shows a toast when the chapter list is null or empty.
     */
    private void downloadAllChapters(final String userId, final int vipStatus, final int type) {
        if (book != null) {
            if (chapterList == null || chapterList.size() == 0) {
                ToastUtil.show(this, "章节列表为空");
            } else {
                // Chapters with no online info are left out of the purchase.
                List<OnLineChapterInfo> onLineChapterInfoList = new ArrayList<>();
                if (chapterList != null && chapterList.size() > 0) {
                    for (ChapterInfo ci : chapterList) {
                        if (ci.getOnLineChapterInfo() != null) {
                            onLineChapterInfoList.add(ci.getOnLineChapterInfo());
                        }
                    }
                }
                // The buy icon is disabled in onPreExecute and enabled again in onFinally, so a
                // second tap cannot start a parallel purchase.
                BatchBuyChapterTask task = new BatchBuyChapterTask(this, book, onLineChapterInfoList, vipStatus) {
                    @Override
                    protected void onPreExecute() throws Exception {
                        buyIcon.setEnabled(false);
                    }

                    @Override
                    public Boolean run(Account account) throws Exception {
                        // Uses cached chapter ids first. When there are none, it fetches them; a
                        // failed fetch is only logged and the purchase still goes ahead.
                        List<String> cacheIds = ChapterInfoCache.getChapterIds(getBookId());
                        if (cacheIds == null || cacheIds.size() == 0) {
                            BookCacheService bcs = new BookCacheService();
                            try {
                                List<String> ids = bcs.fetchChapterIds(getBookId(), account.name, 0);
                                cacheIds = ids;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Only a non-empty id list is cached, so an empty fetch result is
                            // fetched again next time.
                            if (cacheIds != null && cacheIds.size() > 0) {
                                ChapterInfoCache.saveChapterIds(cacheIds, getBookId());
                            }
                        }

                        // The start index is reset to 0 only when ids are known; otherwise it
                        // keeps the value the task already had.
                        if (cacheIds != null && cacheIds.size() > 0) {
                            setStartIndex(0);
                        }

                        return super.run(account);
                    }

                    @Override
                    protected void onSuccess(Boolean success) throws Exception {
                        super.onSuccess(success);
                        User user = UserManager.getUser();
                        // Falls back to an empty user id when no user is signed in, so the
                        // download tasks still get a string.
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

                        // A type of -1 jumps to the chapter after the one being read. The live
                        // reader record is preferred, then the last saved record. With neither,
                        // only the book id is set and the chapter index keeps the ReadRecord
                        // default. Types 0 and 1 stay on the current page.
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
                        // Too few gold coins gets its own prompt. Other errors show the full stack
                        // trace only when AppContast.isShowErrMsg() is true; otherwise the base
                        // handling applies.
                        if (ex instanceof GoldCoinTooLittleException) {
                            BookReadingActivityNew.this.showInsufficientGold();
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
     * A chapter counts as cached only when its file exists, is a regular file and is longer than
     * 10 bytes. An empty or near-empty file counts as not cached. Needs a non-null book.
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
     * Buys the whole book in one go. On success it reopens the current page, or the record from
     * buildBookRecord when nothing is shown, so the now-unlocked content gets reloaded.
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
                    // A cancelled account request is ignored without any message.
                    if (ex instanceof OperationCanceledException) {

                    } else if (ex instanceof GoldCoinTooLittleException) {
                        BookReadingActivityNew.this.showInsufficientGold();
                    } else {
                        super.onException(ex);
                    }
                }
            };

            bt.execute();
        }
    }

    private void checkIsBoughtForOld(String bookID) {
        BuyStatusTask task = new BuyStatusTask(this, bookID) {
            @Override
            protected void onSuccess(Boolean buyed) throws Exception {
                // A null result counts as not bought, so the buy button stays visible.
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
     * Without the speech service it only offers the install dialog. Otherwise it starts TTS if not
     * yet initialized, or restarts it if stopped. If it is already speaking, only the bottom menu
     * toggles.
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
        // The fade transition must be set after super.finish() to replace the default exit
        // animation.
        if (UserManager.getSettings().getA4() == 1) {
            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        }
    }

    /**
     * Returns null for any value other than 15, 30, 60 or 90.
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
     * Recreated lazily because stopTimer(true) shuts the executor down and clears it.
     */
    private void ensureTimerExecutor() {
        if (scheduledExecutor == null) {
            scheduledExecutor = new ScheduledThreadPoolExecutor(1);
        }
    }

    /**
     * Cancels any running countdown first, so only one sleep timer ever ticks. It runs with no
     * first delay and then once every second.
     */
    private void startTimer(int minutes) {
        stopTimer(false);
        ensureTimerExecutor();
        try {
            autoSaveFuture = scheduledExecutor.scheduleAtFixedRate(new SleepTimerRunnable(minutes), 0L, 1L, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With resetRadioButton false the executor is kept for the next startTimer. Only the task is
     * cancelled, the labels go back to plain minutes and the counter returns to 0. With true the
     * executor is shut down and all four options are unchecked too. elapsedSeconds must already be
     * set, because it is reset without a null check.
     */
    private void stopTimer(boolean resetRadioButton) {
        if (autoSaveFuture != null) {
            try {
                autoSaveFuture.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (resetRadioButton) {
            if (scheduledExecutor != null) {
                try {
                    scheduledExecutor.shutdownNow();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            scheduledExecutor = null;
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
     * Only acts while speaking. It stops, then resumes from the same position so a new speaker or
     * setting takes effect right away. The page is redrawn to that position before playback starts
     * again.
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
        if (group == timerRadioGroup) {
            // An unknown checked id leaves minutes at 0, so no timer starts and no event is sent.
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
     * Fills the three speaker slots. loadSpeakerList reads them by index 0 to 2, so exactly three
     * entries must be added here. SparseArray keeps its keys sorted, so slot order follows
     * ascending view id, not field order.
     */
    private void bindSpeakerViews() {
        menuTextViews.put(speaker1View.getId(), speaker1View);
        menuTextViews.put(speaker2View.getId(), speaker2View);
        menuTextViews.put(speaker3View.getId(), speaker3View);

        speakerMoreView.setOnClickListener(this);
        speaker1View.setOnClickListener(this);
        speaker2View.setOnClickListener(this);
        speaker3View.setOnClickListener(this);
        nextPageButton.setOnClickListener(this);
        pagePreView.setOnClickListener(this);
        pagePlayPauseView.setOnClickListener(this);
    }

    /**
     * Ignores deselection. The slot's tag holds the speaker name, and a hidden slot has an empty
     * tag, so tapping it does nothing.
     */
    public void setSpeakerSelected(TextView view, boolean selected) {
        if (!selected)
            return;
        String oldTemp = (String) this.menuTextViews.get(view.getId()).getTag();
        if (StringUtil.isEmpty(oldTemp))
            return;
        String title = oldTemp;
        this.cachedTitle = title;

        if (this.ttsHelper != null) {
            this.ttsHelper.setSpeaker(title);
        }
        restartTtsPlayback();

        // Makes the tapped slot the only selected one.
        int size = menuTextViews.size();
        for (int i = 0; i < size; i++) {
            View v = menuTextViews.valueAt(i);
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
     * Reads the speaker list from the speech SDK and fills the three slots. Returns early when the
     * parameter is empty, unparsable or lists no speakers.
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
                // Walks the list backwards. With duplicate names, the map keeps the earliest
                // entry. With several entries marked "1", the lowest index becomes the default.
                for (int i = speakerSize - 1; i >= 0; i--) {
                    SpeakerModel sm = speakerList.get(i);
                    tempInfoMap.put(sm.getName(), sm);
                    if ("1".equals(sm.getSelected())) {
                        defaultSpeaker = sm.getName();
                    }
                    sb.append(sm.getNickname() + ",");
                }
                LogUtil.e(tag, "speakerList.size()=" + speakerSize + ",speakerList=" + sb.toString());
                // Used when the SDK marks no speaker as selected.
                if (defaultSpeaker == null) {
                    defaultSpeaker = "xiaojing";
                }
                if (!defaultSpeaker.equals(UserManager.getSpeaker())) {
                    UserManager.setSpeaker(defaultSpeaker);
                    saveSpeaker(defaultSpeaker);
                }

                // A speaker the user picked, or one restored from saved state, takes priority over
                // the SDK default.
                if (StringUtil.isEmpty(this.cachedTitle)) {
                    this.cachedTitle = defaultSpeaker;
                }

                if (this.ttsHelper != null) {
                    this.ttsHelper.setSpeaker(cachedTitle);
                }

                List<String> userHistorySpeaker = UserManager.getHistorySpeakers();
                if (userHistorySpeaker.size() == 0) {
                    saveSpeaker(defaultSpeaker);
                }
                @SuppressWarnings("unchecked")
                Map<String, String> historyTempSelectMap = UserManager.toMap(userHistorySpeaker);

                // Tops the history up to three names in list order, skipping names already
                // present. For example, a history of [a] with speakers [a, b, c, d] becomes [a, b,
                // c].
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

                // Moves the default to the front. When it was not in the history the list can grow
                // to four entries, but only the first three are shown.
                if (historyTempSelectMap.containsKey(defaultSpeaker)) {
                    userHistorySpeaker.remove(defaultSpeaker);
                }

                userHistorySpeaker.add(0, defaultSpeaker);
                historyTempSelectMap.put(defaultSpeaker, defaultSpeaker);

                boolean isRunning = (this.ttsHelper != null && this.ttsHelper.isRunning());
                LogUtil.e(tag, "defaultSpeaker=" + defaultSpeaker + ",curTmpSpeaker=" + this.cachedTitle
                        + ",isRunning=" + isRunning);
                // A slot with no matching speaker is hidden and gets an empty tag, which
                // setSpeakerSelected treats as a no-op.
                for (int i = 0; i < 3; i++) {
                    TextView v = menuTextViews.valueAt(i);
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
                    // While speaking, the highlight follows the speaker in use; otherwise it
                    // follows the default.
                    String tempSelect = defaultSpeaker;
                    if (isRunning && StringUtil.isNotEmpty(this.cachedTitle)) {
                        tempSelect = this.cachedTitle;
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

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the chosen speaker only when one is set, so a restore never stores an empty name.
        if (outState == null) {
            outState = new Bundle();
        }
        if (StringUtil.isNotEmpty(this.cachedTitle)) {
            outState.putString("cur_tmp_speaker", this.cachedTitle);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A speaker already set in this instance wins over the saved one.
        if (savedInstanceState != null && StringUtil.isEmpty(this.cachedTitle)) {
            String tmp = savedInstanceState.getString("cur_tmp_speaker");
            this.cachedTitle = tmp;
        }
    }

    private void showLoading(String loadingText) {
        super.showProgressDialog(loadingText);
    }

    private void hideLoading() {
        super.closeProgressDialog();
    }

}
