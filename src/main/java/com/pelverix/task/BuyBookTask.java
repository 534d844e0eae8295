/*
 * Buys a whole book for the signed-in user. execute() checks that there is a user with an ID and
 * that the local balance covers the price. It then asks the server to record the purchase and, if
 * the answer is true, marks the book as bought for that user in BookExtraInfoDao. The user read at
 * the start is kept, so getUser() reports the same account that paid.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookExtraInfoDao;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.model.Book;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

/**
 * 整本购买（非在线书籍）：余额不足抛出 GoldCoinTooLittleException，
 * 成功后为该账户记下整本已购买。
 */
public class BuyBookTask extends BaseTask {
    @Inject
    BookExtraInfoDao bookExtraInfoDao;
    private final Book book;
    private final int price;
    /**
     * Set in execute(); it stays null until the task has run.
     */
    private User user;

    public BuyBookTask(Context context, Book book, int price) {
        super(context);
        this.book = book;
        this.price = price;
    }

    @Override
    protected Object execute() throws Exception {
        user = UserManager.getUser();
        if (user == null || user.getUserID() == null || user.getUserID().length() == 0) {
            throw new Exception("请先登录");
        }
        // Gold coins, cast to int, plus coupons must reach the price. For example, 10 coins and 3
        // coupons cover a price of 13 but not 14, which throws GoldCoinTooLittleException.
        if ((int) user.getAndroidGoldNum() + user.getCoupon() < price) {
            throw new GoldCoinTooLittleException("余额不足");
        }
        Boolean ok = TaskApi.get().fetch("/Book/BuyBook", TaskApi.params("bookId", getBookId(),
                "price", String.valueOf(price)), new TypeToken<Boolean>() {
        }.getType());
        // A null reply counts as not bought, and in that case no local mark is written.
        boolean bought = ok != null && ok;
        if (bought) {
            bookExtraInfoDao.markBought(getBookId(), user.getUserID());
        }
        return bought;
    }

    @Override
    protected void onSuccess(Object result) throws Exception {
        onSuccess((Boolean) result);
    }

    protected void onSuccess(Boolean bought) throws Exception {
        super.onSuccess(bought);
    }

    public Book getBook() {
        return book;
    }

    public String getBookId() {
        return book == null ? null : book.getBookID();
    }

    public int getPrice() {
        return price;
    }

    /**
     * Before execute() has set user, this falls back to whoever UserManager reports now.
     */
    public User getUser() {
        return user != null ? user : UserManager.getUser();
    }
}
