/*
 * Base activity bundling several independent helpers. onCreate prepares the inflater and registers
 * the activity with SupperApplication, and the book passed in the Intent is read lazily and
 * cached. The empty and error state views are built in code and shown inside a caller-given
 * container by hiding its children and remembering their visibility; hideStateViews() removes them
 * and restores those children. One shared map means only one container is handled at a time. The
 * static dialog helpers build nothing for a null or finishing activity, and route button presses
 * or dismissal to callbacks from the core dialog package.
 */
package com.pelverix.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.core.BaseActivity;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.dialog.ProxyOnDismissListener;
import com.pelverix.activity.R1Activity;
import com.pelverix.model.Book;
import com.pelverix.pay.PAY_TYPE;
import com.pelverix.service.SettingService;

import java.util.UUID;

/**
 * 应用中大部分界面的基类(support FragmentActivity)：界面登记、书籍参数、状态栏和各种对话框。
 */
public class SupperActivity extends BaseActivity {

    /** Intent 中书籍参数的键 */
    public static final String EXTRA_BOOK = "book";

    /**
     * Process-wide; created on first request and kept until the process ends.
     */
    private static String sessionId;

    protected LayoutInflater layoutInflater;
    private Book extraBook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so it is already available while the base onCreate runs.
        layoutInflater = LayoutInflater.from(this);
        super.onCreate(savedInstanceState);
        // Registered after the base setup; setupActivity() and registerActivity() register
        // activities that do not extend this class.
        SupperApplication.registerActivity(this);
    }

    /** 出错后重新加载的钩子 */
    protected void reloadData() {
    }

    // ---------------- 书籍参数 ----------------

    public static void putBookExtra(Intent intent, Book book) {
        if (intent != null && book != null) {
            // A null intent or book leaves the intent untouched; the value is read back with
            // getSerializableExtra.
            intent.putExtra(EXTRA_BOOK, book);
        }
    }

    public Object getBookExtra() {
        // Cached after the first successful read; when the extra is missing or not a Book, the
        // method returns null and reads the Intent again on each call.
        if (extraBook == null && getIntent() != null) {
            Object o = getIntent().getSerializableExtra(EXTRA_BOOK);
            if (o instanceof Book) {
                extraBook = (Book) o;
            }
        }
        return extraBook;
    }

    /** 从启动参数读出书籍 */
    protected void initBookData() {
        getBookExtra();
    }

    // ---------------- 状态栏/标题栏 ----------------

    public int getStatusBarHeight() {
        // Looks up the platform's own dimension by name; returns 0 when that resource is not
        // found.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    /** 状态栏透明，内容延伸到状态栏下 */
    protected void initStatusBar() {
        if (Build.VERSION.SDK_INT >= 21) {
            // With LAYOUT_FULLSCREEN the content starts at the top of the screen, so layouts must
            // add getStatusBarHeight() padding themselves; below API 21 nothing changes.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /** 标题栏右侧的文字按钮 */
    public TextView createActionBarTextView(String text, int textSizeSp) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        tv.setTextColor(Color.BLACK);
        tv.setGravity(Gravity.CENTER);
        // 12 dp of horizontal padding, converted to pixels and rounded.
        int pad = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()));
        tv.setPadding(pad, 0, pad, 0);
        return tv;
    }

    public static void setBackClickRipple(View view) {
        if (view != null && Build.VERSION.SDK_INT >= 21) {
            // A translucent black ripple (alpha 0x33 out of 0xFF) with neither content nor mask,
            // so it is not clipped to the view's bounds; older versions keep their background.
            view.setBackground(new RippleDrawable(ColorStateList.valueOf(Color.argb(0x33, 0, 0, 0)), null, null));
        }
    }

    // ---------------- 界面 ----------------

    /** 启动界面的通用设置：竖屏并登记 */
    public static void setupActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // Forces portrait before registering.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        SupperApplication.registerActivity(activity);
    }

    public static void registerActivity(Activity activity) {
        SupperApplication.registerActivity(activity);
    }

    public static String getDeviceId(Context context) {
        return SettingService.getDeviceId();
    }

    /** 本次运行的会话 id(请求验证码时带上) */
    public static synchronized String getSessionId(Context context) {
        if (sessionId == null) {
            // A random UUID with the hyphens removed gives 32 hex characters, the same for every
            // caller until the process ends; synchronized so two first callers cannot create
            // different ids.
            sessionId = UUID.randomUUID().toString().replace("-", "");
        }
        return sessionId;
    }

    /** 书籍导入完成：刷新书架 */
    public void notifyBooksImported() {
        // The refresh goes through a static method of BookShelfFragment, so no fragment instance
        // is needed here.
        com.pelverix.fragment.BookShelfFragment.sendRefreshEvent();
    }

    /** 余额不足：询问是否去充值 */
    public void showInsufficientBalance() {
        // OK opens the recharge screen R1Activity with PAY_TYPE.alipay; cancel does nothing.
        showConfirmDialog(this, "余额不足", "您的余额不足，是否去充值？", null, new ProxyOnClickListener.DialogCallBack() {
            @Override
            public void onOK(Bundle data) {
                startActivity(R1Activity.createIntent(SupperActivity.this, PAY_TYPE.alipay));
            }

            @Override
            public void onCancel(Bundle data) {
            }
        });
    }

    // ---------------- 空数据/错误视图 ----------------

    private LinearLayout emptyView;
    private ImageView emptyImage;
    private TextView emptyTitle;
    private TextView emptyDesc;
    private TextView emptyReload;
    private LinearLayout errorView;
    private TextView errorText;
    /**
     * Original visibility of each container child hidden by showIn, so VISIBLE, INVISIBLE and GONE
     * are each restored exactly.
     */
    private final java.util.Map<View, Integer> hiddenChildren = new java.util.HashMap<View, Integer>();

    private LinearLayout newStateView() {
        LinearLayout v = new LinearLayout(this);
        v.setOrientation(LinearLayout.VERTICAL);
        v.setGravity(Gravity.CENTER);
        // Clickable so taps on a state view are consumed and do not fall through.
        v.setClickable(true);
        return v;
    }

    private TextView newReloadButton() {
        TextView tv = createActionBarTextView("重新加载", 15);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the container before reloadData(), which may show a state view again.
                hideStateViews();
                reloadData();
            }
        });
        return tv;
    }

    /** 设置空数据视图的图片、标题、说明和是否显示"重新加载" */
    public void setEmptyView(int imageRes, String title, String desc, boolean showReload) {
        // Built once and reused; later calls only update the image, the texts and the reload
        // button.
        if (emptyView == null) {
            emptyView = newStateView();
            emptyImage = new ImageView(this);
            emptyTitle = new TextView(this);
            emptyTitle.setGravity(Gravity.CENTER);
            emptyDesc = new TextView(this);
            emptyDesc.setGravity(Gravity.CENTER);
            emptyDesc.setTextColor(Color.GRAY);
            emptyReload = newReloadButton();
            emptyView.addView(emptyImage);
            emptyView.addView(emptyTitle);
            emptyView.addView(emptyDesc);
            emptyView.addView(emptyReload);
        }
        if (imageRes != 0) {
            emptyImage.setImageResource(imageRes);
            emptyImage.setVisibility(View.VISIBLE);
        } else {
            emptyImage.setVisibility(View.GONE);
        }
        emptyTitle.setText(title == null ? "" : title);
        emptyDesc.setText(desc == null ? "" : desc);
        emptyReload.setVisibility(showReload ? View.VISIBLE : View.GONE);
    }

    /** 在 container 中只显示 stateView(其他子视图暂时隐藏) */
    private void showIn(android.view.ViewGroup container, View stateView) {
        if (container == null || stateView == null) {
            return;
        }
        // Undoes any state view already shown, even in another container, before hiding this
        // container's children.
        hideStateViews();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            // Example: a VISIBLE list and an INVISIBLE header are both set GONE and recorded, and
            // hideStateViews() later restores them as VISIBLE and INVISIBLE.
            hiddenChildren.put(child, child.getVisibility());
            child.setVisibility(View.GONE);
        }
        // Added after the loop, so the state view itself is never recorded or hidden.
        container.addView(stateView, new android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void removeState(View stateView) {
        if (stateView != null && stateView.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) stateView.getParent()).removeView(stateView);
        }
    }

    public void showEmptyView(android.view.ViewGroup container) {
        if (emptyView == null) {
            // Without an earlier setEmptyView() call, a default text-only view without the reload
            // button is used.
            setEmptyView(0, "暂无内容", "", false);
        }
        showIn(container, emptyView);
    }

    public void hideEmptyView() {
        if (emptyView != null && emptyView.getParent() != null) {
            // hideStateViews removes the error view too; here it runs only while the empty view is
            // attached.
            hideStateViews();
        }
    }

    /** 加载出错：在 container 中显示错误信息和"重新加载" */
    public void showErrorView(android.view.ViewGroup container, Exception e) {
        if (errorView == null) {
            errorView = newStateView();
            errorText = new TextView(this);
            errorText.setGravity(Gravity.CENTER);
            errorView.addView(errorText);
            errorView.addView(newReloadButton());
        }
        // Null or empty messages fall back to a generic failure text.
        String msg = e == null || e.getMessage() == null || e.getMessage().length() == 0
                ? "加载失败，请稍后再试" : e.getMessage();
        errorText.setText(msg);
        showIn(container, errorView);
    }

    public void hideErrorView() {
        if (errorView != null && errorView.getParent() != null) {
            hideStateViews();
        }
    }

    /** 去掉空数据/错误视图，恢复 container 中原来的子视图 */
    public void hideStateViews() {
        removeState(emptyView);
        removeState(errorView);
        // Visibilities are restored after both state views are removed; clear() keeps a later call
        // from restoring stale entries.
        for (java.util.Map.Entry<View, Integer> en : hiddenChildren.entrySet()) {
            en.getKey().setVisibility(en.getValue());
        }
        hiddenChildren.clear();
    }

    // ---------------- 对话框 ----------------

    private static boolean usable(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    private static AlertDialog showClickDialog(Activity activity, String title, String msg, Bundle data,
                                               ProxyOnClickListener.DialogCallBack callBack,
                                               String negativeText, String positiveText) {
        // Returns null and shows nothing for a null or finishing activity.
        if (!usable(activity)) {
            return null;
        }
        AlertDialog.Builder b = new AlertDialog.Builder(activity).setTitle(title).setMessage(msg);
        // Both buttons share callBack and data; the positive listener is built with true and the
        // negative one with false. Null button texts fall back to 确定 and 取消.
        b.setPositiveButton(positiveText == null ? "确定" : positiveText, new ProxyOnClickListener(null, callBack, data, true));
        b.setNegativeButton(negativeText == null ? "取消" : negativeText, new ProxyOnClickListener(null, callBack, data, false));
        return b.show();
    }

    private static AlertDialog showCloseDialog(Activity activity, String title, String msg, String buttonText,
                                               ProxyOnDismissListener.DialogCloseCallBack callBack, Bundle data) {
        if (!usable(activity)) {
            return null;
        }
        // The button has no click listener, so pressing it only dismisses; the callback runs from
        // the dismiss listener, so it also fires when back or an outside touch closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(buttonText == null ? "确定" : buttonText, null)
                .create();
        dialog.setOnDismissListener(new ProxyOnDismissListener(activity, callBack, data));
        dialog.show();
        return dialog;
    }

    public static void showConfirmDialog(Activity activity, String title, String msg, Bundle data,
                                         ProxyOnClickListener.DialogCallBack callBack) {
        // Same as the five-argument showDialog, with the default button texts.
        showClickDialog(activity, title, msg, data, callBack, null, null);
    }

    public static void showDialog(Activity activity, String title, String msg, Bundle data,
                                  ProxyOnClickListener.DialogCallBack callBack) {
        showClickDialog(activity, title, msg, data, callBack, null, null);
    }

    /** negativeText/positiveText：取消与确定按钮的文字 */
    public static void showDialog(Activity activity, String title, String msg, Bundle data,
                                  ProxyOnClickListener.DialogCallBack callBack, String negativeText, String positiveText) {
        showClickDialog(activity, title, msg, data, callBack, negativeText, positiveText);
    }

    public static void showDialog(Activity activity, String title, String msg, String buttonText,
                                  ProxyOnDismissListener.DialogCloseCallBack callBack, Bundle data) {
        showCloseDialog(activity, title, msg, buttonText, callBack, data);
    }

    /**
     * Same as the six-argument showDialog, as are showMessageDialog and showTipDialog below.
     */
    public static void showAlertDialog(Activity activity, String title, String msg, String buttonText,
                                       ProxyOnDismissListener.DialogCloseCallBack callBack, Bundle data) {
        showCloseDialog(activity, title, msg, buttonText, callBack, data);
    }

    public static void showMessageDialog(Activity activity, String title, String msg, String buttonText,
                                         ProxyOnDismissListener.DialogCloseCallBack callBack, Bundle data) {
        showCloseDialog(activity, title, msg, buttonText, callBack, data);
    }

    public static void showTipDialog(Activity activity, String title, String msg, String buttonText,
                                     ProxyOnDismissListener.DialogCloseCallBack callBack, Bundle data) {
        showCloseDialog(activity, title, msg, buttonText, callBack, data);
    }

    /** 图片对话框：点图片为确定 */
    public static void showImageDialog(Activity activity, Bitmap bitmap, String intro,
                                       final ProxyOnClickListener.DialogCallBack callBack, Bundle data) {
        if (!usable(activity)) {
            return;
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView imageView = new ImageView(activity);
        imageView.setAdjustViewBounds(true);
        imageView.setImageBitmap(bitmap);
        layout.addView(imageView);
        if (intro != null && intro.length() > 0) {
            TextView tv = new TextView(activity);
            tv.setText(intro);
            tv.setGravity(Gravity.CENTER);
            layout.addView(tv);
        }
        // Back or an outside touch closes the dialog without reaching either click listener, so
        // callBack is not called then.
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(layout)
                .setNegativeButton("关闭", new ProxyOnClickListener(null, callBack, data, false))
                .create();
        // The image listener gets the dialog itself and the close button's gets null; AlertDialog
        // buttons dismiss their dialog on their own, but a plain view click does not.
        imageView.setOnClickListener(new ProxyOnClickListener(dialog, callBack, data, true));
        dialog.show();
    }

    /** 输入框对话框：确定时把输入放到 data 的 "et_content" 中 */
    public static void showInputDialog(Activity activity, String title, String hint, String text,
                                       Bundle data, final ProxyOnClickListener.DialogCallBack callBack) {
        if (!usable(activity)) {
            return;
        }
        // A caller's Bundle is reused and gains the "et_content" entry; for null a fresh one is
        // made.
        final Bundle bundle = data == null ? new Bundle() : data;
        final EditText editText = new EditText(activity);
        editText.setHint(hint);
        if (text != null) {
            editText.setText(text);
            // Puts the cursor after the prefilled text.
            editText.setSelection(text.length());
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(editText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Input is trimmed: "  abc " arrives as "abc", and whitespace alone as "".
                        bundle.putString("et_content", editText.getText().toString().trim());
                        if (callBack != null) {
                            callBack.onOK(bundle);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callBack != null) {
                            // Cancel passes the same bundle without writing et_content.
                            callBack.onCancel(bundle);
                        }
                    }
                })
                .show();
    }

    /** 授权验证没有通过：不可取消，只能退出 */
    public static void showLicenseDialog(final Activity activity) {
        if (!usable(activity)) {
            return;
        }
        // setCancelable(false) blocks the back key, so 退出 is the only way to close it.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("授权验证失败")
                .setMessage("本应用的授权验证没有通过，无法继续使用。")
                .setCancelable(false)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Finishes all activities registered with SupperApplication, then this
                        // activity explicitly.
                        SupperApplication.finishAll();
                        activity.finish();
                    }
                })
                .create();
        // Outside touches are blocked explicitly as well.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
