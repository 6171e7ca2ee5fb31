package com.games.gp.sdks.ad.channel.mobigame;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushType;

import java.util.List;

/**
 * The gmg channel: the project's own cross-promotion as an interstitial. It shows the next
 * promoted game of AdSDKApi.GetPushData and opens it through AdSDKApi.CallPushEvent. Closing the
 * page, or opening the game, completes the show.
 */
public class MobiGameManager extends BaseChannel {
    /**
     * Eager singleton, built when the class loads.
     */
    private static MobiGameManager _instance = new MobiGameManager();

    private MobiGameManager() {
    }

    public static MobiGameManager getInstance() {
        return _instance;
    }

    @Override
    protected void doInitSDK() {
        // The promotion data is loaded by MobiGame.LoadGameInfo from AdSDKApi.LoadData.
    }

    @Override
    protected boolean doLoadUnit(PushItem item) {
        // Only interstitial (AD) units load. Any other type reports that the unit cannot be
        // created.
        return item.mUnitType == PushType.AD;
    }

    @Override
    public void reloadAd(PushItem item) {
        // Nothing to reload: every show reads the current promotion list.
    }

    @Override
    public ChannelType getChannel() {
        return ChannelType.gmg;
    }

    @Override
    public boolean hasAdType(PushType type) {
        return type == PushType.AD;
    }

    @Override
    public boolean validateParam(PushType type) {
        // This channel needs no app id or key, so every type passes.
        return true;
    }

    /**
     * Ready while some promoted game could be shown: the same filter as AdSDKApi.GetPushData
     * (logo ready, not installed here), without counting a promotion request.
     */
    @Override
    public boolean isReady(PushItem item) {
        if (item.mUnitType != PushType.AD) {
            return false;
        }
        List<GameShowData> datas = MobiGame.getInnerDatas();
        for (int i = 0; i < datas.size(); i++) {
            GameShowData data = datas.get(i);
            // Ready as soon as one game passes both checks.
            if (data.IsLogoReady && !Tools.isInstall(getActivity(), data.packageName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void showAd(final int position, final PushItem item) {
        // super first, so the pending show exists before onCacheError or the dismiss listener
        // reports it.
        super.showAd(position, item);
        List<GameShowData> datas = AdSDKApi.GetPushData(true, position);
        if (datas == null) {
            onCacheError(PushType.AD, item);
            return;
        }
        // The first game of the list is the one shown.
        final GameShowData data = datas.get(0);
        Activity activity = getActivity();

        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.BLACK);
        // Padding in pixels, not dp.
        root.setPadding(40, 40, 40, 40);

        TextView name = new TextView(activity);
        name.setText(data.name);
        name.setTextColor(Color.WHITE);
        name.setTextSize(24);
        name.setGravity(Gravity.CENTER);
        root.addView(name);

        TextView desc = new TextView(activity);
        desc.setText(data.desc);
        desc.setTextColor(Color.LTGRAY);
        desc.setGravity(Gravity.CENTER);
        desc.setPadding(0, 20, 0, 40);
        root.addView(desc);

        Button play = new Button(activity);
        play.setText("Play now");
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is passed on here. The dismissal below then reports completion.
                AdSDKApi.CallPushEvent(data.id, position);
                dialog.dismiss();
            }
        });
        root.addView(play);

        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        root.addView(close);

        dialog.setContentView(root);
        // Every dismissal, whether by Close, by Play or by the back key, comes through here, so
        // every displayed page ends as a success.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                onAdClose(item);
                // onAdClose only logs; this call reports the success. A second dismissal finds
                // nothing pending.
                onAdCompletion(item);
            }
        });
        dialog.show();
        onAdDisplay(item);
        // Logged once per page shown, after the dialog is up.
        AdSDKApi.SendGamePromotionLog(data.id, data.packageName);
    }
}
