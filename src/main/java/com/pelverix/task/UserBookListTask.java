/*
 * Loads one page of a given user's book progress list from UserApi.findBookProgressList. The page
 * number is sent as a string, e.g. page 2 becomes "2", and an empty user ID fails the task instead
 * of returning null.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Book;

import java.util.List;

import api.UserApi;

public class UserBookListTask extends BaseTask{

    @Inject
    UserApi apiClient;

    private int pageNo;
    private String userId;

    public UserBookListTask(Context context,int pageNo,String userId) {
        super(context);
        this.pageNo=pageNo;
        this.userId=userId;
    }

    protected List<Book> loadBookList()throws Exception{
        if (StringUtil.isEmpty(userId)){
            throw new Exception("userId is null");
        }
        return apiClient.findBookProgressList(userId,""+pageNo);
    }

    @Override
    protected Object execute() throws Exception{
        return loadBookList();
    }

    /**
     * Lets the caller tell which page a finished task loaded.
     */
    public int getPageNo() {
        return pageNo;
    }
}
