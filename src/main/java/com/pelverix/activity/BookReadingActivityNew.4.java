package com.pelverix.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import reader.ReaderLoadCallback;
import reader.ReaderLoadResult;
import skin.GlobalViewManager;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.iflytek.cloud.SpeechUtility;
import com.pelverix.R;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderCallback;
import com.pelverix.core.ReaderListener;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.wdiget.CurlView;
import com.pelverix.core.wdiget.SelectionView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.db.BookDao2;
import com.pelverix.enums.LastBuyType;
import com.pelverix.model.Book;
import com.pelverix.model.BookClub;
import com.pelverix.model.BookExtraInfo;
import com.pelverix.model.MyTouchListener;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.service.SettingService;
import com.pelverix.util.EventTracker;
import com.pelverix.util.TTSHelper;
import com.pelverix.util.UserManager;
import com.pelverix.widget.SharePreTextView;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import roboguice.inject.InjectView;

public class BookReadingActivityNew extends R2bActivity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ReaderLoadCallback, ReaderCallback, ReaderListener {
    /**
     * 根据章节id跳转
     */
    public static final String START_CHAPTER_ID_INDEX_KEY = "start_chapter_id_index";
    public static final Location location = new Location(BookReadingActivityNew.class.getName());
    @InjectView(R.id.act_book_reading_layout)
    private volatile SimpleReaderView readerView;
    private volatile TTSHelper ttsHelper;
    /**
     * 定义style
     */
    private static volatile ReaderStyle readerStyle = null;
    @InjectView(R.id.layout_reader_progress_chapter_pre)
    View chapterPreView;
    @InjectView(R.id.layout_reader_progress_chapter_next)
    View chapterNextView;
    @InjectView(R.id.layout_reader_yuyin_menu_root)
    View ttsMenuRoot;
    private volatile Book book = null;
    @InjectView(R.id.layout_reader_bottom_menu_buy)
    ImageView buyIcon;
    @InjectView(R.id.act_signle_buy_include_child_buy_dialog)
    View buyDialogView;
    @InjectView(R.id.act_signle_buy_include_child_buy_dialog_content)
    View buyDialogContent;
    @InjectView(R.id.act_signle_buy_buy_btn_2)
    Button buyButton;
    @InjectView(R.id.act_signle_buy_buy_price_new_vip_open_tips)
    TextView vipOpenTips;
    @InjectView(R.id.layout_reader_bottom_menu_top_left_layout)
    View bottomMenuTopLeftLayout;
    @InjectView(R.id.act_book_reading_progress_loading)
    View loadingView;
    @InjectView(R.id.act_book_reading_progress_layout_child_pro)
    ProgressBar progressBar;
    @InjectView(R.id.act_book_reading_progress_layout_child_pro_night)
    ProgressBar nightProgressBar;
    @Inject
    BookDao2 bookDao;
    @InjectView(R.id.act_read_sel_start_iv)
    ImageView selStartIv;
    @InjectView(R.id.act_read_sel_canvas_sv)
    SelectionView selectionView;

    /**
     * 样式相关
     */
    @InjectView(R.id.layout_reader_style_root)
    ViewGroup styleRoot;
    @InjectView(R.id.layout_reader_style_font_size_reduce)
    TextView fontSizeReduceView;
    @InjectView(R.id.layout_reader_style_font_size_plus)
    TextView fontSizePlusView;
    @InjectView(R.id.layout_reader_style_seekbar_night)
    SeekBar nightSeekBar2;
    @InjectView(R.id.layout_reader_style_font_theme_lv)
    GridView fontThemeGrid;
    @InjectView(R.id.layout_reader_style_more_setting)
    TextView moreSettingView;
    /**
     * 底部菜单相关
     */
    @InjectView(R.id.layout_reader_bottom_menu_root)
    ViewGroup bottomMenuRoot;
    @InjectView(R.id.layout_reader_bottom_menu_dir)
    View dirButton;
    @InjectView(R.id.layout_reader_bottom_menu_more_iv)
    View bottomMenuMoreIv;
    @InjectView(R.id.layout_reader_bottom_menu_comments_count)
    TextView commentsCountText;
    ViewGroup shareContentLayout;
    ImageView bookLogoIv;
    ImageView bookQrCodeIv;
    private MyTouchListener touchListener;
    volatile BookExtraInfo bookExtraInfo = null;

