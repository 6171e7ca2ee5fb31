package com.games.gp.sdks.account;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * The mail box: lists the player's mails from the server; an unread mail has a button that
 * claims its reward (or marks it read). Closing tells SDKCallbacks.mMailListener.
 */
public class MailDialog extends Dialog {
    private LinearLayout listView;

    public MailDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // Padding in raw pixels, not scaled to the screen.
        root.setPadding(32, 32, 32, 32);

        TextView title = new TextView(context);
        title.setText("Mail");
        title.setTextColor(Color.BLACK);
        title.setTextSize(20);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(title);

        ScrollView scroll = new ScrollView(context);
        listView = new LinearLayout(context);
        listView.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(listView);
        // Height 0 with weight 1: the list takes the space between title and Close and scrolls
        // inside it.
        root.addView(scroll, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // Placeholder until the first refresh ends; fillList clears it.
        addText("Loading...", false);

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
        // Fills the screen, since a plain Dialog otherwise wraps its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Runs for every way of closing, including Back and the Close button.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (SDKCallbacks.mMailListener != null) {
                    SDKCallbacks.mMailListener.onClose();
                }
            }
        });

        // Each open reloads the mails; the list is drawn on the main thread when the load ends,
        // after a failure with the last known list.
        MailBiz.getInstance().refresh(new Runnable() {
            @Override
            public void run() {
                fillList();
            }
        });
    }

    private void fillList() {
        // Removes the loading text or an earlier list before drawing.
        listView.removeAllViews();
        if (MailBiz.getInstance().getMails().isEmpty()) {
            addText("No mail", false);
            return;
        }
        for (final JSONObject mail : MailBiz.getInstance().getMails()) {
            addText(mail.optString("title"), true);
            addText(mail.optString("content"), false);
            final boolean hasReward = !TextUtils.isEmpty(mail.optString("reward", ""));
            final Button btn = new Button(getContext());
            // The label follows both the server flag and claims made on this device.
            if (MailBiz.getInstance().isRead(mail)) {
                btn.setText(hasReward ? "Claimed" : "Read");
                btn.setEnabled(false);
            } else {
                btn.setText(hasReward ? "Claim" : "Mark as read");
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // claim saves the id and hands out any reward; a repeated claim of the
                        // same mail does nothing.
                        MailBiz.getInstance().claim(mail);
                        btn.setText(hasReward ? "Claimed" : "Read");
                        btn.setEnabled(false);
                    }
                });
            }
            listView.addView(btn);
        }
    }

    private void addText(String text, boolean bold) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextColor(Color.BLACK);
        if (bold) {
            tv.setTypeface(Typeface.DEFAULT_BOLD);
            // Top padding separates each mail's title from the mail above.
            tv.setPadding(0, 24, 0, 0);
        }
        listView.addView(tv);
    }
}
