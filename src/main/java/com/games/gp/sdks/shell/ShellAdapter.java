package com.games.gp.sdks.shell;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.games.gp.sdks.account.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shell screen, built in code from the cached shell config: one button per promoted game and
 * a Play button that enters the game.
 */
public class ShellAdapter {

    public View initView(final Activity act) {
        LinearLayout root = new LinearLayout(act);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(48, 48, 48, 48);

        TextView title = new TextView(act);
        title.setText("More games");
        title.setTextColor(Color.BLACK);
        title.setTextSize(22);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        ScrollView scroll = new ScrollView(act);
        LinearLayout list = new LinearLayout(act);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        // Height 0 with weight 1 gives the list only the space left, so the Play button stays on
        // screen below it.
        root.addView(scroll, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // The games are read once, when the view is built, so later config changes need a new
        // view.
        JSONArray games = ShellManager.getGames();
        for (int i = 0; i < games.length(); i++) {
            final JSONObject game = games.optJSONObject(i);
            // Entries that are not JSON objects are skipped.
            if (game == null) {
                continue;
            }
            Button btn = new Button(act);
            // The label falls back to packageName, and is empty when both are missing.
            btn.setText(game.optString("name", game.optString("packageName")));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An entry without downloadUrl passes an empty string to openGame.
                    Tools.openGame(act, game.optString("downloadUrl", ""));
                }
            });
            list.addView(btn);
        }

        // Play is always shown, even when there are no games.
        Button play = new Button(act);
        play.setText("Play");
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShellManager.entryGame(act);
            }
        });
        root.addView(play);
        return root;
    }
}
