package com.games.gp.sdks.ad;

import static com.games.gp.sdks.ad.AdJobsTest.json;
import static com.games.gp.sdks.ad.AdJobsTest.loadRules;
import static com.games.gp.sdks.ad.AdJobsTest.plays;
import static com.games.gp.sdks.ad.AdJobsTest.unit;
import static com.games.gp.sdks.ad.AdJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.SdkTestBase;
import com.games.gp.sdks.account.Global;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.channel.NativeManager;
import com.games.gp.sdks.ad.channel.fb.FacebookManager;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushPoolManager;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.ad.util.DataCenter;
import com.ironsource.mediationsdk.IronSource;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.GameServer;

/** Selection rules of AdSDKApi.Show and the config fallbacks, on AdJobsTest.RULES (same sandbox). */
@Config(instrumentedPackages = AdJobsTest.OWN_SANDBOX)
public class AdRulesTest extends SdkTestBase {
    /**
     * Stored counters are "yyyyMMdd|count". A count whose date is not TODAY does not apply to
     * today.
     */
    static final String TODAY = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    /**
     * This closes the outer object, so callers supply only the opening part with status and
     * coverParam.
     */
    static final String ONE_UNIT = "'data':[{'ad_type':1,'pop_type':1,'ad_cd':30,'ad_detail':['admob|0|0|100|1|r-app|j-admob|']}]}";

    String show(int position, String cb) {
        AdSDKApi.ShowWithCallbackName(position, cb);
        String m = awaitMessage(cb + ".", 3000);
        UnityPlayer.clearMessages();
        return m;
    }

    /** isAdReadyT's answer ("0"/"1") at position, asked again until "1" or ms have passed. */
    String ready(int position, long ms) {
        // The question is asked every 100 ms until "1". With ms 0 it is asked once. The returned
        // value is the single character in the parentheses: "Ready.OnResult(1)" gives "1".
        for (long left = ms; ; left -= 100) {
            AdSDKApi.isAdReadyT(position, "Ready");
            String m = awaitMessage("Ready.", 1000);
            UnityPlayer.clearMessages();
            if (m.endsWith("(1)") || left <= 0) {
                return m.substring(m.length() - 2, m.length() - 1);
            }
            idle(100);
        }
    }

    @Test
    public void dailyCapPerPositionAnswersOnLimitAndHoldsFromStoredCount() throws Exception {
        startGame();
        loadRules();
        // Position 21 has max_play_times 2, so it gets two plays and then OnLimit.
        assertEquals("Cap.OnSuccess(1)", show(21, "Cap"));
        assertEquals("Cap.OnSuccess(1)", show(21, "Cap"));
        assertEquals("Cap.OnLimit(1)", show(21, "Cap"));
        assertEquals(TODAY + "|2", DataCenter.GetStringFromSp("push_pos_times_21", ""));
        // a count stored by an earlier run of the game still caps the position today
        DataCenter.SetStringToSp("push_pos_times_22", TODAY + "|3");
        assertEquals("Cap.OnLimit(1)", show(22, "Cap"));
        // The stored cap also makes isAdReadyT answer not ready.
        assertEquals("0", ready(22, 0));
    }

    @Test
    public void rateZeroAndMissingCoverParamFailButVideoUsesPlainPool() throws Exception {
        startGame();
        loadRules();
        // push_rate 0 fails position 23, and position 24 fails because no coverParam names it. The
        // video position -24 still plays from the plain Video pool.
        assertEquals("Rate.OnFail(1)", show(23, "Rate"));
        assertEquals("None.OnFail(1)", show(24, "None"));
        assertEquals("0", ready(24, 0));
        assertEquals("NoneVideo.OnSuccess(2)", show(-24, "NoneVideo"));
    }

    @Test
    public void videoServedFromAdPoolStartsTheCd() throws Exception {
        startGame();
        loadRules();
        // -26 has push_type 1 with use_cd, so the video comes from the AD pool and its ad_cd of 30
        // starts.
        assertEquals("Cd.OnSuccess(2)", show(-26, "Cd"));
        String cd = show(-26, "Cd");
        // OnCD reports the seconds left of ad_cd 30. The range 20 to 30 allows for the time that
        // passes between the two shows.
        assertTrue(cd, cd.matches("Cd\\.OnCD\\(2_(2\\d|30)\\.0\\)"));
    }

