/*
 * Creates or renames a book group and optionally moves books into it. Creating resets the group ID
 * to 0 before saving, while renaming saves with the ID already set. Each listed book found in the
 * database is given the saved group's ID, and unknown IDs are skipped. An empty name fails before
 * anything is saved.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;

import java.util.List;

/**
 * 保存分组：editType 1 新建，2 重命名；bookIds 不为空时把这些书放进该分组。结果为保存后的分组（带 ID）
 */
public class GroupSaveTask extends BaseTask {
    public static final int TYPE_CREATE = 1;
    public static final int TYPE_RENAME = 2;
    @Inject
    BookDao bookDao;
    private final BookGroup group;
    private final int editType;
    private final List<String> bookIds;

    public GroupSaveTask(Context context, BookGroup group, int editType, List<String> bookIds) {
        super(context);
        this.group = group;
        this.editType = editType;
        this.bookIds = bookIds;
    }

    @Override
    protected Object execute() throws Exception {
        if (group == null || StringUtil.isEmpty(group.getGroupName())) {
            throw new Exception("分组名称不能为空");
        }
        // Any editType other than TYPE_CREATE keeps the incoming ID, which makes it behave like a
        // rename.
        if (editType == TYPE_CREATE) {
            // Resetting the ID to 0 means an ID passed in with the group is not carried into the
            // new group.
            group.setGroupId(0);
        }
        BookGroup saved = bookDao.saveGroup(group);
        if (bookIds != null) {
            for (String id : bookIds) {
                Book book = bookDao.findBook(id);
                if (book != null) {
                    // Books use the ID of the group returned by saveGroup, not the ID of the group
                    // that was passed in.
                    book.setGroupId(saved.getGroupId());
                    bookDao.saveBook(book);
                }
            }
        }
        return saved;
    }

    @Override
    protected void onSuccess(Object result) throws Exception {
        onSuccess((BookGroup) result);
    }

    protected void onSuccess(BookGroup saved) throws Exception {
        super.onSuccess(saved);
    }

    public int getEditType() {
        return editType;
    }
}
