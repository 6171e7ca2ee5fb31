package com.games.gp.sdks.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import com.games.gp.sdks.SdkTestBase;
import com.games.gp.sdks.account.log.LogAPI;
import com.games.gp.sdks.account.log.LogBiz;
import com.games.gp.sdks.account.rank.RankAPI;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.config.FirebaseRemoteConfigManager;
import com.games.gp.sdks.ui.ComplaintDialog;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.TimeZone;

/** One test per account job, each started as Unity calls the SDK, against the server stand-in. */
public class AccountJobsTest extends SdkTestBase {

    @After
    public void clearRemoteConfig() {
        // Remote values a test set would otherwise still be there in the next test.
        FirebaseRemoteConfig.clearRemoteValues();
    }

    @Test
    public void initApiLogsInSendsPackListAndOpensStartPage() {
        initGame();
        assertEquals("100001", GPSDK.getUid());
        assertEquals("SDKLinkUI.onGotPackListData({\"status\":1,\"data\":[{\"id\":1,\"name\":\"Starter Pack\",\"price\":\"0.99\"}]})",
                awaitMessage("SDKLinkUI.onGotPackListData(", 3000));
        String url = awaitPage(NewBrowserDialog.class);
        assertTrue(url, url.startsWith(System.getProperty("gp.server") + "/ad/start.html?appid=5000&"));
    }

    @Test
    public void userInfoAndNicknameUpdateIsSaved() {
        login();
        assertEquals("Guest100001", GPSDK.getNickName());
        assertEquals("1", GPSDK.getChannelId());
        GPSDK.updateUserInfo("5550100", "Neo", "OnUpdate");
        assertEquals("SDKLinkUI.OnUpdate({\"status\":1,\"msg\":\"ok\"})", awaitMessage("SDKLinkUI.OnUpdate(", 3000));
        Global.curAccount = null; // the saved login record answers now
        assertEquals("Neo", GPSDK.getNickName());
        assertEquals("100001", GPSDK.getUid());
    }

    @Test
    public void cdKeyKnownAndUnknown() {
        initGame();
        GPSDK.getCDKey("GIFT2026");
        String known = awaitMessage("SDKLinkUI.onGotCDKey(", 3000);
        assertTrue(known, known.contains("\"status\":1") && known.contains("GIFT2026"));
        GPSDK.getCDKeyWithCallback("NOPE1", "CdkCb");
        assertEquals("CdkCb.OnResult({\"status\":0,\"msg\":\"unknown cdkey NOPE1\"})", awaitMessage("CdkCb.OnResult(", 3000));
    }

    @Test
    public void ranksAndPvpGiveBackWhatWasSet() {
        login();
        String uid = GPSDK.getUid();
        GPSDK.uploadRankScoreT(120, "OnUp");
        assertEquals("SDKLinkUI.OnUp({\"status\":1})", ask("SDKLinkUI.OnUp("));
        GPSDK.getRanksDataT("OnRanks");
        assertTrue(ask("SDKLinkUI.OnRanks(").contains("{\"uid\":\"" + uid + "\",\"score\":120"));
        GPSDK.uploadUserRankDataT("OnInfo");
        assertEquals("SDKLinkUI.OnInfo({\"status\":1})", ask("SDKLinkUI.OnInfo("));
        GPSDK.getDynamicChargeConfig("DynCb");
        assertEquals("DynCb.OnResult({\"status\":1,\"data\":{\"charge_open\":1}})", ask("DynCb.OnResult("));

        RankAPI.setRanksT("weekly", 50.5f, 3f, null, "OnSetR");
        ask("SDKLinkUI.OnSetR(");
        RankAPI.getRanksT("weekly", 10, null, "OnGetR");
        assertEquals("SDKLinkUI.OnGetR({\"status\":1,\"data\":[{\"uid\":\"" + uid + "\",\"score\":50.5,\"score_ext\":3}]})",
                ask("SDKLinkUI.OnGetR("));
        RankAPI.setPvpArchiveT("{\"hero\":3}", "OnSetA");
        ask("SDKLinkUI.OnSetA(");
        RankAPI.getPvpArchiveT("OnGetA");
        assertEquals("SDKLinkUI.OnGetA({\"status\":1,\"data\":\"{\\\"hero\\\":3}\"})", ask("SDKLinkUI.OnGetA("));
        RankAPI.setPvpRankT("arena", 7f, "OnSetP");
        ask("SDKLinkUI.OnSetP(");
        RankAPI.getPvpRankT("arena", 0, 9, false, "OnRankP");
        assertEquals("SDKLinkUI.OnRankP({\"status\":1,\"score\":7,\"data\":[{\"uid\":\"" + uid + "\",\"score\":7,\"rank\":1}]})",
                ask("SDKLinkUI.OnRankP("));
        RankAPI.getPvpRivalT("arena", uid, "OnRival");
        assertEquals("SDKLinkUI.OnRival({\"status\":1,\"data\":{\"uid\":\"" + uid + "\",\"score\":7,\"archive\":\"{\\\"hero\\\":3}\"}})",
                ask("SDKLinkUI.OnRival("));
        RankAPI.getPvpNearUsersT("arena", 5f, "OnNear");
        assertEquals("SDKLinkUI.OnNear({\"status\":1,\"data\":[]})", ask("SDKLinkUI.OnNear(")); // the player is not near himself
    }

