/*
 * Shows a list of choices for one of three settings (page-turn animation, screen-protection time,
 * or speaker) and returns the tapped choice to the caller. The launching intent's action picks the
 * setting. Both onActionBarCreate and initItems branch on that same action string, so adding a
 * setting means adding a factory method, a title branch and an item branch. A tap puts the chosen
 * UserCenterItemLine into the result under "data" and finishes.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.pelverix.R;
import com.pelverix.adapter.SettingItemAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.UserCenterItemLine;

import roboguice.inject.InjectView;

public class SettingForAnimationAndTimeActivity extends SupperActivity implements
        AdapterView.OnItemClickListener {
    @InjectView(R.id.act_font_style_list_lv)
    PullToRefreshListView listView;
    SettingItemAdapter adapter = null;
    private String[] voicerEntries = null;
    /**
     * Each UserCenterItemLine carries one of these type codes, so whoever receives the result can
     * tell which setting the choice belongs to.
     */
    public static final int TYPE_ANIMATION=1;
    public static final int TYPE_PROTECTED_TIME=2;

    public static final int TYPE_SPEAKER=3;

    /**
     * These action strings are the only thing that tells the modes apart. An intent with any other
     * action gets an empty title and an empty list.
     */
    private static final String actionAnimation="ACTION_ANIMATION";
    private static final String actionProtectedTime="ACTION_SCREEN_PROTECTED_TIME";
    private static final String actionSpeakerList="ACTION_SPEAKER_LIST";

    public static Intent getAnimationIntent(Context cxt){
        Intent intent=new Intent(cxt,SettingForAnimationAndTimeActivity.class);
        intent.setAction(actionAnimation);
        return intent;
    }

    public static Intent getProtectedTimeIntent(Context cxt){
        Intent intent=new Intent(cxt,SettingForAnimationAndTimeActivity.class);
        intent.setAction(actionProtectedTime);
        return intent;
    }

    public static Intent getSpeakerListIntent(Context cxt){
        Intent intent=new Intent(cxt,SettingForAnimationAndTimeActivity.class);
        intent.setAction(actionSpeakerList);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_font_style;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        // With an unknown or missing action the title stays the empty string, not null.
        String title="";
        if(actionAnimation.equals(getIntent().getAction())){
            title="选择翻页动画";
        }
        else if(actionProtectedTime.equals(getIntent().getAction())){
            title="选择屏幕保护时间";
        }

        else if(actionSpeakerList.equals(getIntent().getAction())){
            title="选择发音人";
        }

        return new ActionBarMenu(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The speaker names must be loaded before initItems, because its speaker branch reads this
        // array; entry i gets i as its value.
        voicerEntries=getResources().getStringArray(R.array.voicer_cloud_entries);
        initItems();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void initItems() {
        adapter = new SettingItemAdapter(this);
        if(actionAnimation.equals(getIntent().getAction())){
            // The first constructor argument is the value the caller receives. The display order
            // (2, 4, 3, 10) is fixed by these lines, not by value.
            adapter.addItem(new UserCenterItemLine(2, "3D", TYPE_ANIMATION, false), null);
            adapter.addItem(new UserCenterItemLine(4, "左右平移", TYPE_ANIMATION, false), null);
            adapter.addItem(new UserCenterItemLine(3, "左右滑动", TYPE_ANIMATION, false), null);
            adapter.addItem(new UserCenterItemLine(10, "无动画", TYPE_ANIMATION, false), null);
        }else if(actionProtectedTime.equals(getIntent().getAction())){
            // For protection time the value matches the minutes in the label; for example, the
            // five-minute entry carries 5.
            adapter.addItem(new UserCenterItemLine(2, "2分钟", TYPE_PROTECTED_TIME, false), null);
            adapter.addItem(new UserCenterItemLine(5, "5分钟", TYPE_PROTECTED_TIME, false), null);
            adapter.addItem(new UserCenterItemLine(10, "10分钟", TYPE_PROTECTED_TIME, false), null);
        }
        else if(actionSpeakerList.equals(getIntent().getAction())){
            for (int i=0;i<voicerEntries.length;i++){
                adapter.addItem(new UserCenterItemLine(i, voicerEntries[i], TYPE_SPEAKER, false), null);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count header rows, so the headers are subtracted to get the adapter
        // index. For example, with one header, tapping position 1 selects adapter item 0.
        int realPosition = position - listView.getHeaderViewsCount();
        UserCenterItemLine item = (UserCenterItemLine) adapter.getItem(realPosition).getData();
        Intent intent = new Intent();
        // The caller reads the chosen item from the "data" extra when it gets RESULT_OK.
        intent.putExtra("data", item);
        setResult(RESULT_OK, intent);
        finish();
    }

}
