// Stand-in for the maker's SDK: an AlertDialog whose back key can be shielded or handled.
package com.core.sdk.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;

public class LightAlertDialog extends AlertDialog
{
    public interface OnKeyDownBackListener
    {
        /** @return true when the back key was handled. */
        boolean onBack();
    }

    private boolean shieldBack = false;
    private OnKeyDownBackListener onKeyDownBackListener;

    protected LightAlertDialog(Context context)
    {
        super(context);
    }

    public static LightAlertDialog create(Context context)
    {
        return new LightAlertDialog(context);
    }

    public void setShieldBack(boolean shieldBack)
    {
        this.shieldBack = shieldBack;
        setCancelable(!shieldBack);
    }

    public boolean isShieldBack()
    {
        return shieldBack;
    }

    public void setOnKeyDownBackListener(OnKeyDownBackListener listener)
    {
        this.onKeyDownBackListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (onKeyDownBackListener != null && onKeyDownBackListener.onBack())
                return true;
            if (shieldBack)
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** An AlertDialog.Builder for light dialogs. */
    public static class Builder extends AlertDialog.Builder
    {
        public Builder(Context context)
        {
            super(context);
        }

        public static Builder create(Context context)
        {
            return new Builder(context);
        }
    }
}