    @Test
    public void logsSentAndFailedOnesFlushedOnExit() {
        login();
        // Clearing the cached log config makes initLogT fetch it again rather than use what an
        // earlier test left.
        Constants.logInitJson = "";
        Constants.arrLogInit = null;
        LogAPI.initLogT(LogBiz.LOG_TYPE_DEATH);
        LogAPI.setDeathScore(300);
        LogAPI.setDeathRoadName(4);
        LogAPI.sendLogT(LogBiz.LOG_TYPE_DEATH, "OnLog");
        assertEquals("SDKLinkUI.OnLog({\"status\":1})", ask("SDKLinkUI.OnLog("));

        String server = System.getProperty("gp.server");
        System.setProperty("gp.server", "http://127.0.0.1:1"); // nothing listens there
        LogAPI.sendLogT(LogBiz.LOG_TYPE_DEATH, "OnLost");
        // A failed send calls back with empty arguments.
        assertEquals("SDKLinkUI.OnLost()", ask("SDKLinkUI.OnLost("));
        // The server is restored before exitGame so the kept log can be delivered. Clearing the
        // log lets logged() see only this exit.
        System.setProperty("gp.server", server);
        ShadowLog.clear();
        GPSDK.exitGame();
        idle(300);
        assertTrue(logged("LogCache flush"));
        ShadowLog.clear();
        GPSDK.exitGame(); // the kept log was delivered, so nothing is left to send
        idle(300);
        assertTrue(!logged("LogCache flush"));
    }

    @Test
    public void mailCountAndMailDialog() {
        initGame();
        // With no read ids stored, the stub's one mail counts as unread. The first call's result
        // is not checked; the count of 1 is only expected after idling.
        DataCenter.SetStringToSp("mail_read_ids", "");
        GPSDK.getNeverReadMailNum();
        idle(500);
        assertEquals(1, GPSDK.getNeverReadMailNum());
        // An array holds the count because the lambda can only capture an effectively final local.
        int[] closed = {0};
        GPSDK.showMailDialog(() -> closed[0]++);
        idle(500);
        Dialog mail = shown(MailDialog.class);
        assertNotNull(mail);
        find(mail.getWindow().getDecorView(), "Claim").performClick();
        assertEquals("SDKLinkUI.giveUserReward({\"gold\":100})", ask("SDKLinkUI.giveUserReward("));
        assertEquals("SDKLinkUI.onMailCountChanged(0)", ask("SDKLinkUI.onMailCountChanged(0"));
        assertEquals(0, GPSDK.getNeverReadMailNum());
        find(mail.getWindow().getDecorView(), "Close").performClick();
        idle(0);
        assertEquals(1, closed[0]);
    }

