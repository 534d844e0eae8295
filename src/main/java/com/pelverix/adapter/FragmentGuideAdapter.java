/*
 * Supplies the guide's three pages from the fixed TITLES, TEXTS and COLORS tables. getItem chooses
 * what sits at the last position: HobbyChoiceFragment on first run, or a GuidePageFragment when
 * fromSetting is true. Every other position is a GuidePageFragment built from its index through a
 * Bundle argument. The GuidePageFragment for the last index adds a button that finishes the host
 * activity.
 */
package com.pelverix.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelverix.fragment.HobbyChoiceFragment;

/**
 * Pages of the intro guide. On first run the last page is the reading-preference choice
 * (HobbyChoiceFragment), which leads on into the app; opened from the settings (fromSetting),
 * the last page has a button that closes the guide.
 */
public class FragmentGuideAdapter extends FragmentPagerAdapter {

    /**
     * The three arrays line up by index, and TITLES.length sets the page count.
     */
    static final String[] TITLES = {"海量好书", "随心阅读", "云端书架"};
    static final String[] TEXTS = {"精选书城，分类、榜单一应俱全", "多种主题与字号，夜间模式护眼", "书架与阅读记录随账号同步"};
    static final int[] COLORS = {0xffe1ebf5, 0xfff6f1e7, 0xfffbe5ea};

    private final boolean fromSetting;

    public FragmentGuideAdapter(FragmentManager fm, boolean fromSetting) {
        super(fm);
        this.fromSetting = fromSetting;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Only the last position on first run is replaced, so the close button on the last
        // GuidePageFragment is reached only when fromSetting is true.
        if (position == TITLES.length - 1 && !fromSetting) return new HobbyChoiceFragment();
        return GuidePageFragment.newInstance(position);
    }

    /** One guide page: title, text and, on the last page, the close button. */
    public static class GuidePageFragment extends Fragment {

        /**
         * The index goes into the arguments, so the page can be rebuilt from them when the
         * fragment is recreated.
         */
        static GuidePageFragment newInstance(int index) {
            GuidePageFragment f = new GuidePageFragment();
            Bundle args = new Bundle();
            args.putInt("index", index);
            f.setArguments(args);
            return f;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Missing arguments fall back to page 0.
            int index = getArguments() == null ? 0 : getArguments().getInt("index");
            LinearLayout root = new LinearLayout(getActivity());
            root.setOrientation(LinearLayout.VERTICAL);
            root.setGravity(Gravity.CENTER);
            // The modulo keeps any index inside the tables; for example, index 4 would use entry
            // 1.
            root.setBackgroundColor(COLORS[index % COLORS.length]);
            TextView title = new TextView(getActivity());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
            title.setTextColor(0xff353c46);
            title.setText(TITLES[index % TITLES.length]);
            root.addView(title);
            TextView text = new TextView(getActivity());
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            text.setTextColor(0xff919191);
            text.setText(TEXTS[index % TEXTS.length]);
            root.addView(text);
            if (index == TITLES.length - 1) {
                Button start = new Button(getActivity());
                start.setText("关闭");
                start.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The null check covers a click that arrives after the fragment is
                        // detached.
                        if (getActivity() != null) getActivity().finish();
                    }
                });
                root.addView(start);
            }
            return root;
        }
    }
}
