// Stand-in for the maker's SDK: base support Fragment (RoboGuice view injection) with the layout from
// getContentView(), its own message handler and the application's event bus.
package com.core.sdk.core;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import roboguice.fragment.RoboFragment;

public class BaseFragment extends RoboFragment implements MessageHandListener, MessageSendListener
{
    protected String tag = getClass().getSimpleName();

    private Handler handler;
    private AlertDialog sdkProgressDialog;
    private volatile boolean selfDestroyed = false;

    public static Location findLocation(Class<?> cls)
    {
        return new Location(cls.getName());
    }

    /** Layout of this fragment; 0 for an empty frame. */
    protected int getContentView()
    {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        int layout = getContentView();
        if (layout == 0)
            return new FrameLayout(inflater.getContext());
        return inflater.inflate(layout, container, false);
    }

    protected Location getLocation()
    {
        return findLocation(getClass());
    }

    @Override
    public void executeEvent(BaseEvent event)
    {
    }

    @Override
    public void executeMessage(Message message)
    {
    }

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

    public void postRunOnUi(UITask task)
    {
        if (task == null)
            return;
        if (handler != null)
            handler.post(task);
        else
            BaseApplication.runOnMain(task);
    }

    public AlertDialog showProgressDialog(String msg)
    {
        if (getActivity() == null || getActivity().isFinishing())
            return null;
        if (sdkProgressDialog != null && sdkProgressDialog.isShowing())
        {
            sdkProgressDialog.setMessage(msg);
            return sdkProgressDialog;
        }
        sdkProgressDialog = BaseActivity.showProgressDialog(getActivity(), msg);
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
    public void onDestroy()
    {
        selfDestroyed = true;
        BaseApplication.removeBusListener(this);
        closeProgressDialog();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
