package com.pelverix.activity;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import reader.ReaderCallback;
import com.pelverix.activity.ReaderHelper;
import reader.ReaderLine;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.UITask;
import com.core.sdk.utils.ExceptionUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.FontThemeAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.wdiget.SelectionView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.model.AppContast;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.task.BatchBuyChapterTask;
import com.pelverix.task.ChapterCommentCountTask;
import com.pelverix.task.ChapterDownloadTask;
import com.pelverix.task.LoadVipTask;
import com.pelverix.util.UserManager;
import com.pelverix.util.ViewAnimUtil;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import roboguice.inject.InjectView;

/**
 * 阅读页面
 */
public class BookReadingActivityNew extends R2bActivity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ReaderCallback, com.pelverix.core.ReaderCallback, com.pelverix.core.ReaderListener {

    public static final Location location;

    static {
        // Identified by this class's full name.
        location = new Location(BookReadingActivityNew.class.getName());


    }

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

    @InjectView(R.id.act_signle_buy_buy_btn_2)
    Button buyButton;

    @InjectView(R.id.act_signle_buy_buy_price_new_vip_open_tips)
    TextView vipOpenTips;

    @InjectView(R.id.act_signle_buy_buy_price_new_vip_open_tips_layout)
    View vipOpenTipsLayout;

    @InjectView(R.id.layout_reader_bottom_menu_comments_count)
    TextView commentsCountText;

    @InjectView(R.id.layout_reader_share_bottom_layout)
    View shareBottomLayout;

    /**
     * 页面显示容器
     */
    @InjectView(R.id.act_book_reading_layout)
    private volatile SimpleReaderView readerView;

    @InjectView(R.id.act_signle_buy_include_child_buy_dialog)
    View buyDialogView;

    private Animator showAnimator;
    private Animator hideAnimator;

    @InjectView(R.id.act_signle_buy_include_child_buy_dialog_content)
    View buyDialogContent;

    @InjectView(R.id.act_book_reading_progress_loading)
    View loadingView;

    @InjectView(R.id.act_read_sel_end_iv)
    ImageView selEndIv;

    @InjectView(R.id.act_read_sel_canvas_sv)
    SelectionView selectionView;

    @InjectView(R.id.layout_reader_style_content_group)
    ViewGroup styleContentGroup;

    /**
     * 字体大小减小图标,字体大小增加图标
     */
    @InjectView(R.id.layout_reader_style_font_size_reduce)
    TextView fontSizeReduceView;

    @InjectView(R.id.layout_reader_style_font_size_plus)
    TextView fontSizePlusView;

    @InjectView(R.id.layout_reader_style_seekbar_day)
    SeekBar daySeekBar2;

    @InjectView(R.id.layout_reader_style_seekbar_night)
    SeekBar nightSeekBar2;

    FontThemeAdapter fontThemeAdapter;

    @InjectView(R.id.layout_reader_style_more_setting)
    TextView moreSettingView;

    @InjectView(R.id.layout_reader_bottom_menu_more_iv)
    View bottomMenuMoreIv;

    @InjectView(R.id.layout_reader_bottom_menu_night)
    View bottomMenuNight;

    /**
     * 当前要阅读的书籍
     */
    private volatile Book book           = null;

    int buyDialogHeight;
    Animator.AnimatorListener animatorListener;

