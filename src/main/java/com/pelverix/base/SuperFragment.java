/*
 * Base fragment that wraps the subclass content in a FrameLayout so overlay views can be stacked
 * on top of it. The empty/error overlay and the tip overlay are built in code the first time they
 * are needed, kept in fields and reused, so text set once stays until set again. Both overlays
 * need an attached Activity, and adding them to rootFrame needs onCreateView to have run.
 * Lifecycle callbacks keep the resumed, active and detached flags that isFragmentActive()
 * combines, and onDestroyView closes any popup. The class also keeps one popup at a time,
 * permission requests with an optional explanation dialog, and the last progress dialog shown.
 */
package com.pelverix.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.core.sdk.core.BaseFragment;
import com.core.sdk.utils.ToastUtil;

/**
 * 应用中 Fragment 的基类：空数据/提示/错误视图、弹出窗口、权限申请和进度框。
 */
public class SuperFragment extends BaseFragment {

    protected LayoutInflater inflater;
    /** 本 Fragment 的内容视图 */
    protected View mGlobalView;
    protected PopupWindow popupWindow;
    protected AlertDialog progressDialog;
    /**
     * isActive and resumed are both set true in onResume and false in onPause; volatile, so a
     * write is visible to reads on other threads.
     */
    protected volatile boolean isActive = false;
    protected volatile boolean resumed = false;
    /**
     * True from onDestroyView until the next onCreateView, and after onDetach.
     */
    protected volatile boolean detached = false;

