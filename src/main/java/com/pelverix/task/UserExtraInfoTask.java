/*
 * Fetches a map of sign details of the given info type for the logged-in user through
 * UserApi.getSignDetailForUser. The infoType string is passed through unchanged. Without a user or
 * user ID the result is null and the server is not called. The ID that was used is available
 * afterwards from getUserId.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

import java.util.HashMap;

import api.UserApi;

public class UserExtraInfoTask extends BaseTask{

    @Inject
    UserApi apiClient;

    private String infoType;
    private String userId;


    public UserExtraInfoTask(Context context,String infoType) {
        super(context);
        this.infoType=infoType;
    }

    protected HashMap<String, Object> loadUserInfoMap() throws Exception{
        User userModel= UserManager.getUser();
        if (userModel==null){
            return null;
        }
        userId=userModel.getUserID();
        if (StringUtil.isEmpty(userId)){
            return null;
        }
        return apiClient.getSignDetailForUser(userId,infoType);
    }

    @Override
    protected Object execute() throws Exception{
        return loadUserInfoMap();
    }

    public String getUserId() {
        return userId;
    }
}
