/*
 * Hosts the book-list screen: it only sets the title and adds a SpecialBookListFragment, which
 * receives the intent's extras unchanged as its arguments. A plain intent shows the general list.
 * The SourceType overload marks the list as the user's own and stores the type's name, which
 * onActionBarCreate turns back into the enum to choose the title.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.enums.SourceType;
import com.pelverix.fragment.SpecialBookListFragment;

/**
 * 书单列表（发现页入口），内容由 SpecialBookListFragment 显示；intent 的 is_mine、search_type 是它的参数
 */
public class SpecialBookListActivity extends SupperActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, SpecialBookListActivity.class);
    }

    /** 当前用户收藏的 / 创建的书单 */
    public static Intent createIntent(Context context, SourceType type) {
        Intent intent = createIntent(context);
        intent.putExtra("is_mine", true);
        // Stored by enum name so that SourceType.valueOf in onActionBarCreate recovers the same
        // constant.
        intent.putExtra("search_type", type.name());
        return intent;
    }

    public static String mineTitle(SourceType type) {
        // Only Create gives the created-lists title; every other type gets the favourites title.
        return type == SourceType.Create ? "我创建的书单" : "我收藏的书单";
    }

    @Override
    protected int getContentView() {
        return R.layout.act_special_book_list;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        String type = getIntent().getStringExtra("search_type");
        // No search_type extra means the plain entry, titled "书单".
        return new ActionBarMenu(type == null ? "书单" : mineTitle(SourceType.valueOf(type)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the existing fragment, so adding again
        // only on a fresh start avoids a second copy.
        if (savedInstanceState == null) {
            SpecialBookListFragment fragment = new SpecialBookListFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.act_special_book_list_container, fragment).commit();
        }
    }
}
