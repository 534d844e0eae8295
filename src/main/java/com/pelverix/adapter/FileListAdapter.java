/*
 * Lists files and folders for the file browser, each with a FileItemState. Both addItem overloads
 * and bindRow pass the state through lock, which marks it locked when the file's absolute path is
 * a key of FileBrowserActivity.getImportedPaths(). bindRow then shows a size, or "文件夹" for a
 * folder, and a right-hand label.
 */
package com.pelverix.adapter;

import android.content.Context;

import com.pelverix.activity.FileBrowserActivity;
import com.pelverix.holder.FileItemState;
import com.pelverix.model.FileItem;

import java.io.File;
import java.util.Locale;
import java.util.Map;

/**
 * Files and folders of the file browser. A file already imported is locked ("已导入"); a selected
 * file shows "已选".
 */
public class FileListAdapter extends BaseListAdapter<FileItem, FileItemState> {

    public FileListAdapter(Context context) {
        super(context);
    }

    @Override
    public void addItem(FileItem data, FileItemState state) {
        // Locks the state before the base adapter stores it, so the first bind already sees the
        // imported flag.
        super.addItem(data, lock(data, state));
    }

    @Override
    public void addItem(int index, FileItem data, FileItemState state) {
        super.addItem(index, data, lock(data, state));
    }

    /**
     * Changes the given state in place and returns that same object. A null state, item or file is
     * left alone; a null map leaves the state unlocked.
     */
    private static FileItemState lock(FileItem item, FileItemState state) {
        if (state != null && item != null && item.getFile() != null) {
            Map<String, String> imported = FileBrowserActivity.getImportedPaths();
            state.setLocked(imported != null && imported.containsKey(item.getFile().getAbsolutePath()));
        }
        return state;
    }

    @Override
    public void bindRow(RowHolder<FileItem, FileItemState> row, FileItem data, FileItemState state, int position) {
        lock(data, state); // imported paths are reloaded after an import
        File f = data.getFile();
        row.title.setText(f == null ? "" : f.getName());
        // Folders return early with "文件夹" and no right label, so a folder never shows "已导入" or
        // "已选".
        if (f != null && f.isDirectory()) {
            RowHolder.show(row.subtitle, "文件夹");
            RowHolder.show(row.right, null);
            return;
        }
        RowHolder.show(row.subtitle, f == null ? null : formatSize(f.length()));
        // Locked takes priority over selected: a state that is both shows "已导入".
        String mark = state == null ? null : state.isLocked() ? "已导入" : state.isSelected() ? "已选" : null;
        RowHolder.show(row.right, mark);
    }

    /** 2048 gives "2.0KB". */
    static String formatSize(long bytes) {
        // Units step at 1024: 1023 gives "1023B", 1572864 gives "1.5MB". The decimal separator
        // follows the device locale.
        if (bytes < 1024) return bytes + "B";
        if (bytes < 1024 * 1024) return String.format(Locale.getDefault(), "%.1fKB", bytes / 1024f);
        return String.format(Locale.getDefault(), "%.1fMB", bytes / 1024f / 1024f);
    }
}
