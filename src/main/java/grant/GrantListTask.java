/*
 * Background task that fetches one page of grant records for a book from the server path shown,
 * sending the book ID, page number and type as string parameters. The result is parsed as a list
 * of Grant and handed, cast to that type, to the typed onSuccess overload that subclasses can
 * override.
 */
package grant;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Grant;
import com.pelverix.task.TaskApi;

import java.util.List;

/**
 * 一本上传书籍的打赏名单（分页）
 */
public class GrantListTask extends BaseTask {
    private final String bookId;
    private final int pageNo;
    private final int type;

    public GrantListTask(Context context, String bookId, int pageNo, int type) {
        super(context);
        this.bookId = bookId;
        this.pageNo = pageNo;
        this.type = type;
    }

    @Override
    protected Object execute() throws Exception {
        // The anonymous TypeToken subclass keeps the generic List<Grant> type for parsing.
        return TaskApi.get().fetch("/Book/GetGrantList", TaskApi.params("bookId", bookId,
                "pageNo", String.valueOf(pageNo), "type", String.valueOf(type)),
                new TypeToken<List<Grant>>() {
                }.getType());
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onSuccess(Object result) throws Exception {
        onSuccess((List<Grant>) result);
    }

    protected void onSuccess(List<Grant> grants) throws Exception {
        super.onSuccess(grants);
    }

    public int getPageNo() {
        return pageNo;
    }
}
