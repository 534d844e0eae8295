/*
 * Submits a sign action for a book chapter on behalf of the logged-in user through
 * UserApi.userSign, passing the book ID, chapter ID, count and auto-buy flag. Without a user or
 * user ID it returns 0 with no server call.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

import api.UserApi;

public class UserActionTask extends BaseTask{

    @Inject
    UserApi apiClient;

    private String bookId;
    private String  chapterId;
    private int count;
    private boolean autoBuy;
    private String userId;


    public UserActionTask(Context context,String bookId,String chapterId,int count,boolean autoBuy) {
        super(context);
        this.bookId=bookId;
        this.chapterId=chapterId;
        this.count=count;
        this.autoBuy=autoBuy;

    }

    protected Integer submit() throws Exception{
        User userModel= UserManager.getUser();
        if (userModel==null){
            return 0;
        }
        userId=userModel.getUserID();
        if (StringUtil.isEmpty(userId)){
            return 0;
        }
        return apiClient.userSign(userId,bookId,chapterId,count,autoBuy);
    }


    @Override
    protected Object execute() throws Exception{
        return submit();
    }

    /**
     * Null until submit finds a logged-in user with an ID.
     */
    public String getUserId() {
        return userId;
    }
}
