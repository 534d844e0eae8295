/*
 * Handles a file URI opened from outside the app: it imports supported book files, then reopens
 * the main screen on its first tab. onCreate checks the URI path's suffix, and importFile runs
 * BookImportTask. On success it refreshes the bookshelf if already loaded and queues a land
 * message with the book as JSON for MainActivity to open. Every branch of onCreate ends by
 * finishing this activity. The static instance field points to it from onCreate until onDestroy.
 */
package com.pelverix.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.core.sdk.core.BaseActivity;
import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperApplication;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.Book;
import com.pelverix.model.MsgLandModel;
import com.pelverix.task.BookImportTask;
import com.pelverix.util.LandUtil;
import com.pelverix.util.PdfOpenUtil;

import java.io.File;

public class OpenInActivity extends BaseActivity {

    public static OpenInActivity instance = null;

    @Override
    protected int getContentView() {
        return R.layout.act_open_in;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null && !StringUtil.isEmpty(uri.getPath())) {
            String path = uri.getPath(); //path指的是所要读取文件的路径
            LogUtil.e(this.tag, "openIn path:" + path);
            // The suffix match is case-sensitive, so "BOOK.PDF" falls to the unknown-type branch.
            if (path.endsWith(".txt") || path.endsWith(".pdf") || path.endsWith(".epub") || path.endsWith(".ebk2")
                    || path.endsWith(".umd") || path.endsWith(".mobi")) {
                importFile(new File(path));
            } else {
                ToastUtil.show(this, "未知的书籍类型!");
                this.finish();
            }
        } else {
            // Without a URI path nothing is imported and the main screen is started instead.
            ToastUtil.show(this, "data is null");
            this.finish();
            startActivity(MainActivity.createIntent(this));
        }
    }

    private void importFile(File file) {
        if (file.exists()) {
            new BookImportTask(this, file) {
                @Override
                protected void onSuccess(Object data) throws Exception {
                    handleImportedBook((Book) data);
                }

                protected void handleImportedBook(Book book) throws Exception {
                    super.onSuccess(book);
                    if (book == null) {
                        ToastUtil.show(getContext(), "file import error!");
                    } else {
                        LogUtil.e(logTag, "import success path:" + book.getBookURL());
                        // The refresh event is skipped while the bookshelf has not loaded.
                        if (SupperApplication.isBookShelfLoaded()) {
                            BookShelfFragment.sendRefreshEvent();
                        }
                        //传递消息给MainActivity
                        MsgLandModel msg = new MsgLandModel();
                        // The book goes across as one JSON string parameter, matching the count of
                        // 1.
                        msg.setLandType(LandUtil.LAND_OPEN_BOOK);
                        msg.setParam1(GsonUtil.getGson().toJson(book));
                        msg.setParamCount(1);
                        MainActivity.enqueueLandMessage(msg);
                        Intent intent = MainActivity.createIntentForTab(OpenInActivity.this, 0);
                        intent.putExtra("start_from_url", "notify");
                        OpenInActivity.this.startActivity(intent);
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    // Finishes after the import task ends, whether it succeeded or failed.
                    OpenInActivity.this.finish();
                }
            }.execute();
        } else {
            // A path that is not on disk (a content URI's, say) imports nothing.
            ToastUtil.show(this, "file import error!");
            this.finish();
        }
    }

    /**
     * Picks a reader by book type: PDF and the listed text formats start a reader and finish.
     * PDFV2 goes through PdfOpenUtil, with exceptions only printed, and does not finish. Other
     * types show a toast and finish, and a null book does nothing.
     */
    private void openBook(Book book) {
        if (book != null) {
            Book.BookType bookType = book.getBookType();
            if (bookType == Book.BookType.PDF) {
                startActivity(PDFBrowseActivity.createIntent(this, book));
                this.finish();
            } else if (bookType == Book.BookType.PDFV2) {
                //新版PDF打开方式
                try {
                    PdfOpenUtil.openBook(this, book);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (bookType == Book.BookType.EPUB ||
                    bookType == Book.BookType.TXT ||
                    bookType == Book.BookType.ONLINE ||
                    bookType == Book.BookType.EBK2 || bookType == Book.BookType.UMD) {
                startActivity(BookReadingActivityNew.createOpenInIntent(this, book));
                this.finish();
            } else {
                ToastUtil.show(this, bookType + "未知书籍类型");
                this.finish();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }
}
