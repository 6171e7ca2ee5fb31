package com.games.gp.sdks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The GDPR consent dialog. It cannot be dismissed without an answer: "Agree" reports OnSuccess,
 * "Disagree" reports OnFailed, each exactly once.
 */
public class ServerDialog extends AlertDialog {

    public ServerDialog(Activity ctx, final OnShareResult cb) {
        super(ctx);
        setTitle("Your privacy");
        setMessage("We and our ad partners use your device's advertising ID to show ads that fit "
                + "your interests and to measure them. Do you agree to personalised ads?");
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // AlertDialog buttons dismiss the dialog after their listener runs, so each answer arrives
        // once.
        setButton(BUTTON_POSITIVE, "Agree", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cb.OnSuccess("agree");
            }
        });
        setButton(BUTTON_NEGATIVE, "Disagree", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Passes a non-null text, as OnShareResult.OnFailed requires.
                cb.OnFailed("disagree");
            }
        });
    }
}
