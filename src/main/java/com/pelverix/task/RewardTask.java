/*
 * Sends a gold-coin reward for a book to the server after checking the amount and the local
 * balance. A false or missing server reply is turned into an exception, so a successful run always
 * yields true.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelverix.base.BaseTask;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

/**
 * 打赏上传者金币：余额不足时抛出 GoldCoinTooLittleException
 */
public class RewardTask extends BaseTask {
    private final String bookId;
    private final String userId;
    private final int goldNum;

    public RewardTask(Context context, String bookId, String userId, int goldNum) {
        super(context);
        this.bookId = bookId;
        this.userId = userId;
        this.goldNum = goldNum;
    }

    @Override
    protected Object execute() throws Exception {
        // Zero or negative amounts are refused before any balance check or network call.
        if (goldNum <= 0) {
            throw new Exception("请输入打赏金币数");
        }
        User user = UserManager.getUser();
        // The balance is cast to int before comparing; e.g. a balance of 5 with a reward of 6
        // throws GoldCoinTooLittleException. No user counts as no balance.
        if (user == null || (int) user.getAndroidGoldNum() < goldNum) {
            throw new GoldCoinTooLittleException("余额不足");
        }
        Boolean ok = TaskApi.get().fetch("/Book/Reward", TaskApi.params("userId", userId, "bookId", bookId,
                "goldNum", String.valueOf(goldNum)), new TypeToken<Boolean>() {
        }.getType());
        if (ok == null || !ok) {
            throw new Exception("打赏失败");
        }
        return true;
    }

    @Override
    protected void onSuccess(Object result) throws Exception {
        onSuccess((Boolean) result);
    }

    protected void onSuccess(Boolean ok) throws Exception {
        super.onSuccess(ok);
    }

    public int getGoldNum() {
        return goldNum;
    }
}
