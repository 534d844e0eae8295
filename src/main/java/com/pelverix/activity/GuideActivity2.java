/*
 * Intro pager shown when GuideActivity finds no saved version or an older one. It fills the pager
 * from FragmentGuideAdapter and builds one dot per page. As pages are selected it highlights the
 * matching dot. The page-change listener is removed on destroy.
 */
package com.pelverix.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.core.sdk.ui.BaseViewPager;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.adapter.FragmentGuideAdapter;
import com.pelverix.base.SupperActivity;

import roboguice.activity.RoboFragmentActivity;

public class GuideActivity2 extends RoboFragmentActivity implements ViewPager.OnPageChangeListener {


    BaseViewPager viewPager;

    LinearLayout dotsLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SupperActivity.setupActivity(this);
        setContentView(R.layout.act_guide_2);
        viewPager = (BaseViewPager) findViewById(R.id.act_guide_view_pager);
        dotsLayout =(LinearLayout)findViewById(R.id.act_guide_dots_layout);
        FragmentGuideAdapter fragmentGuideAdapter=new FragmentGuideAdapter(getSupportFragmentManager(),false);
        viewPager.setAdapter(fragmentGuideAdapter);
        viewPager.addOnPageChangeListener(this);
        buildDots(fragmentGuideAdapter.getCount());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewPager.clearOnPageChangeListeners();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        selectDot(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    protected final void buildDots(int count){
        // If the dot row is missing or not visible, no dots are built, and selectDot then finds no
        // children and returns.
        if(dotsLayout==null||dotsLayout.getVisibility()!= View.VISIBLE){
            return;
        }
        if(dotsLayout.getChildCount()>0){
            // Clearing first keeps a repeat call from doubling the dots.
            dotsLayout.removeAllViews();
        }
        // 10 dp on each side, so neighbouring dots sit 20 dp apart.
        int gap=ScreenUtil.dip2px(this,10);
        for(int i=0;i<count;i++){
            ImageView imageView=new ImageView(this);
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(params);
            // The margins are set after setLayoutParams, but on the same params object, so they
            // still apply.
            params.leftMargin=gap;
            params.rightMargin=gap;
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Only the first dot starts highlighted, matching the pager's initial page.
            if(i==0){
                imageView.setColorFilter(0xFFFF73AF);
                imageView.setImageResource(R.drawable.point_tab_high);
            }else {
                imageView.setColorFilter(0xFF888888);
                imageView.setImageResource(R.drawable.point_tab_normal);
            }
            dotsLayout.addView(imageView);
        }
    }

    protected void selectDot(int index){
        if(dotsLayout==null){
            return;
        }
        int dotCount=dotsLayout.getChildCount();
        if(dotCount==0){
            return;
        }
        // Wraps indices past the last dot: with 4 dots, page 6 highlights dot 2.
        if(index>dotCount-1){
            index=index%dotCount;
        }
        // Every dot is reset, so exactly one is highlighted after each call.
        for(int i=0;i<dotCount;i++){
            ImageView imageView=(ImageView)dotsLayout.getChildAt(i);
            if(i==index){
                imageView.setColorFilter(0xFFFF73AF);
                imageView.setImageResource(R.drawable.point_tab_high);
            }else {
                imageView.setColorFilter(0xFF888888);
                imageView.setImageResource(R.drawable.point_tab_normal);
            }
        }
    }

}
