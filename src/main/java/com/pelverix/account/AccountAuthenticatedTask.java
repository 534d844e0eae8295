/*
 * Base for background tasks that need the signed-in account. call, run on the worker thread,
 * checks the login level; unless it is NONE, it finds an account and fails with an exception when
 * there is none. The account goes through call(Account) to execute, which subclasses override. A
 * null or OnLineBuyResult result is routed to onSuccess(OnLineBuyResult), and errors are logged by
 * the superclass and shown through BaseTask.
 */
package com.pelverix.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.model.OnLineBuyResult;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

import roboguice.util.RoboAsyncTask;

/**
 * 需要登录帐户的后台任务：execute() 启动；工作线程中先取得帐户再调用 call(Account)。
 */
public abstract class AccountAuthenticatedTask extends RoboAsyncTask<Object> {

    /** 帐户要求 */
    public enum CHECK_LOGIN_LEVEL {
        /** 不需要帐户 */
        NONE,
        /** 需要一个已登录的用户 */
        NORMAL
    }

    /**
     * Coins the task reports as needed; stays 0 unless a subclass sets it.
     */
    protected int needCoin = 0;

    protected AccountAuthenticatedTask(Context context) {
        super(context);
    }

    public CHECK_LOGIN_LEVEL requiredLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }

    /**
     * Delegates to requiredLoginLevel, so subclasses override that one to change the level.
     */
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return requiredLoginLevel();
    }

    /** 当前使用的帐户名 */
    public String getAccountName() {
        User user = UserManager.getCurrentUser();
        return user == null ? null : user.getUserID();
    }

    /** 任务报告的需要支付的金币数(子类有 getPayCoin 时就是它) */
    public int getPayCoin() {
        return needCoin;
    }

    public int getNeedCoin() {
        return getPayCoin();
    }

    @Override
    public Object call() throws Exception {
        Account account = null;
        // At NONE no account is looked up and call(Account) receives null.
        if (getCheckLoginLevel() != CHECK_LOGIN_LEVEL.NONE) {
            account = findAccount();
            if (account == null) {
                throw new Exception("请先登录");
            }
        }
        return call(account);
    }

    /** 系统中本应用的第一个帐户；没有时用已登录的用户 */
    protected Account findAccount() {
        // Registered accounts of this app's type come first; the lookup returns an empty array,
        // never null, on failure.
        Account[] accounts = AccountUtils.getAccounts(AccountManager.get(getContext()));
        if (accounts.length > 0) {
            return accounts[0];
        }
        User user = UserManager.getCurrentUser();
        if (user != null && user.getUserID() != null && user.getUserID().length() > 0) {
            // This Account is built in memory from the current user id and is not registered with
            // AccountManager.
            return new Account(user.getUserID(), AccountUtils.getAccountType());
        }
        return null;
    }

    protected Object call(Account account) throws Exception {
        return execute(account);
    }

    protected Object execute(Account account) throws Exception {
        // Default work does nothing; its null result still reaches onSuccess(OnLineBuyResult).
        return null;
    }

    /** 记录异常；任务为界面而跑时，如 BaseTask 一样把异常的话提示给用户 */
    @Override
    protected void onException(Exception e) throws RuntimeException {
        super.onException(e);
        BaseTask.showError(getContext(), e);
    }

    /** 结果为 null 或 OnLineBuyResult 时再交给 onSuccess(OnLineBuyResult) */
    @Override
    protected void onSuccess(Object result) throws Exception {
        // Results of any other type are dropped without a callback.
        if (result == null || result instanceof OnLineBuyResult) {
            onSuccess((OnLineBuyResult) result);
        }
    }

    protected void onSuccess(OnLineBuyResult result) throws Exception {
    }
}
