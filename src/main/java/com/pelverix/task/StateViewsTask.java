/*
 * Lets a task show an empty-state or error view inside a caller's container and later remove it.
 * Each view is a vertical LinearLayout tagged with its kind, built from an optional icon plus
 * non-empty title and description lines, and it fills the parent. The last parent shown into is
 * remembered, and hiding looks the view up there by tag, so this task has at most one state view
 * on screen at a time. The calls touch views and so belong on the main thread.
 */
package com.pelverix.task;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelverix.base.BaseTask;

/**
 * 列表任务在容器里显示的空内容 / 出错提示视图（主线程调用）
 */
public abstract class StateViewsTask extends BaseTask {
    private static final String TAG_EMPTY = "task_state_empty";
    private static final String TAG_ERROR = "task_state_error";
    /**
     * Parent of the last shown view; removal works only against it, so hiding before any show does
     * nothing.
     */
    private ViewGroup container;
    /**
     * 0 means no icon is added.
     */
    private int emptyIcon = 0;
    private String emptyTitle = "暂无内容";
    private String emptyDesc = "";

    public StateViewsTask(Context context) {
        super(context);
    }

    public void setEmptyView(int iconRes, String title, String desc, boolean showRetry) {
        emptyIcon = iconRes;
        emptyTitle = title;
        emptyDesc = desc;
    }

    public void showEmptyView(ViewGroup parent) {
        show(parent, TAG_EMPTY, emptyIcon, emptyTitle, emptyDesc);
    }

    public void showErrorView(ViewGroup parent, Exception e) {
        // A null exception, or one without a message, falls back to a generic text.
        String msg = e == null || e.getMessage() == null ? "加载失败，请稍后重试" : e.getMessage();
        show(parent, TAG_ERROR, 0, "加载失败", msg);
    }

    public void hideEmptyView() {
        remove(TAG_EMPTY);
    }

    public void hideErrorView() {
        remove(TAG_ERROR);
    }

    public void hideStateViews() {
        remove(TAG_EMPTY);
        remove(TAG_ERROR);
    }

    private void show(ViewGroup parent, String tag, int icon, String title, String desc) {
        Context context = getContext();
        if (parent == null || context == null) {
            return;
        }
        // Clears any earlier state view from the previously remembered container before switching
        // to the new parent.
        hideStateViews();
        container = parent;
        LinearLayout layout = new LinearLayout(context);
        layout.setTag(tag);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        if (icon != 0) {
            ImageView iv = new ImageView(context);
            iv.setImageResource(icon);
            layout.addView(iv);
        }
        // Null or empty lines are skipped; e.g. the default empty description adds no second line.
        for (String text : new String[]{title, desc}) {
            if (text != null && text.length() > 0) {
                TextView tv = new TextView(context);
                tv.setText(text);
                tv.setGravity(Gravity.CENTER);
                layout.addView(tv);
            }
        }
        parent.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void remove(String tag) {
        if (container == null) {
            return;
        }
        View v = container.findViewWithTag(tag);
        if (v != null) {
            container.removeView(v);
        }
    }
}
