/*
 * Shows the hot book list for one category. createIntent packs the category ID and title. The
 * title heads the action bar, which carries a single search item made of an icon and a label;
 * clicking it opens book search. onCreate places BookHotFragmentCopy in the root layout with two
 * arguments: this class's name as the source and the category ID, which defaults to 0 when the
 * extra is absent.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import skin.GlobalViewManager;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.BookHotFragmentCopy;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述 ： 热门某一分类
 */
public class HotActivity extends SupperActivity {

    @Override
    protected int getContentView() {
        return R.layout.act_hot;
    }

    public static Intent createIntent(Context context, int bookHobbyID, String bookHobbyName) {
        Intent intent = new Intent(context, HotActivity.class);
        intent.putExtra("hobby_id", bookHobbyID);
        intent.putExtra("hobby_title", bookHobbyName);
        return intent;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        // Icon and label sit in one horizontal row, so the whole row is the clickable item.
        ImageView imageView = buildSearchIcon(this, R.drawable.shelf_search);
        // the word beside the icon, not drawn over it
        LinearLayout search = new LinearLayout(this);
        search.setGravity(Gravity.CENTER_VERTICAL);
        search.addView(imageView);
        TextView word = new TextView(this);
        word.setText("搜索");
        // Right padding keeps the label off the bar's edge.
        word.setPadding(0, 0, ScreenUtil.dip2px(this, 12f), 0);
        search.addView(word);
        ActionBarMenu.ItemView searchItemView = new ActionBarMenu.ItemView(search);
        searchItemView.setClickable(true);
        List<ActionBarMenu.ItemView> itemViews = new ArrayList<ActionBarMenu.ItemView>();
        itemViews.add(searchItemView);
        ActionBarMenu actionBarMenu = new ActionBarMenu(getIntent().getStringExtra("hobby_title"));
        actionBarMenu.setItems(itemViews);
        return actionBarMenu;
    }

    public static ImageView buildSearchIcon(Activity activity, int resID) {
        ImageView searchImageView = new ImageView(activity);
        int width = ScreenUtil.dip2px(activity, 40f);
        int height = ScreenUtil.dip2px(activity, 31f);
        // Example: if the 40 dp width converts to 80 px, extPadding is 10, giving 10 px top and
        // bottom, 20 px on the right and none on the left.
        int extPadding = width / 8;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        searchImageView.setPadding(0, extPadding, 2 * extPadding, extPadding);
        searchImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        searchImageView.setLayoutParams(params);
        searchImageView.setImageResource(resID);
        // Registered with the skin manager; the tag set below names the same colour resource the
        // filter applies here.
        GlobalViewManager.getInstance().register(searchImageView);
        searchImageView.setColorFilter(activity.getResources().getColor(R.color.skin_action_bar_icon_col));
        searchImageView.setTag("skin:skin_action_bar_icon_col:tint");
        return searchImageView;
    }

    @Override
    public void onActionBarClick(View actionBarView) {
        // The clicked view is not checked, so any action bar click that reaches this method opens
        // search.
        super.onActionBarClick(actionBarView);
        startActivity(BookSearchActivity.createIntent(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        BookHotFragmentCopy bookHotFragmentCopy = new BookHotFragmentCopy();
        Bundle args = new Bundle();
        args.putString("WHERE_ARE_YOU_FROM", this.getClass().getName());
        try {
            // A missing extra yields 0.
            int hobbyID = getIntent().getIntExtra("hobby_id", 0);
            args.putInt("CURRENT_BOOK_HOBBY_ID", hobbyID);
        }catch (Exception e){
            e.printStackTrace();
        }
        bookHotFragmentCopy.setArguments(args);
        ft.add(R.id.act_hot_root_layout, bookHotFragmentCopy);
        ft.commit();
        // Runs the commit at once so the fragment is attached before onCreate returns.
        fm.executePendingTransactions();
    }

}
