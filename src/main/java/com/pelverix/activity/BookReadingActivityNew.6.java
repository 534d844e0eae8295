package com.pelverix.activity;

import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import reader.ReaderCallback;
import reader.ReaderLine;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.NumberUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.iflytek.cloud.SpeechUtility;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderListener;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.Book;
import com.pelverix.model.BookExtraInfo;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.service.SettingService;
import com.pelverix.task.ReadRecordLoadTask;
import com.pelverix.task.ShareTask;
import com.pelverix.util.TTSHelper;
import com.pelverix.util.ViewAnimUtil;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import roboguice.inject.InjectView;

public class BookReadingActivityNew extends R2bActivity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ReaderCallback, com.pelverix.core.ReaderCallback, ReaderListener {


    public static final Location location = new Location(BookReadingActivityNew.class.getName());


    /**
     * Static, so the style and chapter list are shared by every instance of this activity.
     */
    private static volatile ReaderStyle readerStyle = null;//样式

    private static List<ChapterInfo> chapterList = null;

    @InjectView(com.pelverix.R.id.layout_reader_bottom_menu_top_left_layout)
    View bottomMenuTopLeftLayout;
    @InjectView(com.pelverix.R.id.layout_reader_bottom_menu_title)
    TextView bottomMenuTitle;
    @InjectView(com.pelverix.R.id.layout_reader_progress_chapter_pre)
    View chapterPreView;
    @InjectView(com.pelverix.R.id.layout_reader_progress_chapter_title)
    TextView chapterTitleText;
    @InjectView(com.pelverix.R.id.layout_reader_progress_chapter_layout)
    View chapterLayout;
    @InjectView(com.pelverix.R.id.layout_reader_progress_seekbar_day)
    SeekBar daySeekBar;
    @InjectView(com.pelverix.R.id.layout_reader_progress_seekbar_night)
    SeekBar nightSeekBar;
    @InjectView(com.pelverix.R.id.act_book_reading_cur_time_tv)
    TextView curTimeText;
    @InjectView(com.pelverix.R.id.act_book_reading_grobal_progress_tv)
    TextView globalProgressText;
    @Inject
    ReadRecordDao readRecordDao;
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
    @InjectView(com.pelverix.R.id.layout_reader_share_bottom_layout)
    View shareBottomLayout;

    @InjectView(com.pelverix.R.id.act_book_reading_layout)
    private volatile SimpleReaderView readerView;//阅读框

    @InjectView(com.pelverix.R.id.act_signle_buy_include_child_buy_dialog)
    View buyDialog;
    @InjectView(com.pelverix.R.id.act_signle_buy_include_child_buy_dialog_content)
    View buyDialogContent;
    @InjectView(com.pelverix.R.id.act_book_reading_progress_loading)
    View progressLoading;
    @InjectView(com.pelverix.R.id.act_book_reading_progress_layout_child_pro)
    ProgressBar progressBar;
    @InjectView(com.pelverix.R.id.act_book_reading_progress_layout_child_pro_night)
    ProgressBar nightProgressBar;
    @InjectView(com.pelverix.R.id.act_read_sel_start_iv)
    ImageView selStartImage;
    @InjectView(com.pelverix.R.id.act_read_sel_end_iv)
    ImageView selEndImage;
    @InjectView(com.pelverix.R.id.layout_reader_style_content_group)
    ViewGroup styleContentGroup;
    @InjectView(com.pelverix.R.id.layout_reader_style_root)
    ViewGroup styleRoot;
    @InjectView(com.pelverix.R.id.layout_reader_style_font_size_reduce)
    TextView fontSizeReduceView;
    @InjectView(com.pelverix.R.id.layout_reader_style_font_size_plus)
    TextView fontSizePlusView;
    @InjectView(com.pelverix.R.id.layout_reader_style_seekbar_day)
    SeekBar styleDaySeekBar;
    @InjectView(com.pelverix.R.id.layout_reader_style_more_setting)
    TextView moreSettingText;
    @InjectView(com.pelverix.R.id.layout_reader_bottom_menu_root)
    ViewGroup bottomMenuRoot;
    @InjectView(com.pelverix.R.id.layout_reader_bottom_menu_options)
    View bottomMenuOptions;
    @InjectView(com.pelverix.R.id.layout_reader_bottom_menu_yunyin)
    View bottomMenuVoice;
    @InjectView(com.pelverix.R.id.layout_reader_bottom_menu_comments)
    View bottomMenuComments;
    @InjectView(com.pelverix.R.id.layout_reader_bottom_menu_night)
    View bottomMenuNight;

