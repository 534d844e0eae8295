package com.pelverix.core;

import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds the files a book is stored in on the device.
 */
public class BookFileManager {

    /**
     * The book's file, or, when its path is a folder, the files in it (sorted by name). Paths that
     * do not exist are left out.
     */
    public List<String> getBookFilePaths(Book book) {
        List<String> paths = new ArrayList<>();
        if (book == null) return paths;
        File f = new File(PathUtil.getBookFilePath(book));
        if (f.isFile()) {
            paths.add(f.getAbsolutePath());
        } else if (f.isDirectory()) {
            File[] files = f.listFiles();
            if (files != null) {
                Arrays.sort(files);
                for (File c : files) {
                    if (c.isFile()) paths.add(c.getAbsolutePath());
                }
            }
        }
        return paths;
    }
}
