package com.games.gp.sdks.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.games.gp.sdks.OnShareResult;
import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.SdkTestBase;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.ad.biz.AdLogManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The Facebook jobs as Unity calls them through GPSDK. */
@Config(shadows = {FacebookTest.Events.class, FacebookTest.Firebase.class, FacebookTest.Logs.class,
        FacebookTest.Dialog.class, FacebookTest.Api.class, FacebookTest.Messenger.class})
public class FacebookTest extends SdkTestBase {
    // Package name of the Facebook app. install() registers it, and jumpToFBPage is expected to
    // aim its intent at it.
    private static final String FB = "com.facebook.katana";

    /** What the SDK hands to Facebook, Firebase and the server log, one line each (recorded by the shadows below). */
    public static final List<String> sent = new CopyOnWriteArrayList<>();

    // The recorder list, the current token and isJumpToFBGroup are all static, so each test starts
    // from cleared values. Otherwise one test's login or jump would leak into the next.
    @Before
    public void signOut() {
        sent.clear();
        AccessToken.setCurrentAccessToken(null);
        SDKMainActivity.isJumpToFBGroup = false;
    }

    // Clearing the Unity messages after each wait matters when the next call uses the same prefix.
    // Without it, the next wait would find the previous answer.
    private String call(String prefix) {
        String m = awaitMessage(prefix, 2000);
        UnityPlayer.clearMessages();
        return m;
    }

    // The ApplicationInfo carries the same package name as the PackageInfo.
    private static void install(Activity a) {
        PackageInfo info = new PackageInfo();
        info.packageName = FB;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = FB;
        shadowOf(a.getPackageManager()).installPackage(info);
    }

    // The message has the form FbCB.OnResult({...}). The prefix and the closing ")" are cut off to
    // leave the JSON of the user.
    private static void assertUser(String msg) throws Exception {
        JSONObject user = new JSONObject(msg.substring("FbCB.OnResult(".length(), msg.length() - 1));
        assertEquals(GraphRequest.STANDIN_USER_ID, user.getString("id"));
        assertEquals("Stand-in User", user.getString("name"));
        assertEquals("https://graph.standin.example/10000000001/picture", user.getString("icon"));
    }

    @Test
    public void loginSignsInAndSendsTheUserToUnity() throws Exception {
        startGame();
        GPSDK.loginFBWithCallback("FbCB");
        assertUser(call("FbCB.OnResult("));
        assertNotNull(AccessToken.getCurrentAccessToken());
        // The log line reads "log type site result", as the Logs recorder writes it.
        assertTrue(sent.contains("log fb_login 1 1"));
    }

    @Test
    public void loginWhenSignedInKeepsTheSession() throws Exception {
        startGame();
        // assertSame below shows that a login while signed in keeps this token object and does not
        // replace it.
        AccessToken token = new AccessToken("t", GraphRequest.STANDIN_USER_ID);
        AccessToken.setCurrentAccessToken(token);
        GPSDK.loginFBWithCallback("FbCB");
        assertUser(call("FbCB.OnResult("));
        assertSame(token, AccessToken.getCurrentAccessToken());
    }

    @Test
    public void friendsNeedALogin() throws Exception {
        startGame();
        GPSDK.getFBFriends("FriendsCB");
        // Without a login, the callback gets an empty argument rather than a list.
        assertEquals("FriendsCB.OnResult()", call("FriendsCB.OnResult("));
        GPSDK.loginFBWithCallback("FbCB");
        call("FbCB.OnResult(");
        GPSDK.getFBFriends("FriendsCB");
        String msg = call("FriendsCB.OnResult(");
        JSONArray friends = new JSONArray(msg.substring("FriendsCB.OnResult(".length(), msg.length() - 1));
        assertEquals(2, friends.length());
        assertEquals("Alice Standin", friends.getJSONObject(0).getString("name"));
        assertEquals("10000000003", friends.getJSONObject(1).getString("id"));
    }

    @Test
    public void shareAnswersUnityAndLogs() {
        startGame();
        GPSDK.shareFBWithCallback("ShareCB", false, "");
        assertEquals("ShareCB.OnResult(1)", call("ShareCB.OnResult("));
        // The site number follows the silent flag and the result follows success. Here 0 1 is a
        // dialog share that worked, 1 0 is a silent share without a user, and 1 1 is a silent
        // share while signed in.
        assertTrue(sent.contains("log fb_share 0 1"));
        assertTrue(sent.contains("firebase fb_share success"));
        // a silent share needs a signed-in user
        GPSDK.shareFBWithCallback("ShareCB", true, "");
        assertEquals("ShareCB.OnResult(0)", call("ShareCB.OnResult("));
        assertTrue(sent.contains("log fb_share 1 0"));
        assertTrue(sent.contains("firebase fb_share fail"));
        AccessToken.setCurrentAccessToken(new AccessToken("t", GraphRequest.STANDIN_USER_ID));
        GPSDK.shareFBWithCallback("ShareCB", true, "");
        assertEquals("ShareCB.OnResult(1)", call("ShareCB.OnResult("));
        assertTrue(sent.contains("log fb_share 1 1"));
    }

