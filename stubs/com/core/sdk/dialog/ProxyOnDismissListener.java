// Stand-in for the maker's SDK: a dismiss listener that reports the dialog's closing with its data.
package com.core.sdk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public class ProxyOnDismissListener implements DialogInterface.OnDismissListener
{
    public interface DialogCloseCallBack
    {
        void onDismiss(Context context, Bundle data);
    }

    private final Context context;
    private final DialogCloseCallBack callBack;
    private final Bundle data;

    public ProxyOnDismissListener(Context context, DialogCloseCallBack callBack, Bundle data)
    {
        this.context = context;
        this.callBack = callBack;
        this.data = data == null ? new Bundle() : data;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        if (callBack != null)
            callBack.onDismiss(context, data);
    }
}
