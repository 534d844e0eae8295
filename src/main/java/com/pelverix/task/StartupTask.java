/*
 * Prepares the app at launch in a fixed order: create the data, download and book-list cache
 * directories, load read records into memory, store app config A12, and, for a signed-in user,
 * count new messages. Each step after the directories catches and logs its own exception, so one
 * failing step does not stop the rest and the task still returns true.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.BaseFragment;
import com.pelverix.base.BaseTask;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.MsgItem;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import api.UserApi;

/**
 * 启动时的准备工作：建立数据与下载目录，载入阅读记录缓存，读取应用配置 A12，查看新消息
 */
public class StartupTask extends BaseTask {

    public StartupTask(Context context) {
        super(context);
    }

    @Override
    protected Object execute() throws Exception {
        new File(PathUtil.getDataDir()).mkdirs();
        new File(PathUtil.getDownloadDir()).mkdirs();
        new File(PathUtil.getBookListCacheDir()).mkdirs();
        // The task object is only used to call loadReadRecords on this thread; it is not run as a
        // task.
        ReadRecordLoadTask records = new ReadRecordLoadTask(getContext());
        try {
            records.loadReadRecords();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A12 == 1: reading time is uploaded as soon as it is saved (read-time reward)
            String a12 = UserApi.getInstance().getAppConfigs().get("A12");
            if (a12 != null) {
                // A non-numeric value makes parseInt throw; the exception is only logged and the
                // stored setting is left unchanged.
                UserManager.setAppConfigA12(Integer.parseInt(a12.trim()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        User user = UserManager.getCurrentUser();
        if (user != null) {
            try {
                checkMessages(UserApi.getInstance().getMessageListU(user.getUserID()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /** Counts the messages newer than the newest seen before; new ones light the shelf's message dot. */
    private static void checkMessages(List<MsgItem> msgs) {
        // Times are compared as strings, so this depends on a format whose text order matches time
        // order. Example: seen is t2 and the messages have times t1, t3 and t4 with t1 < t2 < t3 <
        // t4, giving count 2 and newest t4.
        String seen = UserManager.getLastMessageTime();
        String newest = seen;
        int count = 0;
        for (MsgItem msg : msgs == null ? new ArrayList<MsgItem>() : msgs) {
            // A null time becomes an empty string, which is never greater than seen and so never
            // counts as new.
            String time = msg.getCreateTime() == null ? "" : msg.getCreateTime();
            if (time.compareTo(seen) > 0) {
                count++;
            }
            if (time.compareTo(newest) > 0) {
                newest = time;
            }
        }
        // The newest time is saved even when there are no new messages, so the next run only
        // counts later ones.
        UserManager.setLastMessageTime(newest);
        if (count == 0) {
            return;
        }
        // The flag and the event to the shelf fragment are sent only when something new was found;
        // the count travels as the event data.
        UserManager.setHasUnreadMessage(true);
        BaseEvent event = new BaseEvent(BaseFragment.findLocation(BookShelfFragment.class), SettingService.EVENT_UNREAD_MESSAGE);
        event.setData(count);
        BaseApplication.getDefaultMessageSender().sendEvent(event);
    }

    @Override
    protected boolean shouldShowDialog() {
        return false;
    }
}
