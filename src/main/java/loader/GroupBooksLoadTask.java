/*
 * Background task that reads the books of one shelf group from the injected BookDao. For the root
 * group, ID 0, it also reads every group and keeps them for getGroups once the task has run. Null
 * results from the DAO become empty lists, and the book list goes to the typed onSuccess overload.
 */
package loader;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取书架一个分组中的书；根分组（ID 0）同时读出全部分组
 */
public class GroupBooksLoadTask extends BaseTask {
    @Inject
    BookDao bookDao;
    private final BookGroup group;
    private List<BookGroup> groups;

    public GroupBooksLoadTask(Context context, BookGroup group) {
        super(context);
        // With no group given, the task uses the root group, ID 0, so it also loads the group
        // list.
        this.group = group == null ? new BookGroup(0, "书架") : group;
    }

    @Override
    protected Object execute() throws Exception {
        if (group.getGroupId() == 0) {
            groups = bookDao.findGroups();
            if (groups == null) {
                groups = new ArrayList<BookGroup>();
            }
        }
        List<Book> books = bookDao.findBooksByGroup(group.getGroupId());
        return books == null ? new ArrayList<Book>() : books;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onSuccess(Object result) throws Exception {
        onSuccess((List<Book>) result);
    }

    protected void onSuccess(List<Book> books) throws Exception {
        super.onSuccess(books);
    }

    public BookGroup getGroup() {
        return group;
    }

    /** 根分组时的全部分组，其它分组为 null */
    public List<BookGroup> getGroups() {
        return groups;
    }
}
