package com.games.gp.sdks.account;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;

public class Tools {
    /**
     * Used from API 26 on; creating a channel that already exists does not add a second one, so it
     * is created on every post.
     */
    private static final String CHANNEL_ID = "game";

    /** Whether the package (after getRealPackageName) is installed. */
    public static boolean isInstall(Context context, String pkg) {
        if (context == null || pkg == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(getRealPackageName(pkg), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The package id of a pushed package name: the part before any '?' or '&' suffix. */
    public static String getRealPackageName(String pkg) {
        // The split limit of 2 keeps only the head: "com.a.b?ref=x" gives "com.a.b", and null
        // gives "".
        return pkg == null ? "" : pkg.split("[?&]", 2)[0].trim();
    }

    public static void callWebBrowser(Context context, String url) {
        startIntent(context, Uri.parse(url), null);
    }

    /**
     * Opens a promoted game by the rule of AdSDKApi.CallPushEvent: a url starting with "http" in
     * the browser, anything else as a package id on its Play Store page. Returns "web" or "gp".
     */
    public static String openGame(Context context, String toUrl) {
        // Any "http" prefix matches, "https" included.
        if (toUrl.startsWith("http")) {
            callWebBrowser(context, toUrl);
            return "web";
        }
        // Pinned to the Play Store app; isInstallGooglePlay tells whether it is present.
        startIntent(context, Uri.parse("market://details?id=" + toUrl), "com.android.vending");
        return "gp";
    }

    /** Opens uri in the app targetPkg, or in any app that takes it when targetPkg is null. */
    public static void startIntent(Context context, Uri uri, String targetPkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // A null package lets the system pick any app that handles the uri.
        intent.setPackage(targetPkg);
        context.startActivity(intent);
    }

    /**
     * Posts a local notification that opens target when tapped (the app's launch intent when
     * target is null). Never throws.
     */
    public static void sendNotification(String title, String content, Intent target) {
        try {
            Context ctx = AdSDKApi.GetContext();
            if (ctx == null) {
                return;
            }
            NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            // Notification channels exist from API 26; older builders take no channel id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Game", NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(ctx, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(ctx);
            }
            Intent intent = target != null ? target
                    : ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
            if (intent != null) {
                // Request code 0 is shared by every post, so FLAG_UPDATE_CURRENT replaces the
                // earlier intent's extras. Targets of API 31 and up require an explicit mutability
                // flag.
                builder.setContentIntent(PendingIntent.getActivity(ctx, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
            // 0 when the app declares no icon. A notification needs a small icon, so a system icon
            // is used instead.
            int icon = ctx.getApplicationInfo().icon;
            builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setAutoCancel(true);
            // The fixed id 1 makes each notification replace the one before it.
            nm.notify(1, builder.build());
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }
}
