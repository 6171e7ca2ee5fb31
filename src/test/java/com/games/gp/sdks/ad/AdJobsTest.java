package com.games.gp.sdks.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.SdkTestBase;
import com.games.gp.sdks.ServerDialog;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.channel.mobigame.MobiGame;
import com.games.gp.sdks.ad.models.PushController;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushPoolManager;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.exit.ExitMoreDialog;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;


/**
 * One test per ad job, each started as Unity starts it. The ad state of the SDK is static
 * (pools, counters, the init flag), so the ad tests run in a sandbox of their own (the extra
 * instrumented package only gives them one) and load the rules config RULES once per sandbox.
 */
@Config(instrumentedPackages = AdJobsTest.OWN_SANDBOX)
public class AdJobsTest extends SdkTestBase {
    static final String OWN_SANDBOX = "com.games.gp.sdks.adtests";
    /**
     * The order matters: everyNetworkServesAShow plays NETWORKS[i] at position 71 + i, which
     * matches the sign_channel order in RULES (71 admob through 78 adcolony).
     */
    static final String[] NETWORKS = {"admob", "facebook", "applovin", "ironsource", "vungle", "mobvista", "mopub", "adcolony"};

    /**
     * The ad config of these tests: one position per rule (coverParam) and units no other config
     * names. AD pool by priority (j-* first, q-a/q-b for the queue rule), Video pool by weight.
     */
    static final String RULES = json("{'status':1,'is_eu':0,'coverParam':["
            + "{'position':'0','push_rate':0},{'position':'11,-11,-29'},"
            + "{'position':'71','sign_channel':'admob'},{'position':'72','sign_channel':'facebook'},"
            + "{'position':'73','sign_channel':'applovin'},{'position':'74','sign_channel':'ironsource'},"
            + "{'position':'75','sign_channel':'vungle'},{'position':'76','sign_channel':'mobvista'},"
            + "{'position':'77','sign_channel':'mopub'},{'position':'78','sign_channel':'adcolony'},"
            + "{'position':'79','sign_channel':'gmg'},{'position':'21','max_play_times':2},"
            + "{'position':'22','max_play_times':3},{'position':'23','push_rate':0},"
            + "{'position':'-26','push_type':1,'use_cd':1},{'position':'27','sign_channel':'vungle'},"
            + "{'position':'-28','sign_channel':'admob'},{'position':'-74','sign_channel':'ironsource'},"
            + "{'position':'30','push_type':2,'sign_channel':'admob','convert_times':1}],'data':["
            + "{'ad_type':1,'pop_type':1,'ad_cd':30,'ad_detail':['admob|0|0|100|1|r-app|j-admob|',"
            + "'facebook|0|0|100|1|r-app|j-facebook|','applovin|0|0|100|1|r-app|j-applovin|',"
            + "'ironsource|0|0|100|1|r-key|j-ironsource|','vungle|0|0|1|1|r-app|q-a|','vungle|1|0|1|1|r-app|q-b|',"
            + "'mobvista|0|0|100|1|r-app|j-mobvista|r-key','mopub|0|0|100|1||j-mopub|',"
            + "'adcolony|0|0|100|1|r-app|j-adcolony|','gmg|5|0|100|1|x|j-gmg|x']},"
            + "{'ad_type':2,'pop_type':0,'ad_detail':['admob|100000|1000|1|2|r-app|w-big|','admob|0|1000|1|2|r-app|w-0|',"
            + "'ironsource|1|1000|1|2|r-key|w-ironsource|']},"
            + "{'ad_type':3,'pop_type':1,'ad_detail':['admob|0|0|1|3|r-app|r-banner|']},"
            + "{'ad_type':4,'pop_type':1,'ad_detail':['admob|0|0|1|4|r-app|r-native|','facebook|1|0|1|4|r-app|r-fb-native|']}]}");

    /**
     * Every single quote becomes a double quote, so a config written this way cannot hold an
     * apostrophe inside a value. For example, {'a':1} becomes {"a":1}.
     */
    static String json(String singleQuoted) {
        return singleQuoted.replace('\'', '"');
    }

    /** Restarts the server with the stand-in's replies but this ad config; returns the reply folder. */
    static Path serve(String adConfig) throws Exception {
        // The reply is keyed by the request path. setConfig writes the file for this same path.
        return serve("Adapi/getGpAdConfig", adConfig);
    }

    /**
     * This overwrites the reply in the folder that serve returned, so the next LoadData reads the
     * new config without another serve.
     */
    static void setConfig(Path dir, String adConfig) throws Exception {
        Files.write(dir.resolve("Adapi/getGpAdConfig.json"), adConfig.getBytes(StandardCharsets.UTF_8));
    }