    @Test
    public void screensToastDialogComplaintStoreAndBrowser() {
        Activity act = startGame();
        GPSDK.showToastT("Saved!");
        idle(0);
        assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
        GPSDK.showDialog("Server is busy");
        idle(0);
        assertEquals("Server is busy", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        // The count is checked relative to the stored value, so the test holds whatever was kept
        // before.
        int complaints = DataCenter.GetIntFromSp("_complaint_times", 0);
        GPSDK.showActivityDialog();
        idle(0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ComplaintDialog);
        assertEquals(complaints + 1, DataCenter.GetIntFromSp("_complaint_times", 0));

        GPSDK.jumpToGP();
        Intent store = shadowOf(act).getNextStartedActivity();
        assertEquals("market://details?id=" + act.getPackageName(), store.getDataString());
        assertEquals("com.android.vending", store.getPackage());

        Intent page = new Intent();
        page.putExtra(NewBrowserDialog.HOME_PAGE_URL, "http://127.0.0.1/p.html?x=1");
        page.putStringArrayListExtra(NewBrowserDialog.PARAM_KEYS, new ArrayList<>(Arrays.asList("lvl", "name")));
        // There are two keys and one value. The URL gets lvl=7 and no name, so a key without a
        // value is left out.
        page.putStringArrayListExtra(NewBrowserDialog.PARAM_VALUES, new ArrayList<>(Collections.singletonList("7")));
        new NewBrowserDialog(act, page).show();
        String url = loadedUrl(ShadowDialog.getLatestDialog());
        // The order is the page's own query, then the extra params, then the common ones.
        assertTrue(url, url.startsWith("http://127.0.0.1/p.html?x=1&lvl=7&appid=5000&app_id=5000&api=1&language="));
        assertTrue(url, url.contains("&channel_id=1&version=1.0&versionCode=1&")
                && url.contains("&regTime=" + Global.regTime + "&") && url.endsWith("&token="));
    }

    @Test
    public void servicesMemListenerAndPush() throws Exception {
        Activity act = startGame();
        File listeners = new File(Environment.getExternalStorageDirectory(), ".joym/listeners.txt");
        // Deleting first lets the single-line assertion start from an empty file.
        listeners.delete();
        GPSDK.addMemListener();
        GPSDK.addMemListener(); // the app's line is updated, not added twice
        assertEquals(Collections.singletonList("GP SDK|" + act.getPackageName() + "|" + android.os.Process.myPid()),
                Files.readAllLines(listeners.toPath()));

        GPSDK.sendPushAtTime("Come back", "Your energy is full", "2030-01-02 08:00:00", "PushCb");
        // The date is parsed in the default zone and written in Asia/Shanghai, so send_time is the
        // same instant in that zone. With a UTC default, 08:00:00 becomes 16:00:00.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.util.Date when = fmt.parse("2030-01-02 08:00:00");
        fmt.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        assertEquals("PushCb.OnResult({\"status\":1,\"msg\":\"ok\",\"send_time\":\"" + fmt.format(when) + "\"})",
                ask("PushCb.OnResult("));
        GPSDK.delPush("7,8", "DelCb");
        assertEquals("DelCb.OnResult({\"status\":1,\"msg\":\"ok\",\"ids\":\"7,8\"})", ask("DelCb.OnResult("));
    }

    @Test
    public void remoteConfigParamsLoadTypeAndUpdateDialog() {
        FirebaseRemoteConfig.setRemoteValue("coins", "250");
        FirebaseRemoteConfig.setRemoteValue("rate", "0.25");
        FirebaseRemoteConfig.setRemoteValue("pvp", "true");
        FirebaseRemoteConfig.setRemoteValue("loadType", "2");
        FirebaseRemoteConfig.setRemoteValue("checkUpdate", "1_5"); // above versionCode 1
        Activity act = startGame(); // fetches the remote config
        assertEquals(250, GPSDK.getRemoteLongParam("coins", 1));
        assertEquals(0.25, GPSDK.getRemoteDoubleParam("rate", 1), 0);
        assertTrue(GPSDK.getRemoteBooleanParam("pvp", false));
        assertEquals("none", GPSDK.getRemoteStringParam("missing", "none"));
        // loadType is both returned and kept in the preferences.
        assertEquals(2, FirebaseRemoteConfigManager.getLoadType());
        assertEquals(2, DataCenter.GetIntFromSp("loadType", -1));

        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Update", shadowOf(update).getTitle().toString());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("market://details?id=" + act.getPackageName(), shadowOf(act).getNextStartedActivity().getDataString());
    }

    // ---- helpers

    /** Clears what a new process would not have: the one-shot start-up page, login tries and an old activity. */
    static void freshProcess() {
        // These private static fields are set by name; a renamed field makes this throw.
        ReflectionHelpers.setStaticField(GPSDK.class, "hasRequestedAdPage", false);
        ReflectionHelpers.setStaticField(GPSDK.class, "tryLoginTimes", 0);
        ReflectionHelpers.setStaticField(AdSDKApi.class, "mContext", null);
        Global.curAccount = null;
    }

    @Override
    protected Activity startGame() {
        // The reset comes first so the new activity starts from the cleared state.
        freshProcess();
        return super.startGame();
    }

    private Activity login() {
        Activity act = startGame();
        GPSDK.fastLogin();
        return act;
    }

    private Activity initGame() {
        Activity act = startGame();
        GPSDK.initAPI(act, true, null, "SDKLinkUI");
        // This waits up to 60 × 50 ms = 3 s for the login and returns either way; the tests then
        // assert on what they need.
        for (int i = 0; i < 60 && Global.curAccount == null; i++) {
            idle(50);
        }
        return act;
    }

    private String ask(String prefix) {
        String m = awaitMessage(prefix, 3000);
        assertNotNull("no Unity message " + prefix, m);
        return m;
    }

    private boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private String awaitPage(Class<? extends Dialog> cls) {
        // This polls up to 60 times, 50 ms apart, before failing.
        for (int i = 0; i < 60 && shown(cls) == null; i++) {
            idle(50);
        }
        assertNotNull(cls.getSimpleName() + " not shown", shown(cls));
        return loadedUrl(shown(cls));
    }

    static Dialog shown(Class<? extends Dialog> cls) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (cls.isInstance(d)) {
                return d;
            }
        }
        return null;
    }

    static String loadedUrl(Dialog d) {
        // With a null text, find returns only a WebView, so the cast holds; a dialog without a
        // shown WebView fails here.
        return shadowOf((WebView) find(d.getWindow().getDecorView(), null)).getLastLoadedUrl();
    }
}
