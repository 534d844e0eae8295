/*
 * Lets the reader buy one paid chapter or a run of chapters of an online book, or open VIP, and
 * tells the caller which chapter index to open through the activity result. onCreate reads the
 * book and chapter from the extras and sets the shared whole-book flag. It then loads the bought
 * chapter ids, whose success loads the chapter list, whose success builds SignleBuyView; so
 * boughtChapterMap is set before chapterList. The view calls back through OnSignleBuyListener and
 * reads chapters through SignleBuyDataSource. When coins run short, the pending buy is recorded
 * and a recharge panel is shown; a pay-success event reloads the user and replays that buy.
 */
package com.pelverix.activity;

import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.UITask;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.signlebuy.OnSignleBuyListener;
import com.pelverix.core.signlebuy.SignleBuyDataSource;
import com.pelverix.core.signlebuy.SignleBuyView;
import com.pelverix.enums.LastBuyType;
import com.pelverix.enums.Request_Type_For_Buyed_List;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineBuyResult;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.PayDescInfo;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.service.SettingService;
import com.pelverix.task.BatchBuyChapterTask;
import com.pelverix.task.ChapterDownloadTask;
import com.pelverix.task.InviteShareLoadTask;
import com.pelverix.task.OnLineChapterListLoadTask;
import com.pelverix.task.UserInfoLoadTask;
import com.pelverix.task.online.BuyChapterTask;
import com.pelverix.task.online.BuyedChapterListTask;
import com.pelverix.util.EventTracker;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import roboguice.inject.InjectView;