    @Test
    public void queuePoolPlaysByPriorityWithinLoopCapThenStartsANewLoop() throws Exception {
        startGame();
        loadRules();
        PushItem a = unit(ChannelType.vungle, PushType.AD, "q-a");
        PushItem b = unit(ChannelType.vungle, PushType.AD, "q-b");
        // Starting a new loop for both units makes the order independent of plays by earlier
        // tests.
        a.tryNewLoop();
        b.tryNewLoop();
        List<String> order = new ArrayList<>();
        // Six tries allow for shows that play neither unit. The loop stops once three plays have
        // been seen.
        for (int i = 0; i < 6 && order.size() < 3; i++) {
            int pa = plays(ChannelType.vungle, PushType.AD, "q-a");
            int pb = plays(ChannelType.vungle, PushType.AD, "q-b");
            assertEquals("Q.OnSuccess(1)", show(27, "Q"));
            if (plays(ChannelType.vungle, PushType.AD, "q-a") > pa) {
                order.add("a");
            }
            if (plays(ChannelType.vungle, PushType.AD, "q-b") > pb) {
                order.add("b");
            }
            until(() -> PushPoolManager.checkChannelCanPlay(ChannelType.vungle, PushType.AD), 2000);
        }
        // q-a (priority 0) plays before q-b (priority 1), and once both have had their turn, q-a
        // starts the next loop.
        assertEquals("[a, b, a]", order.toString());
        // the loop counts are stored: q-a played once in the new loop, q-b not yet
        assertEquals(1, DataCenter.GetIntFromSp("push_loop_times_AD|vungle|AD|q-a", -1));
        assertEquals(0, DataCenter.GetIntFromSp("push_loop_times_AD|vungle|AD|q-b", -1));
    }

    @Test
    public void weightedPoolNeverPicksWeightZero() throws Exception {
        startGame();
        loadRules();
        // w-0 has weight 0, and w-big has weight 100000 in the Video pool that -28 uses.
        int zero = plays(ChannelType.admob, PushType.Video, "w-0");
        int big = plays(ChannelType.admob, PushType.Video, "w-big");
        for (int i = 0; i < 3; i++) {
            assertEquals("W.OnSuccess(2)", show(-28, "W"));
            until(() -> PushPoolManager.checkChannelCanPlay(ChannelType.admob, PushType.Video), 2000);
        }
        assertEquals(zero, plays(ChannelType.admob, PushType.Video, "w-0"));
        assertTrue(plays(ChannelType.admob, PushType.Video, "w-big") > big);
    }

    @Test
    public void coverParamConvertsAPositionForItsConvertTimesOnly() throws Exception {
        startGame();
        loadRules();
        // Any admob Video unit may serve the conversion, so all of them are summed.
        String[] videos = {"w-big", "w-0", "admob-video"};
        int before = plays(ChannelType.admob, PushType.Video, videos);
        // Position 30 plays a video (push_type 2) but still answers with the interstitial type 1.
        assertEquals("Conv.OnSuccess(1)", show(30, "Conv"));
        assertEquals(before + 1, plays(ChannelType.admob, PushType.Video, videos));
        assertEquals(TODAY + "|1", DataCenter.GetStringFromSp("push_convert_times_30", ""));
        // convert_times 1 is used up: the interstitial position plays from the AD pool again
        assertEquals("Conv.OnSuccess(1)", show(30, "Conv"));
        assertEquals(before + 1, plays(ChannelType.admob, PushType.Video, videos));
    }

    @Test
    public void videoFallsBackToInterstitialWhenNoVideoIsLeftToday() throws Exception {
        startGame();
        loadRules();
        // today's plays of every video unit used up (stored counts, as an earlier run leaves them)
        Map<String, String> saved = new LinkedHashMap<>();
        for (ChannelType ch : ChannelType.values()) {
            for (String id : PushPoolManager.findUnits(ch, PushType.Video)) {
                PushItem it = unit(ch, PushType.Video, id);
                // The key is push_item_times_<pool>|<channel>|<unit type>|<id>. Setting its count
                // to the unit's daily maximum uses the unit up for today.
                String key = "push_item_times_" + it.mPoolType + "|" + ch + "|" + it.mUnitType + "|" + id;
                saved.put(key, DataCenter.GetStringFromSp(key, ""));
                DataCenter.SetStringToSp(key, TODAY + "|" + it.mUnitMaxTimeOneDay);
            }
        }
        try {
            assertFalse(AdSDKApi.hasAdType(PushType.Video.value));
            // -29 is a video position from the '11,-11,-29' entry.
            assertTrue(AdSDKApi.isLimit(-29, PushType.Video.value));
            AdSDKApi.isVideoReadyT("VideoReady");
            assertEquals("VideoReady.OnResult(0)", awaitMessage("VideoReady.", 1000));
            // With no video left, the interstitial pool serves it, and the answer keeps the video
            // type 2.
            assertEquals("Fb.OnSuccess(2)", show(-29, "Fb"));
            // a second fallback inside ad_cd is refused with a toast
            assertEquals("Fb.OnFail(2)", show(-29, "Fb"));
            assertEquals("The AD is in preparation", ShadowToast.getTextOfLatestToast());
        } finally {
            // The stored counts are shared with later tests in the sandbox, so the old values are
            // put back.
            for (Map.Entry<String, String> e : saved.entrySet()) {
                DataCenter.SetStringToSp(e.getKey(), e.getValue());
            }
        }
    }

