/*
 * Fetches the sign-in prize list from UserApi.getSignLuckyDetails with no arguments and returns it
 * as the task result; no caching or input checks are done.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Prize;

import java.util.List;

import api.UserApi;

public class PrizeListLoadTask extends BaseTask{

    @Inject
    UserApi apiClient;

    public PrizeListLoadTask(Context context) {
        super(context);
    }

    protected List<Prize> loadPrizes()throws Exception{
        return apiClient.getSignLuckyDetails();
    }

    @Override
    protected Object execute() throws Exception{
        return loadPrizes();
    }
}