public class SignleBuyActivity extends R2bActivity implements View.OnClickListener, OnSignleBuyListener,
        SignleBuyDataSource {


    /**
     * Both are set only in onCreate, from the "bk" and "chapter" extras. A null book finishes the
     * activity before any task starts.
     */
    private volatile Book book;
    private volatile OnLineChapterInfo chapterInfo;

    @InjectView(R.id.act_signle_buy_content_view)
    ViewGroup contentView;

    private final int defaultIndex = -1;

    /**
     * Stays null until the chapter-list task succeeds with a non-empty list. The view that indexes
     * it is only built after it is assigned.
     */
    private List<OnLineChapterInfo> chapterList = null;

    /**
     * Index in chapterList of the chapter the buy panel opens on; a batch buy starts from here and
     * reports it as the chapter to open.
     */
    private int currentIndex = 0;

    /**
     * Request code for the VIP screen; its result is passed on the same way as a batch-download
     * result.
     */
    final int defaultRequestCode = 2;

    /**
     * Ids of chapters already bought. onReadChapter lets a paid chapter open if its id is a key
     * here.
     */
    HashMap<String, String> boughtChapterMap = null;

    /**
     * The view from the last buy click; it is disabled while a single-chapter buy request runs and
     * re-enabled afterwards.
     */
    View buyView;

    SignleBuyView signleBuyView = null;

    /**
     * Static, so every instance and isWholeBookBought() share it. The last value set or read from
     * the buy flag wins.
     */
    private static volatile boolean wholeBookBought = false;

    /**
     * Stops overlapping balance loads when onResume fires again before the previous load ends; it
     * is cleared in that load's onFinally.
     */
    private boolean userInfoLoading = false;

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("");
    }

    @Override
    protected int getContentView() {
        return R.layout.act_signle_buy;
    }

    @Override
    protected boolean needTopPadding() {
        return false;
    }

    /**
     * Same as getBuyIntent.
     */
    public static Intent createIntent(Context c, Book book, OnLineChapterInfo chapterInfo) { return getBuyIntent(c, book, chapterInfo); }

    /**
     * The "bk" and "chapter" keys must match the ones onCreate reads.
     */
    public static Intent getBuyIntent(Context c, Book book, OnLineChapterInfo chapterInfo) {
        Intent intent = new Intent(c, SignleBuyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bk", book);
        bundle.putSerializable("chapter", chapterInfo);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initBeforeCreate();
        super.onCreate(savedInstanceState);
        EventTracker.onEvent("Read_Single_PV");
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            book = (Book) extras.getSerializable("bk");
            chapterInfo = (OnLineChapterInfo) extras.getSerializable("chapter");
        }
        // Missing extras or a null book end the screen at once, so all later code can assume book
        // is set.
        if (book == null) {
            finish();
        } else {
            String bookPath = PathUtil.getBuyFlagPath(book.getBookID());
            // With no flag file the whole-book flag defaults to true; otherwise the stored flag is
            // used. Because the field is static, this overwrites the value any other instance set.
            if (!IOUtil.fileExist(bookPath)) {
                wholeBookBought = true;
            } else {
                wholeBookBought = PathUtil.readBuyFlag(book.getBookID());
            }
            // Starts the chain: bought chapters, then the chapter list, then the view.
            loadBoughtChapters();
        }
    }


    public static boolean isWholeBookBought() {
        return wholeBookBought;
    }

    private void loadChapterList() {
        new OnLineChapterListLoadTask(this, book.getBookID()) {

            @Override
            protected void onSuccess(List<OnLineChapterInfo> chapters) throws Exception {
                super.onSuccess(chapters);
                // A null or empty list leaves chapterList null and builds no view, so later batch
                // buys stop at their empty-list check.
                if (chapters == null || chapters.size() == 0)
                    return;
                chapterList = chapters;
                currentIndex = 0;
                // Only paid chapters are matched against the chapter passed in; a free or unlisted
                // chapter leaves currentIndex at 0. For example, with [free A, paid B, paid C],
                // passing C gives 2 and passing A gives 0.
                for (int i = 0; i < chapterList.size(); i++) {
                    OnLineChapterInfo info = chapterList.get(i);
                    if (info.getCoin() > 0) {
                        if (info.getId().equalsIgnoreCase(chapterInfo.getId())) {
                            currentIndex = i;
                            break;
                        }
                    }
                }
                signleBuyView = new SignleBuyView(SignleBuyActivity.this, chapterList, book, currentIndex, SignleBuyActivity.this, SignleBuyActivity.this);
                LinearLayout layout=new LinearLayout(SignleBuyActivity.this);
                layout.addView(signleBuyView);
                // needTopPadding returns false in this class, so no padding is added here.
                if(needTopPadding()){
                    layout.setPadding(0,getTopPadding(),0,0);
                }
                contentView.addView(layout, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                // onResume's balance load may have answered before the view existed: the stored user has it
                User user = UserManager.getUser();
                if (user != null) {
                    signleBuyView.updateGoldNumberForBuyView((int) user.getAndroidGoldNum(), user.getCoupon());
                }
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("加载中...");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }

        }.execute();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Once the buy view exists, it gets every touch and its return value is used; super only
        // sees touches before that.
        if (signleBuyView != null)
            return signleBuyView.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        // The batch button repeats the last batch count; any other click goes to super.
        if (v == batchBuyButton) {
            int buyCount = lastBatchBuyCount;
            batchBuyChapters(buyCount);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The batch-download and VIP screens both return a start index, which is passed on
        // unchanged (default 0) so the reader opens that chapter.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_BATCH_DOWNLOAD) {
                Intent intent = new Intent();
                int lastReadIndex = data.getIntExtra("start_chapter_id_index", 0);
                intent.putExtra("start_chapter_id_index", lastReadIndex);
                setResult(RESULT_OK, intent);
                finish();
            } else if (requestCode == defaultRequestCode) {
                Intent intent = new Intent();
                int lastReadIndex = data.getExtras().getInt("start_chapter_id_index", 0);
                intent.putExtra("start_chapter_id_index", lastReadIndex);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    private void buyChapter(OnLineChapterInfo chapterInfo) {
        // needPayCoin comes from PayDescInfo for this book and the chapter's coin, not from the
        // coin value alone.
        PayDescInfo payDescInfo = PayDescInfo.getInstance(book, chapterInfo.getCoin());
        String chapterID = chapterInfo.getId();
        String chapterBuyDesc = payDescInfo.getPayDesc();
        int needPayCoin = payDescInfo.getNeedPayCoin();
        LogUtil.d("buyChapter", "BuyChapterTask.run()," + chapterBuyDesc);
        // When offline, only the dialog appears and the buy state is left untouched.
        if (!NetworkUtil.isAvailable(this)) {
            showNetWorkDialog("提示", "网络已断开,请设置网络");
        } else {
            if (needPayCoin > 0) {
                User user = UserManager.getUser();
                int myCoin = 0;
                if (user != null) {
                    // Gold and coupons together count toward the price. For example, 30 gold plus
                    // 20 coupons covers a 50-coin chapter but not a 51-coin one.
                    myCoin = (int) (user.getAndroidGoldNum()) + user.getCoupon();
                }
                if (myCoin < needPayCoin) {
                    // The chapter and buy type are recorded so a later pay-success event can
                    // replay this buy through requestBuyChapter.
                    lastBuyChapterId = chapterID;
                    setLastBuyType(LastBuyType.signle_buy);
                    prepareRecharge(needPayCoin, 1);
                    // A recharge panel that is already visible is refreshed for the new amount
                    // before showRecharge.
                    if (rechargeLayout.getVisibility() == View.VISIBLE) {
                        refreshRechargeLayout();
                    }
                    showRecharge();
                    return;
                }
                updateBuyState(false, false);
            } else {
                updateBuyState(false, false);
            }
            // Both the zero-price case and the affordable case send the request; the request can
            // still fail with GoldCoinTooLittleException, which onException handles.
            requestBuyChapter(chapterID);
        }
    }

    private void finishBuySuccess(String chapterID, int currentIndex) {
        // Marking the chapter bought makes later batch buys treat it as free.
        BookReadingActivityNew.markChapterBought(chapterID);
        Intent intent = new Intent();
        intent.putExtra("start_chapter_id_index", currentIndex);
        setResult(RESULT_OK, intent);
        ToastUtil.show(getApplicationContext(), "购买成功!");
        updateBuyState(false, false);
        finish();
    }

    private void requestBuyChapter(String chapterID) {
        BuyChapterTask task = new BuyChapterTask(this, book, chapterID) {

            @Override
            protected void onSuccess(OnLineBuyResult buyResult) throws Exception {
                if (buyResult != null) {
                    // Saves the current static whole-book flag, which onCreate loaded or
                    // onBuyFlagChanged last set. A null result gives no feedback beyond the dialog
                    // closing.
                    PathUtil.saveBuyFlag(book.getBookID(), wholeBookBought);
                    finishBuySuccess(getChapterId(), getChapterIndex());
                }
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("处理中...");
                if (buyView != null) {
                    buyView.setEnabled(false);
                }
            }

            @Override
            protected void onException(Exception ex) throws RuntimeException {
                // A cancellation is ignored silently. A coin shortfall records the chapter for
                // replay and opens recharge for the amount the task reports. Any other error goes
                // to the default handler.
                if (!(ex instanceof OperationCanceledException)) {
                    if (ex instanceof GoldCoinTooLittleException) {
                        lastBuyChapterId = getChapterId();
                        setLastBuyType(LastBuyType.signle_buy);
                        prepareRecharge(getNeedCoin(), 1);
                        if (rechargeLayout.getVisibility() == View.VISIBLE) {
                            refreshRechargeLayout();
                        }
                        showRecharge();
                    } else {
                        super.onException(ex);
                    }
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Runs on success and failure alike, so the buy view never stays disabled.
                if (buyView != null) {
                    buyView.setEnabled(true);
                }
                closeProgressDialog();
            }
        };
        task.execute();
    }


    @Override
    public void onOpenVip(OnLineChapterInfo chapterInfo) {
        // indexOfChapter falls back to 0, so an unlisted chapter sends the VIP result to the first
        // chapter.
        int currentIndex = indexOfChapter(chapterInfo);
        Intent intent = VipOpenActivity.createIntent(this, currentIndex);
        startActivityForResult(intent, defaultRequestCode);
    }

    @Override
    public void onRecharge(OnLineChapterInfo info) {
        startRecharge();
    }

    @Override
    public void onBuyClick(View view, OnLineChapterInfo chapterInfo) {
        this.buyView = view;
        buyChapter(chapterInfo);
    }


    @Override
    public void onBuyFlagChanged(boolean buyWholeBook) {
        // The flag is both written to the shared field and saved per book, so the next onCreate
        // for this book reads it back.
        SignleBuyActivity.wholeBookBought = buyWholeBook;
        PathUtil.saveBuyFlag(book.getBookID(), buyWholeBook);
    }

    @Override
    public void onInviteShare() {
        new InviteShareLoadTask(this) {
            @Override
            protected void onSuccess(String shareContent) throws Exception {
                super.onSuccess(shareContent);
                startActivity(TaskCenterInvitationShareActivity.createIntent(getContext(), shareContent));
            }
        }.execute();
    }

    @Override
    public void onReadChapter(OnLineChapterInfo chapterInfo) {
        // Free chapters open right away. A paid one opens only if its file exists and is longer
        // than 10 bytes, or its id is in the bought map; otherwise the tap does nothing.
        boolean needPay = chapterInfo.getCoin() > 0;
        if (!needPay) {
            finishWithChapterIndex(indexOfChapter(chapterInfo));
        } else {
            String chapterFilePath = PathUtil.getChapterFilePath(book.getBookID(), chapterInfo.getId());
            File chapterFile = new File(chapterFilePath);
            boolean downloaded = chapterFile.exists() && chapterFile.isFile() && chapterFile.length() > 10;
            boolean inBoughtMap = boughtChapterMap != null && boughtChapterMap.containsKey(chapterInfo.getId());
            if (downloaded || inBoughtMap) {
                finishWithChapterIndex(indexOfChapter(chapterInfo));
            }
        }

    }

    private void finishWithChapterIndex(int currentIndex) {
        Intent intent = new Intent();
        intent.putExtra("start_chapter_id_index", currentIndex);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Matches ids ignoring case. It returns 0 for null input, no list yet, or no match, so callers
     * cannot tell the first chapter from a miss.
     */
    private int indexOfChapter(OnLineChapterInfo chapterInfo) {
        if (chapterInfo == null || chapterList == null)
            return 0;
        for (int i = 0; i < chapterList.size(); i++) {
            if (chapterList.get(i).getId().equalsIgnoreCase(chapterInfo.getId())) {
                return i;
            }
        }
        return 0;
    }


    private void loadBoughtChapters() {
        // loadChapterList runs only from this onSuccess, so the chapter list is requested only
        // after the bought ids arrive.
        new BuyedChapterListTask(this, book.getBookID(), Request_Type_For_Buyed_List.load_by_file) {
            @Override
            protected void onSuccess(HashMap<String, String> boughtChapters) throws Exception {
                super.onSuccess(boughtChapters);
                SignleBuyActivity.this.boughtChapterMap = boughtChapters;
                loadChapterList();
            }
        }.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The balance is refreshed each time the screen comes back, for example after a recharge,
        // but only for a user with a non-empty id.
        User user = UserManager.getUser();
        if (user != null && StringUtil.isNotEmpty(user.getUserID())) {
            refreshUserGold(user.getUserID());
        }
    }

    private void refreshUserGold(String userID) {
        if (userInfoLoading) {
            return;
        }
        userInfoLoading = true;
        new UserInfoLoadTask(this, userID) {
            @Override
            protected void onSuccess(User user) throws Exception {
                if (user != null) {
                    // Before the buy view exists, the new balance is not shown here;
                    // loadChapterList shows it once the view is built.
                    if (signleBuyView != null) {
                        signleBuyView.updateGoldNumberForBuyView((int) user.getAndroidGoldNum(), user.getCoupon());
                    }
                }
            }

            @Override
            protected boolean useFreeTraffic() {
                return false;
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                userInfoLoading = false;
            }
        }.execute();
    }

    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        if (event.getWhat() == SettingService.EVENT_PAY_SUCCESS) {
            // The work is posted to the UI thread, where it shows a dialog and starts tasks.
            postRunOnUi(new UITask(this) {
                @Override
                public void run() {
                    final User user = UserManager.getUser();
                    if (user != null) {
                        new UserInfoLoadTask(getContext(), user.getUserID()) {
                            @Override
                            protected void onPreExecute() throws Exception {
                                super.onPreExecute();
                                showProgressDialog("");
                            }

                            @Override
                            protected void onFinally() throws RuntimeException {
                                super.onFinally();
                                closeProgressDialog();
                                // The replay runs in onFinally, so it happens even if the user
                                // reload failed. Any lastBuyType other than these two replays
                                // nothing.
                                if (lastBuyType == LastBuyType.signle_buy) {
                                    requestBuyChapter(lastBuyChapterId);
                                } else if (lastBuyType == LastBuyType.batch_buy) {
                                    batchBuyChapters(lastBatchBuyCount);
                                }

                            }
                        }.execute();
                    }
                }
            });

        }
    }


    private void batchBuyChapters(int buyCount) {
        // Both guards return with only a toast, before any coins are counted.
        if (chapterList == null || chapterList.size() == 0) {
            ToastUtil.show(this, "onLineChapterInfoList is empty");
            return;
        }
        if (buyCount == 0) {
            ToastUtil.show(this, "buyCount == 0");
            return;
        }
        int idx = 0;
        final int listSize = chapterList.size();
        List<OnLineChapterInfo> payList = new ArrayList<OnLineChapterInfo>();
        List<OnLineChapterInfo> freeList = new ArrayList<OnLineChapterInfo>();
        int needBuyNumber = buyCount, totalCoin = 0;
        // The run's first chapter is captured now and reported as the chapter to open on success.
        final String defaultChapterID = chapterList.get(currentIndex).getId();
        final int finalFirstIndex=currentIndex;
        // Walks forward from currentIndex. Free or already-bought chapters go to freeList;
        // unbought paid ones go to payList with their coins summed, stopping once buyCount are
        // collected. For example, from index 3 with coins [0, 5, 5, 5] and buyCount 2, freeList
        // gets chapter 3, payList gets 4 and 5, totalCoin is 10, and the loop stops at 5.
        for (idx = currentIndex; idx < listSize; idx++) {
            OnLineChapterInfo chapterInfo = chapterList.get(idx);
            if (chapterInfo.getCoin() <= 0) {
                freeList.add(chapterInfo);
            } else if (BookReadingActivityNew.isChapterBought(chapterInfo.getId())) {
                freeList.add(chapterInfo);
            } else {
                payList.add(chapterInfo);
                totalCoin += chapterInfo.getCoin();
                if (payList.size() >= needBuyNumber) {
                    break;
                }
            }
        }
        // A book score of exactly zero turns the batch into a download of freeList alone and
        // returns, buying nothing even if payList has entries.
        if (getBook().getBookScore() == 0f) {
            if (freeList.size() > 0) {
                User user = UserManager.getUser();
                String userID = user != null ? user.getUserID() : "";
                for (OnLineChapterInfo onLineChapterInfo : freeList) {
                    ChapterDownloadTask.addToDownload(this, null, onLineChapterInfo, userID, getBook().getBookID());
                }
                ToastUtil.show(this, "已加入到下载列表!");
            }
            return;
        }
        // goldAllPrice, not totalCoin, is checked against the balance and passed to the task.
        int needBuyNums = payList.size(), goldAllPrice = calculateBatchPrice(needBuyNums, totalCoin);
        // If every chapter in range is free or already bought, nothing further happens.
        if (needBuyNums > 0) {
            User user = UserManager.getUser();
            int currentCoin = 0, currentCoupon = 0;
            if (user != null) {
                currentCoin = (int) user.getAndroidGoldNum();
                currentCoupon = user.getCoupon();
            }
            VipInfo vip = UserManager.getVipInfo();
            // For a VIP book, a user with remaining VIP free time skips the balance check; the
            // task still receives the price.
            boolean vipFree = getBook().isVip()
                    && vip != null && vip.getVipFreeTime() > 0;
            if (!vipFree && (currentCoin + currentCoupon < goldAllPrice)) {
                prepareRecharge(goldAllPrice, 2);
                if (rechargeLayout.getVisibility() == View.VISIBLE) {
                    refreshRechargeLayout();
                }
                showBatchRecharge(needBuyNums, totalCoin, getBook());
                return;
            }
            new BatchBuyChapterTask(this, book, payList, goldAllPrice) {

                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    showProgressDialog("处理中...");
                }

                @Override
                protected void onSuccess(Boolean bought) throws Exception {
                    super.onSuccess(bought);
                    if (bought) {
                        User user = UserManager.getUser();
                        String userID = user != null ? user.getUserID() : "";
                        // Each purchased chapter is marked bought and queued for download;
                        // chapters in freeList are not queued on this path.
                        for (OnLineChapterInfo onLineChapterInfo : getChapterList()) {
                            BookReadingActivityNew.markChapterBought(onLineChapterInfo.getId());
                            ChapterDownloadTask.addToDownload(BaseApplication.getDefaultMessageSender(), null, onLineChapterInfo, userID, book.getBookID());
                        }
                        String msg = isDownloadOnly() ? "下载成功" : "购买成功!";
                        ToastUtil.show(SupperApplication.getAppContext(), msg);
                        // Finishes with the run's first chapter, captured before the task started.
                        finishBuySuccess(defaultChapterID,finalFirstIndex);
                    }
                }

                @Override
                protected void onException(Exception ex) throws RuntimeException {
                    // A shortfall reported by the request opens the batch recharge panel using the
                    // task's total coin.
                    if (ex instanceof GoldCoinTooLittleException) {
                        prepareRecharge(getTotalCoin(), 2);
                        if (rechargeLayout.getVisibility() == View.VISIBLE) {
                            refreshRechargeLayout();
                        }
                        showBatchRecharge(needBuyNums, getTotalCoin(), getBook());
                    } else
                        super.onException(ex);
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    closeProgressDialog();
                }
            }.execute();
        }
    }

    @Override
    public int showBuyPanel() {
        return currentIndex;
    }

    @Override
    public OnLineChapterInfo updateBuyImage(int currentIndex) {
        return chapterList.get(currentIndex);
    }

    @Override
    public Book getBook() {
        return book;
    }


    @Override
    public int getChapterCount() {
        return chapterList != null ? chapterList.size() : 0;
    }

    @Override
    public int getFirstChapterIndex() {
        return showBuyPanel();
    }

    @Override
    public OnLineChapterInfo getChapterInfo(int index) {
        return updateBuyImage(index);
    }

}
