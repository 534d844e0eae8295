/*
 * Copies each bundled book in the assets books folder into the download directory and imports it
 * into the group given to the constructor. It returns how many imports succeeded, and 0 when the
 * asset folder lists nothing. A book already in the download directory is not copied again but is
 * still imported.
 */
package com.pelverix.task;

import android.content.Context;
import android.content.res.AssetManager;

import com.core.sdk.utils.IOUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 内置书籍：把 assets/books 下的书复制到下载目录并导入到指定分组
 */
public class BuiltInBookImportTask extends BaseTask {
    private static final String ASSET_DIR = "books";
    @Inject
    BookDao bookDao;
    private final int groupId;

    public BuiltInBookImportTask(Context context, int groupId) {
        super(context);
        this.groupId = groupId;
    }

    @Override
    protected Object execute() throws Exception {
        AssetManager assets = getContext().getAssets();
        String[] names = assets.list(ASSET_DIR);
        int count = 0;
        if (names == null) {
            return count;
        }
        File dir = new File(PathUtil.getDownloadDir());
        // The directory is created before any file is written into it.
        dir.mkdirs();
        for (String name : names) {
            File target = new File(dir, name);
            // An existing file of the same name is kept as it is, and that file is what gets
            // imported.
            if (!target.exists()) {
                InputStream in = assets.open(ASSET_DIR + "/" + name);
                OutputStream out = new FileOutputStream(target);
                // The streams are closed even when the copy throws.
                try {
                    IOUtil.copy(in, out);
                } finally {
                    in.close();
                    out.close();
                }
            }
            // Only a non-null result from importFile is counted. For example, three assets with
            // one failed import return 2.
            if (BookImportTask.importFile(bookDao, target, groupId) != null) {
                count++;
            }
        }
        return count;
    }

    public int getGroupId() {
        return groupId;
    }
}
