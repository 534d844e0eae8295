/*
 * Reads the system accounts whose type is this app's package name, with failures turned into an
 * empty array.
 */
package com.pelverix.account;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.pelverix.base.SupperApplication;

/**
 * 系统帐户：本应用的帐户类型为应用包名。
 */
public class AccountUtils {

    public static String getAccountType() {
        return SupperApplication.getAppContext().getPackageName();
    }

    /** 本应用类型的全部帐户，出错时为空数组 */
    public static Account[] getAccounts(AccountManager manager) {
        // An empty array, never null, lets callers test length at once, as findAccount does.
        if (manager == null) {
            return new Account[0];
        }
        try {
            return manager.getAccountsByType(getAccountType());
        } catch (Exception e) {
            return new Account[0];
        }
    }
}
