package com.pelverix.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.MessageSendListener;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.event.NetWorkEvent;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.enums.LastBuyType;
import com.pelverix.model.Book;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

import java.util.Locale;

/**
 * Base of the buying screens (R2bActivity, SignleBuyActivity, BookReadingActivityNew): a dimmed
 * background with a recharge panel over the screen's own layout, the state of the last purchase
 * (so it can be retried after a recharge), popups and a few window helpers.
 */
public class R2aActivity extends SupperActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, MessageSendListener {

    /** Dims the screen behind the buy and batch panels; a tap closes them. */
    protected View backgroundView;
    /** The buy panel; it holds rechargeLayout. */
    protected View buyPanelView;
    /** Recharge part of the buy panel: what is missing and a button to recharge. */
    protected View rechargeLayout;
    /** Buy button of the batch panel (act_signle_buy_buy_btn). */
    protected View batchBuyButton;

    protected PopupWindow popupWindow;

    /** Chapters chosen in the batch panel. */
    protected int batchCount;
    /** Chapter count of the last batch offered, retried after a recharge. */
    protected int lastBatchBuyCount;
    /** Chapter of the last single purchase, retried after a recharge. */
    protected String lastBuyChapterId;
    protected LastBuyType lastBuyType;

    private TextView rechargeTipText;
    private TextView rechargeButton;
    private TextView rechargeCancelButton;
    /** Coins the pending purchase costs, and 1 single / 2 batch / 3 whole book. */
    private int rechargeNeedCoin;
    private int rechargeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildBuyPanel();
        // the batch panel's buy button; screens without the panel have none (the recharge button is not one)
        batchBuyButton = findViewById(R.id.act_signle_buy_buy_btn);
        initStatusBarColor();
    }

    /** Called before onCreate by screens that change window features. */
    protected void initBeforeCreate() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** Colours the status bar; screens override it. */
    protected void initStatusBarColor() {
    }

    /** Whether the screen's content sits below the status bar. */
    protected boolean needTopPadding() {
        return true;
    }

    /** Status bar height in pixels, 0 when unknown. */
    public int getTopPadding() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    /** The background and buy panel are laid over whatever layout the screen uses. */
    private void buildBuyPanel() {
        FrameLayout root = new FrameLayout(this);
        backgroundView = new View(this);
        backgroundView.setBackgroundColor(0x99000000);
        backgroundView.setVisibility(View.GONE);
        root.addView(backgroundView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        panel.setPadding(pad, pad, pad, pad);
        panel.setClickable(true);
        panel.setVisibility(View.GONE);
        buyPanelView = panel;

        LinearLayout recharge = new LinearLayout(this);
        recharge.setOrientation(LinearLayout.VERTICAL);
        rechargeLayout = recharge;
        rechargeTipText = new TextView(this);
        rechargeTipText.setTextColor(Color.BLACK);
        recharge.addView(rechargeTipText);
        rechargeButton = new TextView(this);
        rechargeButton.setText("去充值");
        rechargeButton.setGravity(Gravity.CENTER);
        rechargeButton.setPadding(0, pad / 2, 0, pad / 2);
        rechargeButton.setOnClickListener(this);
        recharge.addView(rechargeButton);
        rechargeCancelButton = new TextView(this);
        rechargeCancelButton.setText("取消");
        rechargeCancelButton.setGravity(Gravity.CENTER);
        rechargeCancelButton.setPadding(0, pad / 2, 0, pad / 2);
        rechargeCancelButton.setOnClickListener(this);
        recharge.addView(rechargeCancelButton);
        panel.addView(recharge);

        root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        addContentView(root, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        backgroundView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == rechargeButton) {
            startRecharge();
        } else if (v == rechargeCancelButton || v == backgroundView) {
            hideBuyPanel();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    // ---------------- buy panel and recharge ----------------

    /** Shows or hides the background and the buy panel. */
    protected void updateBuyState(boolean showBG, boolean showBuyPanel) {
        backgroundView.setVisibility(showBG || showBuyPanel ? View.VISIBLE : View.GONE);
        buyPanelView.setVisibility(showBuyPanel ? View.VISIBLE : View.GONE);
    }

    public void hideBuyPanel() {
        updateBuyState(false, false);
    }

    protected void setLastBuyType(LastBuyType type) {
        lastBuyType = type;
    }

    /** Remembers what the purchase that ran short costs; type 1 single, 2 batch, 3 whole book. */
    protected void prepareRecharge(int needCoin, int type) {
        rechargeNeedCoin = needCoin;
        rechargeType = type;
    }

    /** Writes the price and the current balance into the recharge panel. */
    protected void refreshRechargeLayout() {
        int gold = 0;
        int coupon = 0;
        User user = UserManager.getUser();
        if (user != null) {
            gold = (int) user.getAndroidGoldNum();
            coupon = user.getCoupon();
        }
        String what = rechargeType == 2 ? "批量购买" : rechargeType == 3 ? "全本购买" : "购买本章";
        rechargeTipText.setText(String.format(Locale.getDefault(), "%s需要%d金币，余额：%d 金币 + %d 代金券，余额不足",
                what, rechargeNeedCoin, gold, coupon));
    }

    protected void showRecharge() {
        refreshRechargeLayout();
        rechargeLayout.setVisibility(View.VISIBLE);
        updateBuyState(true, true);
    }

    /** The batch of count chapters (coin coins before discount) needs a recharge. */
    protected void showBatchRecharge(int count, int coin, Book book) {
        updateBatchBuyInfo(count, coin, book);
        showRecharge();
    }

    protected void showNeedRechargeTips(int needCoin, int type) {
        prepareRecharge(needCoin, type);
        showRecharge();
    }

    /** Opens the recharge screen; the purchase is retried when its success event arrives. */
    protected void startRecharge() {
        hideBuyPanel();
        startActivity(R1Activity.createIntent(this, tag));
    }

    /** Keeps the batch last offered (count chapters, price before discount) for a retry. */
    protected void updateBatchBuyInfo(int count, int price, Book book) {
        lastBatchBuyCount = count;
        if (rechargeType == 2) {
            rechargeNeedCoin = getDiscountedPrice(count, price);
        }
    }

    /** The book being bought; the buying screens give theirs. */
    public Book getBook() {
        return null;
    }

    /**
     * Price of count chapters that cost price coins together, by PayDescInfo's rules: free for a
     * VIP book read by a VIP and for a 限免 book, a discount's price per chapter, else 80% rounded
     * up for a VIP and the full sum for others. E.g. 10 chapters for 50 coins cost a VIP 40.
     */
    protected int getDiscountedPrice(int count, int price) {
        if (count <= 0 || price <= 0) {
            return 0;
        }
        Book book = getBook();
        int needPay = com.pelverix.model.PayDescInfo.getInstance(book, price).getNeedPayCoin();
        // the discount branch gives the price of one chapter
        return book.hasDiscount() && !book.hasFree() && needPay > 0 ? count * needPay : needPay;
    }

    /** The same price rule as getDiscountedPrice, under the name SignleBuyActivity calls. */
    protected int calculateBatchPrice(int count, int price) {
        return getDiscountedPrice(count, price);
    }

    /** After another screen returns, the balance shown in the recharge panel may be stale. */
    protected void afterActivityResult() {
        if (rechargeLayout != null && buyPanelView.getVisibility() == View.VISIBLE) {
            refreshRechargeLayout();
        }
    }

    /**
     * Asks to buy a whole book: price (payMoney), price after discount and the balance. OK and
     * cancel hand data back to the callback.
     */
    protected void showBuyDialog(Context context, String title, int payMoney, int discountMoney, int userGold,
                                 int userCoupon, final ProxyOnClickListener.DialogCallBack callBack,
                                 final Bundle data, Book book) {
        String name = book != null ? book.getBookTitle() : "";
        String msg = String.format(Locale.getDefault(), "《%s》\n价格：%d金币\n优惠价：%d金币\n余额：%d 金币 + %d 代金券",
                name, payMoney, discountMoney, userGold, userCoupon);
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton("购买", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callBack != null) callBack.onOK(data);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callBack != null) callBack.onCancel(data);
                    }
                }).show();
    }

    /** Tells the user the network is off, with a way to its settings. */
    protected void showNetWorkDialog(String title, String message) {
        if (isSelfDestoryed()) {
            return;
        }
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    /** Shows an error text from a task. */
    protected void showErrorMessage(String message) {
        if (!isSelfDestoryed()) {
            android.widget.Toast.makeText(this, message, android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    // ---------------- popups ----------------

    /** Closes any popup before a new one is built. */
    protected void beforeShowPopup() {
        dismissPopup();
    }

    protected void dismissPopup() {
        if (popupWindow != null) {
            try {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            popupWindow = null;
        }
    }

    // ---------------- window ----------------

    protected void enterFullScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    protected void exitFullScreen() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** True when the device draws on-screen navigation keys, which a reader may hide. */
    protected static boolean shouldHideNavigation(Context context) {
        boolean menuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean backKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !menuKey && !backKey;
    }

    protected void hideSoftInput(IBinder token) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && token != null) {
            imm.hideSoftInputFromWindow(token, 0);
        }
    }

    protected boolean hasPermission(String permission) {
        return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Opens the system page that grants WRITE_SETTINGS; the result comes back as requestCode. */
    protected void requestWriteSettingsPermission(int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            try {
                startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Throws when called off the main thread. */
    protected void checkRunOnUI() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("not on the UI thread");
        }
    }

    // ---------------- events ----------------

    /** Network changes among the received events go to onNetworkStateChanged. */
    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        if (event instanceof NetWorkEvent) {
            onNetworkStateChanged((NetWorkEvent) event);
        }
    }

    protected void onNetworkStateChanged(NetWorkEvent networkEvent) {
    }
}
