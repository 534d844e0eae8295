// Stand-in for the maker's SDK: base activity (support FragmentActivity with RoboGuice injection),
// title bar from onActionBarCreate(), its own message handler and the application's event bus.
package com.core.sdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.ui.dialog.LightProgressDialog;
import com.core.sdk.utils.ScreenUtil;

import roboguice.RoboGuice;
import roboguice.activity.RoboFragmentActivity;

public class BaseActivity extends RoboFragmentActivity implements MessageHandListener, MessageSendListener
{
    static
    {
        RoboGuice.setUseAnnotationDatabases(false);
    }

    protected String tag = getClass().getSimpleName();

    private Handler handler;
    private AlertDialog sdkProgressDialog;
    private View globalView;
    private volatile boolean selfDestroyed = false;

    /** The address of a receiver class on the event bus. */
    public static Location findLocation(Class<?> cls)
    {
        return new Location(cls.getName());
    }

    /** Shows a light progress dialog over the given activity and returns it. */
    public static AlertDialog showProgressDialog(Context context, String msg)
    {
        if (context instanceof Activity && ((Activity) context).isFinishing())
            return null;
        AlertDialog dialog = LightProgressDialog.create(context, msg);
        dialog.show();
        return dialog;
    }

    /** Layout of this screen; 0 for none. */
    protected int getContentView()
    {
        return 0;
    }

    /** Title bar of this screen; null for none. */
    protected ActionBarMenu onActionBarCreate()
    {
        return null;
    }

    /** True when the screen draws its own title bar (onActionBarCreate is then not shown). */
    protected boolean useCustomTitleBar()
    {
        return false;
    }

    /** A right-hand title bar item was tapped. */
    public void onActionBarClick(View view)
    {
    }

    /** The title bar's back button was tapped. */
    protected void onGoBack()
    {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                if (!selfDestroyed)
                    executeMessage(msg);
            }
        };
        BaseApplication.addBusListener(this);
        setupContentView();
    }

    /** Builds the screen: the layout from getContentView() under the title bar. */
    protected void setupContentView()
    {
        int layout = getContentView();
        if (layout == 0)
            return;
        View content = LayoutInflater.from(this).inflate(layout, null, false);
        ActionBarMenu menu = useCustomTitleBar() ? null : onActionBarCreate();
        if (menu == null)
        {
            setContentView(content);
            globalView = content;
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(createTitleBar(menu), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(this, 48)));
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        globalView = root;
    }

    private View createTitleBar(ActionBarMenu menu)
    {
        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.WHITE);
        TextView back = new TextView(this);
        back.setText("返回");
        back.setPadding(ScreenUtil.dip2px(this, 12), 0, ScreenUtil.dip2px(this, 12), 0);
        back.setGravity(Gravity.CENTER);
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onGoBack();
            }
        });
        bar.addView(back, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView title = new TextView(this);
        title.setText(menu.getTitle() == null ? "" : menu.getTitle());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        for (final ActionBarMenu.ItemView item : menu.getItems())
        {
            if (item == null)
                continue;
            item.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onActionBarClick(item);
                }
            });
            bar.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return bar;
    }

    /** The root view of this screen's content. */
    public View getGlobalView()
    {
        if (globalView == null)
        {
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            if (content != null && content.getChildCount() > 0)
                globalView = content.getChildAt(0);
            else
                return getWindow().getDecorView();
        }
        return globalView;
    }

    protected void setGlobalView(View view)
    {
        this.globalView = view;
    }

    protected Location getLocation()
    {
        return findLocation(getClass());
    }

    // ---- receiving ----

    @Override
    public void executeEvent(BaseEvent event)
    {
    }

    @Override
    public void executeMessage(Message message)
    {
    }

    // ---- sending ----

    @Override
    public void sendEvent(BaseEvent event)
    {
        if (event == null)
            return;
        if (event.getFrom() == null)
            event.setFrom(getLocation());
        BaseApplication.postEvent(event, 0);
    }

    @Override
    public void sendMessage(Message msg)
    {
        if (handler != null && msg != null)
            handler.sendMessage(msg);
    }

    @Override
    public void sendEmptyMessage(int what)
    {
        if (handler != null)
            handler.sendEmptyMessage(what);
    }

    @Override
    public void sendMessageDelayed(Message msg, long delayMillis)
    {
        if (handler != null && msg != null)
            handler.sendMessageDelayed(msg, delayMillis);
    }

    @Override
    public void sendEmptyMessageDelayed(int what, long delayMillis)
    {
        if (handler != null)
            handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public void removeMessage(int what)
    {
        if (handler != null)
            handler.removeMessages(what);
    }

    public Handler getSdkHandler()
    {
        return handler;
    }

    public void postRunOnUi(UITask task)
    {
        if (task == null)
            return;
        if (handler != null)
            handler.post(task);
        else
            BaseApplication.runOnMain(task);
    }

    /** Calls back once the view has been laid out with a non-zero size. */
    public void calcViewSize(final View view, final OnViewSizeConfirmed callback)
    {
        if (view == null || callback == null)
            return;
        if (view.getWidth() > 0 || view.getHeight() > 0)
        {
            callback.onViewSizeConfirmed(view, view.getWidth(), view.getHeight());
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                if (view.getWidth() > 0 || view.getHeight() > 0)
                {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    callback.onViewSizeConfirmed(view, view.getWidth(), view.getHeight());
                }
            }
        });
    }

    // ---- progress dialog ----

    public AlertDialog showProgressDialog(String msg)
    {
        if (isFinishing() || selfDestroyed)
            return null;
        if (sdkProgressDialog != null && sdkProgressDialog.isShowing())
        {
            sdkProgressDialog.setMessage(msg);
            return sdkProgressDialog;
        }
        sdkProgressDialog = showProgressDialog(this, msg);
        return sdkProgressDialog;
    }

    public void closeProgressDialog()
    {
        if (sdkProgressDialog != null)
        {
            try
            {
                sdkProgressDialog.dismiss();
            }
            catch (Exception e)
            {
                LogUtil.w(tag, "closeProgressDialog: " + e);
            }
            sdkProgressDialog = null;
        }
    }

    public boolean isSelfDestoryed()
    {
        return selfDestroyed;
    }

    @Override
    protected void onDestroy()
    {
        selfDestroyed = true;
        BaseApplication.removeBusListener(this);
        closeProgressDialog();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
