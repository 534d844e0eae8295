/*
 * Brings the signed-in user's account data up to date in order: balance through
 * SyncUserGoldNumTask, VIP info, then notes. Notes go both ways: local notes are uploaded in one
 * batch, then each book's notes on the server are fetched and those not already known locally are
 * saved. Without a user id the task does nothing and returns false.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.enums.UserType;
import com.pelverix.exception.ServerException;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.model.UpdateUserNotesInfo;
import com.pelverix.model.User;
import com.pelverix.model.UserExtraInfo;
import com.pelverix.model.UserNotesALLBookInfo;
import com.pelverix.util.UserManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import api.UserApi;

/**
 * 同步用户数据：余额、VIP 信息与笔记
 */
public class SyncUserDataTask extends BaseTask {

    @Inject
    PageInfoPositionRecordDao recordDao;

    public SyncUserDataTask(Context context) {
        super(context);
    }

    @Override
    protected Object execute() throws Exception {
        User user = UserManager.getUser();
        if (user == null || StringUtil.isEmpty(user.getUserID())) {
            return false;
        }
        SyncUserGoldNumTask.syncBalance(user.getUserID());
        // Temporary users are queried with the Temp type.
        UserExtraInfo info = UserApi.getInstance().getUserVip(user.getUserID(),
                user.isTempUser() ? UserType.Temp : UserType.Normal);
        // VIP info is replaced only when the server sends some.
        if (info != null && info.getVipInfo() != null) {
            UserManager.setVipInfo(info.getVipInfo());
        }
        syncNotes(user.getUserID());
        return true;
    }

    /** 本机的笔记与划线(含已删除的)传到账户，账户里本机没有的存到本机 */
    private void syncNotes(String userId) throws Exception {
        UserApi api = UserApi.getInstance();
        List<UpdateUserNotesInfo> sent = new ArrayList<UpdateUserNotesInfo>();
        // A key of the form bookId/createTime identifies a note on both the local and the server
        // side.
        Set<String> known = new HashSet<String>();
        for (PageInfoPositionRecord r : recordDao.findAllNotes()) {
            UpdateUserNotesInfo note = new UpdateUserNotesInfo();
            note.setBookID(r.getBookId());
            note.setNoteJson(GsonUtil.getGson().toJson(r));
            note.setLastModifyTime(r.getLastModifyTime());
            note.setOpState(r.getOpState());
            sent.add(note);
            known.add(r.getBookId() + "/" + r.getCreateTime());
        }
        // Nothing is uploaded when there are no local notes.
        if (!sent.isEmpty()) {
            api.updateUserNoteProgress(userId, GsonUtil.getGson().toJson(sent));
        }
        for (UserNotesALLBookInfo book : api.getUserNoteBookIds(userId)) {
            List<UpdateUserNotesInfo> notes;
            try {
                notes = api.getUserNoteProgressByBookId(userId, book.getBookID());
            } catch (ServerException noNotes) {
                continue;
            }
            for (UpdateUserNotesInfo note : notes) {
                PageInfoPositionRecord r = GsonUtil.getGson().fromJson(note.getNoteJson(), PageInfoPositionRecord.class);
                // Set.add returns false for a key already seen, so notes that exist locally or
                // repeat in the server reply are not saved; e.g. a server note with the same book
                // and create time as a local one leaves the local copy unchanged.
                if (r != null && known.add(r.getBookId() + "/" + r.getCreateTime())) {
                    recordDao.saveOrUpdate(r);
                }
            }
        }
    }

    @Override
    protected boolean shouldShowDialog() {
        return false;
    }

    @Override
    protected void onSuccess(Object result) throws Exception {
        onSuccess((Boolean) result);
    }

    protected void onSuccess(Boolean synced) throws Exception {
        super.onSuccess(synced);
    }
}
