package com.games.gp.sdks.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.games.gp.sdks.SdkTestBase;
import com.games.gp.sdks.account.log.LogAPI;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.config.FirebaseRemoteConfigManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Locale;


/** The rules the account jobs rest on. */
public class AccountRulesTest extends SdkTestBase {

    @After
    public void restore() {
        FirebaseRemoteConfig.clearRemoteValues();
    }

    @Test
    public void loginTypeFollowsStoredAppChannelAndVersion() {
        Activity act = startGame();
        PlaneBiz biz = PlaneBiz.getInstance();
        // Each call also stores the current app, channel and version, so an immediate second call
        // gives 0. The codes are 3 for nothing stored or another app, 2 for another channel, 1 for
        // another version and 0 for all the same.
        assertEquals(3, biz.getLoginType()); // nothing stored: first login
        assertEquals(0, biz.getLoginType()); // same app, channel and version
        SharedPreferences sp = act.getSharedPreferences("login_type_file", Context.MODE_PRIVATE);
        sp.edit().putInt("login_versioncode_key", 7).commit();
        assertEquals(1, biz.getLoginType()); // same channel, other version
        assertEquals(0, biz.getLoginType());
        sp.edit().putString("login_channelid_key", "9").commit();
        assertEquals(2, biz.getLoginType()); // other channel
        sp.edit().putInt("login_appid_key", 4000).commit();
        assertEquals(3, biz.getLoginType()); // other app
    }

    @Test
    public void requestFormGoesToTheGpServerAndErrorsThrow() throws Exception {
        // The echo stub fills each ${name} from the request's fields; a field that was not sent
        // stays as the literal placeholder.
        serve("t/echo", "appid=${appid}|channel_id=${channel_id}|versionCode=${versionCode}|language=${language}|a=${a}|b=${b}");
        startGame();
        String common = "appid=5000|channel_id=1|versionCode=1|language=" + Locale.getDefault().getLanguage();
        // The value "x y&z=1" arrives intact, so it was sent as one encoded field and not split at
        // & or =.
        JSONObject body = new JSONObject().put("a", "x y&z=1").put("b", new JSONObject().put("n", 2));
        // scheme and host come from gp.server; each member is its own field, URL-encoded
        assertEquals(common + "|a=x y&z=1|b={\"n\":2}",
                HttpClientUtil.postString("https://api.gamesdk.example/t/echo", "", body));
        // with a key the body goes as that one JSON field; the query is kept
        assertEquals(common + "|a=v|b=q", HttpClientUtil.postString("https://other.example/t/echo?b=q", "data",
                new JSONObject().put("a", "v")));
        // A null body sends only the common fields.
        assertEquals(common + "|a=${a}|b=${b}", HttpClientUtil.postString("https://other.example/t/echo", "data", null));
        try {
            HttpClientUtil.postString("https://api.gamesdk.example/t/missing", "", null); // 404
            fail("no exception on an HTTP error");
        } catch (Exception expected) {
        }
        System.setProperty("gp.server", "http://127.0.0.1:1"); // nothing listens there
        try {
            HttpClientUtil.postString("https://api.gamesdk.example/t/echo", "", null);
            fail("no exception without a connection");
        } catch (Exception expected) {
        }
    }

    @Test
    public void fullPageShownOnTheStartAfterTheServerEnabledIt() throws Exception {
        // Only the all-params reply is changed. The first start saves the flag, and the second
        // start shows the page.
        serve("game/getAllParam", "{\"status\":1,\"data\":{\"isShowFullPage\":1}}");
        Activity first = startGame();
        GPSDK.initAPI(first, true, null, "SDKLinkUI");
        for (int i = 0; i < 60 && !Global.isShowFullPage; i++) {
            idle(50);
        }
        Global.isShowFullPage = false; // a new process
        Activity next = startGame();
        GPSDK.initAPI(next, true, null, "SDKLinkUI");
        for (int i = 0; i < 60 && AccountJobsTest.shown(FullDialog.class) == null; i++) {
            idle(50);
        }
        Dialog full = AccountJobsTest.shown(FullDialog.class);
        assertNotNull("FullDialog not shown", full);
        assertEquals(System.getProperty("gp.server") + "/ad/full.html", AccountJobsTest.loadedUrl(full));
    }

    @Test
    public void nicknameKeptWhenTheServerRefusesOrIsUnreachable() throws Exception {
        // The refused update reaches the callback as the server's reply; the unreachable one gives
        // empty arguments. Neither changes the saved nickname.
        serve("user/updateUser", "{\"status\":0,\"msg\":\"taken\"}");
        startGame();
        GPSDK.fastLogin();
        GPSDK.updateUserInfo("", "Taken", "OnUpd");
        assertEquals("SDKLinkUI.OnUpd({\"status\":0,\"msg\":\"taken\"})", awaitMessage("SDKLinkUI.OnUpd(", 3000));
        System.setProperty("gp.server", "http://127.0.0.1:1");
        GPSDK.updateUserInfo("", "Lost", "OnLost");
        assertEquals("SDKLinkUI.OnLost()", awaitMessage("SDKLinkUI.OnLost(", 3000));
        Global.curAccount = null;
        assertEquals("Guest100001", GPSDK.getNickName());
    }