    @Test
    public void configComesFromServerThenCachedReplyThenBundledDefault() throws Exception {
        startGame();
        String server = json("{'status':1,'coverParam':[{'position':'0','push_rate':0},{'position':'83'}]," + ONE_UNIT);
        AdJobsTest.serve(server);
        AdSDKApi.LoadData();
        assertEquals("1", ready(83, 5000));
        // The raw server reply is cached as it came.
        assertEquals(server, DataCenter.GetStringFromSp("ad_config_cache_pre", ""));

        GameServer.stop();
        DataCenter.SetStringToSp("ad_config_cache_pre",
                json("{'status':1,'coverParam':[{'position':'0','push_rate':0},{'position':'81'}]," + ONE_UNIT));
        // The cache is read only on load, so position 81 is not known until LoadData runs.
        assertEquals("0", ready(81, 0));
        AdSDKApi.LoadData();
        assertEquals("1", ready(81, 3000));

        // An empty cache falls through to the bundled default, the only config with position 1
        // here.
        DataCenter.SetStringToSp("ad_config_cache_pre", "");
        assertEquals("0", ready(1, 0));
        AdSDKApi.LoadData();
        assertEquals("1", ready(1, 3000));
        idle(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // the default config's start-up ad ends
    }

    @Test
    public void emptyConfigIsLoadedAgainAfter30Seconds() throws Exception {
        Activity game = startGame();
        // An empty reply and an empty cache leave no config from the server or the cache.
        Path replies = AdJobsTest.serve("");
        DataCenter.SetStringToSp("ad_config_cache_pre", "");
        // no activity yet, so the bundled default cannot be read either: no config at all
        SDKMainActivity.mainAct = null;
        Global.gameContext = null;
        AdSDKApi.LoadData();
        idle(500);
        // The activity is restored only after the failed load, so just that load misses the
        // bundled default.
        SDKMainActivity.mainAct = game;
        Global.gameContext = game;
        assertEquals("0", ready(91, 0));
        AdJobsTest.setConfig(replies, json("{'status':1,'coverParam':[{'position':'0','push_rate':0},{'position':'91'}]," + ONE_UNIT));
        // Thirty seconds of looper time trigger the next load, which reads the reply written just
        // before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("1", ready(91, 3000));
    }

    @Test
    public void badRepliesAndEntriesDoNotStopTheNextLoad() throws Exception {
        startGame();
        // A status-0 reply and then a reply that is not JSON must each leave loading able to run
        // again.
        Path replies = AdJobsTest.serve("{\"status\":0}");
        AdSDKApi.LoadData();
        idle(500);
        AdJobsTest.setConfig(replies, "not json");
        AdSDKApi.LoadData();
        idle(500);
        // one entry with a padded unit type, one with a priority that is no number
        AdJobsTest.setConfig(replies, json("{'status':1,'coverParam':[{'position':'0','push_rate':0},{'position':'92'}],"
                + "'data':[{'ad_type':1,'pop_type':1,'ad_detail':['admob|0|0|100| 1|r-app|j-pad|',"
                + "'admob|x|0|100|1|r-app|j-bad|','admob|0|0|100|1|r-app|j-after|']}]}"));
        AdSDKApi.LoadData();
        assertTrue(until(() -> unit(ChannelType.admob, PushType.AD, "j-after") != null, 3000));
        // The padded unit type " 1" is still accepted. The entry whose priority is not a number is
        // skipped, and the entry after it still loads.
        assertTrue(unit(ChannelType.admob, PushType.AD, "j-pad") != null);
        assertEquals(null, unit(ChannelType.admob, PushType.AD, "j-bad"));
        assertEquals("1", ready(92, 3000));
    }

    @Test
    public void ironsourceVideoClosedBeforeItsRewardFails() throws Exception {
        startGame();
        loadRules();
        // The flag is static, so it is cleared in finally before any later show.
        IronSource.userClosesEarly = true;
        try {
            assertEquals("Skip.OnFail(2)", show(-74, "Skip"));
        } finally {
            IronSource.userClosesEarly = false;
        }
        // The unit is given time to reload before the second show.
        until(() -> PushPoolManager.checkChannelCanPlay(ChannelType.ironsource, PushType.Video), 2000);
        assertEquals("Skip.OnSuccess(2)", show(-74, "Skip"));
    }

    @Test
    public void facebookNativeReloadsWhileNotShown() throws Exception {
        startGame();
        loadRules();
        PushItem item = unit(ChannelType.facebook, PushType.Native, "r-fb-native");
        assertTrue(until(() -> FacebookManager.getInstance().isReady(item), 3000));
        View old = NativeManager.getNativeView(item.mUnitId);
        // The ad was loaded and never shown, so a reload must replace its native view.
        FacebookManager.getInstance().reloadAd(item);
        assertTrue(until(() -> FacebookManager.getInstance().isReady(item), 3000));
        assertTrue(old != NativeManager.getNativeView(item.mUnitId));
    }
}
