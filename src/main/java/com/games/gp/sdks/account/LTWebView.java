package com.games.gp.sdks.account;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * A view holding the SDK's WebView. Pages and links stay inside it; JavaScript and local files
 * are allowed, and a page closes itself by calling sdk.close().
 */
public class LTWebView extends FrameLayout {

    public interface onPageClose {
        void onClose();
    }

    private WebView mWebView;

    public LTWebView(Context context, final onPageClose listener) {
        super(context);
        mWebView = new WebView(context);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        // A plain WebViewClient keeps links inside this view instead of handing them to a browser.
        mWebView.setWebViewClient(new WebViewClient());
        // Pages reach this object as window.sdk; only the annotated close method is callable from
        // them.
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void close() {
                // JavaScript calls arrive on a WebView background thread, so the close is posted
                // to the UI thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onClose();
                    }
                });
            }
        }, "sdk");
        addView(mWebView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public WebView getWebView() {
        return mWebView;
    }
}
