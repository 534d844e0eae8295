/*
 * Shows a short message in a full-screen overlay window that input passes through. makeTips
 * inflates the tip layout and stores the display time. show adds that view to the window manager,
 * sets the text and, once layout has run, plays an entry animation. When it ends,
 * StartAnimListener waits showTime ms, plays the exit animation with the same two offsets swapped,
 * and CloseAnimListener then removes the view. The constructor alone leaves mNextView unset, so
 * only instances from makeTips show anything.
 */
package com.pelverix.model;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.core.sdk.task.AsyncTask;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.util.AnimEndListener;
import com.pelverix.util.TipAnimator;

public class Tips
{

    private WindowManager windowManager;// 窗口管理者

    private WindowManager.LayoutParams windowParams;// 窗口管理者的参数

    private View mNextView;// 下一个View

    /**
     * Delay in milliseconds between the end of the entry animation and the start of the exit
     * animation.
     */
    private int showTime = 0;

    /**
     * 20dp converted to pixels for the given screen; one end of both animations.
     */
    private int dp20;

    /**
     * <p>
     * 初始化Toast,载入一些参数
     * </p>
     *
     * @param context 上下文
     */
    public Tips(Context context)
    {
        dp20 = ScreenUtil.dip2px(context, 20);
        if (windowManager == null)
        {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);// 获取系统windowManager
        }
        if (windowParams == null)
        {
            windowParams = new WindowManager.LayoutParams();
            windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;// 系统提示窗口类型
            windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;// 宽度和屏幕一样宽
            windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;// 高度和屏幕一样高
            windowParams.format = PixelFormat.TRANSLUCENT;// 设置半透明
            windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;// 重要参数,设置后可使Window事件穿透过去
        }
    }

    /**
     * <p>
     * 显示提示文字
     * </p>
     *
     * @param msg 提示文字
     */
    public void show(String msg)
    {

        // With no inflated view, show does nothing.
        if (mNextView != null)
        {
            windowManager.addView(mNextView, windowParams);// 添加View进入窗口
            final TextView msgView = (TextView) mNextView.findViewById(R.id.tip_layout_msg_tv);
            msgView.setText(msg);
            final TextView bgView = (TextView) mNextView.findViewById(R.id.tip_layout_msg_bg);

            // Posting waits for layout so getHeight is real. A 40px message passes 60 and dp20
            // here, while the close step passes dp20 and 60.
            msgView.post(new Runnable() {
                @Override
                public void run() {
                    TipAnimator.animate(bgView, msgView, Math.round(msgView.getHeight() * 1.5f), dp20, new StartAnimListener(bgView, msgView, showTime));
                }
            });
        }
    }

    /**
     * <p>
     * 创建提示,布局从context载入
     * </p>
     *
     * @param context 上下文
     * @param showTime 显示时长(毫秒)
     * @return 新的Tips
     */
    public static Tips makeTips(Context context, int showTime)
    {
        // The window manager comes from the application context, but the layout is inflated with
        // the caller's context.
        Tips result = new Tips(context.getApplicationContext());
        LayoutInflater inflate = LayoutInflater.from(context);
        // No root is given, so the size comes from windowParams when the view is added.
        result.mNextView = inflate.inflate(R.layout.tip_layout, null);
        result.showTime = showTime;
        return result;
    }

    /**
     * Runs after the exit animation and takes the view out of the window, ending one show cycle.
     */
    private class CloseAnimListener implements AnimEndListener
    {

        @Override
        public void animEnd()
        {
            windowManager.removeView(mNextView);
        }

    }

    private class StartAnimListener implements AnimEndListener
    {

        private TextView bgView;

        private TextView msgView;

        private long showTime;

        public StartAnimListener(TextView bgView, TextView msgView, long showTime)
        {
            this.bgView = bgView;
            this.msgView = msgView;
            this.showTime = showTime;
        }

        @Override
        public void animEnd()
        {
            // The exit is scheduled on the task handler from AsyncTask after showTime ms, using
            // the values captured in the constructor.
            AsyncTask.getTaskHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    TipAnimator.animate(bgView, msgView, dp20, Math.round(msgView.getHeight() * 1.5f), new CloseAnimListener());
                }
            }, showTime);
        }

    }

}