    @Test
    public void logsSentOnlyForTypesTheServerEnabled() throws Exception {
        startGame();
        Constants.logInitJson = "";
        Constants.arrLogInit = null;
        // Type 1 is never initialized and type 9 is not enabled by the server, so both call back
        // with empty arguments.
        LogAPI.initLogT(2);
        LogAPI.initLogT(9); // not in the server's list
        LogAPI.sendLogT(1, "L1");
        LogAPI.sendLogT(2, "L2");
        LogAPI.sendLogT(9, "L9");
        assertEquals("SDKLinkUI.L1()", awaitMessage("SDKLinkUI.L1(", 3000));
        assertEquals("SDKLinkUI.L2({\"status\":1})", awaitMessage("SDKLinkUI.L2(", 3000));
        assertEquals("SDKLinkUI.L9()", awaitMessage("SDKLinkUI.L9(", 3000));

        // A page log sent before its type is initialized is dropped, not queued; type 0 is never
        // sent.
        LogAPI.sendPageLogT(4, "before", null);
        LogAPI.initLogT(4);
        LogAPI.sendPageLogT(4, "after", null);
        LogAPI.sendPageLogT(0, "zero", null);
        idle(300);
        assertFalse(logged("new page log ----> before"));
        assertTrue(logged("new page log ----> after"));
        assertFalse(logged("new page log ----> zero"));

        serve("bigbear/getLogInit", "{\"status\":0}");
        Constants.logInitJson = "";
        Constants.arrLogInit = null;
        // After a reply without status 1, even a type the server enabled before calls back empty.
        LogAPI.initLogT(1); // refused config enables nothing
        LogAPI.sendLogT(1, "R1");
        assertEquals("SDKLinkUI.R1()", awaitMessage("SDKLinkUI.R1(", 3000));
    }

    @Test
    public void helpAndAboutAreCutFromTheHelpaboutAsset() {
        startGame();
        assertEquals("Tap the buttons to play. Your progress is saved on this device and on our server.",
                GPSDK.gethelpstr());
        assertEquals("GP Games SDK demo build.", GPSDK.getaboutstr());
    }

    @Test
    @Config(shadows = AccountRulesTest.MarkerWordsHelpabout.class)
    public void helpAndAboutMayHoldTheMarkerWords() {
        startGame();
        // "send" and "Send" contain "end", and the help text contains "about". The cut must still
        // split only at "help=", "about=" and the final "end".
        assertEquals("Tap send to tell us about a bug.", GPSDK.gethelpstr());
        assertEquals("Send us your ideas.", GPSDK.getaboutstr());
    }

    @Test
    public void updateDialogOnlyForAHigherVersionCode() {
        startGame();
        int before = ShadowDialog.getShownDialogs().size();
        // versionCode is 1. "1_1" is equal, "1_0" is lower, "oops" does not parse and "2" has no
        // second part, so none of them shows a dialog.
        for (String flags : new String[] {"1_1", "1_0", "oops", "2"}) {
            FirebaseRemoteConfig.setRemoteValue("checkUpdate", flags);
            FirebaseRemoteConfigManager.initModule();
            idle(0);
            assertEquals(flags, before, ShadowDialog.getShownDialogs().size());
        }
        FirebaseRemoteConfig.setRemoteValue("checkUpdate", "2_2");
        // updateMsg sets only title and btnCancel, so the positive button keeps "Update now".
        FirebaseRemoteConfig.setRemoteValue("updateMsg", "{\"title\":\"New!\",\"btnCancel\":\"Later\"}");
        FirebaseRemoteConfigManager.initModule();
        idle(0);
        AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size());
        assertEquals("New!", shadowOf(dlg).getTitle().toString());
        assertEquals("Update now", dlg.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Later", dlg.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The dialog cannot be dismissed with back; only its buttons close it.
        assertFalse(shadowOf(dlg).isCancelable());
    }

    @Test
    public void loadTypeSavedEarlierKeptWhenTheRemoteHasNone() {
        startGame();
        // A loadType saved earlier is kept when the remote config has none.
        DataCenter.SetIntToSp("loadType", 1);
        FirebaseRemoteConfigManager.initModule(); // the remote config has no loadType
        idle(0);
        assertEquals(1, DataCenter.GetIntFromSp("loadType", -1));
        assertEquals(1, FirebaseRemoteConfigManager.getLoadType());
    }

    // ---- helpers

    @Override
    protected Activity startGame() {
        AccountJobsTest.freshProcess();
        return super.startGame();
    }

    /** A helpabout asset whose help and about texts hold the letters of the markers. */
    @Implements(GPSDK.class)
    public static class MarkerWordsHelpabout {
        @Implementation
        protected static String gethelpabout() {
            return "help=Tap send to tell us about a bug.about=Send us your ideas.end";
        }
    }

    private boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
