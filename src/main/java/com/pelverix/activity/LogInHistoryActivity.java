/*
 * Lists the accounts LoadUsersTask returns, one row per account, and leads either to
 * LoginActivityNew for the tapped account or to MainActivity's tab 1 through the skip button; both
 * paths finish this screen. onCreate sets up the adapter and listeners first. The task's onSuccess
 * then refills two parallel lists, users and rows, so a row's position is also the index of its
 * User.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.User;
import com.pelverix.task.LoadUsersTask;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 本机登录过的帐号：点击帐号去登录，或者跳过直接进入书城
 */
public class LogInHistoryActivity extends SupperActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    @InjectView(R.id.act_login_history_list)
    ListView listView;

    @InjectView(R.id.act_login_history_skip)
    TextView skipButton;

    /**
     * Kept index-aligned with rows: entry i here is the account shown in row i, which onItemClick
     * relies on.
     */
    private final List<User> users = new ArrayList<User>();
    private final List<String> rows = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    public static Intent createIntent(Context context) {
        return new Intent(context, LogInHistoryActivity.class);
    }

    /**
     * Started from the application context, so it opens in a new task.
     */
    public static Intent getLaunchIntent(Context context) {
        Intent intent = createIntent(context);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_login_history;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("选择帐号");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter reads rows directly, so changing rows and then calling notifyDataSetChanged
        // is how the list updates.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        skipButton.setOnClickListener(this);
        new LoadUsersTask(this) {
            @Override
            protected void onSuccess(Object result) throws Exception {
                // Both lists are cleared together, so a result that is not a List leaves the
                // screen empty.
                users.clear();
                rows.clear();
                if (result instanceof List) {
                    for (Object o : (List<?>) result) {
                        User user = (User) o;
                        users.add(user);
                        // Shows the phone number when it is non-empty, otherwise the user ID.
                        rows.add(StringUtil.isNotEmpty(user.getTel()) ? user.getTel() : user.getUserID());
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores a position that has no matching entry in users.
        if (position < users.size()) {
            startActivity(LoginActivityNew.createHistoryLoginIntent(this, users.get(position)));
            // Finishing keeps this chooser off the back stack once an account is picked.
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == skipButton) {
            startActivity(MainActivity.createIntentForTab(this, 1));
            finish();
        }
    }
}