    private volatile Book book = null;
    private volatile boolean inputActive = false;
    volatile BookExtraInfo bookExtraInfo = null;
    ReaderActivityDelegate delegate;
    private final AtomicInteger pendingAction;
    private boolean buyFlag;
    private volatile TTSHelper ttsHelper;
    private SpeechListener speechListener;
    boolean actionFlag;
    ScheduledExecutorService scheduledExecutor;


    /**
     * A negative margin is clamped to 0. When the screen height is known, any margin past half the
     * height is replaced by 50: at a height of 1920, a margin of 1000 becomes 50. A missing view
     * or missing layout params makes this a no-op.
     */
    private void setBottomMenuTopMargin(int marginTop) {
        if (marginTop < 0)
            marginTop = 0;
        int Height = SupperApplication.getScreenHeight();
        if (Height > 0) {
            if (marginTop > Height / 2)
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
     * 30 is the floor. At or below it, this only toasts and disables the reduce button. Otherwise
     * the plus button is re-enabled and the new size is clamped, so an overshooting step lands
     * exactly on 30.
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
     * Mirrors decreaseFontSize, using MAX_FONT_SIZE as the ceiling and as the clamp.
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

    private void reloadReaderIfNeeded(boolean autoSub) {
        if (autoSub) {
            reloadReader(true);
        }
    }

    /**
     * The buttons stay disabled during the reload to block repeated taps. The style is applied
     * before the page reloads so the page is laid out with it. The two try blocks keep a style
     * failure from skipping the page load. The finally step re-enables both buttons, so a reached
     * limit shows only after the next tap.
     */
    private void reloadReader(boolean autoSub) {
        setStyleButtonsEnabled(false);
        try {
            readerView.getHelper().setReaderStyle(readerStyle);
            updateBackground();
            updateChapterTitle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            readerView.loadCurPageInfo(autoSub);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            setStyleButtonsEnabled(true);
        }
    }

    /**
     * Both clickable and enabled are switched, so a disabled button neither responds nor looks
     * active.
     */
    private void setStyleButtonsEnabled(boolean bl) {
        fontSizeReduceView.setClickable(bl);
        fontSizePlusView.setClickable(bl);
        fontSizeReduceView.setEnabled(bl);
        fontSizePlusView.setEnabled(bl);
    }

    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (null != view) {
            super.hideSoftInput(view.getWindowToken());
            // inputActive is cleared only when some view had focus.
            inputActive = false;
        }
    }

    @Override
    public void executeMessage(Message message) {
        super.executeMessage(message);
        // -3 is the delayed retry from updateProgress. It runs only once the page info has a
        // position.
        if (message.what == -3) {
            PageInfo pif = readerView.getCurPageInfo();
            if (pif != null && pif.getPosition() != null)
                updateProgress(pif, "2");
        } else if (message.what == -1) {
            hideSystemUi();
        } else if (message.what == -2) {
            int wh = message.what;
            removeMessage(wh);
        } else if (message.what == SettingService.WHAT_SHOW_CHAPTER_LAYOUT) {
            ViewAnimUtil.showWithAnim(chapterLayout, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The layout is shown, then hidden again 1500 ms after the show animation
                    // ends.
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
            // arg1 selects the timer button and obj carries its countdown text. An unknown arg1
            // gives a null button and is ignored.
            RadioButton b = getTimerRadio(message.arg1);
            if (b != null) {
                b.setText(message.obj.toString());
            }
        } else if (message.what == SettingService.WHAT_TIMER_FINISHED) {
            RadioButton b = getTimerRadio(message.arg1);
            if (b != null) {
                // Restores the plain minute label once the timer ends.
                b.setText(message.arg1 + "分钟");
            }
            if (ttsHelper != null) {
                refreshRechargeList();
            }
        } else if (message.what == SettingService.WHAT_CLOSE_DIALOG) {
            setLoading(false, "WHAT_CLOSE_DIALOG");
        } else if (!buyFlag) {
            removeMessage(SettingService.WHAT_UPDATE_TIME);
        } else if (message.what == SettingService.WHAT_UPDATE_TIME) {
            // refresh the clock and schedule the next update
            String str = DateUtil.formatDate(System.currentTimeMillis(), "HH:mm");
            curTimeText.setText(str);
            removeMessage(SettingService.WHAT_UPDATE_TIME);
            // Pending ticks are removed before posting, so one tick stays queued every 45 seconds.
            sendEmptyMessageDelayed(SettingService.WHAT_UPDATE_TIME, 45000);
        } else if (message.what == SettingService.WHAT_CHECK_TTS) {
            if (ttsHelper != null && !ttsHelper.isReady()) {
                ToastUtil.show(this, "讯飞语音服务启动失败！请手动打开讯飞语音App", Toast.LENGTH_LONG);
            }
        }
    }


    /**
     * A negative chapter index is clamped to 0 and written back into the record. The title is
     * trimmed and stripped of CR/LF only when it is non-blank. Title errors are swallowed, so the
     * clock and progress updates still run.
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

    private volatile int brightnessState;


    /**
     * 更新读取进度
     */
    private void updateProgress(PageInfo pif, String from) {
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
                int tmpEndShowableIndex = Math.max(readerView.getHelper().getEndShowableIndex(), 0);
                // With no page position, the helper's end index is used instead. Only a call from
                // "1" schedules the -3 retry after 500 ms. The retry passes "2", so it cannot
                // schedule itself again.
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
                    // The page size is the running length through the end line plus that line's
                    // length once more (30 + 20 = 50 in the example). If the end index is past the
                    // last line, the size stays 0 and becomes the whole chapter (100%).
                    if (index == tmpEndShowableIndex) {
                        readerLinePageSize = readerLineAllSize + l2;
                    }
                    index++;
                }
                if (readerLinePageSize == 0) {
                    readerLinePageSize = readerLineAllSize;
                }

                double chapterCurPageCount = readerLinePageSize;

                double curChapterProgressPer2 = diffProgressPer * chapterCurPageCount / readerLineAllSize;

                double curProgressPer = oldProgressPer + curChapterProgressPer2;

                // The per-chapter value is capped at 100 for the seek bars.
                int curProgressOfChapter = Math.min((int) (100F * readerLinePageSize / readerLineAllSize), 100);
                // pendingAction overrides the seek bar value for one call only. It is reset to -1
                // right after both bars are set.
                if (pendingAction.get() != -1) {
                    curProgressOfChapter = pendingAction.get();
                } else {
                    if (brightnessState != newChapterIndex && brightnessState != -1) {
                        if (newChapterIndex > brightnessState) {
                        }
                    }
                }

                daySeekBar.setProgress(curProgressOfChapter);
                nightSeekBar.setProgress(curProgressOfChapter);
                pendingAction.set(-1);


                // Capped at 100 before formatting, so the label never goes past 100%.
                Float curProgressFloat = NumberUtil.formatNumber(Math.min(curProgressPer, 100));


                String proStr = curProgressFloat.toString();

                LogUtil.e(tag, "proStr=" + proStr
                        + ",pb=" + daySeekBar.getProgress()
                        + ",curProgressOfChapter=" + curProgressOfChapter
                        + ",oldChapterIndex=" + brightnessState
                        + ",newChapterIndex=" + newChapterIndex
                        + ",curPage=" + readerLinePageSize
                        + ",totalPage=" + readerLineAllSize
                );

                // Remembers this call's chapter index, so the next call can compare the old and
                // new chapter.
                brightnessState = newChapterIndex;
                // Only a real page info writes progress into the record. Without one, the stored
                // record's progress is shown if there is one, and the record is left unchanged.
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
     * If the current page cannot be read, the shared content falls back to "". The success toast
     * is shown whatever Boolean the task returns.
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

                }.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void speakCurrentPage() {
        if (ttsHelper != null) {
            PageInfo pageInfo = readerView.getCurPageInfo();
            // getCurPageInfo is used without a null check. Reading starts only for a non-empty
            // queue.
            Queue<PageInfoPositionRecord> textPointQueue = pageInfo.getTextPointQueue();
            if (textPointQueue != null && textPointQueue.size() > 0) {
                speakQueueIfReady(textPointQueue);
            }
        }
    }

    private void speakQueueIfReady(Queue<PageInfoPositionRecord> textPointQueue) {
        if (ttsHelper != null && ttsHelper.isReady()) {
            speakQueue(textPointQueue, ttsHelper.shouldRedraw());
        }
    }


    /**
     * Stops current speech, then restarts on the current page with redraw forced.
     */
    private void restartSpeech() {
        if (ttsHelper != null && ttsHelper.isReady()) {
            ttsHelper.stop();
            PageInfo pif = readerView.getCurPageInfo();
            Queue<PageInfoPositionRecord> q = pif.getTextPointQueue();
            if (q != null && q.size() > 0) {
                speakQueue(pif.getTextPointQueue(), true);
            }
        }
    }

    private void speakQueue(Queue<PageInfoPositionRecord> textPointQueue, boolean reDraw) {
        if (ttsHelper != null && ttsHelper.isReady()) {
            // An empty queue never reaches the engine and leaves autoFlag unchanged.
            if (textPointQueue == null || textPointQueue.size() == 0) {
                handleSpeechResult(null, this);
                return;
            }
            autoFlag.set(true);
            ttsHelper.speak(textPointQueue);
            // Error codes are checked only on the redraw path.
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


    private AtomicBoolean autoFlag;

    /**
     * The previous helper is destroyed before the permission check. On API 23 and up without
     * write-settings access, only the request (code 110) is made and no new helper is created. The
     * speech listener is reused across helpers.
     */
    private void startTts(LinkedBlockingQueue<PageInfoPositionRecord> queue) {
        if (ttsHelper != null) {
            ttsHelper.destroy();
        }
        if (Build.VERSION.SDK_INT >= 23 && (!hasPermission(android.Manifest.permission.WRITE_SETTINGS) && !Settings.System.canWrite(this))) {
            requestWriteSettingsPermission(110);
        } else {
            if (speechListener == null) {
                speechListener = new SpeechListener(this);
            }
            ttsHelper = new TTSHelper(getApplicationContext(), speechListener, new TtsInitListener(queue, this));
            // After 3 s a toast is shown if the engine is still not ready, but only while buyFlag
            // is true.
            sendEmptyMessageDelayed(SettingService.WHAT_CHECK_TTS, 3000);
        }
    }


    private void pauseSpeech() {
        if (ttsHelper != null && ttsHelper.isReady()) {
            ttsHelper.pause();
        }
    }


    /**
     * Any exception while checking counts as not installed.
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
     * Creates the utility on first use, with the application context.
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
        // Runs on the UI thread. Coordinates sit 1 pixel inside the screen edge so the tap lands
        // within the view. Both events share one down time and are recycled after dispatch.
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
     * Same as simulateTap at the screen center, except that exceptions are swallowed here.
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
}
