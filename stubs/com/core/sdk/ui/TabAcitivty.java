// Stand-in for the maker's SDK: a tabbed activity (TabHost + support fragments per tab) inside a side
// drawer, built in code; the layout from getContentView() sits above the tab bar.
package com.core.sdk.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.core.sdk.core.BaseActivity;
import com.core.sdk.ui.menu.MenuDrawer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabAcitivty extends BaseActivity implements TabHost.OnTabChangeListener
{
    /** How fragments change when the tab changes. */
    public enum Fragment_Animation_Type
    {
        none, fade, slide
    }

    protected MenuDrawer mMenuDrawer;
    protected SdkTabHost mTabHost;
    protected TabWidget mTabWidget;
    protected List<View> tabViewList = new ArrayList<View>();

    private FrameLayout fragmentContainer;
    private final List<TabInfo> tabs = new ArrayList<TabInfo>();
    private final List<View> redPoints = new ArrayList<View>();
    private Map<String, String> readPointMap;
    private String currentTag;

    private static class TabInfo
    {
        final String tag;
        final Class<?> cls;
        final Bundle args;

        TabInfo(String tag, Class<?> cls, Bundle args)
        {
            this.tag = tag;
            this.cls = cls;
            this.args = args;
        }
    }

    /** Layout of one tab's indicator (an ImageView and optionally a TextView); 0 for a built one. */
    protected int getItemTabLayout()
    {
        return 0;
    }

    /** Keys (fragment class simple names) of tabs that show a red point. */
    protected Map<String, String> buildShowReadPointMap()
    {
        return new HashMap<String, String>();
    }

    protected Fragment_Animation_Type getAnimationType()
    {
        return Fragment_Animation_Type.none;
    }

    /** True to remove a tab's fragment when leaving it (else it is only hidden). */
    protected boolean getNeedDestoryOnTabChanged()
    {
        return false;
    }

    protected void onFragmentShow(Fragment fragment)
    {
    }

    protected void onFragmentHide(Fragment fragment)
    {
    }

    protected void onTabChanged(int index)
    {
    }

    @Override
    protected void setupContentView()
    {
        mMenuDrawer = new MenuDrawer(this);

        LinearLayout main = new LinearLayout(this);
        main.setOrientation(LinearLayout.VERTICAL);
        fragmentContainer = new FrameLayout(this);
        fragmentContainer.setId(View.generateViewId());
        main.addView(fragmentContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        int layout = getContentView();
        if (layout != 0)
        {
            View content = LayoutInflater.from(this).inflate(layout, main, false);
            main.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        mTabHost = new SdkTabHost(this);
        mTabHost.setId(android.R.id.tabhost);
        mTabWidget = mTabHost.getTabWidget();
        mTabHost.setOnTabChangedListener(this);
        main.addView(mTabHost, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mMenuDrawer.setContentView(main);
        setContentView(mMenuDrawer);
        setGlobalView(mMenuDrawer);
    }

    /**
     * Adds a tab showing a fragment of the given class. The tab's id is the class's simple name.
     *
     * @param badge unused count shown on the indicator (0 for none)
     */
    public void addTab(String title, Drawable icon, int badge, Class<?> fragmentClass, Bundle args)
    {
        if (readPointMap == null)
        {
            Map<String, String> m = buildShowReadPointMap();
            readPointMap = m == null ? new HashMap<String, String>() : m;
        }
        String tagId = fragmentClass.getSimpleName();
        tabs.add(new TabInfo(tagId, fragmentClass, args));

        FrameLayout indicator = new FrameLayout(this);
        View item = null;
        if (getItemTabLayout() != 0)
            item = LayoutInflater.from(this).inflate(getItemTabLayout(), indicator, false);
        if (item == null)
        {
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setGravity(Gravity.CENTER);
            ll.addView(new ImageView(this));
            item = ll;
        }
        ImageView iv = findFirst(item, ImageView.class);
        if (iv != null)
            iv.setImageDrawable(icon);
        TextView tv = findFirst(item, TextView.class);
        if (tv == null && item instanceof LinearLayout)
        {
            tv = new TextView(this);
            tv.setGravity(Gravity.CENTER);
            ((LinearLayout) item).addView(tv);
        }
        if (tv != null)
            tv.setText(title);
        indicator.addView(item, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        View dot = new View(this);
        GradientDrawable red = new GradientDrawable();
        red.setShape(GradientDrawable.OVAL);
        red.setColor(Color.RED);
        dot.setBackground(red);
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        indicator.addView(dot, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
        dot.setVisibility(readPointMap.containsKey(tagId) ? View.VISIBLE : View.GONE);
        redPoints.add(dot);
        tabViewList.add(indicator);

        mTabHost.addTab(tagId, indicator);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T findFirst(View root, Class<T> type)
    {
        if (type.isInstance(root))
            return (T) root;
        if (root instanceof ViewGroup)
        {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++)
            {
                T t = findFirst(g.getChildAt(i), type);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    public TabWidget getmTabWidget()
    {
        return mTabWidget;
    }

    public void setTabIndex(int index)
    {
        if (index < 0 || index >= tabs.size())
            index = 0;
        if (tabs.isEmpty())
            return;
        if (mTabHost.getCurrentTab() != index)
            mTabHost.setCurrentTab(index);
        else
            showTab(tabs.get(index).tag);
    }

    /** Hides the red point of the current tab. */
    public void hideCurrentRedPoint()
    {
        int i = mTabHost.getCurrentTab();
        if (i >= 0 && i < redPoints.size())
            redPoints.get(i).setVisibility(View.GONE);
    }

    @Override
    public void onTabChanged(String tabId)
    {
        showTab(tabId);
        onTabChanged(mTabHost.getCurrentTab());
    }

    private void showTab(String tabId)
    {
        if (tabId == null || tabId.equals(currentTag) && findFragment(tabId) != null)
            return;
        TabInfo info = null;
        for (TabInfo t : tabs)
        {
            if (t.tag.equals(tabId))
                info = t;
        }
        if (info == null)
            return;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (getAnimationType() == Fragment_Animation_Type.fade)
            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        else if (getAnimationType() == Fragment_Animation_Type.slide)
            ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        if (currentTag != null)
        {
            Fragment old = findFragment(currentTag);
            if (old != null)
            {
                if (getNeedDestoryOnTabChanged())
                {
                    ft.remove(old);
                    pending.remove(currentTag);
                }
                else
                    ft.hide(old);
                onFragmentHide(old);
            }
        }
        Fragment f = findFragment(tabId);
        if (f == null)
        {
            f = Fragment.instantiate(this, info.cls.getName(), info.args);
            ft.add(fragmentContainer.getId(), f, tabId);
            pending.put(tabId, f);
        }
        else
        {
            ft.show(f);
        }
        currentTag = tabId;
        ft.commitAllowingStateLoss();
        onFragmentShow(f);
    }

    // Fragments added but not yet attached by the (asynchronous) transaction.
    private final Map<String, Fragment> pending = new HashMap<String, Fragment>();

    private Fragment findFragment(String tagId)
    {
        Fragment f = getSupportFragmentManager().findFragmentByTag(tagId);
        if (f == null)
            f = pending.get(tagId);
        else
            pending.remove(tagId);
        if (f != null && f.isRemoving())
            return null;
        return f;
    }

    /** The fragment shown by the current tab, or null. */
    public Fragment getCurrentFragment()
    {
        return currentTag == null ? null : findFragment(currentTag);
    }

    /**
     * The tab bar host: a TabWidget of indicators; selecting one (tap or setCurrentTab) tells the
     * OnTabChangeListener with the tab's tag. Built here rather than with android.widget.TabHost so
     * it behaves the same on a device and under Robolectric (which replaces TabHost).
     */
    public static class SdkTabHost extends LinearLayout
    {
        private final TabWidget tabWidget;
        private final List<String> tags = new ArrayList<String>();
        private int currentTab = -1;
        private TabHost.OnTabChangeListener onTabChangeListener;

        public SdkTabHost(android.content.Context context)
        {
            super(context);
            setOrientation(VERTICAL);
            tabWidget = new TabWidget(context);
            tabWidget.setId(android.R.id.tabs);
            tabWidget.setOrientation(LinearLayout.HORIZONTAL);
            addView(tabWidget, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        public TabWidget getTabWidget()
        {
            return tabWidget;
        }

        public void setOnTabChangedListener(TabHost.OnTabChangeListener listener)
        {
            this.onTabChangeListener = listener;
        }

        /** Adds a tab; the first one added becomes the current tab. */
        public void addTab(String tag, View indicator)
        {
            final int index = tags.size();
            tags.add(tag);
            tabWidget.addView(indicator, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            indicator.setClickable(true);
            indicator.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    setCurrentTab(index);
                }
            });
            if (currentTab == -1)
                setCurrentTab(0);
        }

        public int getTabCount()
        {
            return tags.size();
        }

        public int getCurrentTab()
        {
            return currentTab;
        }

        public String getCurrentTabTag()
        {
            return currentTab >= 0 && currentTab < tags.size() ? tags.get(currentTab) : null;
        }

        public void setCurrentTab(int index)
        {
            if (index < 0 || index >= tags.size() || index == currentTab)
                return;
            currentTab = index;
            for (int i = 0; i < tabWidget.getChildCount(); i++)
                tabWidget.getChildAt(i).setSelected(i == index);
            if (onTabChangeListener != null)
                onTabChangeListener.onTabChanged(tags.get(index));
        }
    }

    /** Closes this screen (the app's main shell). */
    public void exit()
    {
        if (!isFinishing())
            finish();
    }
}
