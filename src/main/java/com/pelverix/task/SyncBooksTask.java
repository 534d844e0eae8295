/*
 * Uploads every local read record as a progress entry, together with the last book sync time and
 * the account password, and receives the server's progress list. That list is stored in a static
 * slot, which RefreshLocalDataTask takes once through takeLastSynced, and it is also passed to
 * onSuccess. A missing user, an empty user id or a temporary user gets an empty list with no
 * server call, and the slot is left as it was.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.account.AccountUtils;
import com.pelverix.base.BaseTask;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.UpdateProgressParam;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

import java.util.ArrayList;
import java.util.List;

import api.UserApi;

/**
 * 同步阅读进度（UpdateProgress）：上传本地阅读记录，服务器返回的进度留给 RefreshLocalDataTask 写回本地
 */
public class SyncBooksTask extends BaseTask {
    protected String logTag = "SyncBooksTask";
    /**
     * Written and taken under the class lock; null means nothing is waiting to be applied.
     */
    private static List<UpdateProgressParam> lastSynced = null;
    @Inject
    ReadRecordDao readRecordDao;

    public SyncBooksTask(Context context) {
        super(context);
    }

    /** 最近一次同步得到的进度（取出后清空） */
    static synchronized List<UpdateProgressParam> takeLastSynced() {
        // Taking clears the slot, so each result is applied at most once and a second call returns
        // null.
        List<UpdateProgressParam> list = lastSynced;
        lastSynced = null;
        return list;
    }

    @Override
    protected Object execute() throws Exception {
        User user = UserManager.getUser();
        if (user == null || StringUtil.isEmpty(user.getUserID()) || user.isTempUser()) {
            return new ArrayList<UpdateProgressParam>();
        }
        List<UpdateProgressParam> params = new ArrayList<UpdateProgressParam>();
        List<ReadRecord> records = readRecordDao.getAllReadRecords();
        if (records != null) {
            for (ReadRecord r : records) {
                // Records with no book id are not sent.
                if (StringUtil.isEmpty(r.getBookId())) {
                    continue;
                }
                UpdateProgressParam p = new UpdateProgressParam();
                p.setBookID(r.getBookId());
                p.setChapterIndex(r.getChapterIndex());
                p.setProgress(r.getProgress());
                p.setLastReadTime(r.getUpdateTime());
                params.add(p);
            }
        }
        // A negative stored time is sent as 0.
        long last = UserManager.getLastBookSyncTime();
        List<UpdateProgressParam> result = UserApi.getInstance().updateProgress(params, user.getUserID(),
                String.valueOf(Math.max(0, last)), accountPassword());
        // A null reply becomes an empty list, so onSuccess and the stored slot get a list rather
        // than null.
        if (result == null) {
            result = new ArrayList<UpdateProgressParam>();
        }
        // This is the same lock that takeLastSynced uses, since a static synchronized method locks
        // the class object.
        synchronized (SyncBooksTask.class) {
            lastSynced = result;
        }
        return result;
    }

    /** 系统帐户中保存的密码；没有帐户时为 null（不发送） */
    private String accountPassword() {
        try {
            AccountManager manager = AccountManager.get(getContext());
            Account[] accounts = AccountUtils.getAccounts(manager);
            // Only the first account is used; any failure yields null.
            return accounts.length > 0 ? manager.getPassword(accounts[0]) : null;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected boolean shouldShowDialog() {
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onSuccess(Object result) throws Exception {
        onSuccess((List<UpdateProgressParam>) result);
    }

    protected void onSuccess(List<UpdateProgressParam> synced) throws Exception {
        super.onSuccess(synced);
    }
}
