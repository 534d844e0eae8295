/*
 * Loads the splash-screen ad. It fetches the open-screen entries and picks the first one that is
 * inside its time window, has an image URL and whose image downloads. That entry's info is kept
 * for getScreenInfo, and the bitmap goes to onSuccess, which subclasses override. With no match
 * the result is null.
 */
package com.pelverix.task;

import android.graphics.Bitmap;

import com.core.sdk.utils.StringUtil;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.ScreenInfo;

import java.util.List;

import api.BaseApi;
import api.UserApi;

/**
 * 启动页广告：取当前有效的开屏配置（GET_OPEN_SCREEN_INFO）并下载其图片
 */
public abstract class SplashTask extends BaseTask {
    private ScreenInfo screenInfo;

    public SplashTask() {
        super(SupperApplication.getAppContext());
    }

    @Override
    protected Object execute() throws Exception {
        List<ScreenInfo> screens = UserApi.getInstance().getOpenScreenInfo();
        if (screens == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        for (ScreenInfo s : screens) {
            // A start or end time of zero or below means no limit on that side; e.g. start 0 and
            // end 0 is shown at any time.
            boolean inTime = (s.getStartTime() <= 0 || s.getStartTime() <= now)
                    && (s.getEndTime() <= 0 || now <= s.getEndTime());
            if (inTime && StringUtil.isNotEmpty(s.getImgUrl())) {
                Bitmap bitmap = TaskApi.get().doGet(BaseApi.getImageUrl(s.getImgUrl()), Bitmap.class);
                // A failed download moves on to the next entry instead of failing the task.
                if (bitmap != null) {
                    screenInfo = s;
                    return bitmap;
                }
            }
        }
        return null;
    }

    @Override
    protected boolean shouldShowDialog() {
        return false;
    }

    @Override
    protected void onSuccess(Object result) throws Exception {
        onSuccess((Bitmap) result);
    }

    /**
     * Does nothing by default; receives null when no entry matched.
     */
    protected void onSuccess(Bitmap bitmap) {
    }

    public ScreenInfo getScreenInfo() {
        return screenInfo;
    }
}
