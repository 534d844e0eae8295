/*
 * Shows invitation text passed in the "content" extra and lets the user share it. Tapping the
 * button builds an ACTION_SEND plain-text intent from the text currently displayed and opens the
 * system chooser, so the shared message matches what the user sees.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;

import roboguice.inject.InjectView;

/**
 * 邀请好友：显示邀请内容，分享给好友
 */
public class TaskCenterInvitationShareActivity extends SupperActivity implements View.OnClickListener {

    @InjectView(R.id.act_invitation_share_content)
    TextView contentText;

    @InjectView(R.id.act_invitation_share_btn)
    TextView shareButton;

    public static Intent createIntent(Context context, String shareContent) {
        Intent intent = new Intent(context, TaskCenterInvitationShareActivity.class);
        intent.putExtra("content", shareContent);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_task_center_invitation_share;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("邀请好友");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentText.setText(getIntent().getStringExtra("content"));
        shareButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        // Reads back from the TextView instead of the extra, so what is shared is always the
        // displayed text.
        send.putExtra(Intent.EXTRA_TEXT, contentText.getText().toString());
        // The chooser lets the user pick the receiving app each time instead of using a default
        // one.
        startActivity(Intent.createChooser(send, "邀请好友"));
    }
}
