package com.games.gp.sdks.exit;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.biz.AdLogManager;
import com.games.gp.sdks.ad.channel.mobigame.GameShowData;

import java.util.List;

/**
 * With exit games null this is the app wall ("More games", AdSDKApi.getAllPushDatas, a close
 * button). Otherwise it is the exit dialog: the exit games, if any, and Exit / Cancel; Exit
 * finishes the Activity and ends the process.
 */
public class ExitMoreDialog extends Dialog {
    private Activity mActivity;

    public ExitMoreDialog(Activity activity, List<GameShowData> exitGames) {
        super(activity);
        mActivity = activity;
        // requestWindowFeature has to come before setContentView, which runs last in this
        // constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        boolean isWall = exitGames == null;
        // A null exit list opens the wall; an empty list still shows the exit dialog, with only
        // its buttons.
        List<GameShowData> games = isWall ? AdSDKApi.getAllPushDatas() : exitGames;

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(30, 30, 30, 30);

        TextView title = new TextView(activity);
        title.setText(isWall ? "More games" : "Exit the game?");
        title.setTextColor(Color.BLACK);
        title.setTextSize(20);
        root.addView(title);

        if (isWall && !TextUtils.isEmpty(AdSDKApi.mGMGWallRewardTipFormat)) {
            TextView tip = new TextView(activity);
            // Only "%d" is replaced, as plain text: "Get %d coins" with 50 gives "Get 50 coins".
            tip.setText(AdSDKApi.mGMGWallRewardTipFormat.replace("%d", String.valueOf(AdSDKApi.mGMGWallRwardBasicNum)));
            tip.setTextColor(Color.DKGRAY);
            root.addView(tip);
        }

        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < games.size(); i++) {
            list.addView(createRow(games.get(i)));
        }
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(list);
        // Height 0 with weight 1 lets the list take only the space left, so the buttons stay on
        // screen.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.addView(createButton(isWall ? "Close" : "Cancel", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));
        if (!isWall) {
            buttons.addView(createButton("Exit", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before finish so its window does not outlive the
                    // Activity, and System.exit(0) then ends the process.
                    dismiss();
                    mActivity.finish();
                    System.exit(0);
                }
            }));
        }
        root.addView(buttons);
        setContentView(root);
    }

    private View createRow(final GameShowData data) {
        LinearLayout row = new LinearLayout(mActivity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(0, 10, 0, 10);

        TextView text = new TextView(mActivity);
        text.setText(data.name + "\n" + data.desc);
        text.setTextColor(Color.BLACK);
        row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        row.addView(createButton("Get", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The game is opened first, and the result of openGame goes into the click log.
                AdLogManager.sendNotAdLog("gp_wall_click", data.id, Tools.openGame(mActivity, data.downloadUrl));
            }
        }));
        return row;
    }

    private Button createButton(String text, View.OnClickListener listener) {
        Button button = new Button(mActivity);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }
}
