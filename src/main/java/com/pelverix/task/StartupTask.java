package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.util.PathUtil;

import java.io.File;

/**
 * 启动时的准备工作：建立数据与下载目录，载入阅读记录缓存
 */
public class StartupTask extends BaseTask {

    public StartupTask(Context context) {
        super(context);
    }

    @Override
    protected Object execute() throws Exception {
        new File(PathUtil.getDataDir()).mkdirs();
        new File(PathUtil.getDownloadDir()).mkdirs();
        new File(PathUtil.getBookListCacheDir()).mkdirs();
        ReadRecordLoadTask records = new ReadRecordLoadTask(getContext());
        try {
            records.loadReadRecords();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected boolean shouldShowDialog() {
        return false;
    }
}
