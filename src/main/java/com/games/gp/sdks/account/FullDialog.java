package com.games.gp.sdks.account;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A full-screen page named by the game server (the "full_page_url" of the ad page reply), with
 * a Close button. The dialog shows only once the page is known; with none it never shows.
 */
public class FullDialog extends BaseDialog {
    private LTWebView mWebView;

    public FullDialog(Context context) {
        // Full-screen theme without a title bar, so the page and Close fill the screen.
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        mWebView = new LTWebView(context, new LTWebView.onPageClose() {
            @Override
            public void onClose() {
                dismiss();
            }
        });
        // Height 0 with weight 1: the page takes all the height the Close button leaves.
        root.addView(mWebView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(close);
        setContentView(root);
    }

    @Override
    public void show() {
        // The URL request blocks, so it runs on a new thread; each show call starts another
        // request.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String url = GameAdBiz.loadPageUrl("full_page_url");
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                // Loading the page and showing the dialog must happen on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.getWebView().loadUrl(url);
                        // super.show, because this.show would start another fetch.
                        FullDialog.super.show();
                    }
                });
            }
        }).start();
    }
}
