/*
 * Web page screen with a title bar, opened through createIntent. The title and address come from
 * the intent extras; onCreate loads the address into the injected WebView and sets the result to
 * OK at once. Back first walks the page history, and the WebView is destroyed before the activity.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;

import roboguice.inject.InjectView;

/**
 * 带标题栏的网页（抽奖、VIP特权详情、扫码打开的链接、发现页的网页入口）
 */
public class BarHasSharedWebActivity extends SupperActivity {

    /**
     * Injected view; it is used only after super.onCreate.
     */
    @InjectView(R.id.act_bar_web_view)
    WebView webView;

    /**
     * @param share 页面是否可以分享
     */
    public static Intent createIntent(Context context, String title, String url, boolean share) {
        // Title, address and share flag go as extras under the keys "title", "url" and "share".
        Intent intent = new Intent(context, BarHasSharedWebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("share", share);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_bar_has_shared_web;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        String title = getIntent().getStringExtra("title");
        // A missing title gives an empty bar title instead of null.
        return new ActionBarMenu(title == null ? "" : title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this page, not in another browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // With no address the page stays blank and nothing is loaded.
        if (url != null) {
            webView.loadUrl(url);
        }
        // The caller (sign-in draw, request 999) continues when this page closes.
        setResult(RESULT_OK);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first; the activity closes only when there is no
        // earlier page.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The WebView is released before super.onDestroy.
        webView.destroy();
        super.onDestroy();
    }
}
