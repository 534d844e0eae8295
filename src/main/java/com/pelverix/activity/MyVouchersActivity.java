/*
 * Shows the signed-in user's vouchers as text rows. With no user it shows one row asking the user
 * to log in and loads nothing. Otherwise a BaseTask asks UserApi.findCouponItemList for the user's
 * vouchers with today's date, and onSuccess rebuilds the rows list behind an ArrayAdapter.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.User;
import com.pelverix.model.VouchersDetailInfo;
import com.pelverix.util.UserManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import api.UserApi;
import roboguice.inject.InjectView;

/**
 * 我的阅点券：当前有效的券及其到期日
 */
public class MyVouchersActivity extends SupperActivity {

    @InjectView(R.id.act_my_vouchers_list)
    ListView listView;

    private final List<String> rows = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    public static Intent createIntent(Context context) {
        return new Intent(context, MyVouchersActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_my_vouchers;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("我的阅点券");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        User user = UserManager.getUser();
        // Because of the early return, no request is made without a user.
        if (user == null) {
            rows.add("请先登录");
            adapter.notifyDataSetChanged();
            return;
        }
        final String userId = user.getUserID();
        // Today as yyyy-MM-dd, computed once here and captured by the task along with userId.
        final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        new BaseTask(this) {
            @Override
            protected Object execute() throws Exception {
                return UserApi.getInstance().findCouponItemList(userId, today);
            }

            @Override
            protected void onSuccess(Object result) throws Exception {
                // Rows are rebuilt from scratch, so a result replaces the list rather than
                // extending it.
                rows.clear();
                SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                for (VouchersDetailInfo v : (List<VouchersDetailInfo>) result) {
                    // Each row reads as amount, 阅点券, source, then the end date as yyyy-MM-dd
                    // followed by 到期, with full-width spaces between the parts.
                    rows.add(v.getCoupon() + "阅点券　" + v.getSource() + "　" + day.format(new Date(v.getEndDate())) + "到期");
                }
                // An empty result still gives one row, the 暂无阅点券 placeholder, so the list is not
                // blank after a successful load.
                if (rows.isEmpty()) {
                    rows.add("暂无阅点券");
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // On failure only a toast is shown, and rows stay empty.
                ToastUtil.show(MyVouchersActivity.this, "加载失败，请稍后重试");
            }
        }.start();
    }
}
