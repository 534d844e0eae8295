/*
 * Shows another user's profile from the user_id extra. PersonHomePageLoadTask fills the header
 * views: icon, name, level, sign, and follow and fan counts. UserBookListTask adds one row per
 * book under booksLayout. The two tasks start back to back in onCreate and do not depend on each
 * other, so either part may appear first or alone.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.holder.UserBookListHolder;
import com.pelverix.model.Book;
import com.pelverix.model.PersonHomePageUserInfo;
import com.pelverix.task.PersonHomePageLoadTask;
import com.pelverix.task.UserBookListTask;
import com.pelverix.util.ImageLoader;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * 个人主页：头像、昵称、等级、签名、关注与粉丝数，和他的书架
 */
public class PersonHomePageActivityNew extends SupperActivity {

    @InjectView(R.id.act_person_home_page_icon)
    ImageView iconView;

    @InjectView(R.id.act_person_home_page_name)
    TextView nameText;

    @InjectView(R.id.act_person_home_page_level)
    TextView levelText;

    @InjectView(R.id.act_person_home_page_sign)
    TextView signText;

    @InjectView(R.id.act_person_home_page_follow)
    TextView followText;

    /**
     * A plain LinearLayout, so every book row is inflated and added at once rather than recycled.
     */
    @InjectView(R.id.act_person_home_page_books)
    LinearLayout booksLayout;

    public static Intent createIntent(Context context, String userId) {
        Intent intent = new Intent(context, PersonHomePageActivityNew.class);
        intent.putExtra("user_id", userId);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_person_home_page_new;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("个人主页");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same user_id extra drives both requests; a missing extra passes null to each task.
        new PersonHomePageLoadTask(this, getIntent().getStringExtra("user_id")) {
            @Override
            protected void onSuccess(Object result) throws Exception {
                PersonHomePageUserInfo info = (PersonHomePageUserInfo) result;
                // The icon view keeps its layout default when no URL is given.
                if (StringUtil.isNotEmpty(info.getUserIconUrl())) {
                    ImageLoader.loadImage(info.getUserIconUrl(), info, iconView);
                }
                nameText.setText(info.getNickName());
                // Level is shown as Lv. followed by the number, e.g. Lv.3.
                levelText.setText("Lv." + info.getLevel());
                signText.setText(info.getSign());
                // Reads as 关注 N, a full-width space, then 粉丝 M.
                followText.setText("关注 " + info.getFollowNum() + "　粉丝 " + info.getFansNum());
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // A failed profile load only shows a toast; the book list task runs on its own
                // regardless.
                ToastUtil.show(PersonHomePageActivityNew.this, "加载失败，请稍后重试");
            }
        }.start();
        // The user's bookshelf, first page.
        new UserBookListTask(this, 1, getIntent().getStringExtra("user_id")) {
            @Override
            @SuppressWarnings("unchecked")
            protected void onSuccess(Object result) throws Exception {
                List<Book> books = (List<Book>) result;
                // A null result adds no rows; otherwise rows are appended to whatever booksLayout
                // already holds.
                for (int i = 0; books != null && i < books.size(); i++) {
                    // Inflated with booksLayout as parent for its layout params but not attached,
                    // then added explicitly below.
                    View row = LayoutInflater.from(PersonHomePageActivityNew.this).inflate(R.layout.item_uc_list_book, booksLayout, false);
                    // Each row is bound by UserBookListHolder with its index and a null state.
                    new UserBookListHolder(row, PersonHomePageActivityNew.this).bindItem(new AdapterItem<Book, Void>(books.get(i), null), i);
                    booksLayout.addView(row);
                }
            }
        }.start();
    }
}
