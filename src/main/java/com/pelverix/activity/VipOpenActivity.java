/*
 * Opens or extends a monthly VIP paid in 阅点. onCreate shows the price and the current VIP state
 * and starts a balance sync for a logged-in user. A click checks login and the local balance, then
 * runs UserApi.payVip in a BaseTask. On success the stored VipInfo is replaced, the state is
 * redrawn, and the activity finishes with RESULT_OK, returning the chapter index it was started
 * with. The paying flag rejects further clicks while a payment is in flight and is cleared in
 * onFinally, whatever the outcome.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperActivity;
import com.pelverix.enums.UserType;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.task.SyncUserGoldNumTask;
import com.pelverix.util.UserManager;

import api.UserApi;
import roboguice.inject.InjectView;

/**
 * 开通 / 续期 VIP：显示价格，用阅点支付（UserApi.payVip），余额不足时去充值
 */
public class VipOpenActivity extends SupperActivity implements View.OnClickListener {

    /** VIP 月卡的价格（阅点） */
    public static final int VIP_MONTH_GOLD = 1500;

    @InjectView(R.id.act_vip_open_state)
    TextView stateText;

    @InjectView(R.id.act_vip_open_price)
    TextView priceText;

    @InjectView(R.id.act_vip_open_pay)
    TextView payButton;

    /**
     * True from the moment a payment task is started until its onFinally runs.
     */
    private boolean paying = false;

    public static Intent createIntent(Context context) {
        return new Intent(context, VipOpenActivity.class);
    }

    /**
     * @param fromUser 是否由用户主动点击进入（否则为阅读中途提示）
     */
    public static Intent createIntent(Context context, boolean fromUser) {
        // Each factory builds on this one, so every variant targets this activity and only adds
        // its own extra.
        Intent intent = createIntent(context);
        intent.putExtra("from_user", fromUser);
        return intent;
    }

    /**
     * @param chapterIndex 开通后返回给单章购买页的章节位置
     */
    public static Intent createIntent(Context context, int chapterIndex) {
        Intent intent = createIntent(context);
        // Read back in onSuccess and returned to the caller in the result intent.
        intent.putExtra("start_chapter_id_index", chapterIndex);
        return intent;
    }

    public static Intent getLaunchIntent(Context context, boolean fromUser) {
        Intent intent = createIntent(context, fromUser);
        // Starting an activity from a non-Activity context, such as an application context,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_vip_open;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("开通VIP");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built from the constant, so with 1500 the first line reads "VIP月卡：1500阅点/月".
        priceText.setText("VIP月卡：" + VIP_MONTH_GOLD + "阅点/月\nVIP书籍免费读，其他书籍8折");
        payButton.setOnClickListener(this);
        showState();
        User user = UserManager.getUser();
        if (user != null) {
            // 先同步余额，本地余额判断才用得上服务器上的阅点
            new SyncUserGoldNumTask(this, user.getUserID()).start();
        }
    }

    private void showState() {
        VipInfo vipInfo = UserManager.getVipInfo();
        // Counts as active only when info exists and its free time is positive. Null info or zero
        // free time shows the not-VIP text and the "立即开通" button.
        boolean active = vipInfo != null && vipInfo.getVipFreeTime() > 0;
        stateText.setText(active ? "VIP有效期至：" + vipInfo.getVipEndDate() : "您还不是VIP会员");
        payButton.setText(active ? "立即续期" : "立即开通");
    }

    @Override
    public void onClick(View v) {
        // Drops clicks while a payment task is still running.
        if (paying)
            return;
        final User user = UserManager.getUser();
        if (user == null) {
            ToastUtil.show(this, "请先登录");
            return;
        }
        // Coupons count toward the price. With gold 1000 and coupon 600, the sum is 1600, which is
        // at least 1500, so payment goes ahead. With coupon 400 the sum is 1400, and the user is
        // sent to recharge instead.
        if (user.getAndroidGoldNum() + user.getCoupon() < VIP_MONTH_GOLD) {
            ToastUtil.show(this, "余额不足，请先充值");
            startActivity(R1Activity.createIntent(this, "VIP"));
            return;
        }
        // Set before the task starts, so a quick second click is already rejected.
        paying = true;
        new BaseTask(this) {
            @Override
            protected Object execute() throws Exception {
                // Sends the user captured at click time, with Temp or Normal chosen from
                // isTempUser.
                return UserApi.getInstance().payVip(user.getUserID(), VIP_MONTH_GOLD,
                        user.isTempUser() ? UserType.Temp : UserType.Normal);
            }

            @Override
            protected void onSuccess(Object result) throws Exception {
                // The task result is cast to VipInfo and stored, so showState below reads the new
                // expiry date.
                UserManager.setVipInfo((VipInfo) result);
                showState();
                ToastUtil.show(VipOpenActivity.this, "开通成功");
                Intent data = new Intent();
                // Returns the chapter index given at launch, or 0 when the activity was opened
                // without one.
                data.putExtra("start_chapter_id_index", getIntent().getIntExtra("start_chapter_id_index", 0));
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                ToastUtil.show(VipOpenActivity.this, "开通失败：" + e.getMessage());
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Runs on success and on failure alike, so the button works again after an error.
                paying = false;
            }
        }.start();
    }
}
