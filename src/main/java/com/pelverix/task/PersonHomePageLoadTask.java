/*
 * Loads one user's home page details by user ID through UserApi.getUserDetail.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.PersonHomePageUserInfo;

import api.UserApi;

public class PersonHomePageLoadTask extends BaseTask{
    @Inject
    UserApi apiClient;
    private   String userId;
    public PersonHomePageLoadTask(Context context,String userId) {
        super(context);
        this.userId=userId;
    }
    protected PersonHomePageUserInfo loadPersonHomePage()throws Exception{
        // An empty ID is an error here rather than a null result, so the caller sees the task
        // fail.
        if (StringUtil.isEmpty(userId)){
            throw new Exception("userId is null");
        }
        return apiClient.getUserDetail(userId);
    }
    @Override
    protected Object execute() throws Exception{
        return loadPersonHomePage();
    }

}
