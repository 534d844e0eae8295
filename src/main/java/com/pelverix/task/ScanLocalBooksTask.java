/*
 * Walks the directory tree under root depth-first, collecting every file that FileBrowserActivity
 * accepts as a book. Each hit is posted to the handler as soon as it is found, and the full list
 * becomes the task's result. Hidden directories are skipped, and recursion stops past MAX_DEPTH or
 * once the task is cancelled. A null root gives an empty list.
 */
package com.pelverix.task;

import android.content.Context;
import android.os.Handler;

import com.pelverix.activity.FileBrowserActivity;
import com.pelverix.base.BaseTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 扫描存储目录中的书籍文件；每找到一个就发给 scanHandler（what=52394, obj=路径）
 */
public class ScanLocalBooksTask extends BaseTask {
    public static final int MSG_FILE_FOUND = 52394;
    /**
     * Root is depth 0, so directories up to 8 levels below it are listed, and one at depth 9
     * returns at once.
     */
    private static final int MAX_DEPTH = 8;
    private final Handler scanHandler;
    private final String root;

    public ScanLocalBooksTask(Context context, Handler scanHandler, String root) {
        super(context);
        this.scanHandler = scanHandler;
        this.root = root;
    }

    @Override
    protected Object execute() throws Exception {
        List<File> found = new ArrayList<File>();
        if (root != null) {
            scan(new File(root), 0, found);
        }
        return found;
    }

    private void scan(File dir, int depth, List<File> found) {
        // Checked on entering each directory, so a cancel stops the walk at the next directory
        // rather than partway through a listing.
        if (isCancelled() || depth > MAX_DEPTH) {
            return;
        }
        File[] children = dir.listFiles();
        // listFiles gives null for unreadable paths and non-directories; these are treated as
        // empty.
        if (children == null) {
            return;
        }
        for (File f : children) {
            if (f.isDirectory()) {
                // Names starting with a dot are hidden directories and are not entered.
                if (!f.getName().startsWith(".")) {
                    scan(f, depth + 1, found);
                }
            } else if (FileBrowserActivity.isBookFile(f)) {
                found.add(f);
                if (scanHandler != null) {
                    // The absolute path goes in obj, so the receiver can show results while the
                    // scan continues.
                    scanHandler.obtainMessage(MSG_FILE_FOUND, f.getAbsolutePath()).sendToTarget();
                }
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onSuccess(Object result) throws Exception {
        onSuccess((List<File>) result);
    }

    protected void onSuccess(List<File> files) throws Exception {
        super.onSuccess(files);
    }
}
