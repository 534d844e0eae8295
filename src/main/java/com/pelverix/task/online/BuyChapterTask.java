/*
 * Buys one online chapter of a book for the logged-in account, saves the returned text to disk and
 * updates the stored book. call passes the account to buyChapter. buyChapter reads the cached
 * chapter list, checks login and network, and finds the requested chapter and its coin price. It
 * then compares the user's balance with the amount PayDescInfo derives. Priced chapters go through
 * buyChapters and free ones through buyChapter; after a priced purchase the user's balance is
 * synced. chapterIndex, payCoin and accountName are filled during the run and read afterwards
 * through the getters.
 */
package com.pelverix.task.online;

import android.accounts.Account;
import android.content.Context;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.db.BookDao;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.exception.NetworkInvalableException;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineBuyResult;
import com.pelverix.model.OnLineChapterContent;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.PayDescInfo;
import com.pelverix.model.User;
import com.pelverix.task.SyncUserGoldNumTask;
import com.pelverix.task.TaskApi;
import com.pelverix.util.EventTracker;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserManager;

import api.BaseApi;
import api.BookCacheService;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>购买在线章节任务类</p>
 */
public class BuyChapterTask extends AccountAuthenticatedTask {
    /**
     * 将onlineService、bookDao这两个实例通过注解注入，
     * 这样之后只要是在类的内部，就可以使用这两个实例
     */
    @Inject
    BookCacheService onlineService;

    @Inject
    BookDao bookDao;
    //对BuyChapterTask使用到的书籍和章节id用变量来接收，方便使用
    final int taskType = 1;
    final Book book;
    String chapterId;
    /**
     * Both stay 0 until buyChapter runs; chapterIndex also stays 0 when the id is not found in the
     * list.
     */
    private int chapterIndex = 0, payCoin = 0;
    /**
     * Null until buyChapter copies it from the account, so getAccountName returns null before the
     * task runs.
     */
    private String accountName = null;

    @Override
    protected Object call(Account myAccount) throws Exception {
        OnLineBuyResult rtv = buyChapter(myAccount);
        return rtv;
    }

    /**
     * 构造书籍章节购买任务
     */
    public BuyChapterTask(Context context, Book book, String chapterId) {
        super(context);
        this.book = book;
        this.chapterId = chapterId;
    }

    /**
     * 获取支付的阅点数量
     */
    public int getPayCoin() {
        return payCoin;
    }