    SharePreTextView sharePreTextView;
    private final AtomicLong buyResult;
    BookShareHelper pageTurnHelper;
    @InjectView(R.id.layout_reader_share_bottom_layout)
    View shareBottomLayout;

    @InjectView(R.id.layout_reader_share_ban_shi_radio_group)
    RadioGroup shareBanShiGroup;
    @InjectView(R.id.layout_reader_share_btn)
    View shareButton;
    @InjectView(R.id.layout_reader_share_top_close_iv)
    View shareCloseView;

    @InjectView(R.id.layout_reader_yuyin_seek_bar_day)
    SeekBar yuyinDaySeekBar;
    @InjectView(R.id.layout_reader_yuyin_timer_radio_group)
    RadioGroup timerRadioGroup;
    @InjectView(R.id.layout_reader_yuyin_speaker_more)
    View speakerMoreView;
    @InjectView(R.id.layout_reader_yuyin_exit)
    View ttsExit;
    @InjectView(R.id.layout_reader_yuyin_time_15)
    RadioButton timer15Button;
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

    // 章节列表
    private static List<ChapterInfo> chapterList = null;
    private static String cachedText = "";

    private void applyHelper(ReaderLoadResult result) {
        if (result != null) {
            this.initBookView(result.getBookData());
            // chapterList and cachedText are static, so they outlive this activity and are shared
            // with updateChapterList. The id is stored only when book is set, which leaves the
            // previous id in place otherwise.
            BookReadingActivityNew.chapterList = result.getChapterList();
            if (this.book != null) {
                BookReadingActivityNew.cachedText = this.book.getBookID();
            }
            readerView.setHelper(result);
            // A failure while loading the first page or starting speech is printed, not rethrown.
            // The title update and touch-listener setup below still run.
            try {
                readerView.loadCurPageInfoByFirst();
                speakCurrentPage();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.updateChapterTitle();
            // The touch listener is attached only if the view has none, so an existing listener is
            // kept across repeated loads.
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
        // An empty or null list, or an empty book id, leaves the shared list unchanged.
        if (chapterInfoAryList == null || chapterInfoAryList.size() == 0) return;
        if (StringUtil.isEmpty(bookId)) return;
        // 如果上次存的id 不为空 且如果与上次存的id一样 更新
        if (StringUtil.isNotEmpty(BookReadingActivityNew.cachedText) &&
                BookReadingActivityNew.cachedText.equalsIgnoreCase(bookId)) {
            BookReadingActivityNew.chapterList = chapterInfoAryList;
            return;
        }
        // 第一次加载章节列表 空的
        if (BookReadingActivityNew.chapterList == null ||
                BookReadingActivityNew.chapterList.size() == 0) {
            BookReadingActivityNew.chapterList = chapterInfoAryList;
        }

    }

    /**
     * 处理购买流程
     */
    private void handleBuyFlow() {
        if (book.getBookType() == Book.BookType.ONLINE) {
            // The price is the book score scaled by 100 and rounded, so a score of 1.25 costs 125
            // units. It is the amount that gold plus coupons must cover.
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
                // An active VIP free period takes 20% off, rounded. For example, 125 becomes 100
                // and 150 becomes 120. The reduced amount is both the balance test and the amount
                // passed to the purchase or recharge call.
                batchCountTmp = Math.round(batchCountTmp * 0.8f);
            }
            // Gold and coupons are pooled for the test. Gold is cast to int, so any fractional
            // part is dropped first. With no logged-in user, both stay 0, so any positive price
            // leads to the recharge path.
            boolean hasEnoughMoney = gold + coupon >= batchCountTmp;
            if (!hasEnoughMoney) {
                // When the balance is short, the flow goes to recharge before any network check.
                // This branch never looks at connectivity or the chapter list.
                setRechargeInfo(batchCountTmp, 3);
                hideBuyDialog();
                // The batch panel is hidden only when it is showing, so the recharge screen is not
                // layered over it.
                if (buyBatchLayout.getVisibility() == View.VISIBLE) {
                    this.hideBuyBatchPanel();
                }
                showRecharge(book);
                return;
            } else {
                if (chapterList == null || chapterList.size() == 0) {
                    ToastUtil.show(this, "章节列表为空");
                    return;
                }
                ReadRecord r = readerView.getCurrentReaderRecord();
                String startChapterId = "";
                if (r != null) {
                    // chapterList is indexed by the record's chapter index. Without a record,
                    // buying starts from the first chapter. The list must be non-empty here, which
                    // the check above ensures.
                    startChapterId = chapterList.get(r.getChapterIndex()).getOnlineChapter().getId();
                } else {
                    startChapterId = chapterList.get(0).getOnlineChapter().getId();
                }
                // A chapter with an empty online id stops the purchase with a toast instead of
                // sending an empty start id.
                if (StringUtil.isEmpty(startChapterId)) {
                    ToastUtil.show(this, "startChapterId is null");
                    return;
                }
                if (!NetworkUtil.isAvailable(this)) {
                    showNetWorkDialog("提示", "网络已断开,请设置网络");
                    return;
                }
                this.hideBuyDialog();
                buyChapters(startChapterId, batchCountTmp, 1);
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
                setRechargeInfo(batchCountTmp, 3);
                hideBuyDialog();
                if (buyBatchLayout.getVisibility() == View.VISIBLE) {
                    this.hideBuyBatchPanel();
                }
                showRecharge(book);
                return;
            } else {
                if (!NetworkUtil.isAvailable(this)) {
                    showNetWorkDialog("提示", "网络已断开,请设置网络");
                    return;
                }
                this.hideBuyDialog();
                buyBookForOld(batchCountTmp);
            }
        }
    }

    private void refreshPlayButton() {
        // The button shows the action the next tap will perform: play while paused, pause
        // otherwise.
        if (ttsHelper.isPaused()) {
            pagePlayPauseView.setImageResource(R.drawable.yunyin_play);
        } else {
            pagePlayPauseView.setImageResource(R.drawable.yunyin_pause);
        }
        // The tint follows the day or night style and is reapplied on every refresh.
        if (ReaderStyle.isNight()) {
            pagePlayPauseView.setColorFilter(getResources().getColor(R.color.ls_b_r_img_col_night));
        } else {
            pagePlayPauseView.setColorFilter(getResources().getColor(R.color.col_353C46));
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == shareBottomLayout) {
            // 不做处理
        } else if (v == this.vipOpenTips) {
            // Request codes 113 (VIP), 114 (search) and 10 (directory) identify which screen
            // returned a result.
            startActivityForResult(VipOpenActivity.createIntent(this), 113);
            hideBuyDialog();
        } else if (v == buyDialogView) {
            // Only a value of exactly 1 reopens the book. The decrement consumes it, so closing
            // the dialog again does not reopen it a second time.
            if (this.buyResult.get() == 1) {
                this.buyResult.decrementAndGet();
                ReadRecord readRecord = this.buildBookRecord();
                // The book reopens at its very beginning: chapter, paragraph and character index
                // 0.
                this.openRecord(readRecord, false);
            }
            this.hideBuyDialog();
        } else if (v == buyDialogContent) {
            // 不做处理
        } else if (v == buyButton) {
            setLastBuyType(LastBuyType.zenben_buy);
            this.handleBuyFlow();
        } else if (v == this.batchBuyButton) {
            this.startBatchBuy(this.batchCount);
        } else if (v.getId() == R.id.popup_book_reading_menu_book_detail) {// 书籍详情
            EventTracker.onEvent("Read_Nav_Click", "书籍详情");
            closeMenu();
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
                // Redrawing with the current speaking range keeps the highlighted text in step
                // with the new play state.
                readerView.reDraw(ttsHelper.getSpeakingRange());
                this.refreshPlayButton();
            }
        } else if (v == this.pagePreView) {
            autoFlag.set(true);
            if (ReaderStyle.isNight()) {
                pagePlayPauseView.setColorFilter(getResources().getColor(R.color.ls_b_r_img_col_night));
            } else {
                pagePlayPauseView.setColorFilter(getResources().getColor(R.color.col_353C46));
            }
            if (readerView != null && readerView.getHelper() != null) {
                // The first-chapter check keeps the index passed to jumpToChapter at 0 or above.
                // Without a current record, nothing happens.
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
            autoFlag.set(true);
            if (ReaderStyle.isNight()) {
                pagePlayPauseView.setColorFilter(getResources().getColor(R.color.ls_b_r_img_col_night));
            } else {
                pagePlayPauseView.setColorFilter(getResources().getColor(R.color.col_353C46));
            }
            if (readerView != null && readerView.getHelper() != null) {
                // The last-chapter check keeps index + 1 within the chapter list.
                if (readerView.getHelper().isLastChapter()) {
                    ToastUtil.show(this, "当前已是最后一章");
                } else {
                    ReadRecord r = readerView.getCurrentReaderRecord();
                    if (r != null) {
                        this.jumpToChapter(r.getChapterIndex() + 1);
                    }
                    // This event is logged even when no current record exists and no jump
                    // happened.
                    EventTracker.onEvent("Speaking_Operation", "下一章");
                }
            }
        } else if (v == this.shareCloseView) {
            this.clearShareView();
        } else if (v == this.shareButton) {
            shareExcerpt();
        } else if (v == speakerMoreView) {
            try {
                // Speech is paused before the external engine settings open.
                if (ttsHelper != null) {
                    ttsHelper.pause();
                }
                SpeechUtility.getUtility().openEngineSettings("tts");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v == this.bottomMenuMoreIv) {
            EventTracker.onEvent("Read_Nav_Click", "更多");
            showMoreMenuAnim();
            showReadingMenu();
        } else if (v.getId() == R.id.popup_book_reading_menu_market_tv) {// 书签
            EventTracker.onEvent("Read_Nav_Click", "添加书签");
            closeMenu();
            saveRecordRemote();
        } else if (v.getId() == R.id.popup_book_reading_menu_share) {// 分享本书
            EventTracker.onEvent("Read_Nav_Click", "分享本书");
            this.closeMenu();
            this.pageTurnHelper.reset();
            this.pageTurnHelper.setBook(book);
            this.pageTurnHelper.show();
        } else if (v.getId() == R.id.popup_book_reading_menu_search_tv) {// 全文搜索
            EventTracker.onEvent("Read_Nav_Click", "全文搜索");
            closeMenu();
            this.toggleBottomMenu();
            startActivityForResult(BookReadSearchActivity.createIntent(this, book), 114);
        } else if (v == this.fontSizeReduceView) {
            this.decreaseFontSize();
        } else if (v == this.fontSizePlusView) {
            this.increaseFontSize();
        } else if (v == this.dirButton) {
            EventTracker.onEvent("Read_Tabbar_Click", "目录");
            ReadRecord r = readerView.getCurrentReaderRecord();
            // A null record means the reader helper has not loaded yet, so the directory is not
            // opened.
            if (r == null) {
                ToastUtil.show(this, "helper 未初始化成功！");
            } else {
                this.toggleBottomMenu();
                startActivityForResult(BookDirNewActivity.createIntent(this, book, r.getChapterIndex()), 10);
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
                // Chapter comments use the chapter of the page currently shown. Other book types
                // open the book's club page instead.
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
            // The day/night state comes from the global skin name. The order is: switch the skin,
            // broadcast the change, flip the static reader style, then redraw and reload the
            // reader.
            boolean isNight = "night".equals(GlobalViewManager.getInstance().getSkinName());
            EventTracker.onEvent("Read_Tabbar_Click", isNight ? "白天" : "黑夜");
            String dayOrNight = isNight ? "day" : "night";
            GlobalViewManager.getInstance().setSkinName(dayOrNight);
            sendEvent(new BaseEvent(Location.any,
                    SettingService.EVENT_SKIN_CHANGED));
            // readerStyle is static, so this night flag is shared by every instance of this
            // activity.
            this.readerStyle.setNight(isNight ? false : true);
            this.refreshReaderView();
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
            this.refreshRechargeList();
        } else if (v == this.ttsMenuRoot) {
            this.toggleTtsMenu(false);
        } else if (v == this.buyIcon) {
            if (readerView == null || readerView.getHelper() == null) return;
            final VipInfo vipInfo = UserManager.getVipInfo();
            // A score of 0 or less means there is nothing to pay, so the icon becomes download.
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
                    // Books sold only as a whole return early to the whole-book buy info. This
                    // skips the batch buy state and the menu toggle below.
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
            this.setLastBuyType(LastBuyType.batch_buy);
            this.refreshBuyState();
            // The single-buy dialog is hidden so it does not overlap the batch buy state just
            // refreshed.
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
        // A record for the start of the book, with chapter, paragraph and character all at 0.
        ReadRecord bookRecord = new ReadRecord();
        bookRecord.setBookId(book.getBookID());
        bookRecord.setParagraphIndex(0);
        bookRecord.setCharIndex(0);
        bookRecord.setChapterIndex(0);
        return bookRecord;
    }


}
