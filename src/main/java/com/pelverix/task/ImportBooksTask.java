package com.pelverix.task;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.util.List;

/**
 * 文件浏览界面的批量导入：逐个导入并通过 progressHandler 报告进度（what=1, obj="提示#路径"）
 */
public class ImportBooksTask extends BookImportTask {

    public ImportBooksTask(Context context, List<File> files, Handler progressHandler) {
        super(context, files, progressHandler);
    }

    @Override
    protected boolean shouldShowDialog() {
        return false;
    }
}