    /** Lets ms pass (threads run, the main looper's clock moves) until done is true; returns done. */
    static boolean until(BooleanSupplier done, long ms) {
        // The loop steps 50 ms at a time, in both real time and main-looper time. Done is checked
        // once more after the time runs out. With ms 0 there is one idle and one check; with 2000
        // ms there are at most about 41 checks.
        for (long left = ms; ; left -= 50) {
            // The looper is idled before the first check so already posted work counts. This makes
            // until(x, 0) a plain "idle, then check".
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean() || left <= 0) {
                return done.getAsBoolean();
            }
            try {
                // The real sleep gives worker threads (network, ad loads) time to run. idleFor
                // then moves the paused looper clock, so delayed posts such as timeouts and
                // reloads can fire.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    static PushItem unit(ChannelType ch, PushType type, String unitId) {
        // This is null when no pool holds the unit. loadRules relies on that to tell whether RULES
        // is already loaded.
        return PushPoolManager.findPushItemByUnit(ch, type, unitId);
    }

    /** Today's plays of the listed units (stored counters, read through PushController). */
    static int plays(ChannelType ch, PushType type, String... unitIds) {
        int sum = 0;
        for (String id : unitIds) {
            PushItem item = unit(ch, type, id);
            // A unit that no pool holds counts 0. So callers may list ids that only some channels
            // have, such as q-a and q-b, which everyNetworkServesAShow passes for every network.
            sum += item == null ? 0 : PushController.getPushItemAlreadyPlayTimesToday(item);
        }
        return sum;
    }

    /** Loads RULES once per sandbox (as AdSDKApi.initAd does) and waits until every pool has a loaded unit. */
    static void loadRules() throws Exception {
        // VIP answers interstitials with OnVIPSkip, so a test that left VIP on would make every
        // later show in the sandbox skip.
        AdSDKApi.SetIsVip(false);
        PackageInfo facebook = new PackageInfo(); // the facebook channel serves only with the Facebook app
        facebook.packageName = "com.facebook.katana";
        // The fake Facebook app is installed before any load, so the facebook channel can be ready
        // when notReady checks it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
        // q-a is named only in RULES, so finding it means this sandbox already loaded RULES. Later
        // tests then reuse the pools with the counters earlier tests left.
        if (unit(ChannelType.vungle, PushType.AD, "q-a") == null) {
            serve(RULES);
            AdSDKApi.LoadData();
        }
        // Comparing against "" makes a timeout fail with the list of pools that are not ready, not
        // just with false.
        assertEquals("", until(() -> notReady().isEmpty(), 8000) ? "" : notReady());
    }

    static String notReady() {
        StringBuilder out = new StringBuilder();
        for (String n : NETWORKS) {
            if (!PushPoolManager.checkChannelCanPlay(ChannelType.paresType(n), PushType.AD)) {
                out.append(n).append(' ');
            }
        }
        for (PushType t : new PushType[] {PushType.Video, PushType.Banner, PushType.Native}) {
            if (!PushPoolManager.checkIsPushTypeHasReady(t)) {
                out.append(t).append(' ');
            }
        }
        // gmg is checked last and added without a trailing space.
        return PushPoolManager.checkChannelCanPlay(ChannelType.gmg, PushType.AD) ? out.toString() : out + "gmg";
    }

    /** The Unity answer to ShowWithCallbackName(position, cb). */
    String show(int position, String cb) {
        AdSDKApi.ShowWithCallbackName(position, cb);
        // Answers have the form "cb.OnX(n)", where n is the ad type that served: 1 interstitial, 2
        // video, 3 banner, 4 native. For example, show(-11, "Video") gives "Video.OnSuccess(2)".
        String m = awaitMessage(cb + ".", 3000);
        // The queue is cleared so the next show cannot read this answer as its own.
        UnityPlayer.clearMessages();
        return m;
    }

    static Dialog shown(Class<?> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // getShownDialogs keeps dismissed dialogs too. So this searches from the newest and
        // returns only one still showing, or null.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    static List<String> texts(View v) {
        // Texts are collected depth-first in child order. Views other than TextView and ViewGroup
        // add nothing.
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    static void click(Dialog d, String text) {
        clickIn(d.getWindow().getDecorView(), text);
        // Idling runs what the click posted, such as a dismiss, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean clickIn(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            // Only the first match in depth-first order is clicked. The result is performClick's,
            // so a text view with no listener reports false and the search stops there anyway.
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickIn(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static ViewGroup content() {
        // Banner and native ad views are added as children of this content frame.
        return AdSDKApi.GetContext().findViewById(android.R.id.content);
    }

    @Test
    public void startUpAsksConsentStoresAnswerAndPlaysPositionZero() throws Exception {
        // is_eu 1 makes the start-up ask for consent. Position 0 is the start-up ad, and position
        // 12 exists only for the checks below.
        serve(json("{'status':1,'is_eu':1,'coverParam':[{'position':'0'},{'position':'12'}],'data':[{'ad_type':1,"
                + "'pop_type':1,'ad_cd':30,'ad_detail':['admob|0|0|100|1|r-app|j-admob|','gmg|5|0|100|1|x|j-gmg|x']}]}"));
        // setup() runs the full create, start and resume lifecycle, so the activity can host the
        // consent dialog.
        ActivityController<SDKMainActivity> game = Robolectric.buildActivity(SDKMainActivity.class).setup();
        try {
            AdSDKApi.setGDPRStatus(false);
            // initAd loads once per process; LoadData is what it posts, so the load happens whatever ran before
            AdSDKApi.LoadData();
            GPSDK.initAPI(game.get(), true, null, "SDKLinkUI");
            assertTrue("consent dialog", until(() -> shown(ServerDialog.class) != null, 3000));
            ((AlertDialog) shown(ServerDialog.class)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle(100);
            // The negative button stores a refusal and still marks consent as asked.
            assertFalse(AdSDKApi.getGDPRStatus());
            assertTrue(AdSDKApi.getIsAlreadyGDPR());
            // the start-up ad (position 0, no callback) is playing: an interstitial now answers OnPlaying
            assertEquals("Start.OnPlaying(1)", show(12, "Start"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100)); // the playing flag times out
            // Once the playing flag has timed out, the same position plays normally.
            assertEquals("Start.OnSuccess(1)", show(12, "Start"));
        } finally {
            game.destroy();
        }
    }

    @Test
    public void interstitialAndVideoAnswerUnity() throws Exception {
        startGame();
        loadRules();
        assertEquals("Ad.OnSuccess(1)", show(11, "Ad"));
        assertEquals("Video.OnSuccess(2)", show(-11, "Video"));
        AdSDKApi.isVideoReadyT("VideoReady");
        assertEquals("VideoReady.OnResult(1)", awaitMessage("VideoReady.", 2000));
        AdSDKApi.isAdReadyT(11, "AdReady");
        assertEquals("AdReady.OnResult(1)", awaitMessage("AdReady.", 2000));
        // Positions below zero are video positions, as in RULES' '-11'.
        assertTrue(AdSDKApi.hasAdType(PushType.Video.value));
        assertFalse(AdSDKApi.isLimit(-11, PushType.Video.value));
        // -11 must appear as a list element, followed by a comma or the closing bracket, so -110
        // would not match.
        assertTrue(AdSDKApi.getVideoPosInfo(), AdSDKApi.getVideoPosInfo().matches("\\[.*-11[,\\]].*"));
        AdSDKApi.setGDPRStatus(true);
        assertTrue(AdSDKApi.getGDPRStatus());
        AdSDKApi.SetIsVip(true);
        try {
            assertTrue(AdSDKApi.IsVip());
            // VIP skips interstitials and answers OnVIPSkip with type 1.
            assertEquals("Vip.OnVIPSkip(1)", show(11, "Vip"));
            // videos are chosen by the player, so a VIP still gets them
            assertEquals("VipVideo.OnSuccess(2)", show(-11, "VipVideo"));
        } finally {
            // VIP state is static and shared with later tests in the sandbox, so it is reset even
            // when an assertion fails.
            AdSDKApi.SetIsVip(false);
        }
    }

    @Test
    public void bannerShowsHidesAndResumes() throws Exception {
        startGame();
        loadRules();
        // The colour string is checked below as the ARGB int 0xFF00FF00 on the banner's box.
        AdSDKApi.ShowBanner(5, "0xFF00FF00", true, "Banner");
        assertEquals("Banner.OnSuccess(3)", awaitMessage("Banner.", 3000));
        assertTrue(AdSDKApi.HasBannerShow());
        assertTrue(AdSDKApi.getBannerHeight() > 0);
        // The banner box is the newest child of content.
        View box = content().getChildAt(content().getChildCount() - 1);
        assertEquals(0xFF00FF00, ((ColorDrawable) box.getBackground()).getColor());
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) box.getLayoutParams()).gravity);
        AdSDKApi.HideBanner();
        idle(100);
        assertFalse(AdSDKApi.HasBannerShow());
        assertEquals(0, AdSDKApi.getBannerHeight());
        // Hiding keeps the box and only sets it GONE, so ResumeBanner shows the same view again
        // with height above zero.
        assertEquals(View.GONE, box.getVisibility());
        AdSDKApi.ResumeBanner();
        idle(100);
        assertTrue(AdSDKApi.HasBannerShow());
        assertEquals(View.VISIBLE, box.getVisibility());
    }

    @Test
    public void nativeShowsAtPlaceAndHides() throws Exception {
        startGame();
        loadRules();
        int before = content().getChildCount();
        // 10, 20 and 200 come back as leftMargin, bottomMargin and height of the new child.
        AdSDKApi.ShowNative(10, 20, 200, 0xFF0000FF, "Native");
        assertEquals("Native.OnSuccess(4)", awaitMessage("Native.", 3000));
        assertEquals(before + 1, content().getChildCount());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) content().getChildAt(before).getLayoutParams();
        assertEquals(200, lp.height);
        assertEquals(10, lp.leftMargin);
        assertEquals(20, lp.bottomMargin);
        AdSDKApi.HideNative();
        idle(100);
        // Unlike the banner, hiding the native view removes it from content.
        assertEquals(before, content().getChildCount());
    }

    @Test
    public void crossPromotionListsWallAndGmgInterstitial() throws Exception {
        startGame();
        loadRules();
        MobiGame.LoadGameInfo();
        // The game list loads on a worker thread, and the wall can show only after it has arrived.
        assertTrue(until(AdSDKApi::canAppWallShow, 3000));
        String games = AdSDKApi.GetPushDataJson(false, 3);
        assertTrue(games, games.contains("\"Space Run\"") && games.contains("\"Block Town\""));
        AdSDKApi.SendGamePromotionLog(1, "com.example.spacerun");
        // This drains activities started earlier, so the next one read is the one CallPushEvent
        // starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drops what was started before
        }
        AdSDKApi.CallPushEvent(2, 3);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // CallPushEvent(2, 3) opens the store page of the promoted game named in the list above.
        assertEquals("market://details?id=com.example.blocktown", open.getDataString());

        AdSDKApi.showAppWall();
        idle(100);
        List<String> wall = texts(shown(ExitMoreDialog.class).getWindow().getDecorView());
        assertTrue(wall.toString(), wall.contains("More games") && wall.contains("Install a game to get 50 coins")
                && wall.contains("Get") && wall.toString().contains("Space Run"));
        click(shown(ExitMoreDialog.class), "Close");
        assertEquals(null, shown(ExitMoreDialog.class));

        // the gmg channel as an interstitial: a promoted game with "Play now"
        AdSDKApi.ShowWithCallbackName(79, "Gmg");
        // Any dialog type counts, because the gmg interstitial is found by its "Play now" text.
        assertTrue(until(() -> shown(Dialog.class) != null && texts(shown(Dialog.class).getWindow().getDecorView()).contains("Play now"), 2000));
        click(shown(Dialog.class), "Play now");
        assertEquals("Gmg.OnSuccess(1)", awaitMessage("Gmg.", 2000));
        // "Play now" both answers success and starts an activity for the game.
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void exitShowsExitGames() throws Exception {
        Activity game = startGame();
        GPSDK.exitGame();
        assertTrue(until(() -> shown(ExitMoreDialog.class) != null, 3000));
        List<String> texts = texts(shown(ExitMoreDialog.class).getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Exit the game?") && texts.toString().contains("Space Run")
                && texts.contains("Get") && texts.contains("Cancel") && texts.contains("Exit"));
        click(shown(ExitMoreDialog.class), "Cancel");
        assertEquals(null, shown(ExitMoreDialog.class));
        // Cancel only closes the dialog and the game keeps running.
        assertFalse(game.isFinishing());
    }

    @Test
    public void everyNetworkServesAShow() throws Exception {
        startGame();
        loadRules();
        for (int i = 0; i < NETWORKS.length; i++) {
            ChannelType ch = ChannelType.paresType(NETWORKS[i]);
            // The sum covers every unit the channel might serve from, so the check holds whichever
            // of its units plays.
            String[] units = {"j-" + NETWORKS[i], NETWORKS[i] + "-ad", "q-a", "q-b"};
            int before = plays(ch, PushType.AD, units);
            assertEquals(NETWORKS[i], "N.OnSuccess(1)", show(71 + i, "N"));
            assertEquals(NETWORKS[i], before + 1, plays(ch, PushType.AD, units));
            // Each channel is given time to reload before the next show. The result is not
            // asserted, so a slow reload shows up as the next network's failure.
            until(() -> PushPoolManager.checkChannelCanPlay(ch, PushType.AD), 2000);
        }
    }
}
