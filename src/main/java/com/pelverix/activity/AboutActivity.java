/*
 * Shows an about screen with the app name, a short slogan line and the version name, the app icon,
 * the local machine id, and a button that opens the app's store listing. The layout and title come
 * from the two base-class hooks. The views are injected, and onCreate fills them after
 * super.onCreate returns.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.service.SettingService;

import roboguice.inject.InjectView;

/**
 * 关于界面
 */
public class AboutActivity extends SupperActivity {

    @InjectView(R.id.act_about_app_version_name_and_code)
    TextView versionText;

    @InjectView(R.id.act_about_icon_iv)
    ImageView  iconView;

    @InjectView(R.id.act_about_local_machine_id)
    TextView  machineIdText;

    @InjectView(R.id.act_about_hao_ping)
    Button rateButton;

    public static Intent newIntent(Context context) {
        return new Intent(context, AboutActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_about;
    }

     @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("关于");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each of the three fills has its own try block, so a failure in one, such as the version
        // lookup, is only logged and the icon and machine id are still set. The text puts the
        // version name last, so a version name of "2.0" ends the text with " v 2.0".
        try {
            String version = getResources().getString(
                    R.string.act_name)
                    + "\n阅见好书，心有余香\n"
                    + " v "
                    + SettingService.getVersionName(this);
            versionText.setText(version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            iconView.setImageResource(R.drawable.app_icon_shuxiang);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            machineIdText.setText("本机ID:"+SettingService.getMachineId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The rate button is wired outside the try blocks, so it is always set up once the view is
        // injected.
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppMarket();
            }
        });
    }

    private void openAppMarket(){
        try {
            Uri uri = Uri.parse("market://details?id="+getPackageName());
            Intent intent=new Intent(Intent.ACTION_VIEW,uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            ToastUtil.show(this,"暂无可评分的应用市场");
        }

    }

}