    private class BatteryReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // The raw "level" extra of ACTION_BATTERY_CHANGED is passed on without dividing by
                // the "scale" extra.
                int level = intent.getExtras().getInt("level");  //获得当前电量
                batteryView.setPower(level);
            }
        }
    }

    private void buyChapters(int buyCount) {
        ReaderHelper helper = readerView.getHelper();
        int chapterSize = helper.getChapterSize();
        // Buying needs a loaded chapter list and a positive count. Either failing case only shows
        // a toast.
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
        // Scans forward from the current chapter. Free and already bought chapters go to the
        // download list. Paid ones go to the buy list until buyCount of them are collected. If the
        // current chapter cannot be read, the scan starts at chapter 0.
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

        // A book with score 0 never goes through purchase; its chapters are only queued for
        // download.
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
        int price = calcCost(needBuyList.size(), needGoldNum);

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
            // A VIP book read by a user with active VIP time skips the balance check.
            boolean payResult = getBook().isVip() && isVip;// 如果本书面向VIP且当前VIP已开通,则本操作不需要支付金钱
            if (!payResult) {
                // 如果账户余额不足;
                if (goldNum + coupon < price) {
                    // 提示到充值界面
                    showNeedRechargeTips(price, 2);
                    if (menuLayout.getVisibility() == View.VISIBLE){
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

            // Copied into a final local so the task callback can reopen the book at the chapter
            // where the buy started.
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
                    // Too few coins shows the recharge prompt instead of the task's default error
                    // handling.
                    if (e instanceof GoldCoinTooLittleException) {
                        showGoldCoinNotEnough();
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
    public int getCurrentChapterIndex() {
        // Falls back to chapter 0 when the view, helper or current chapter is missing.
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
        // Returns null for a negative index, an empty or null chapter list, or an index past the
        // end.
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

    private void updateBuyInfo2() {
        speakNeedBuyTips("updateBuyInfo()");
        // The book score is scaled by 100 into gold coins: a score of 1.5 gives 150.
        int srcPrice = Math.round(book.getBookScore() * 100);
        int needGoldNum = srcPrice;

        VipInfo vipInfo = UserManager.getVipInfo();
        if (vipInfo != null && vipInfo.getVipFreeTime() > 0) {
            if (book.isVip()) {//VIP书籍对VIP用户免费
                needGoldNum = 0;
            } else {
                // VIP users pay 80% on non-VIP books, rounded: 150 becomes 120, 155 becomes 124.
                // VIP books cost them 0.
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
        // Coupons count as balance together with gold coins, the same rule buyChapters uses before
        // paying.
        int enableBuyNum = goldCoinNum + couponNum; // 可用余额
        if (enableBuyNum >= needGoldNum) {
            buyButton.setText("立即购买");
        } else {
            buyButton.setText("余额不足,充值并购买");
        }
        buyCountText.setText("购买：《" + book.getBookTitle() + "》");
        // The struck-through original price shows only when a VIP rule changed the price. The
        // strike flag is added and never cleared, which is harmless because this view only ever
        // shows the original price.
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
        if (menuLayout.getVisibility() == View.VISIBLE){
            this.hideMenu();
        }

        // A height of 0 means the content has not been measured yet. INVISIBLE keeps it in layout,
        // and the posted runnable runs after layout, so getHeight() returns the real value before
        // the slide-in uses it. Later calls reuse the stored height.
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
     * Animates only when the dialog is showing, so repeated calls do nothing. The slide-out
     * distance is the measured height, and animatorListener runs when it ends.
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

    private void loadVip2(){
        new LoadVipTask(this){
            @Override
            protected void onSuccess(Void aVoid) throws Exception {
                super.onSuccess(aVoid);

                VipInfo vipInfo = UserManager.getVipInfo();
                if (vipInfo != null && vipInfo.getVipFreeTime() > 0) {// vip有效
                    // With valid VIP time, the buy icon is hidden for VIP books. It is never shown
                    // again from here.
                    if (BookReadingActivityNew.this.book != null && BookReadingActivityNew.this.book.isVip()) {//如果本书为VIP，且VIP时间有效,则不显示购买按钮
                        setBuyButtonVisible2(false, "loadVip()");
                    }
                }
            }
        }.execute();
    }

    private void setBuyButtonVisible2(boolean visible, String from) {
        LogUtil.e(tag, "setBuyButtonVisible(" + visible + "),from=" + from);
        buyIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void showMoreMenuAnim() {
        // Both animators are built once on first use and reused. They rotate the more icon between
        // 0 and 90 degrees over 200 ms.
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

    public static void clearInputMethodViews(Context context) {
        if (context == null) return;
        InputMethodManager imm = null;
        try {
            imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (imm == null) return;
        // Clears the input method manager's private view fields by reflection, so the manager
        // stops holding views of this context after it goes away. A field name that does not exist
        // on the running platform throws and is skipped in the catch below.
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
                // Only views created from this exact context are cleared. The first field whose
                // view belongs to another context ends the whole scan, so the fields after it are
                // left untouched.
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

    /**
     * Written from the task callback and read before starting a new fetch.
     */
    private volatile boolean loadingComments = false;
    private String lastCommentsTitle;

    /**
     * 显示评论数量
     */
    private void loadChapterComments2(boolean isATask) {
        // Comment counts exist only for online books. Other book types hide the counter.
        if (book.getBookType() != Book.BookType.ONLINE) {//只有网络书籍才加载评论
            commentsCountText.setVisibility(View.GONE);
            return;
        } else {
            if (readerView == null) return;
            PageInfo curPageInfo = readerView.getCurPageInfo();
            if (curPageInfo != null) {
                // Pages with fewer than two lines, or whose second line has type 2, skip loading
                // and leave the counter as it is.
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
            // A negative cached count means the key has no cached value, so it must be fetched.
            int localCount = ChapterCommentCountTask.getCachedCount(curTitle);
            if (localCount < 0) {
                // At most one fetch runs at a time. A key that was the last one fetched is not
                // requested again, even if that fetch failed.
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
                                // Counts of 100 or more show as "99+", and 0 shows "抢沙发".
                                String countStr = count >= 100 ? "99+" : ("" + count);
                                countStr = count == 0 ? "抢沙发" : countStr;
                                commentsCountText.setText(countStr);
                                commentsCountText.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Fetch errors are ignored on purpose, so the counter keeps its previous text.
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
                    // when isATask is true.
                    if (isATask) {
                        commentsCountText.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(BookReadingActivityNew.class.getSimpleName(), "ERROR", e);
                    if (AppContast.isDebugModel()) {
                        // In debug builds the stack trace is also shown in a dialog on the UI
                        // thread.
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

}
