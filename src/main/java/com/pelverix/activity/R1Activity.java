/*
 * Lists the payment methods available for a gold-coin recharge and opens R2Activity for the one
 * tapped. onCreate runs PayItemLoadTask first, with the activity's progress dialog shown. Its
 * onFinally, whatever the outcome, logs an analytics event and starts LoadPayTypesTask, whose
 * onFinally closes that same dialog. The server's type codes become adapter rows, and PayPal is
 * listed only if the recharge items loaded earlier include PayPal ones, so the two tasks must run
 * in this order.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.adapter.PayTypeAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.holder.HobbyItemState;
import com.pelverix.model.PayType;
import com.pelverix.model.RechargeItem;
import com.pelverix.pay.PAY_TYPE;
import com.pelverix.task.LoadPayTypesTask;
import com.pelverix.task.PayItemLoadTask;
import com.pelverix.util.PathUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import roboguice.inject.InjectView;

public class R1Activity extends SupperActivity implements AdapterView.OnItemClickListener {

    @InjectView(R.id.act_goldcoin_recharge_pay_type_sgv)
    ListView listView;

    PayTypeAdapter payTypeAdapter=null;

    /**
     * Stores the enum name under "pay_type", which is the form parsePayType turns back into a
     * PAY_TYPE.
     */
    public static Intent createIntent(Context context, PAY_TYPE payType){
        Intent intent=new Intent(context,R1Activity.class);
        intent.putExtra("pay_type",payType.name());
        return intent;
    }

    /**
     * Read back by getPageFrom and passed on to R2Activity.
     */
    public static Intent createIntent(Context context, String pageFrom){
        Intent intent=new Intent(context,R1Activity.class);
        intent.putExtra("page_from",pageFrom);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_r1;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        ActionBarMenu menu=new ActionBarMenu("金币充值");
        return menu;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payTypeAdapter=new PayTypeAdapter(this);
        listView.setOnItemClickListener(this);
        listView.setAdapter(payTypeAdapter);
        // Starts the chain: recharge items first, then pay types.
        loadRechargeItems();
    }

    private void loadPayTypes(){
        LoadPayTypesTask task=new LoadPayTypesTask(this) {
            @Override
            protected void onSuccess(String[] types) throws Exception {
                super.onSuccess(types);
                applyPayTypes(types);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Closes the dialog opened in loadRechargeItems' onPreExecute.
                closeProgressDialog();
            }
        };
        task.execute();
    }

    /**
     * Adds one row per recognised code, in the server's order. Codes are trimmed; blank or unknown
     * codes are skipped, and a repeated code adds a repeated row. Example: {"wx", " pp ", "xx"}
     * gives a wxpay row, then a PayPal row only if PayPal items were loaded, and nothing for "xx".
     * A null or empty array returns without notifying the adapter.
     */
    private void applyPayTypes(String[] items){
        if(items==null||items.length==0){
            return;
        }
        for(String item:items){
            if(StringUtil.isEmpty(item)){
                continue;
            }
            item=item.trim();
            if("pp".equals(item)){
                // 先判断paypal 支付有没有 商品
                List<RechargeItem> paypalItems=PayItemLoadTask.filterByPayType(PAY_TYPE.paypal);
                // Relies on the items PayItemLoadTask loaded before this task ran.
                if(paypalItems!=null&&paypalItems.size()>0) {
                    payTypeAdapter.addItem(new PayType(PAY_TYPE.paypal, "PayPal", R.drawable.pay_paypal), new HobbyItemState(false));
                }
            }else if("wx".equals(item)){
                payTypeAdapter.addItem(new PayType(PAY_TYPE.wxpay,"微信",R.drawable.pay_weixin),new HobbyItemState(false));
            }else if("zfb".equals(item)){
                payTypeAdapter.addItem(new PayType(PAY_TYPE.alipay,"支付宝",R.drawable.pay_alipay),new HobbyItemState(false));
            }else if("qq".equals(item)){
                // QQ is listed only for the shuxiang app type.
                if(PathUtil.getAppType()== PathUtil.AppType.shuxiang){
                    payTypeAdapter.addItem(new PayType(PAY_TYPE.qq_pay,"QQ钱包",R.drawable.pay_qq),new HobbyItemState(false));
                }
            }else if("union".equals(item)){
                payTypeAdapter.addItem(new PayType(PAY_TYPE.union_pay, "银行卡", R.drawable.pay_bank), new HobbyItemState(false));
            }else if("credit".equals(item)){
                payTypeAdapter.addItem(new PayType(PAY_TYPE.credit_pay, "信用卡", R.drawable.pay_credit), new HobbyItemState(false));
            }
        }
        // A single refresh after all rows are added.
        payTypeAdapter.notifyDataSetChanged();
    }

    /**
     * Maps six PAY_TYPE names back to their values, case-sensitively. Null, empty or any other
     * string falls back to alipay; for example "WXPAY" yields alipay.
     */
    public static PAY_TYPE parsePayType(String val){
        if(StringUtil.isEmpty(val)){
            return PAY_TYPE.alipay;
        }
        if(val.equals(PAY_TYPE.alipay.name())){
            return PAY_TYPE.alipay;
        }
        if(val.equals(PAY_TYPE.wxpay.name())){
            return PAY_TYPE.wxpay;
        }
        if(val.equals(PAY_TYPE.paypal.name())){
            return PAY_TYPE.paypal;
        }
        if(val.equals(PAY_TYPE.qq_pay.name())){
            return PAY_TYPE.qq_pay;
        }
        if(val.equals(PAY_TYPE.union_pay.name())){
            return PAY_TYPE.union_pay;
        }
        if(val.equals(PAY_TYPE.credit_pay.name())){
            return PAY_TYPE.credit_pay;
        }
        return PAY_TYPE.alipay;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(payTypeAdapter!=null) {
            payTypeAdapter.destory();
        }
    }

    private void trackComingSoon(Context context){
        // Sends an Umeng analytics event with this key.
        MobclickAgent.onEvent(context,"recharge_comming");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only clicks from this list are handled.
        if(parent==listView){
            PayType payType= (PayType) payTypeAdapter.getItem(position).getData();
            startActivity(R2Activity.createIntent(this,payType.getType(),getPageFrom(getIntent())));
        }
    }

    /**
     * Intents built with the PAY_TYPE overload carry no "page_from", so they get this fallback
     * label.
     */
    public static String getPageFrom(Intent intent){
        String pageFrom=intent.getStringExtra("page_from");
        if(StringUtil.isEmpty(pageFrom)){
            return "其它";
        }
        return pageFrom;
    }

    private void loadRechargeItems(){
        PayItemLoadTask payItemLoadTask=new PayItemLoadTask(this) {
            @Override
            protected boolean shouldShowDialog() {
                return false;
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                R1Activity.this.showProgressDialog("");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Done in onFinally, so pay types still load when loading the items fails.
                trackComingSoon(SupperApplication.getInstance());
                loadPayTypes();
            }
        };
        payItemLoadTask.execute();
    }

}
