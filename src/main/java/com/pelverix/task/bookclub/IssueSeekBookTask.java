/*
 * Posts a book request to the community forum through BookCommunityApi.addPost as the logged-in
 * user, after checking login and content. onSuccess narrows the Boolean reply, and sendEvent
 * forwards events to the application's default message sender.
 */
package com.pelverix.task.bookclub;

import android.content.Context;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.utils.StringUtil;
import com.pelverix.base.BaseTask;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

import api.BookCommunityApi;

/**
 * 在书荒互助区发帖求书（Forum/AddPost）
 */
public class IssueSeekBookTask extends BaseTask {
    private final String content;

    public IssueSeekBookTask(Context context, String content) {
        super(context);
        this.content = content;
    }

    @Override
    protected Object execute() throws Exception {
        User user = UserManager.getUser();
        // No user, an empty id or a temporary user all fail with a login prompt before any request
        // is made.
        if (user == null || StringUtil.isEmpty(user.getUserID()) || user.isTempUser()) {
            throw new Exception("请先登录");
        }
        // Whitespace-only content is rejected too. Otherwise the trimmed text is posted, so "  hi
        // " is sent as "hi".
        if (StringUtil.isEmpty(content) || content.trim().length() == 0) {
            throw new Exception("内容不能为空");
        }
        return new BookCommunityApi().addPost(user.getUserID(), content.trim());
    }

    @Override
    protected void onSuccess(Object result) throws Exception {
        onSuccess((Boolean) result);
    }

    protected void onSuccess(Boolean posted) throws Exception {
        super.onSuccess(posted);
    }

    protected void sendEvent(BaseEvent event) {
        BaseApplication.getDefaultMessageSender().sendEvent(event);
    }

    public String getContent() {
        return content;
    }
}
