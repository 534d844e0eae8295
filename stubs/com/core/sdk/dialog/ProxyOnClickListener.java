// Stand-in for the maker's SDK: a dialog button listener that closes the dialog and reports OK/cancel with data.
package com.core.sdk.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

public class ProxyOnClickListener implements View.OnClickListener, DialogInterface.OnClickListener
{
    public interface DialogCallBack
    {
        void onOK(Bundle data);

        void onCancel(Bundle data);
    }

    private final Dialog dialog;
    private final DialogCallBack callBack;
    private final Bundle data;
    private final boolean ok;

    /**
     * @param dialog dialog to dismiss on click (may be null)
     * @param ok     true for the OK button, false for cancel
     */
    public ProxyOnClickListener(Dialog dialog, DialogCallBack callBack, Bundle data, boolean ok)
    {
        this.dialog = dialog;
        this.callBack = callBack;
        this.data = data == null ? new Bundle() : data;
        this.ok = ok;
    }

    @Override
    public void onClick(View v)
    {
        fire();
    }

    @Override
    public void onClick(DialogInterface d, int which)
    {
        fire();
    }

    private void fire()
    {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        if (callBack == null)
            return;
        if (ok)
            callBack.onOK(data);
        else
            callBack.onCancel(data);
    }
}
