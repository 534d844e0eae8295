/*
 * Loads the discovery-page entries for the current user from UserApi and passes them on as a
 * List<Found>. getDefaultList() builds a fixed list of five entries that a caller can show
 * instead; execute() itself never uses it.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.model.Found;

import java.util.ArrayList;
import java.util.List;

import api.UserApi;

/**
 * 发现页入口（GetFoundConfigInfo）；服务器没有给出时用 getDefaultList()
 */
public class FoundLoadTask extends BaseTask {

    public FoundLoadTask(Context context) {
        super(context);
    }

    @Override
    protected Object execute() throws Exception {
        // The reply is passed on exactly as UserApi returns it, including null or an empty list.
        return UserApi.getInstance().getFoundConfig(TaskApi.currentUserId());
    }

    /**
     * A small builder for the default entries; each call returns a new Found.
     */
    private static Found found(String title, String intro, String weburl, boolean showLine) {
        Found f = new Found();
        f.setTitle(title);
        f.setDesIntro(intro);
        f.setWeburl(weburl);
        f.setShowLine(showLine);
        return f;
    }

    /** 默认入口：书单、VIP 专区、书评、书荒互助、扫一扫 */
    public List<Found> getDefaultList() {
        List<Found> list = new ArrayList<Found>();
        list.add(found("书单", "发现好书单", "BookSeries", true));
        list.add(found("VIP专区", "VIP 免费读", "VIP", false));
        list.add(found("精彩书评", "看看大家怎么说", "BookComments", true));
        list.add(found("书荒互助区", "求书、荐书", "BookPost", false));
        list.add(found("扫一扫", "扫码登录、扫码看书", "Sweep", false));
        return list;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onSuccess(Object result) throws Exception {
        onSuccess((List<Found>) result);
    }

    protected void onSuccess(List<Found> list) throws Exception {
        super.onSuccess(list);
    }
}
