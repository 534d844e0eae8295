/*
 * Shows the user's uploaded books in UserUploadListFragment inside this activity, which keeps the
 * total book count. The count comes in through the intent from createIntent and is read before
 * super.onCreate runs, so it is already set when the superclass builds the screen. It stays
 * readable and replaceable through the getter and setter for any code that holds the activity.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.UserUploadListFragment;

/**
 * 我的上传：上传书籍列表由 UserUploadListFragment 显示，这里保存书籍总数
 */
public class UserUploadActivity extends SupperActivity {

    /**
     * Volatile, so a read on any thread sees the latest write.
     */
    private volatile int bookCount = 0;

    public static Intent createIntent(Context context, int bookCount) {
        Intent intent = new Intent(context, UserUploadActivity.class);
        // Key must match the one read in onCreate.
        intent.putExtra("book_count", bookCount);
        return intent;
    }

    public int getBookCount() {
        return bookCount;
    }

    public void setBookCount(int bookCount) {
        this.bookCount = bookCount;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_user_upload;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("我的上传");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Falls back to 0 when the intent carries no count.
        bookCount = getIntent().getIntExtra("book_count", 0);
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment it already had, so adding
        // another here would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.act_user_upload_container, new UserUploadListFragment()).commit();
        }
    }
}
