/*
 * Saves the chosen reading-preference id locally and, for a signed-in user, sends the server the
 * ids of every small category under the big categories matching that preference. execute delegates
 * to the static saveHobby, which other code in the package can call without a task. The fromGuide
 * flag is only stored and read back for callers.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.pelverix.base.BaseTask;
import com.pelverix.model.BigCategory;
import com.pelverix.model.SmallCategory;
import com.pelverix.util.UserManager;

import api.BookCommunityApi;
import api.UserApi;

/**
 * 保存阅读偏好：本地保存，已登录时同时保存到服务器（SaveUserCategory）
 */
public class SaveHobbyTask extends BaseTask {
    private final int hobbyId;
    private boolean fromGuide = false;

    public SaveHobbyTask(Context context, int hobbyId) {
        super(context);
        this.hobbyId = hobbyId;
    }

    /** 保存偏好；服务器保存失败不影响本地结果 */
    static boolean saveHobby(int hobbyId) {
        // Stored locally first, so the local choice holds even if the server step fails.
        UserManager.setHobby(hobbyId);
        String userId = TaskApi.currentUserId();
        if (StringUtil.isNotEmpty(userId)) {
            try {
                // the server keeps category ids: those of the hobby's reader group
                StringBuilder ids = new StringBuilder();
                // Example: if two big categories map to this hobby with small ids 3,4 and 7, the
                // sent string is "3,4,7"; with no match it is empty.
                for (BigCategory big : new BookCommunityApi().getCategories()) {
                    if (big.getHobbyIdByTypename() == hobbyId && big.getCategorys() != null) {
                        for (SmallCategory small : big.getCategorys()) {
                            ids.append(ids.length() > 0 ? "," : "").append(small.getId());
                        }
                    }
                }
                // The server's answer becomes the result; an exception is only logged and falls
                // through to true.
                return UserApi.getInstance().saveUserCategory(userId, ids.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached when there is no signed-in user or after a server error.
        return true;
    }

    @Override
    protected Object execute() throws Exception {
        return saveHobby(hobbyId);
    }

    @Override
    protected void onSuccess(Object result) throws Exception {
        onSuccess((Boolean) result);
    }

    protected void onSuccess(Boolean saved) throws Exception {
        super.onSuccess(saved);
    }

    public void setFromGuide(boolean fromGuide) {
        this.fromGuide = fromGuide;
    }

    public boolean isFromGuide() {
        return fromGuide;
    }

    public int getHobbyId() {
        return hobbyId;
    }
}
