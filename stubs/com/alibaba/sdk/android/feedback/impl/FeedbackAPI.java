// Stand-in for Alibaba feedback SDK: keeps its settings and supplies a fragment saying the service is not
// available (no feedback is sent anywhere).
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;

public class FeedbackAPI
{
    private static Application application;
    private static String appKey;
    private static JSONObject appExtInfo;
    private static Fragment feedbackFragment;

    public static void init(Application app, String key)
    {
        application = app;
        appKey = key;
    }

    public static boolean isInitialized()
    {
        return application != null;
    }

    public static String getAppKey()
    {
        return appKey;
    }

    public static void setAppExtInfo(JSONObject info)
    {
        appExtInfo = info;
    }

    public static JSONObject getAppExtInfo()
    {
        return appExtInfo;
    }

    public static void cleanFeedbackFragment()
    {
        feedbackFragment = null;
    }

    public static Fragment getFeedbackFragment()
    {
        if (feedbackFragment == null)
            feedbackFragment = new UnavailableFragment();
        return feedbackFragment;
    }

    /** Shows that the feedback service is not available. */
    public static class UnavailableFragment extends Fragment
    {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            // The SDK's fragment opens the real feedback page and sends what the user writes; this
            // stub's fragment only shows a fixed text, and nothing is sent anywhere.
            TextView tv = new TextView(inflater.getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setText("意见反馈服务暂不可用");
            return tv;
        }
    }
}