    protected OnLineBuyResult buyChapter(Account myAccount) throws Exception {
        String bookId = book.getBookID();
        accountName = myAccount.name;
        List<OnLineChapterInfo> dlChapters = ChapterInfoCache.getChapterInfos(bookId);
        // A missing or empty cached chapter list aborts before the login and network checks.
        if (dlChapters == null || dlChapters.size() == 0) {
            throw new Exception("获取章节信息失败");
        }
        //拿到书籍、书籍id、账户名、章节列表等数据，然后进行下一步的判断
        if (StringUtil.isEmpty(accountName)) {
            throw new Exception("请先登录");
        }
        if (!NetworkUtil.isAvailable(getContext())) {
            throw new NetworkInvalableException();
        }
        // Reset on each run so that an earlier run's index does not remain.
        chapterIndex = 0;
        OnLineBuyResult rtv = null;
        //需要下载的idArray，最多1个元素，每个元素是一个章节id
        List<String> idArray = new ArrayList<String>();
        int nCoin = 0;
        if (StringUtil.isNotEmpty(chapterId)) {
            int start = 0;
            chapterId = chapterId.trim();
            //遍历章节数据，找到要购买的章节id，并获取到需要的阅币数量
            for (int i = 0; i < dlChapters.size(); i++) {
                OnLineChapterInfo info = dlChapters.get(i);
                if (info != null) {
                    // start turns 1 only at the first match, and that chapter is added before the
                    // size check breaks the loop, so idArray holds at most one id. Example: ids a,
                    // b, c with chapterId " B " trimmed to "B" match b at i = 1, giving
                    // chapterIndex 1 and idArray [b].
                    if (info.getId().equalsIgnoreCase(chapterId) && start == 0) {
                        start = 1;
                        chapterIndex = i;
                        nCoin = info.getCoin();
                    }
                    if (start == 1) {
                        idArray.add(info.getId());
                    }
                    if (idArray.size() >= 1) {
                        break;
                    }
                }
            }
        }
        List<OnLineChapterContent> downList = null;

        String sToken = BaseApi.getToken(getContext());
        boolean bVip = book.isVip();
        boolean bWhole = book.isNeedBuyAll();
        // PayDescInfo derives the tip and the amount to pay from the book and the chapter price;
        // payCoin keeps that amount even when it is 0.
        PayDescInfo payDescInfo = PayDescInfo.getInstance(this.book, nCoin);
        String sTip = payDescInfo.getPayDesc();
        int needPayCoin = payDescInfo.getNeedPayCoin();
        LogUtil.d("buyChapter", "BuyChapterTask.run()," + sTip);
        payCoin = needPayCoin;
        if (needPayCoin > 0) {
            User user = UserManager.getUser();
            int userCoin = 0;
            if (user != null) {
                // The usable balance is gold plus coupons. Example: 30 gold and 5 coupons give 35,
                // so a 40-coin charge throws GoldCoinTooLittleException.
                userCoin = (int) user.getAndroidGoldNum() + user.getCoupon();
            }
            if (userCoin < needPayCoin) {
                throw new GoldCoinTooLittleException("余额不足");
            }
        }
        if (nCoin > 0) {
            // The VIP purchase flag is set only when the book is VIP and PayDescInfo reports a VIP
            // user.
            boolean bBuyVip = (bVip && payDescInfo.isVipUser());
            rtv = onlineService.buyChapters(bookId, accountName, idArray, sToken, bBuyVip, bWhole);
            if (rtv != null) {
                downList = rtv.getContentlist();
                // The bought ids are copied into a new list and recorded in ChapterInfoCache under
                // the book id.
                if (idArray.size() > 0) {
                    List<String> dlChapterIds = new ArrayList<>();
                    for (String id : idArray) {
                        dlChapterIds.add(id);
                    }
                    ChapterInfoCache.saveChapterInfos(dlChapterIds, bookId);
                }
            } else {
                // A null result from buyChapters counts as a failed purchase.
                throw new Exception("购买失败！点击重试");
            }
        } else {
            // Free path: rtv stays null, so no purchase event or balance sync follows.
            OnLineChapterContent content = onlineService.buyChapter(bookId, accountName, idArray.get(0), sToken);
            if (content != null) {
                downList = new ArrayList<OnLineChapterContent>();
                downList.add(content);
            }
        }
        //下载完成后，后续处理：保存到本地，更新书籍章节信息，记入到书籍库中
        if (downList != null && downList.size() > 0) {
            for (OnLineChapterContent ct : downList) {
                // Empty contents are skipped; a failed write is only logged, and the loop
                // continues with the next chapter.
                if (ct.getContent().length() > 0) {
                    try {
                        String spath = PathUtil.getChapterPath(bookId, ct.getID());
                        IOUtil.saveFileForText(spath, ct.getContent());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // The last update order comes from the last entry of the cached list, not from the
            // bought chapter.
            OnLineChapterInfo info = dlChapters.get(dlChapters.size() - 1);
            book.setLastUpdateChapterOrder(info.getOrder());
            book.setDownloadStatus(1);

            long downTime = System.currentTimeMillis();
            int groupID = 0;
            // An existing row keeps its group, first download time and primary category; a new
            // book gets the current time and group 0.
            Book db = bookDao.findBook(book.getBookID());
            if (db != null) {
                groupID = db.getGroupId();
                downTime = db.getDownloadTime();
                book.setPrimaryCategory(db.getPrimaryCategory());
            }
            book.setDownloadTime(downTime);
            book.setGroupId(groupID);
            bookDao.saveBook(book);
        }
        // Only reached with a result from the priced buyChapters path.
        if (rtv != null) {
            EventTracker.track("Purchase_Succeed", "单章购买");
            try {
                // the purchase changed the balance: the stored user takes the server's
                SyncUserGoldNumTask.syncBalance(TaskApi.currentUserId());
            } catch (Exception e) {
                // A failed balance sync does not fail the purchase; the result is still returned.
                e.printStackTrace();
            }
        }
        return rtv;
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }

    @Override
    public String getAccountName() {
        return this.accountName;
    }

    public Book getBook() {
        return book;
    }

    public String getChapterId() {
        return chapterId;
    }

    public int getTaskType() {
        return taskType;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }
}
