/*
 * Lists recharge tiers, and a tap on one places an order for the chosen payment type and shows the
 * outcome in statusText. Tiers come from UserManager's saved PayItemResult, else from
 * UserApi.findRechargeConfigs, else from PayItemResult.getDefaultCfgList. For PayPal a
 * RechargeOrderTask reports the order status. For other types a BaseTask creates the order through
 * UserApi, then polls its status. The ordering flag allows one order at a time and is reset in
 * each task's onFinally.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.BaseListAdapter;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperActivity;
import com.pelverix.holder.HobbyItemState;
import com.pelverix.holder.RechargeItemHolder;
import com.pelverix.model.PayItemResult;
import com.pelverix.model.RechargeItem;
import com.pelverix.model.User;
import com.pelverix.pay.PAY_TYPE;
import com.pelverix.task.RechargeOrderTask;
import com.pelverix.util.UserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import api.BaseApi;
import api.UserApi;
import roboguice.inject.InjectView;

/**
 * 充值下单：选择金额后用所选支付方式创建订单，然后查询订单的支付状态（PayPal 由 RechargeOrderTask 确认）。
 * 支付本身由第三方完成，这里只在服务器确认已支付后才算成功。
 */
public class R2Activity extends SupperActivity implements AdapterView.OnItemClickListener {

    /** 查询订单状态的次数和间隔 */
    private static final int STATUS_POLL_TIMES = 3;
    /**
     * With 3 checks this gives at most 6 seconds of waiting, since the sleep also follows the last
     * unpaid check.
     */
    private static final long STATUS_POLL_INTERVAL = 2000L;

    @InjectView(R.id.act_r2_list)
    ListView listView;

    @InjectView(R.id.act_r2_status)
    TextView statusText;

    /**
     * Read from the pay_type extra and may be null, which the order switch treats as Alipay.
     */
    private PAY_TYPE payType;
    /**
     * In the same order as the adapter's rows, so a click position indexes straight into it.
     */
    private final List<RechargeItem> items = new ArrayList<RechargeItem>();
    /**
     * Set when an order starts; clicks are ignored until a task's onFinally clears it.
     */
    private boolean ordering = false;
    private BaseListAdapter<RechargeItem, HobbyItemState> adapter;

