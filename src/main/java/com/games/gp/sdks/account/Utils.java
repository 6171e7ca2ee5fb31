package com.games.gp.sdks.account;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.Sysgetter;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.util.DataCenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Utils {
    private static Boolean tester = null;

    /** The app id from the cha.chg config (key appId). */
    public static String getAppId(Context context) {
        // context is not used; the value comes from DataCenter's config.
        return DataCenter.GetStringFromConfig("appId", "");
    }

    /** The channel id from the cha.chg config (key channelId); never null. */
    public static String getChannelId(Context context) {
        return DataCenter.GetStringFromConfig("channelId", "");
    }

    /** A string resource looked up by name, or def when there is none. */
    public static String getString(Context context, String name, String def) {
        int id = getId(context, name, "string");
        // getIdentifier returns 0 for an unknown name, which selects def.
        return id == 0 ? def : context.getString(id);
    }

    /** A resource id looked up by name and type; 0 when missing. */
    public static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** An application meta-data value, or "" when absent. */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Values of any type come back as text, so an integer 5 becomes "5".
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return "";
    }

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Logger.printStackTrace(e);
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Logger.printStackTrace(e);
            return 0;
        }
    }

    /**
     * Unpacks the zip asset into the app's files directory (again when reExtract is true or when
     * the page is missing) and returns the file:/// URL of pathInZip.
     */
    public static String getLocalUrl(Context context, String zipAsset, String pathInZip, boolean reExtract) {
        // Each asset unpacks to its own directory: "web.zip" goes to files/web.
        File dir = new File(context.getFilesDir(), zipAsset.replace(".zip", ""));
        File page = new File(dir, pathInZip);
        // Only pathInZip is checked. While it exists, other files that are gone are not restored
        // unless reExtract is true.
        if (reExtract || !page.exists()) {
            // An extraction error is only logged, and the URL is still returned.
            try (ZipInputStream zin = new ZipInputStream(context.getAssets().open(zipAsset))) {
                ZipEntry entry;
                byte[] buf = new byte[4096];
                while ((entry = zin.getNextEntry()) != null) {
                    File out = new File(dir, entry.getName());
                    if (entry.isDirectory()) {
                        out.mkdirs();
                        continue;
                    }
                    // A zip need not list its directories, so each file's parent is created here.
                    out.getParentFile().mkdirs();
                    try (OutputStream os = new FileOutputStream(out)) {
                        int n;
                        // read returns -1 at the end of the current entry, not of the whole
                        // archive.
                        while ((n = zin.read(buf)) != -1) {
                            os.write(buf, 0, n);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.printStackTrace(e);
            }
        }
        return "file://" + page.getAbsolutePath();
    }

    /** True when the tester marker file .aa/aa/aa/test.txt exists on the SD card; checked once. */
    public static boolean isTester() {
        // Cached after the first call; a marker file added later is not seen until the process
        // restarts.
        if (tester == null) {
            boolean found = false;
            try {
                found = new File(Sysgetter.getSDCardPathOnly(".aa/aa/aa/test.txt")).exists();
            } catch (Exception e) {
                Logger.printStackTrace(e);
            }
            // A failed check counts as not a tester and is cached as well.
            tester = found;
        }
        return tester;
    }

    /** Shows a toast on the UI thread, for testers only. */
    public static void tryShowTestToast(final String msg) {
        if (!isTester()) {
            return;
        }
        final Context ctx = AdSDKApi.GetContext();
        if (ctx == null) {
            return;
        }
        // A toast needs a Looper, so the call is posted to the main thread whatever thread calls
        // this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }
            }
        });
    }

    public static boolean isInstallGooglePlay(Context context) {
        return Tools.isInstall(context, "com.android.vending");
    }
}
