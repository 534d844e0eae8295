// Stand-in for the maker's SDK: a small progress dialog (spinner and message) built in code.
package com.core.sdk.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LightProgressDialog extends AlertDialog
{
    private final TextView messageView;

    protected LightProgressDialog(Context context, String message)
    {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setPadding(pad, 0, 0, 0);
        messageView.setText(message == null ? "" : message);
        layout.addView(messageView);
        setView(layout);
        setCanceledOnTouchOutside(false);
    }

    /** Creates (does not show) a progress dialog with the message. */
    public static AlertDialog create(Context context, String message)
    {
        return new LightProgressDialog(context, message);
    }

    @Override
    public void setMessage(CharSequence message)
    {
        messageView.setText(message == null ? "" : message);
    }

    public CharSequence getMessageText()
    {
        return messageView.getText();
    }
}
