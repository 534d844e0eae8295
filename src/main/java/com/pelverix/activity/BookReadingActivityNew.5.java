package com.pelverix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import readerengine.ReaderLine;
import readerengine.ReaderLoadCallback;
import readerengine.ReaderLoadResult;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.UITask;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.adapter.FontThemeAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.FontThemeProvider;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderCallback;
import com.pelverix.core.ReaderListener;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.wdiget.SelectionView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.db.BookExtraInfoDao;
import com.pelverix.db.BookDao2;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.enums.BookDBStatus;
import com.pelverix.enums.LastBuyType;
import com.pelverix.holder.FontThemeHolder;
import com.pelverix.model.Book;
import com.pelverix.model.FontTheme;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.task.SyncUserGoldNumTask;
import com.pelverix.util.BrightnessUtil;
import com.pelverix.util.EventTracker;
import com.pelverix.util.UserManager;
import com.pelverix.util.TTSHelper;
import com.pelverix.widget.SharePreTextView;
import skin.GlobalViewManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import roboguice.inject.InjectView;

public class BookReadingActivityNew extends R2bActivity implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ReaderLoadCallback,
        ReaderCallback, ReaderListener {

    public static final String START_CHAPTER_ID_INDEX_KEY = "start_chapter_id_index";
    public static final Location location = new Location(BookReadingActivityNew.class.getName());
    private volatile static ReaderStyle readerStyle = null;
    @InjectView(R.id.act_book_reading_layout)
    private volatile SimpleReaderView readerView;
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
    @InjectView(R.id.act_read_sel_start_iv)
    ImageView selStartIv;
    @InjectView(R.id.act_read_sel_end_iv)
    ImageView selEndIv;
    @InjectView(R.id.act_read_sel_canvas_sv)
    SelectionView selectionView;
    @InjectView(R.id.layout_reader_share_bottom_layout)
    View shareBottomLayout;
    @InjectView(R.id.layout_reader_style_content_group)
    ViewGroup styleContentGroup;
    @InjectView(R.id.layout_reader_style_root)
    ViewGroup styleRoot;
    @InjectView(R.id.layout_reader_style_font_size_reduce)
    TextView fontSizeReduceView;
    @InjectView(R.id.layout_reader_style_seekbar_day)
    SeekBar daySeekBar2;
    @InjectView(R.id.layout_reader_style_seekbar_night)
    SeekBar nightSeekBar2;
    @InjectView(R.id.layout_reader_style_font_theme_lv)
    GridView fontThemeGrid;
    @InjectView(R.id.layout_reader_style_more_setting)
    TextView moreSettingView;
    @InjectView(R.id.layout_reader_bottom_menu_root)
    ViewGroup bottomMenuRoot;
    @InjectView(R.id.layout_reader_bottom_menu_more_iv)
    View bottomMenuMoreIv;
    @InjectView(R.id.layout_reader_bottom_menu_options)
    View bottomMenuOptions;
    @InjectView(R.id.layout_reader_progress_chapter_layout)
    View chapterLayout;
    @InjectView(R.id.layout_reader_progress_show_index)
    TextView chapterIndexText;
    @InjectView(R.id.layout_reader_progress_seekbar_day)
    SeekBar daySeekBar;
    @InjectView(R.id.layout_reader_progress_seekbar_night)
    SeekBar nightSeekBar;
    @InjectView(R.id.layout_reader_bottom_menu_night_iv)
    ImageView nightIcon;
    @Inject
    ReadRecordDao bookDao;
    @Inject
    PageInfoPositionRecordDao pageInfoPositionRecordDao;
    @Inject
    BookDao2 bookDataDao;
    @Inject
    BookExtraInfoDao bookDao2;
    @InjectView(R.id.act_signle_buy_buy_price_2)
    TextView buyPriceText;
    @InjectView(R.id.act_signle_buy_buy_price_new_2)
    TextView buyPriceNewText;
    @InjectView(R.id.layout_reader_bottom_menu_top_layout)
    View bottomMenuTopLayout;
    @InjectView(R.id.layout_reader_yuyin_menu_root)
    View ttsMenuRoot;
    @InjectView(R.id.layout_reader_yuyin_seek_bar_day)
    SeekBar yuyinDaySeekBar;
    @InjectView(R.id.layout_reader_yuyin_seek_bar_night)
    SeekBar yuyinNightSeekBar;
    @InjectView(R.id.layout_reader_yuyin_timer_radio_group)
    RadioGroup timerRadioGroup;
    @InjectView(R.id.layout_reader_yuyin_time_15)
    RadioButton timer15Button;
    @InjectView(R.id.layout_reader_yuyin_time_60)
    RadioButton timer60Button;
    @InjectView(R.id.layout_reader_yuyin_page_next)
    ImageView nextPageButton;
    @InjectView(R.id.layout_reader_yuyin_page_pre)
    ImageView pagePreView;
    @InjectView(R.id.layout_reader_yuyin_page_play_or_pause)
    ImageView pagePlayPauseView;
    @InjectView(R.id.act_book_reading_top_panel)
    View topPanel;
    ViewGroup contentContainer;
    ImageView bookLogoIv;
    ImageView bookQrCodeIv;
    SharePreTextView sharePreTextView;
    TextView bookTitleChapterTv;
    TextView bookChapterTv;
    FontThemeAdapter fontThemeAdapter;
    int chapterIndex;
    private int lastReadProgress = 0;
    private AtomicBoolean autoFlag;
    private volatile Book book = null;
    private final AtomicLong lastTimeMillis;
    private final AtomicLong lastOpenTime;
    private volatile boolean isSyncingUser;
    private volatile TTSHelper ttsHelper;
    private volatile String cachedTitle;
    private final AtomicInteger pendingAction;

    /**
     * Stops and releases speech, closes the selection, and detaches the timer listener before
     * stopping the timer.
     */
    void refreshRechargeList() {
        autoFlag.set(false);
        if (ttsHelper != null) {
            ttsHelper.stop();
            ttsHelper.release();
            ttsHelper = null;
        }
        cachedTitle = null;
        // This flips the speech menu. Passing true makes a close also reload the speaker list.
        toggleTtsMenu(true);
        if (readerView != null) readerView.resetSelectView();
        timerRadioGroup.setOnCheckedChangeListener(null);
        stopTimer(true);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches on the theme grid are passed to the activity's own touch handling.
        return super.onTouchEvent(event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // Selecting a theme always returns to day mode, and the day brightness bar is shown in its
        // place (0 is VISIBLE, 8 is GONE).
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
                daySeekBar2.setVisibility(0);
                nightSeekBar2.setVisibility(8);
            }
            // Reloading is needed so that the page is redrawn with the new background.
            reloadReader(true);
            fontThemeAdapter.notifyDataSetChanged();
            EventTracker.onEvent("Read_Setting_Used", "背景_" + ((FontTheme) fontThemeAdapter.getItem(position).getData()).getName());
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == daySeekBar2 || seekBar == nightSeekBar2) {
            if (fromUser) {
                if (BrightnessUtil.isAutoBrightness(getContentResolver())) {
                    BrightnessUtil.stopAutoBrightness(this);
                }
                int curProgress = seekBar.getProgress();
                // Dims the top panel as brightness rises. Progress 0 gives alpha 0.5 and progress
                // 100 gives 0.
                topPanel.setAlpha(0.5F - 0.005F * curProgress);
                // The day and night bars are kept equal so that switching modes shows the same
                // brightness.
                if (seekBar == nightSeekBar2) {
                    daySeekBar2.setProgress(curProgress);
                } else if (seekBar == daySeekBar2) {
                    nightSeekBar2.setProgress(curProgress);
                }
            }
        } else if (seekBar == daySeekBar || seekBar == nightSeekBar) {
            if (fromUser) {
                // The value is capped at 95 so a drag to the end does not seek to the very last
                // character. It is kept until the finger lifts, and the seek happens in
                // onStopTrackingTouch.
                pendingAction.set(Math.min(95, seekBar.getProgress()));
                chapterIndexText.setText(pendingAction.get() + "%");
                if (chapterLayout.getVisibility() != View.VISIBLE) {
                    chapterLayout.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    private void setScreenBrightness(int brightness) {
        // Writing to Settings.System needs the write-settings permission. The value is read back,
        // and the window is adjusted only if the stored value is within 1..255.
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
        int checkValue = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (1 <= checkValue && checkValue <= 255) {
            // The window expects a 0..1 fraction. For example, 128 becomes about 0.502.
            params.screenBrightness = new Float(checkValue) / 255;
            getWindow().setAttributes(params);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == daySeekBar || seekBar == nightSeekBar) {
            // A value of -1 means there is no pending position, so no seek is made.
            if (pendingAction.get() != -1) {
                ReadRecord record = findRecordByProgress(pendingAction.get(), readerView.getHelper());
                if (record != null) {
                    try {
                        // The record is tagged only after the seek succeeds. Any failure here is
                        // logged, and the progress layout is still shown.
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

    /**
     * Maps a 0–100 percentage onto a character position within the loaded lines. Values above 100
     * are clamped; a null helper returns null. When the helper already has a record, that same
     * object is modified and returned; otherwise a new record starting at chapter 0 is built for
     * the helper's book.
     */
    public static ReadRecord findRecordByProgress(float progress, ReaderLoadResult hlp) {
        ReadRecord tmpRecord = null;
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
            // With no lines, the record is returned without a page index or offset being set.
            if (list != null && list.size() != 0) {
                int sum = 0;
                int pageIndex = 0;
                for (ReaderLine line : list) {
                    sum += line.getText().length();
                }
                // Example: line lengths 10, 20 and 30 give a sum of 60. At 50% the target is 30,
                // which is reached on the second line, so the index is 1 and the offset is 20 -
                // (30 - 30) = 20.
                int signIndex = (int) ((progress / 100F) * sum);
                sum = 0;
                for (ReaderLine line : list) {
                    sum += line.getText().length();
                    if (sum >= signIndex) {
                        tmpRecord.setPageIndex(pageIndex);
                        tmpRecord.setCharOffset(line.getText().length() - (sum - signIndex));
                        break;
                    }
                    // This counter goes up once per line, not once per page, so the stored page
                    // index is the position of the matching line in the list.
                    pageIndex++;
                }
            }
        }
        return tmpRecord;
    }

    @Override
    public void onPageChanged() {
        // checkRunOnUI throws when called off the UI thread. In that case the same work is
        // reposted to the UI thread.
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
                    loadChapterComments2(false);
                }
            });
        }

    }

    /**
     * The first call only records a start time. Later calls add the gap since the previous call,
     * using abs in case the clock went backwards, with a 2-minute cap. For example, a 30 s gap
     * adds 30000 ms and a 5-minute gap adds 120000 ms.
     */
    private void accumulateReadingTime() {
        long currentOpenTime = lastOpenTime.get();
        long curMills = System.currentTimeMillis();
        if (currentOpenTime > 0) {
            long time = Math.abs(curMills - currentOpenTime);
            time = Math.min(time, 2 * 60000L);//最大时间，不可以超过2分钟
            lastTimeMillis.addAndGet(time);
        }
        lastOpenTime.set(curMills);
    }

    @Override
    public void onLoadFinished(long percent) {
        LogUtil.i(tag, "onLoadFinished(" + percent + ")");
        // -1 hides the loading view after 1 s and 2 hides it at once. All other percentages leave
        // it as it is.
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

    @Override
    public void onFingerStateChanged(boolean fingerUp) {
        simulateTap(fingerUp);
    }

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
                    loadChapterComments2(false);
                }
            });
        }
    }

    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        if (event.getWhat() == SettingService.EVENT_RECHARGE_SUCCESS) {
            postRunOnUi(new UITask(this) {
                @Override
                public void run() {
                    try {
                        hideBuyDialog();
                        refreshBuyStatus();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // After a recharge, the gold balance is refreshed. The purchase that was
                    // waiting is then resumed based on lastBuyType, with batch purchases reusing
                    // batchCount.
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
                // The style is saved before the UI is rebuilt. A failed save is only logged and
                // does not stop the redraw.
                setReaderStyle(style);
                try {
                    bookDataDao.saveReaderStyle(readerStyle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Skipped until the reader has a loaded helper. Speech is paused and
                            // restarted so that it follows the new layout.
                            if (readerView.getHelper() != null) {
                                if (readerStyle != null) {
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
     * The flag prevents a second sync from starting while one is running. It is cleared in
     * onFinally.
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
     * Lays the themes out in a single scrolling row. Each column is a quarter of the screen width
     * minus 25dp. Example: a 1080 px screen at density 3 has 75 px removed, giving 251 px columns;
     * six themes make the grid 251*6+75 = 1581 px wide.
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
        // Setting the column count to the item count keeps every theme in one row.
        fontThemeGrid.setNumColumns(size);
    }


    private void toggleBottomMenu() {
        int visible = bottomMenuRoot.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        bottomMenuRoot.setVisibility(visible);
        // Local books with a score of 0 never show the buy button.
        if (book != null && book.getBookType() != Book.BookType.ONLINE) {
            if (book.getBookScore() == 0.0F) {
                setBuyButtonVisible2(false, "toggleForBottomMenuLayout()");
            }
        }
        // INVISIBLE keeps the layout's space so that the delayed update 300 ms later can position
        // it before it is shown.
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
            // margin from lastReadProgress.
            if (isHideBottomMenu) {
                enterFullScreen();
                hideSystemUi();
                setBottomMenuTopMargin(0);
            } else {
                exitFullScreen();
                setBottomMenuTopMargin(lastReadProgress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void toggleStylePanel() {
        styleRoot.setVisibility(styleRoot.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        updateStyleSeekBars();
    }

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
            // The timer listener is attached only while the menu is open.
            timerRadioGroup.setOnCheckedChangeListener(this);
        }
        updateTtsSeekBars();
        // The speaker list is reloaded on close only when the caller asks for it.
        if (visible != View.VISIBLE && exit) {
            loadSpeakerList();
        }
    }

    /**
     * Only online books that are not yet stored keep the screen open here. With pay types present,
     * chapters are downloaded directly. Otherwise the user is asked whether to keep the book, and
     * cancelling deletes it.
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
            daySeekBar2.setVisibility(View.GONE);
            nightSeekBar2.setVisibility(View.VISIBLE);
        } else {
            daySeekBar2.setVisibility(View.VISIBLE);
            nightSeekBar2.setVisibility(View.GONE);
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


}
