/*
 * Buys, or only downloads, a run of online chapters for an account. run collects chapter ids from
 * startIndex on, decides whether payment is needed and checks the local balance. It then sends all
 * ids in one book cache service call. On a reply it caches the ids, refreshes the stored balance
 * if coins were spent, and writes each returned chapter text to its file. setStartIndex and
 * setUserId only take effect if called before the task runs. downloadOnly and payGoldNum are set
 * by run and read afterwards.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.exception.NetworkInvalableException;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineBuyResult;
import com.pelverix.model.OnLineChapterContent;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.User;
import com.pelverix.task.online.ChapterInfoCache;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserManager;

import java.util.ArrayList;
import java.util.List;

import api.BaseApi;
import api.BookCacheService;

/**
 * 批量购买在线章节：余额不足抛出 GoldCoinTooLittleException；
 * VIP 书籍且 VIP 有效、或总价为 0 时只下载。
 */
public class BatchBuyChapterTask extends AccountAuthenticatedTask {
    private final Book book;
    private final List<OnLineChapterInfo> chapters;
    private final int totalCoin;
    private int startIndex = 0;
    private String userId;
    private boolean downloadOnly = false;
    private int payGoldNum = 0;

    public BatchBuyChapterTask(Context context, Book book, List<OnLineChapterInfo> chapters, int totalCoin) {
        super(context);
        this.book = book;
        this.chapters = chapters == null ? new ArrayList<OnLineChapterInfo>() : chapters;
        this.totalCoin = totalCoin;
    }

    @Override
    protected Object call(Account account) throws Exception {
        return run(account);
    }

    public Boolean run(Account account) throws Exception {
        if (book == null || chapters.isEmpty()) {
            throw new Exception("章节列表为空");
        }
        if (!NetworkUtil.isAvailable(getContext())) {
            throw new NetworkInvalableException();
        }
        String bookId = book.getBookID();
        List<String> ids = new ArrayList<String>();
        // A negative startIndex counts as 0, and null entries and blank ids are skipped. For
        // example 5 chapters with startIndex 3 send the ids at 3 and 4; an index past the end
        // sends an empty list.
        for (int i = Math.max(0, startIndex); i < chapters.size(); i++) {
            OnLineChapterInfo info = chapters.get(i);
            if (info != null && StringUtil.isNotEmpty(info.getId())) {
                ids.add(info.getId());
            }
        }
        // A VIP book read by a VIP user, or a total of zero or less, is downloaded without
        // payment. For example totalCoin 0 gives downloadOnly true and payGoldNum 0 whatever the
        // VIP state.
        boolean vipFree = book.isVip() && UserManager.isVip();
        downloadOnly = vipFree || totalCoin <= 0;
        payGoldNum = downloadOnly ? 0 : totalCoin;
        if (!downloadOnly) {
            User user = UserManager.getUser();
            // The balance is the gold count plus the coupon count, or 0 with no stored user, so
            // any positive price then throws. For example 80 gold and 30 coupons cover a total of
            // 100.
            int balance = user == null ? 0 : (int) user.getAndroidGoldNum() + user.getCoupon();
            if (balance < totalCoin) {
                throw new GoldCoinTooLittleException("余额不足");
            }
        }
        // The account's name is used when given, otherwise the userId from setUserId, which may be
        // null.
        String accountName = account != null ? account.name : userId;
        OnLineBuyResult result = new BookCacheService().buyChapters(bookId, accountName, ids,
                BaseApi.getToken(getContext()), vipFree, book.isNeedBuyAll());
        if (result == null) {
            throw new Exception("购买失败！点击重试");
        }
        ChapterInfoCache.saveChapterInfos(ids, bookId);
        if (!downloadOnly) {
            // A balance sync failure is only logged, so the completed purchase still returns true.
            try {
                // the purchase changed the balance: the stored user takes the server's
                SyncUserGoldNumTask.syncBalance(TaskApi.currentUserId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        List<OnLineChapterContent> contents = result.getContentlist();
        if (contents != null) {
            for (OnLineChapterContent ct : contents) {
                if (ct.getContent() != null && ct.getContent().length() > 0) {
                    // Each file is written on its own, so one failed write is logged and the rest
                    // still get saved.
                    try {
                        IOUtil.saveFileForText(PathUtil.getChapterPath(bookId, ct.getID()), ct.getContent());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return true;
    }

    @Override
    protected void onSuccess(Object result) throws Exception {
        onSuccess((Boolean) result);
    }

    protected void onSuccess(Boolean success) throws Exception {
        super.onSuccess(success);
    }

    public Book getBook() {
        return book;
    }

    public String getBookId() {
        return book == null ? null : book.getBookID();
    }

    /** 本次处理的章节（从起始位置开始） */
    public List<OnLineChapterInfo> getChapters() {
        // Clamps startIndex into 0..size: startIndex 7 on 5 chapters gives an empty view, not an
        // exception. The sub-list is a view backed by the list passed in.
        int from = Math.min(Math.max(0, startIndex), chapters.size());
        return chapters.subList(from, chapters.size());
    }

    public List<OnLineChapterInfo> getChapterList() {
        return getChapters();
    }

    public int getTotalCoin() {
        return totalCoin;
    }

    public int getPayGoldNum() {
        return payGoldNum;
    }

    public boolean isDownload() {
        return downloadOnly;
    }

    public boolean isDownloadOnly() {
        return downloadOnly;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
