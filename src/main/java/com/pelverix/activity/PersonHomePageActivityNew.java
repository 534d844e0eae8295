package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.task.PersonHomePageLoadTask;

import roboguice.inject.InjectView;

/**
 * 个人主页：载入并显示一个用户的资料
 */
public class PersonHomePageActivityNew extends SupperActivity {

    @InjectView(R.id.act_person_home_page_info)
    TextView infoText;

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
        new PersonHomePageLoadTask(this, getIntent().getStringExtra("user_id")) {
            @Override
            protected void onSuccess(Object result) throws Exception {
                infoText.setText(RowText.describe(result));
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                ToastUtil.show(PersonHomePageActivityNew.this, "加载失败，请稍后重试");
            }
        }.start();
    }
}
