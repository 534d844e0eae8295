package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.SpecialBookListFragment;

/**
 * 书单列表（发现页入口），内容由 SpecialBookListFragment 显示
 */
public class SpecialBookListActivity extends SupperActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, SpecialBookListActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_special_book_list;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("书单");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            SpecialBookListFragment fragment = new SpecialBookListFragment();
            Bundle args = new Bundle();
            args.putBoolean("is_mine", false);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.act_special_book_list_container, fragment).commit();
        }
    }
}
