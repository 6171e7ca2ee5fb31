package com.games.gp.sdks.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.games.gp.sdks.account.GPSDK;

/**
 * The player's complaint: asks for a review on Google Play, where the problem reaches the team.
 */
public class ComplaintDialog extends AlertDialog {

    public ComplaintDialog(Activity activity) {
        super(activity);
        setTitle("Report a problem");
        setMessage("Sorry for the trouble. Tell us what went wrong in a review on Google Play "
                + "and we will look into it.");
        setButton(BUTTON_POSITIVE, "Write a review", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GPSDK.jumpToGP();
            }
        });
        // The cast picks the listener overload of setButton; a bare null would match the Message
        // overload as well. With no listener, the button only dismisses the dialog.
        setButton(BUTTON_NEGATIVE, "Close", (DialogInterface.OnClickListener) null);
    }
}
