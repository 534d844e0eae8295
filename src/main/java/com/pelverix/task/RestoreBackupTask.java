/*
 * Restores the database by copying a backup file over the app's database file and then deleting
 * the backup. The result is true, and a missing or empty backup raises an error before the
 * database is touched.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.DbHelper;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * 书籍恢复：用备份的数据库文件替换当前数据库，成功后删除备份
 */
public class RestoreBackupTask extends BaseTask {
    @Inject
    DbHelper dbHelper;

    public RestoreBackupTask(Context context) {
        super(context);
    }

    @Override
    protected Object execute() throws Exception {
        // The path from getBackupPath is tried first; BACKUP_DB_FILE is the fallback when that
        // path is not a regular file.
        File backup = new File(PathUtil.getBackupPath());
        if (!backup.isFile()) {
            backup = new File(PathUtil.BACKUP_DB_FILE);
        }
        if (!backup.isFile() || backup.length() == 0) {
            throw new Exception("没有找到备份文件");
        }
        File db = getContext().getDatabasePath(DbHelper.DB_NAME);
        if (dbHelper != null) {
            // Closed first so the next query opens the restored file.
            dbHelper.close();
        }
        // Creates the database directory if it does not exist yet, so the copy has a place to
        // write to.
        if (db.getParentFile() != null) {
            db.getParentFile().mkdirs();
        }
        Files.copy(backup.toPath(), db.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The backup is removed only after the copy returns; a failing copy throws first and
        // leaves the backup in place.
        backup.delete();
        return true;
    }

    @Override
    protected void onSuccess(Object result) throws Exception {
        onSuccess((Boolean) result);
    }

    protected void onSuccess(Boolean restored) throws Exception {
        super.onSuccess(restored);
    }
}