    @Test
    public void eachShareAnswersItsOwnCallback() {
        startGame();
        // A second share must answer SecondCB and not the callback of the first share.
        GPSDK.shareFBWithCallback("FirstCB", false, "");
        assertEquals("FirstCB.OnResult(1)", call("FirstCB.OnResult("));
        GPSDK.shareFBWithCallback("SecondCB", false, "");
        assertEquals("SecondCB.OnResult(1)", call("SecondCB.OnResult("));
    }

    @Test
    public void shareContentFollowsThePath() {
        Activity a = startGame();
        AccessToken.setCurrentAccessToken(new AccessToken("t", GraphRequest.STANDIN_USER_ID));
        // Expected link for an empty path: the store page of this app, with the referrer
        // utm_source=FB URL-encoded as utm_source%3DFB.
        String store = "https://play.google.com/store/apps/details?id=" + a.getPackageName() + "&referrer=utm_source%3DFB";
        // Expected link for the "dynmic" path. Only this prefix is checked, because the time value
        // and the quote follow it.
        String page = "http://api.gameshare.example/Fbshare?app_id=5000&time=";
        // A non-silent share goes through ShareDialog and is recorded as "dialog". A silent share
        // goes through ShareApi and is recorded as "api".
        for (boolean silent : new boolean[]{false, true}) {
            // The list is cleared in each round so that exactly the four shares of that round are
            // counted.
            sent.clear();
            for (String path : new String[]{"", "dynmic", "/sdcard/shot.png", "file:///sdcard/b.png"}) {
                GPSDK.shareFBWithCallback("ShareCB", silent, path);
                assertEquals("ShareCB.OnResult(1)", call("ShareCB.OnResult("));
            }
            String by = silent ? "api " : "dialog ";
            List<String> shared = new ArrayList<>();
            for (String s : sent) {
                if (s.startsWith(by)) {
                    shared.add(s);
                }
            }
            assertEquals(4, shared.size());
            assertTrue(shared.get(0), shared.get(0).startsWith(by + "link " + store));
            assertTrue(shared.get(1), shared.get(1).startsWith(by + "link " + page));
            assertEquals(by + "photo file:///sdcard/shot.png", shared.get(2));
            assertEquals(by + "photo file:///sdcard/b.png", shared.get(3));
        }
    }

    @Test
    public void gameRequestGoesToTheFriends() {
        startGame();
        GPSDK.sendGameRequest("ReqCB", "Come and play");
        assertEquals("ReqCB.OnResult(1)", call("ReqCB.OnResult("));
        // A one-element array, because the anonymous callback can only write to an effectively
        // final local.
        final Object[] got = new Object[1];
        FacebookShareManager.sendGameRequest("Come and play", new OnShareResult() {
            @Override
            public void OnSuccess(Object obj) {
                got[0] = obj;
            }

            @Override
            public void OnFailed(Object obj) {
                got[0] = "failed " + obj;
            }
        });
        // Gives the request's callback time to run on the main looper before got[0] is read.
        idle(100);
        // On success the request hands 2 to OnSuccess.
        assertEquals(2, got[0]);
    }

    @Test
    public void imageMessageGoesToMessenger() {
        startGame();
        GPSDK.sendImageMessageToFB("/sdcard/shot.png");
        assertTrue(sent.contains("messenger 8911 file:///sdcard/shot.png image/*"));
    }

