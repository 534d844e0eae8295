/*
 * Builds a focusable popup that lists the fixed COUNTRIES rows, shows it below the anchor view,
 * and passes the tapped row's name and code to the listener before closing. A picker is made
 * through create, optionally given a listener, and then shown. release clears every reference,
 * after which show and dismiss do nothing.
 */
package com.pelverix.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list of countries and their calling codes, shown under an anchor view.
 * The listener gets the country name and the code without "+", e.g. ("中国", "86").
 */
public class CountryCodePicker {

    public interface OnCountryCodeSelectedListener {
        void onCountryCodeSelected(String countryName, String countryCode);
    }

    static final String[][] COUNTRIES = {
            {"中国", "86"}, {"中国香港", "852"}, {"中国澳门", "853"}, {"中国台湾", "886"},
            {"美国", "1"}, {"加拿大", "1"}, {"日本", "81"}, {"韩国", "82"}, {"新加坡", "65"},
            {"马来西亚", "60"}, {"澳大利亚", "61"}, {"英国", "44"}, {"法国", "33"}, {"德国", "49"}};

    private PopupWindow popup;
    private View anchor;
    private OnCountryCodeSelectedListener listener;

    private CountryCodePicker(Activity activity, View anchor) {
        this.anchor = anchor;
        List<String> rows = new ArrayList<String>();
        // Rows are added in COUNTRIES order, each as the name, two spaces, "+" and the code. A
        // list position is therefore also an index into COUNTRIES.
        for (String[] c : COUNTRIES) rows.add(c[0] + "  +" + c[1]);
        ListView listView = new ListView(activity);
        listView.setBackgroundColor(0xffffffff);
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Two entries share code "1", so the name is passed along with the code. Without a
                // listener a tap still closes the popup.
                if (listener != null) listener.onCountryCodeSelected(COUNTRIES[position][0], COUNTRIES[position][1]);
                dismiss();
            }
        });
        // The window is focusable, and together with setOutsideTouchable and the transparent
        // background, a touch outside it closes the window.
        popup = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public static CountryCodePicker create(Activity activity, View anchor) {
        return new CountryCodePicker(activity, anchor);
    }

    public void setOnCountryCodeSelectedListener(OnCountryCodeSelectedListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Calling show again while the popup is open, after release, or without an anchor does
        // nothing.
        if (popup != null && !popup.isShowing() && anchor != null) popup.showAsDropDown(anchor);
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    public void dismiss() {
        if (popup != null && popup.isShowing()) popup.dismiss();
    }

    /** Dismisses and drops the window; the picker is not used afterwards. */
    public void release() {
        dismiss();
        popup = null;
        anchor = null;
        listener = null;
    }
}