    private FrameLayout rootFrame;
    private LinearLayout emptyView;
    private ImageView emptyImage;
    private TextView emptyTitle;
    private TextView emptyDesc;
    private Button emptyButton;
    private LinearLayout tipView;
    private TextView tipTitle;
    private TextView tipDesc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        detached = false;
        // The base class builds the real content; it is kept in mGlobalView, while the wrapper is
        // what the system attaches.
        View content = super.onCreateView(inflater, container, savedInstanceState);
        mGlobalView = content;
        // Children added later to this FrameLayout draw over the content, which is how the empty
        // and tip views cover it.
        rootFrame = new FrameLayout(inflater.getContext());
        rootFrame.addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootFrame;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        isActive = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        isActive = false;
    }

    @Override
    public void onDestroyView() {
        dismissPopup();
        detached = true;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        detached = true;
        super.onDetach();
    }

    public Object getApp() {
        return SupperApplication.getInstance();
    }

    public boolean isFragmentActive() {
        // All conditions must hold: added, view not destroyed, not being removed, and the host
        // activity present and not finishing.
        return isAdded() && !detached && !isRemoving() && getActivity() != null && !getActivity().isFinishing();
    }

    public View find(int id) {
        View root = getView();
        // getView() is rootFrame, so lookups also reach overlay views; null before onCreateView or
        // after the view is destroyed.
        return root == null ? null : root.findViewById(id);
    }

    /** 重新加载数据的钩子 */
    public void refreshData() {
    }

    /** 书籍列表重新加载的钩子 */
    protected void reloadBooks() {
    }

    /** 空数据/错误视图上点了"重新加载" */
    public void onReload() {
        refreshData();
    }

    // ---------------- 进度框 ----------------

    @Override
    public AlertDialog showProgressDialog(String msg) {
        AlertDialog d = super.showProgressDialog(msg);
        // A null from the base class leaves the previously stored dialog in place.
        if (d != null) {
            progressDialog = d;
        }
        return d;
    }

    // ---------------- 弹出窗口 ----------------

    /** 显示新的弹出窗口前关掉旧的 */
    public void preparePopup() {
        dismissPopup();
    }

    public void dismissPopup() {
        PopupWindow p = popupWindow;
        // Cleared before dismissing, so a nested call made during dismissal finds nothing left to
        // close; exceptions from dismiss are ignored.
        popupWindow = null;
        if (p != null && p.isShowing()) {
            try {
                p.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    // ---------------- 权限 ----------------

    public boolean hasPermission(String permission) {
        return getActivity() != null
                && ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** 需要解释时先用 tip 说明再申请 */
    public void requestPermissionWithTip(final int requestCode, String tip, final String[] permissions) {
        if (getActivity() == null || permissions == null || permissions.length == 0) {
            return;
        }
        boolean explain = false;
        for (String p : permissions) {
            // One permission that needs a rationale is enough to show the explanation.
            if (shouldShowRequestPermissionRationale(p)) {
                explain = true;
            }
        }
        // With a null tip the request goes out directly; pressing 取消 on the explanation closes it
        // without requesting, so no permission result follows.
        if (explain && tip != null) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("权限申请")
                    .setMessage(tip)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(permissions, requestCode);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        } else {
            requestPermissions(permissions, requestCode);
        }
    }

    // ---------------- 空数据视图 ----------------

    private int dp(float v) {
        // Converts density-independent units to rounded pixels; dp(12) on a screen of density 2.0
        // gives 24.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics()));
    }

    private LinearLayout ensureEmptyView() {
        // Returns null until the fragment has an Activity; callers then do nothing.
        if (emptyView == null && getActivity() != null) {
            emptyView = new LinearLayout(getActivity());
            emptyView.setOrientation(LinearLayout.VERTICAL);
            emptyView.setGravity(Gravity.CENTER);
            emptyView.setBackgroundColor(Color.WHITE);
            // Clickable so taps on the overlay are consumed instead of reaching the content
            // underneath.
            emptyView.setClickable(true);
            emptyImage = new ImageView(getActivity());
            emptyTitle = new TextView(getActivity());
            emptyTitle.setTextColor(Color.DKGRAY);
            emptyTitle.setGravity(Gravity.CENTER);
            emptyDesc = new TextView(getActivity());
            emptyDesc.setTextColor(Color.GRAY);
            emptyDesc.setGravity(Gravity.CENTER);
            emptyButton = new Button(getActivity());
            emptyButton.setText("重新加载");
            emptyButton.setVisibility(View.GONE);
            emptyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the overlay before reloading, so onReload(), which calls refreshData()
                    // by default, can show it again if loading fails.
                    hideEmptyView();
                    onReload();
                }
            });
            emptyView.addView(emptyImage);
            emptyView.addView(emptyTitle);
            emptyView.addView(emptyDesc);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = dp(12);
            emptyView.addView(emptyButton, lp);
        }
        return emptyView;
    }

    /** 设置空数据视图的图片、标题、说明和是否显示"重新加载"按钮 */
    public void setEmptyInfo(int imageRes, String title, String desc, boolean showReload) {
        if (ensureEmptyView() == null) {
            return;
        }
        // Resource id 0 hides the image instead of setting it.
        if (imageRes != 0) {
            emptyImage.setImageResource(imageRes);
            emptyImage.setVisibility(View.VISIBLE);
        } else {
            emptyImage.setVisibility(View.GONE);
        }
        emptyTitle.setText(title == null ? "" : title);
        emptyDesc.setText(desc == null ? "" : desc);
        emptyButton.setVisibility(showReload ? View.VISIBLE : View.GONE);
    }

    private void attach(ViewGroup parent) {
        if (ensureEmptyView() == null || parent == null) {
            return;
        }
        // If the view is already inside parent, only its visibility changes; otherwise it is first
        // removed from any old parent, since a View can have only one parent.
        if (emptyView.getParent() != parent) {
            removeEmptyView();
            parent.addView(emptyView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    public void showEmptyView() {
        // rootFrame is null before onCreateView, and then attach() does nothing; added last, the
        // view covers the content.
        attach(rootFrame);
    }

    public void showEmptyViewIn(LinearLayout parent) {
        // Appended after the LinearLayout's existing children, which stay visible.
        attach(parent);
    }

    public void hideEmptyView() {
        if (emptyView != null) {
            // Only hides; the view stays attached to its parent, unlike in removeEmptyView().
            emptyView.setVisibility(View.GONE);
        }
    }

    public void removeEmptyView() {
        if (emptyView != null && emptyView.getParent() instanceof ViewGroup) {
            ((ViewGroup) emptyView.getParent()).removeView(emptyView);
        }
    }

    /** 加载出错：显示错误信息和"重新加载" */
    public void showErrorView(Exception e) {
        // Overwrites the empty view's image, texts and button, so a later plain showEmptyView()
        // still shows this error text until setEmptyInfo() runs again.
        setEmptyInfo(0, "加载失败", errorMessage(e), true);
        showEmptyView();
    }

    public void showErrorTip(Exception e) {
        if (getActivity() != null) {
            ToastUtil.show(getActivity(), errorMessage(e));
        }
    }

    private static String errorMessage(Exception e) {
        // Null or empty messages fall back to a generic failure text.
        if (e == null || e.getMessage() == null || e.getMessage().length() == 0) {
            return "加载失败，请稍后再试";
        }
        return e.getMessage();
    }

    // ---------------- 提示视图 ----------------

    public void setTipText(String title, String desc) {
        if (tipView == null && getActivity() != null) {
            tipView = new LinearLayout(getActivity());
            tipView.setOrientation(LinearLayout.VERTICAL);
            tipView.setGravity(Gravity.CENTER);
            tipTitle = new TextView(getActivity());
            tipTitle.setGravity(Gravity.CENTER);
            tipDesc = new TextView(getActivity());
            tipDesc.setGravity(Gravity.CENTER);
            tipDesc.setTextColor(Color.GRAY);
            tipView.addView(tipTitle);
            tipView.addView(tipDesc);
            // Starts hidden; only showTipView() makes it visible.
            tipView.setVisibility(View.GONE);
        }
        if (tipView != null) {
            tipTitle.setText(title == null ? "" : title);
            tipDesc.setText(desc == null ? "" : desc);
        }
    }

    public void showTipView() {
        if (tipView == null) {
            // Creates the tip view with blank texts if setTipText() has not run yet.
            setTipText("", "");
        }
        if (tipView == null || rootFrame == null) {
            return;
        }
        // Added to rootFrame only once; draw order follows the order of adding, so whichever
        // overlay was added later is on top.
        if (tipView.getParent() == null) {
            rootFrame.addView(tipView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        tipView.setVisibility(View.VISIBLE);
    }

    public void hideTipView() {
        if (tipView != null) {
            tipView.setVisibility(View.GONE);
        }
    }
}