    @Test
    public void jumpToPageOpensTheFacebookApp() {
        Activity a = startGame();
        GPSDK.jumpToFBPage("https://www.facebook.com/somepage");
        // With Facebook not installed, nothing is started.
        assertNull(shadowOf(a).getNextStartedActivity());
        install(a);
        GPSDK.jumpToFBPage("https://www.facebook.com/groups/123");
        // Only a groups URL sets this flag and logs the Firebase "Jump" event.
        assertTrue(SDKMainActivity.isJumpToFBGroup);
        assertTrue(sent.contains("firebase JoinFBGrop Jump"));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(FB, i.getPackage());
        assertEquals("https://www.facebook.com/groups/123", i.getDataString());
        // The flag is reset by hand, so the next check shows that a plain page URL leaves it
        // false.
        SDKMainActivity.isJumpToFBGroup = false;
        sent.clear();
        GPSDK.jumpToFBPage("https://www.facebook.com/somepage");
        assertFalse(SDKMainActivity.isJumpToFBGroup);
        assertFalse(sent.contains("firebase JoinFBGrop Jump"));
        assertEquals("https://www.facebook.com/somepage", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void isInstallFBFollowsThePackage() {
        Activity a = startGame();
        assertFalse(GPSDK.isInstallFB());
        install(a);
        assertTrue(GPSDK.isInstallFB());
    }

    @Test
    public void eventsReachFacebookAndFirebase() {
        startGame();
        GPSDK.sendJoinGroupPageShow();
        GPSDK.sendFBValueEvent("level_up", 3.5);
        GPSDK.sendFBEvent("level_up", "{\"level\":3,\"mode\":\"hard\"}");
        GPSDK.sendFBEvent("tutorial_done", "");
        assertTrue(sent.contains("firebase JoinFBGrop Show"));
        assertTrue(sent.contains("fb level_up 3.5"));
        // JSON parameters reach Facebook as a Bundle, printed here with its keys sorted.
        assertTrue(sent.contains("fb level_up {level=3, mode=hard}"));
        // Empty parameters call logEvent(name) with no Bundle at all.
        assertTrue(sent.contains("fb tutorial_done"));
    }

    // ---- recorders: each keeps what the SDK handed over, then lets the stand-in answer as before

    private static String text(Bundle b) {
        // The keys are sorted so that the recorded text does not depend on Bundle iteration order.
        TreeMap<String, Object> m = new TreeMap<>();
        for (String k : b.keySet()) {
            m.put(k, b.get(k));
        }
        return m.toString();
    }

    private static String text(ShareContent c) {
        if (c instanceof ShareLinkContent) {
            // Reads the private fields by name. A missing quote prints as "null".
            return "link " + ReflectionHelpers.getField(c, "contentUrl") + " " + ReflectionHelpers.getField(c, "quote");
        }
        // Only the first photo of a photo share is recorded.
        List<Object> photos = ReflectionHelpers.getField(c, "photos");
        return "photo " + ReflectionHelpers.getField(photos.get(0), "imageUrl");
    }

    @Implements(AppEventsLogger.class)
    public static class Events {
        @Implementation
        protected void logPurchase(BigDecimal amount, Currency currency) {
            sent.add("fb purchase " + amount + " " + currency);
        }

        @Implementation
        protected void logEvent(String name, double value, Bundle params) {
            sent.add("fb " + name + " " + value + " " + text(params));
        }

        @Implementation
        protected void logEvent(String name, double value) {
            sent.add("fb " + name + " " + value);
        }

        @Implementation
        protected void logEvent(String name) {
            sent.add("fb " + name);
        }

        @Implementation
        protected void logEvent(String name, Bundle params) {
            sent.add("fb " + name + " " + text(params));
        }
    }

    @Implements(FirebaseAnalytics.class)
    public static class Firebase {
        @Implementation
        protected void logEvent(String name, Bundle params) {
            // Only the "param" entry of the Firebase Bundle is recorded.
            sent.add("firebase " + name + " " + params.getString("param"));
        }
    }

    @Implements(AdLogManager.class)
    public static class Logs {
        @Implementation
        protected static void sendNotAdLog(String type, int site, String result) {
            sent.add("log " + type + " " + site + " " + result);
        }
    }

    @Implements(ShareDialog.class)
    public static class Dialog {
        @RealObject
        private ShareDialog real;

        @Implementation
        protected void show(ShareContent content) {
            sent.add("dialog " + text(content));
            // The @Direct reflector runs the real show() and skips this shadow. Calling
            // real.show() itself would re-enter the shadow without end.
            reflector(DialogDirect.class, real).show(content);
        }
    }

    @ForType(ShareDialog.class)
    interface DialogDirect {
        @Direct
        void show(ShareContent content);
    }

    @Implements(ShareApi.class)
    public static class Api {
        @Implementation
        protected static void share(ShareContent content, FacebookCallback<Sharer.Result> callback) {
            sent.add("api " + text(content));
            // Same pass-through as Dialog, for the static share().
            reflector(ApiDirect.class).share(content, callback);
        }
    }

    @ForType(ShareApi.class)
    interface ApiDirect {
        @Static
        @Direct
        void share(ShareContent content, FacebookCallback<Sharer.Result> callback);
    }

    @Implements(MessengerUtils.class)
    public static class Messenger {
        @Implementation
        protected static void shareToMessenger(Activity activity, int requestCode, ShareToMessengerParams params) {
            // Only records. It does not call the original, so nothing else happens on a Messenger
            // share.
            sent.add("messenger " + requestCode + " " + params.uri + " " + params.mimeType);
        }
    }
}