    public static Intent createIntent(Context context, PAY_TYPE payType, String pageFrom) {
        Intent intent = new Intent(context, R2Activity.class);
        intent.putExtra("pay_type", payType);
        intent.putExtra("page_from", pageFrom);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_r2;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("充值");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payType = (PAY_TYPE) getIntent().getSerializableExtra("pay_type");
        listView.setOnItemClickListener(this);
        PayItemResult saved = UserManager.getPayItemResult();
        // A saved result is used only when it has at least one tier; otherwise the server is
        // asked.
        if (saved != null && saved.getConfigs() != null && saved.getConfigs().size() > 0) {
            showItems(saved.getConfigs());
            return;
        }
        // No tiers saved yet (R1Activity not passed): load them from the server.
        final User user = UserManager.getUser();
        new BaseTask(this) {
            @Override
            protected Object execute() throws Exception {
                // Without a signed-in user, the request is sent with an empty user ID.
                return UserApi.getInstance().findRechargeConfigs(user == null ? "" : user.getUserID());
            }

            @Override
            protected void onSuccess(Object result) throws Exception {
                PayItemResult loaded = (PayItemResult) result;
                if (loaded != null && loaded.getConfigs() != null && loaded.getConfigs().size() > 0) {
                    // Only a non-empty server result is saved, so later visits with it saved skip
                    // the request.
                    UserManager.savePayItemResult(loaded);
                    showItems(loaded.getConfigs());
                } else {
                    // An empty result and a failed load both fall back to the default tiers, so
                    // the list always gets items.
                    showItems(PayItemResult.getDefaultCfgList());
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                showItems(PayItemResult.getDefaultCfgList());
            }
        }.start();
    }

    private void showItems(List<RechargeItem> configs) {
        items.clear();
        items.addAll(configs);
        // A new adapter on each call, so showing tiers replaces the old rows instead of adding to
        // them.
        adapter = new BaseListAdapter<RechargeItem, HobbyItemState>(this) {
            @Override
            protected BaseViewHolder<RechargeItem, HobbyItemState> createHolder(ViewGroup parent) {
                return new RechargeItemHolder(getLayoutInflater().inflate(R.layout.item_goldcoin_recharge, parent, false), R2Activity.this);
            }
        };
        for (RechargeItem item : items) {
            // the holder prices PayPal tiers in $, the others in 元
            item.setPriceUnit(payType == PAY_TYPE.paypal ? 1 : 0);
            adapter.addItem(item, new HobbyItemState(false));
        }
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores taps while an order is running and positions past the loaded tiers.
        if (ordering || position >= items.size())
            return;
        final User user = UserManager.getUser();
        if (user == null) {
            ToastUtil.show(this, "请先登录");
            return;
        }
        final RechargeItem item = items.get(position);
        // Marks only the tapped row as selected and clears the rest.
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.getItem(i).getState().setSelected(i == position);
        }
        adapter.notifyDataSetChanged();
        ordering = true;
        statusText.setText("正在创建订单...");
        if (payType == PAY_TYPE.paypal) {
            // PayPal takes the payment itself; the server is asked to confirm its payment id
            new RechargeOrderTask(this, "PAY-" + System.currentTimeMillis(), user.getUserID(), item.getMoney(), item.getCoin()) {
                @Override
                protected void onSuccess(Object result) throws Exception {
                    // Shows the success text only when parseOrderStatus gives 1 for the task's
                    // order status; any other value reads as unpaid.
                    statusText.setText(parseOrderStatus(getOrderStatus()) == 1 ? "充值成功" : "订单未支付");
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    // Clearing the flag here lets the next tap place an order, whatever the
                    // outcome.
                    ordering = false;
                }
            }.execute();
            // The return keeps the PayPal path from also running the generic order below.
            return;
        }
        new BaseTask(this) {
            @Override
            protected Object execute() throws Exception {
                Map<String, String> params = BaseApi.createBaseParams();
                params.put("userID", user.getUserID());
                params.put("money", String.valueOf(item.getMoney()));
                params.put("goldNum", String.valueOf(item.getCoin()));
                UserApi api = UserApi.getInstance();
                Map<String, String> order;
                // Union and credit types share the UnionPay order; null and unlisted types use
                // Alipay.
                switch (payType == null ? PAY_TYPE.alipay : payType) {
                    case wxpay:
                        order = api.createWechatOrder(params, item.getId());
                        break;
                    case qq_pay:
                        order = api.createTenPayOrder(params, item.getId());
                        break;
                    case union_pay:
                    case credit_pay:
                        order = api.createUnionPayOrder(params, item.getId());
                        break;
                    default:
                        order = api.createAlipayOrder(params, item.getId());
                        break;
                }
                String orderId = null;
                // Accepts orderid or order_id in any case; if both appear, whichever the map
                // yields last wins.
                for (Map.Entry<String, String> e : order.entrySet()) {
                    if ("orderid".equalsIgnoreCase(e.getKey()) || "order_id".equalsIgnoreCase(e.getKey())) {
                        orderId = e.getValue();
                    }
                }
                if (orderId == null) {
                    // This message becomes the status text through onException.
                    throw new Exception("订单创建失败");
                }
                // The payment happens outside the app; only the server's status counts.
                for (int i = 0; i < STATUS_POLL_TIMES; i++) {
                    // Makes up to STATUS_POLL_TIMES checks, e.g. an order paid by the second check
                    // returns after one 2000 ms sleep.
                    List<Map<String, String>> status = api.getRechargeStatusByOrderId(orderId);
                    if (isPaid(status)) {
                        return Boolean.TRUE;
                    }
                    Thread.sleep(STATUS_POLL_INTERVAL);
                }
                // An order still unpaid after all checks is reported as unpaid, not as an error.
                return Boolean.FALSE;
            }

            @Override
            protected void onSuccess(Object result) throws Exception {
                if (Boolean.TRUE.equals(result)) {
                    statusText.setText("充值成功");
                    // Only this path sets RESULT_OK; the PayPal path sets no result.
                    setResult(RESULT_OK);
                } else {
                    statusText.setText("订单未支付");
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // Falls back to the creation-failed text when the exception has no message.
                statusText.setText(e.getMessage() == null ? "订单创建失败" : e.getMessage());
            }

            @Override
            protected void onFinally() throws RuntimeException {
                ordering = false;
            }
        }.start();
    }

    /**
     * 订单状态为 1 才算已支付
     */
    private static boolean isPaid(List<Map<String, String>> status) {
        if (status == null)
            return false;
        // Any row with a key containing status, in any case, and a value of exactly "1" counts,
        // e.g. {payStatus=1} is paid while {status=0} and {status= 1} are not.
        for (Map<String, String> row : status) {
            for (Map.Entry<String, String> e : row.entrySet()) {
                if (e.getKey().toLowerCase().contains("status") && "1".equals(e.getValue())) {
                    return true;
                }
            }
        }
        return false;
    }
}
