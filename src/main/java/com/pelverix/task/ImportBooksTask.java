/*
 * Batch import from the file browser. It reuses BookImportTask with the given files and progress
 * handler, and only chooses the target group and turns off the task dialog.
 */
package com.pelverix.task;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.util.List;

/**
 * 文件浏览界面的批量导入：逐个导入并通过 progressHandler 报告进度（what=1, obj="提示#路径"）。
 * 书导入到界面打开时给的分组(intent 的 gid)。
 */
public class ImportBooksTask extends BookImportTask {

    public ImportBooksTask(Context context, List<File> files, Handler progressHandler) {
        super(context, files, progressHandler);
        // In an Activity the group is the gid extra, or 0 when that extra is absent. Any other
        // context keeps the groupId set by BookImportTask.
        if (context instanceof Activity) {
            groupId = ((Activity) context).getIntent().getIntExtra("gid", 0);
        }
    }

    @Override
    protected boolean shouldShowDialog() {
        return false;
    }
}
